package com.torbedor.iReader.Entrance;

import android.app.Activity;
import android.content.Intent;

import com.torbedor.iReader.online.ui.booklist.Comment.ActivityCommentDetail;

public class CommentEntrance {

    public static void startCommentDetail(Activity activity, String bookListId, String commentId, String bookListName,
                                          String canAdd, int requestCode) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ActivityCommentDetail.class);
        intent.putExtra("bookListId", bookListId);
        intent.putExtra("commentId", commentId);
        intent.putExtra("bookListName", bookListName);
        intent.putExtra("canAdd", canAdd);
        intent.putExtra("isShowTitle", "false");
        activity.startActivityForResult(intent, requestCode);
    }
}
