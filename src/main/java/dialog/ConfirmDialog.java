package dialog;

import android.content.Context;
import android.view.Window;

/**
 * A plain dialog, without title, around the content view its caller sets.
 */
public class ConfirmDialog extends BaseConfirmDialog {

    public ConfirmDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
