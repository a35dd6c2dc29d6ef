/*
 * Handles the HTTP result of liking a comment, using only event 5 with a non-null body. An "OK"
 * msg shows a toast and posts, to the application handler, a step that raises the bean's likeCount
 * by one and writes the new value into the holder's like count view. The code "31201" shows the
 * booklist_detail_has_do_like text, and so does a parse error. Any other reply is silent.
 */
package com.torbedor.iReader.online.ui.booklist.Comment;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.net.OnHttpsEventListener;
import com.vellelor.iReaderFree.R;

import org.json.JSONObject;

class LikeCommentListener implements OnHttpsEventListener {
    final BookListCommentAdapter adapter;
    final BookListCommentAdapter.CommentHolder holder;
    final BookCommentBean data;

    LikeCommentListener(BookListCommentAdapter adapter, BookListCommentAdapter.CommentHolder holder, BookCommentBean data) {
        this.adapter = adapter;
        this.holder = holder;
        this.data = data;
    }

    @Override
    public void onHttpEvent(int event, Object obj) {
        if (event != 5 || obj == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject((String) obj);
            // The msg check ignores case, so "ok" also counts, and it is tried before code.
            if ("OK".equalsIgnoreCase(json.optString("msg"))) {
                APP.showToast(APP.getString(R.string.booklist_detail_do_like_sucess));
                IreaderApplication.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        data.likeCount++;
                        holder.likeCountView.setText(String.valueOf(data.likeCount));
                    }
                });
            } else if ("31201".equals(json.optString("code"))) {
                APP.showToast(APP.getString(R.string.booklist_detail_has_do_like));
            }
        } catch (Exception e) {
            APP.showToast(APP.getString(R.string.booklist_detail_has_do_like));
        }
    }
}
