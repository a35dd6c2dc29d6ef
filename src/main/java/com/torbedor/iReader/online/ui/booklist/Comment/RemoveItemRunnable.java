/*
 * Runs after a comment is deleted, and reads everything it needs from the DeleteCommentListener. A
 * top-level comment drops its row, its page entry and the activity's count, and later page keys
 * move down one. A reply is removed from its parent, whose count drops by one.
 */
package com.torbedor.iReader.online.ui.booklist.Comment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class RemoveItemRunnable implements Runnable {
    final DeleteCommentListener listener;

    RemoveItemRunnable(DeleteCommentListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (!listener.isReply) {
            listener.adapter.pageByPosition.remove(listener.position);

            // shift the page entries of the items after the removed one up by one
            Iterator<Map.Entry<Integer, Integer>> iterator =
                    listener.adapter.pageByPosition.entrySet().iterator();

            int key;
            Map.Entry<Integer, Integer> entry;
            Map<Integer, Integer> shifted = new HashMap<>();
            while (iterator.hasNext()) {
                entry = iterator.next();
                key = entry.getKey();

                // Moved entries are collected apart and added back after the loop, so none is
                // overwritten mid-pass. Removing position 2 from {1:2, 3:4, 5:2} gives {1:2, 2:4,
                // 4:2}.
                if (key > listener.position && key > 0) {
                    shifted.put(key - 1, entry.getValue());
                    iterator.remove();
                }
            }
            listener.adapter.pageByPosition.putAll(shifted);

            listener.adapter.activity.decrementReplyCount();
            listener.adapter.mBookBeanList.remove(listener.position);
            listener.adapter.notifyDataSetChanged();
        } else {
            listener.parent.replyCount--;
            listener.parent.replies.remove(listener.bean);
            listener.adapter.notifyDataSetChanged();
        }
    }
}
