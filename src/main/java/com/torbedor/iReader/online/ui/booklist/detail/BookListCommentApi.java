/*
 * Builds parameter maps for book-list comment requests and posts them through BookListApi, or
 * hands likes and replies to a BookListApi instance. Each map built here starts from params(),
 * which adds the current account's user name, and the reply goes to the caller's
 * HttpEventListener.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import com.torbedor.iReader.account.Account;

import java.util.HashMap;
import java.util.Map;

import booklist.BookListApi;
import http.HttpEventListener;

public class BookListCommentApi {

    /**
     * Number of comments asked for in each page request.
     */
    public static final int PAGE_SIZE = 20;

    public void requestComments(String bookListId, int startPos, HttpEventListener listener) {
        Map<String, String> params = params();
        params.put("booklist_id", bookListId);
        // The startPos argument is sent as the page parameter.
        params.put("page", String.valueOf(startPos));
        params.put("size", String.valueOf(PAGE_SIZE));
        BookListApi.post("/booklist/comments", params, listener);
    }

    public void likeComment(String bookListId, String commentId, HttpEventListener listener) {
        new BookListApi().likeComment(bookListId, commentId, listener);
    }

    public void deleteComment(String bookListId, String commentId, HttpEventListener listener) {
        Map<String, String> params = params();
        params.put("booklist_id", bookListId);
        params.put("cmnt_id", commentId);
        BookListApi.post("/booklist/comment/delete", params, listener);
    }

    public void loadReplies(String commentId, int page, HttpEventListener listener) {
        new BookListApi().requestReplies(commentId, page, listener);
    }

    public void addComment(String bookListId, String parentId, String content, String bookId, HttpEventListener listener) {
        Map<String, String> params = params();
        params.put("booklist_id", bookListId);
        // parentId and bookId are put into the map as given, even when null.
        params.put("parent", parentId);
        params.put("content", content);
        params.put("book_id", bookId);
        BookListApi.post("/booklist/comment/add", params, listener);
    }

    private static Map<String, String> params() {
        // A fresh map is made on each call, so two requests never share parameters.
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_name", Account.getInstance().getUserName());
        return params;
    }
}
