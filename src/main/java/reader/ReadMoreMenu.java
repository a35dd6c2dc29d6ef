/*
 * Builds and shows the reader's "more" popup as a vertical column of text rows, one per enabled
 * option, and reports the tapped option's ITEM_ id to a ListenerMenuBar. show decides which rows
 * appear from its flags and from the keyword manager. addItem wires each row to close the popup
 * before notifying. dismiss closes whatever popup show created last. Separately, getFeeCount reads
 * a per-book counter from shared preferences and trackShow sends an exposure event.
 */
package reader;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.window.ListenerMenuBar;
import com.torbedor.iReader.ui.window.WindowControl;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import a7.GraphKeywordManager;
import k8.BookContent;

public class ReadMoreMenu {

    /**
     * These ids are passed back as the second argument of ListenerMenuBar.onMenuBar, and callers
     * tell the rows apart by these values.
     */
    public static final int ITEM_SEARCH = 2;
    public static final int ITEM_BOOKMARK = 3;
    public static final int ITEM_CIRCLE = 8;
    public static final int ITEM_UPDATE_NOTIFY = 21;
    public static final int ITEM_AUTO_SCROLL = 38;
    public static final int ITEM_GRAPH_KEYWORD = 42;
    public static final int ITEM_DOWNLOAD = 47;

    /**
     * Joined with the book id, so book 123 is read from key read_more_fee_count_123.
     */
    private static final String KEY_FEE_COUNT = "read_more_fee_count_";

    private PopupWindow mPopup;

    public ReadMoreMenu(BookContent book) {
    }

    /**
     * Returns 0 when nothing has been stored for that book.
     */
    public static int getFeeCount(int bookId) {
        return SPHelper.getInstance().getInt(KEY_FEE_COUNT + bookId, 0);
    }

    public void show(FragmentActivity activity, WindowControl control, final ListenerMenuBar listener,
                     boolean canNotify, boolean notifyOn, boolean canSearch, boolean canScroll, int y, int width,
                     boolean hasBookmark, boolean canMark, boolean canDownload, boolean hasCircle, BookContent book) {
        // Nothing is built for a missing or finishing activity, so mPopup keeps any earlier popup.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(0xF2333333);
        // Rows are added in this fixed order, each only when its flag allows it; the bookmark and
        // update rows choose their title from the state passed in.
        if (canMark) {
            addItem(box, listener, ITEM_BOOKMARK, hasBookmark ? "\u4e66\u7b7e\u5df2\u6dfb\u52a0" : "\u6dfb\u52a0\u4e66\u7b7e");
        }
        if (canSearch) {
            addItem(box, listener, ITEM_SEARCH, "\u5168\u6587\u641c\u7d22");
        }
        if (canDownload) {
            addItem(box, listener, ITEM_DOWNLOAD, "\u4e0b\u8f7d");
        }
        if (canNotify) {
            addItem(box, listener, ITEM_UPDATE_NOTIFY, notifyOn ? "\u5173\u95ed\u66f4\u65b0\u63d0\u9192" : "\u66f4\u65b0\u63d0\u9192");
        }
        if (canScroll) {
            addItem(box, listener, ITEM_AUTO_SCROLL, "\u81ea\u52a8\u7ffb\u9875");
        }
        if (hasCircle) {
            addItem(box, listener, ITEM_CIRCLE, "\u4e66\u53cb\u5708");
        }
        // Whether this row appears depends on the shared keyword manager, not on a parameter.
        if (GraphKeywordManager.getInstance().isAvailable()) {
            addItem(box, listener, ITEM_GRAPH_KEYWORD, "\u77e5\u8bc6\u56fe\u8c31");
        }
        // A width of 0 or less falls back to wrap-content, and the true argument makes the popup
        // focusable.
        mPopup = new PopupWindow(box, width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A non-null background together with outside-touchable lets a tap outside the menu
        // dismiss it.
        mPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopup.setOutsideTouchable(true);
        View anchor = activity.getWindow().getDecorView();
        // Placed against the decor view's top-right corner, with y as the vertical offset and no
        // horizontal offset.
        mPopup.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, 0, y);
    }

    private void addItem(LinearLayout box, final ListenerMenuBar listener, final int id, String title) {
        TextView item = new TextView(box.getContext());
        item.setText(title);
        item.setTextColor(Color.WHITE);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        int pad = Util.dipToPixel(box.getResources(), 12);
        item.setPadding(pad, pad, pad, pad);
        item.setTag(id);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the popup first, then reports the menu id, this row's ITEM_ id, and the
                // row's on-screen x and y.
                dismiss();
                if (listener != null) {
                    int[] pos = new int[2];
                    v.getLocationOnScreen(pos);
                    listener.onMenuBar(WindowControl.ID_MENU, id, pos[0], pos[1]);
                }
            }
        });
        box.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Does nothing if show never created a popup or if the popup is already closed.
     */
    public void dismiss() {
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
        }
    }

    public void trackShow(JSONObject pageInfo) {
        Map<String, String> params = new HashMap<>();
        params.put("page_type", "reading");
        params.put("block", "more");
        // page_info is sent only when a page object is given.
        if (pageInfo != null) {
            params.put("page_info", pageInfo.toString());
        }
        BEvent.showEvent(params, false, null);
    }
}
