/*
 * Forwards a page open request to BookOpener.open with every argument unchanged.
 */
package e8;

import android.app.Activity;
import android.os.Bundle;

public class WebJumper {

    public static void open(boolean addToBack, Activity activity, String url, Bundle args, int requestCode, boolean animate) {
        BookOpener.open(addToBack, activity, url, args, requestCode, animate);
    }
}
