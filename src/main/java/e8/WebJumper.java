package e8;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opens an address of a page of the reader (a plug-in page or a web page) in the app.
 */
public class WebJumper {

    public static void open(boolean addToBack, Activity activity, String url, Bundle args, int requestCode, boolean animate) {
        BookOpener.open(addToBack, activity, url, args, requestCode, animate);
    }
}
