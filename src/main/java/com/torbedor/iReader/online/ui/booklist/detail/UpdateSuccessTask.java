/*
 * Runs on the UI thread after a successful update: it applies the name and description stored in
 * the callback to the activity, then clears the requesting flag.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

public class UpdateSuccessTask implements Runnable {
    public final BookListUpdateCallback callback;

    public UpdateSuccessTask(BookListUpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        BookListUpdateCallback owner = callback;
        ActivityDetailEdit.saveDetailEdits(owner.activity, owner.name, owner.description);
        ActivityDetailEdit.setRequesting(callback.activity, false);
    }
}
