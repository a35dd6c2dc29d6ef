/*
 * Callback reporting a view together with its new checked state.
 */
package listener;

import android.view.View;

public interface OnCheckListener {

    void onCheck(View view, boolean isChecked);
}
