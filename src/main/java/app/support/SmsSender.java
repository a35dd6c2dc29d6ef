/*
 * Coordinates one pending SMS-send request through static state: a callback, its data and a
 * broadcast receiver. requestSmsPermissionFor stores the callback and data, registers a receiver
 * for the com.torbedor.iReader.smssendresult action, and asks PermissionUtil for SEND_SMS with
 * grant, cancel and no-op tasks. The result reaches the callback once, either from that broadcast
 * or from notifySuccess or notifyFailure. Each path unregisters the receiver and clears the
 * callback and data, so a later result finds no callback and is dropped. openSmsApp separately
 * opens the messaging app with the recipient and body filled in.
 */
package app.support;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.util.ArrayMap;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;

import permission.PermissionUtil;

public class SmsSender {

    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILURE = 0;
    public static final int TIMEOUT_MS = 5000;

    public static interface SmsCallback {
        /**
         *
         * @param result: 发送成功返回 RESULT_SUCCESS，失败返回 RESULT_FAILURE
         * @param data: callbackData 的值
         */
        void onResult(int result, Object data);
    }

    public static SmsCallback mCallback;
    public static Object mCallbackData; // 由调用者设置，传递给回调函数
    /**
     * Holds at most one registered receiver; null means none is registered, which
     * unregisterResultReceiver relies on.
     */
    public static BroadcastReceiver mResultReceiver;

    /**
     * 注册结果接收器并请求短信权限
     */
    public static void requestSmsPermissionFor(final String targetAddress, final String msgBody,
                                               SmsCallback callback, Object callbackData, final Runnable emptyTask) {
        mCallback = callback;
        mCallbackData = callbackData;
        // The receiver is registered before permission is requested, and it stays registered if
        // the request throws, because that exception is swallowed.
        registerReceiver();
        try {
            requestSmsPermission(targetAddress, msgBody, emptyTask);
        } catch (Throwable e) {
        }

    }

    /**
     * 注销结果接收器
     */
    public static void clearPending() {
        unregisterResultReceiver();
    }

    /**
     *  获取回调
     */
    public static SmsCallback getCallback() {
        return mCallback;
    }

    /**
     *  设置callback
     */
    public static SmsCallback setCallback(SmsCallback callback) {
        // Returns the value just stored, not the previous callback.
        mCallback = callback;

        return mCallback;
    }

    /**
     *  获取CallbackData
     */
    public static Object getCallbackData() {
        return mCallbackData;

    }

    /**
     *  设置CallbackData
     */
    public static Object setCallbackData(Object callbackData) {
        mCallbackData = callbackData;

        return mCallbackData;
    }

    /**
     * 构造拒绝动作
     */
    public static Runnable createCancelTask() {

        return new Runnable() {
            @Override
            public void run() {

                // 拒绝之后的统计
                ArrayMap<String, String> args = new ArrayMap<>();
                // tg records the choice, 0 here and 1 in the grant task, with pos 2 in both.
                args.put("tg", "0");
                args.put("pos", "2");
                BEvent.event("usPe_popup_click", args);
            }
        };
    }

    /**
     * 构造授权动作
     *
     */
    public static Runnable createGrantTask() {

        return new Runnable() {
            @Override
            public void run() {
                // Opens the app's settings page from the current activity so the permission can be
                // granted there, then logs the click.
                PermissionUtil.openSettings(APP.getCurrActivity(), APP.getPackageName());
                // 授权之后的统计
                ArrayMap<String, String> args = new ArrayMap<>();
                args.put("tg", "1");
                args.put("pos", "2");
                BEvent.event("usPe_popup_click", args);
            }
        };
    }

    /**
     * 构造空动作
     */
    public static Runnable createEmptyTask(final String targetAddress, final String msgBody) {

        // The number and body are not used; the returned task does nothing.
        return new Runnable() {
            @Override
            public void run() {
            }
        };
    }

    /**
     * 运行回调
     */
    public static void notifySuccess() {
        // Unregistering first means a broadcast that arrives after a direct notify finds no
        // receiver and cannot report a second result.
        unregisterResultReceiver();
        if (getCallback() == null) {
            return;
        }
        getCallback().onResult(RESULT_SUCCESS, getCallbackData());
        mCallback = null;
        mCallbackData = null;
    }

    /**
     * 运行回调
     */
    public static void notifyFailure() {
        unregisterResultReceiver();
        if (getCallback() == null) {
            return;
        }
        getCallback().onResult(RESULT_FAILURE, getCallbackData());
        mCallback = null;
        mCallbackData = null;
    }

    /**
     * 重新设置所有状态
     */
    public static void reset() {
        unregisterResultReceiver();
        mCallback = null;
        mCallbackData = null;
    }

    /**
     * 注销接收器
     */
    public static void unregisterResultReceiver() {
        if (mResultReceiver != null) {
            // Android throws IllegalArgumentException when unregistering a receiver that is not
            // registered; nulling the field after the call makes each receiver unregister only
            // once.
            APP.getAppContext().unregisterReceiver(mResultReceiver);
            mResultReceiver = null;
        }
    }

    /**
     * 注册接收器
     */
    public static void registerReceiver() {
        // Dropping any earlier receiver first keeps only one registered, so a new request replaces
        // a pending one.
        unregisterResultReceiver();
        mResultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver unregisters itself before it delivers, so it handles at most one
                // broadcast.
                clearPending();
                if (getCallback() == null) {
                    return;
                }
                if (intent.getAction().equals("com.torbedor.iReader.smssendresult")) {
                    // getResultCode() is the code set by the broadcast's sender; anything other
                    // than Activity.RESULT_OK counts as failure.
                    if (getResultCode() == Activity.RESULT_OK){
                        getCallback().onResult(RESULT_SUCCESS, getCallbackData());
                    }
                    else{
                        getCallback().onResult(RESULT_FAILURE, getCallbackData());
                    }
                }
                setCallback(null);
                setCallbackData(null);

            }
        };
        APP.getAppContext().registerReceiver(mResultReceiver, new IntentFilter("com.torbedor.iReader.smssendresult"));
    }

    /**
     * 请求短信权限
     */
    public static void requestSmsPermission(final String number, final String body, final Runnable emptyTask) {

        final Runnable noopTask = createEmptyTask(number, body);
        final Runnable grantTask = createGrantTask();
        final Runnable cancelTask = createCancelTask();
        String msg = APP.getString(R.string.zz_tip_msg_permission_request_sendsms);
        // The caller's emptyTask goes in the slot right after the internal no-op task, and the
        // prompt text comes from the sendsms permission string resource.
        PermissionUtil.requestPermission("", android.Manifest.permission.SEND_SMS, msg,
                noopTask,
                emptyTask,
                grantTask,
                cancelTask);
    }

    /**
     * 拉起系统短信
     */
    public static void openSmsApp(final String number, final String body) {

        Uri uri = Uri.parse("smsto:" + number);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        // ACTION_SENDTO with an smsto: URI opens a messaging app with the recipient and sms_body
        // filled in, and the user still sends the message there.
        intent.putExtra("sms_body", body);
        APP.startActivity(intent);
    }


}
