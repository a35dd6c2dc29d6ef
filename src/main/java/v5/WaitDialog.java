/*
 * cancelUpload cancels the held channel and then hides the app-wide progress dialog. A null
 * channel throws before the dialog is hidden.
 */
package v5;

import com.torbedor.iReader.app.APP;
import com.torbedor.net.HttpChannel;

public class WaitDialog {
    private final HttpChannel mChannel;

    public WaitDialog(HttpChannel channel) {
        mChannel = channel;
    }

    public void cancelUpload() {
        mChannel.cancel();
        APP.hideProgressDialog();
    }
}
