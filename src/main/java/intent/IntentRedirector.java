package intent;

import android.content.Context;
import android.content.Intent;

/**
 * Service intents must be explicit: one that names neither a component nor a package is pointed at
 * this app's package.
 */
public class IntentRedirector {

    public static Intent redirect(Context context, Intent intent) {
        if (intent != null && intent.getComponent() == null && intent.getPackage() == null) {
            intent.setPackage(context.getPackageName());
        }
        return intent;
    }
}
