/*
 * The same confirm dialog with no window title. requestWindowFeature runs in the constructor,
 * before any content is set.
 */
package dialog;

import android.content.Context;
import android.view.Window;

public class ConfirmDialog extends BaseConfirmDialog {

    public ConfirmDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
