/*
 * Runnable that shows the message passed to its constructor as a toast each time it runs.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.window.WindowBookListEdit;

public class UpdateFailTask implements Runnable {
    public final String message;

    public UpdateFailTask(BookListUpdateCallback callback, int code, WindowBookListEdit editWindow, String message) {
        this.message = message;
    }

    @Override
    public void run() {
        APP.showToast(message);
    }
}
