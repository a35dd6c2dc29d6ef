/*
 * Callback reporting a view's new seek progress as a float.
 */
package seekbar;

import android.view.View;

public interface SeekChangeListener {

    void onSeekChanged(View view, float progress);
}
