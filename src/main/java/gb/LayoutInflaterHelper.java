package gb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Inflates a layout outside any parent.
 */
public class LayoutInflaterHelper {

    public static View inflate(Context context, int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null);
    }
}
