package listener;

import android.view.View;

/**
 * 开关被用户拨动
 */
public interface OnCheckListener {

    void onCheck(View view, boolean isChecked);
}
