package ra;

import android.view.View;

import j4.ModuleEvent;

/**
 * Hears the entries of a button row being tapped.
 */
public interface ModuleListener {
    void onItemClick(View view, ModuleEvent event);
}
