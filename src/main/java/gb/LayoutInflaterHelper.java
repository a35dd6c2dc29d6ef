/*
 * Inflates a layout resource with no parent, so the root element's layout params don't take effect
 * until the caller adds the view to a container.
 */
package gb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class LayoutInflaterHelper {

    public static View inflate(Context context, int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null);
    }
}
