/*
 * Restates View.OnClickListener as its own type, with the same onClick.
 */
package shelfevent;

import android.view.View;

public interface IBottomClickListener extends View.OnClickListener {
    @Override
    void onClick(View v);
}
