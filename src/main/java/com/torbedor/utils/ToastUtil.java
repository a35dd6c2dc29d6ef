/*
 * Toast helpers that ignore null or empty text. show and showShort delegate to APP.showToast, and
 * centerShow posts a short toast centered on screen. showIfNetworkError shows the network error
 * string only when Device.getNetType() returns -1.
 */
package com.torbedor.utils;

import android.view.Gravity;
import android.widget.Toast;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.vellelor.iReaderFree.R;

public class ToastUtil {

    public static void show(String text) {
        if (text != null && text.length() > 0) {
            APP.showToast(text);
        }
    }

    public static void showShort(String text) {
        show(text);
    }

    public static void centerShow(final String text) {
        if (text == null || text.length() == 0) {
            return;
        }
        // The toast is built inside the posted runnable, so it is created on the thread of APP's
        // current handler rather than the caller's thread.
        APP.getCurrHandler().post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(APP.getAppContext(), text, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    public static void showIfNetworkError() {
        if (Device.getNetType() == -1) {
            APP.showToast(R.string.tip_net_error);
        }
    }
}
