/*
 * Reporting is allowed only while PrivacyPolicy reports agreement.
 */
package x9;

import privacy.PrivacyPolicy;

public class BookPresenter {

    public static boolean canReport() {
        return PrivacyPolicy.isAgreed();
    }
}
