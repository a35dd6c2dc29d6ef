/*
 * Fetches how many coins the user may reserve and, at most once per stored date, shows a dialog
 * offering to reserve them. getAppointCoinInfo stores the count in mCoin, which showAppointDialog
 * reads, so the dialog appears only after that request has filled a positive count. Confirming
 * sends the reserve request and zeroes mCoin, so the dialog is not offered again until the info is
 * fetched anew.
 */
package com.torbedor.iReader.task.appointcoin;

import android.content.Context;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.net.HttpChannel;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import http.HttpEvent;
import http.HttpEventListener2;

public class AppointCoinDialogManager {
    public static final AppointCoinDialogManager INSTANCE = new AppointCoinDialogManager();
    public static final String URL_APPOINT_COIN = URL.URL_BASE + "/task/appointCoin";
    private static final String SP_SHOWN_DAY = "appoint_coin_dialog_day";

    /**
     * Written from the HTTP callback and read when the dialog is requested; 0 or less means
     * nothing to offer.
     */
    private volatile int mCoin;

    public void getAppointCoinInfo() {
        request(URL_APPOINT_COIN, new HttpEventListener2() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object data) {
                // Events other than 5 return at once and leave the previous count in place.
                if (what != 5) {
                    return;
                }
                try {
                    JSONObject body = new JSONObject(String.valueOf(data)).optJSONObject("body");
                    // The coin count is kept only when body.canAppoint is true; a missing body, a
                    // false flag or unparsable text all set 0.
                    mCoin = body != null && body.optBoolean("canAppoint") ? body.optInt("coin") : 0;
                } catch (Exception e) {
                    mCoin = 0;
                }
            }
        });
    }

    public void showAppointDialog(Context context) {
        // The day key is the local date in yyyyMMdd form; it is compared with the stored key so
        // the dialog appears at most once per date.
        final String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        if (mCoin <= 0 || context == null || today.equals(SPHelperTemp.getInstance().getString(SP_SHOWN_DAY, ""))) {
            return;
        }
        // The date is saved before the dialog opens, so cancelling still counts as that date's
        // showing.
        SPHelperTemp.getInstance().setString(SP_SHOWN_DAY, today);
        AlertDialogController controller = new AlertDialogController();
        controller.setListenerResult(new IDefaultFooterListener() {
            @Override
            public void onEvent(int eventType, Object data) {
                // Only footer event 11 reserves. The request gets no listener, so its result is
                // not checked, and mCoin is zeroed at once.
                if (eventType == 11) {
                    request(URL_APPOINT_COIN + "?act=appoint", null);
                    mCoin = 0;
                }
            }
        });
        controller.showDialog(context, "预约后明天来领取" + mCoin + "金币", "预约领金币", "取消", "预约", true, true);
    }

    /**
     * With a null listener the request is sent and its response is not handled.
     */
    private void request(String url, HttpEventListener2 listener) {
        HttpChannel channel = new HttpChannel();
        if (listener != null) {
            channel.setOnHttpEventListener(listener);
        }
        channel.getUrlString(URL.appendURLParamNoSign(url));
    }
}
