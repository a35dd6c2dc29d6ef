/*
 * Callback interface that reports a click with both the tapped view and its ModuleEvent.
 */
package ra;

import android.view.View;

import j4.ModuleEvent;

public interface ModuleListener {
    void onItemClick(View view, ModuleEvent event);
}
