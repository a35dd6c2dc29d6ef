/*
 * Pins an implicit intent, one with no component and no package, to this app's own package.
 * Explicit or null intents come back unchanged.
 */
package intent;

import android.content.Context;
import android.content.Intent;

public class IntentRedirector {

    public static Intent redirect(Context context, Intent intent) {
        if (intent != null && intent.getComponent() == null && intent.getPackage() == null) {
            intent.setPackage(context.getPackageName());
        }
        return intent;
    }
}
