package shelfevent;

import android.view.View;

/**
 * 书架菜单与底栏上按钮的点击，按钮以 Integer 的 tag 区分
 */
public interface IBottomClickListener extends View.OnClickListener {
    @Override
    void onClick(View v);
}
