package app.ui;

import com.torbedor.iReader.app.APP;

public class ToastHelper {

    public static void show(String text) {
        if (text != null && text.length() > 0) {
            APP.showToast(text);
        }
    }
}
