package com.torbedor.iReader.online.ui.booklist;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.ui.fragment.Pages;

/**
 * What the book-list tests share: the local server, emptied, with the signed-in reader "reader1",
 * and what the server was sent before the screen opens (sending and waiting: Pages).
 */
final class BookListServer {

    static final String READER = "reader1";

    private BookListServer() {
    }

    static void start() {
        Pages.startServer();
        Account.getInstance().updateAccount(null, READER, null, READER, null, null, null);
    }

    /** A list of user's own with the books bookIds (comma separated); returns its id. */
    static String createList(String user, String name, String bookIds) throws Exception {
        String answer = Pages.send("/booklist/create", "user_name", user, "type", "1", "name", name, "book_ids", bookIds);
        return String.valueOf(new org.json.JSONObject(answer).getJSONObject("body").getInt("id"));
    }
}
