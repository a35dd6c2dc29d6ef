package com.torbedor.iReader.online.ui.booklist.detail;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.window.WindowBookListEdit;

public class UpdateFailTask implements Runnable {
    public final BookListUpdateCallback callback;
    public final int code;
    public final WindowBookListEdit editWindow;
    public final String message;

    public UpdateFailTask(BookListUpdateCallback callback, int code, WindowBookListEdit editWindow, String message) {
        this.callback = callback;
        this.code = code;
        this.editWindow = editWindow;
        this.message = message;
    }

    @Override
    public void run() {
        APP.showToast(message);
    }
}
