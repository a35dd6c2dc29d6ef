/*
 * Handles the HTTP result of deleting a comment or reply. Only when the JSON reply has code 0 does
 * it show the success text and post a RemoveItemRunnable to the application handler. That runnable
 * gets the stored adapter, position, parent and bean through this listener. Event 0 and parse
 * failures show the booklist_detail_delete_fail text, and a non-zero code shows the server's msg.
 * Other events are ignored.
 */
package com.torbedor.iReader.online.ui.booklist.Comment;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.net.OnHttpsEventListener;
import com.vellelor.iReaderFree.R;

import org.json.JSONObject;

class DeleteCommentListener implements OnHttpsEventListener {
    final CommentDetailAdapter adapter;
    final boolean isReply;
    final int position;
    final CommentDetailBean parent;
    final CommentDetailBean bean;

    DeleteCommentListener(CommentDetailAdapter adapter, boolean isReply, int position, CommentDetailBean parent, CommentDetailBean bean) {
        this.adapter = adapter;
        this.isReply = isReply;
        this.position = position;
        this.parent = parent;
        this.bean = bean;
    }

    @Override
    public void onHttpEvent(int event, Object obj) {
        if (event == 0) {
            APP.showToast(APP.getString(R.string.booklist_detail_delete_fail));
            return;
        }
        if (event != 5) {
            return;
        }
        try {
            JSONObject json = new JSONObject((String) obj);
            // getInt throws when code is missing or not a number, which lands in the catch and
            // shows the failure text.
            if (json.getInt("code") == 0) {
                APP.showToast(APP.getString(R.string.booklist_detail_delete_sucess));
                IreaderApplication.getInstance().getHandler().post(new RemoveItemRunnable(this));
            } else {
                APP.showToast(json.optString("msg"));
            }
        } catch (Exception e) {
            APP.showToast(APP.getString(R.string.booklist_detail_delete_fail));
        }
    }
}
