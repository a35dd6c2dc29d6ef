package d7;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

/**
 * 本地书页的排序菜单：按时间、按名称、按大小，当前的一项标出来
 */
public class FileSortMenu {

    public interface SortCallback {
        void onSortByTime();

        void onSortByName();

        void onSortBySize();
    }

    private final LinearLayout mView;
    private SortCallback mCallback;

    /**
     * @param selected 当前的排序（0 时间，1 名称，2 大小）
     */
    public FileSortMenu(Activity activity, int selected) {
        mView = new LinearLayout(activity);
        mView.setOrientation(LinearLayout.VERTICAL);
        mView.setBackgroundColor(0xFFFFFFFF);
        String[] names = {"按时间", "按名称", "按大小"};
        for (int i = 0; i < names.length; i++) {
            final int index = i;
            TextView item = new TextView(activity);
            item.setText(names[i]);
            item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            item.setTextColor(i == selected ? 0xFFFF6633 : 0xFF222222);
            item.setGravity(Gravity.CENTER_VERTICAL);
            int padding = Util.dipToPixel2(16);
            item.setPadding(padding, 0, padding, 0);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback == null) {
                        return;
                    }
                    if (index == 0) {
                        mCallback.onSortByTime();
                    } else if (index == 1) {
                        mCallback.onSortByName();
                    } else {
                        mCallback.onSortBySize();
                    }
                }
            });
            mView.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Util.dipToPixel2(44)));
        }
    }

    public void setSortCallback(SortCallback callback) {
        mCallback = callback;
    }

    public View getView() {
        return mView;
    }
}
