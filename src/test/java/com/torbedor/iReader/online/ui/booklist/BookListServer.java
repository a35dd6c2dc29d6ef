/*
 * Test helper that starts the server through Pages, sets the account to READER, and creates book
 * lists via /booklist/create, returning each new list's body.id as a string for later request
 * fields and intent extras.
 */
package com.torbedor.iReader.online.ui.booklist;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.ui.fragment.Pages;

final class BookListServer {

    static final String READER = "reader1";

    private BookListServer() {
    }

    static void start() {
        Pages.startServer();
        Account.getInstance().updateAccount(null, READER, null, READER, null, null, null);
    }

    static String createList(String user, String name, String bookIds) throws Exception {
        String answer = Pages.send("/booklist/create", "user_name", user, "type", "1", "name", name, "book_ids", bookIds);
        return String.valueOf(new org.json.JSONObject(answer).getJSONObject("body").getInt("id"));
    }
}
