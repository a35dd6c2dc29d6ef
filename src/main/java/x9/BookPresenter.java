package x9;

import privacy.PrivacyPolicy;

/**
 * Whether the business module may report clicks and exposures: only once the user agreed to the
 * privacy policy.
 */
public class BookPresenter {

    public static boolean canReport() {
        return PrivacyPolicy.isAgreed();
    }
}
