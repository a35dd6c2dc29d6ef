package b9;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.window.ListenerMenuBar;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowControl;

public class CartoonMoreHelper {

    public static final int WINDOW_ID = 900000002;

    private final int mBookId;

    public CartoonMoreHelper(int bookId) {
        mBookId = bookId;
    }

    public static int getCommentCount(int bookId) {
        return SPHelper.getInstance().getInt("circle_recent_count" + bookId, 0);
    }

    public void show(Activity activity, final WindowControl control, final ListenerMenuBar listener, boolean canSubscribe,
                     boolean subscribed, boolean showShare, boolean showDownload, final int offsetY, int width, Bitmap shareImage,
                     boolean hasBookmark, boolean showDetail, boolean showReport) {
        final WindowBase window = new WindowBase(activity) {
            @Override
            public void build(int type) {
                super.build(type);
                LinearLayout list = new LinearLayout(getContext());
                list.setOrientation(LinearLayout.VERTICAL);
                addRow(list, hasBookmark ? "删除书签" : "添加书签", hasBookmark ? 16 : 3);
                int comments = getCommentCount(mBookId);
                addRow(list, comments > 0 ? "书圈(" + comments + ")" : "书圈", 8);
                addRow(list, "打赏", 12);
                if (showDownload) {
                    addRow(list, "下载", 34);
                }
                if (showDetail) {
                    addRow(list, "书籍详情", 43);
                }
                if (canSubscribe) {
                    addRow(list, subscribed ? "关闭更新提醒" : "开启更新提醒", 21);
                }
                if (showReport) {
                    addRow(list, "举报", 22);
                }
                addButtom(list);
            }

            private void addRow(LinearLayout list, String text, final int menuId) {
                TextView row = new TextView(getContext());
                row.setText(text);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setTextColor(Color.parseColor("#FF333333"));
                int padding = Util.dipToPixel(getResources(), 14);
                row.setPadding(padding, padding, padding, padding);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        control.dissmiss(WINDOW_ID);
                        if (listener != null) {
                            listener.onMenuBar(WINDOW_ID, menuId, 0, offsetY);
                        }
                    }
                });
                list.addView(row);
            }
        };
        control.show(WINDOW_ID, window);
    }
}
