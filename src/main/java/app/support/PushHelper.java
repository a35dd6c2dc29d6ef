/*
 * Sets up push delivery in two calls. preInit initializes the ACCS client with the Umeng app key
 * and secret, then runs UMConfigure.preInit. init runs UMConfigure.init, attaches the message and
 * click handlers through configure, registers the device with PushAgent, and registers the vendor
 * channels. Failures in device registration and in vendor setup are caught and logged, so those
 * steps do not throw out of init.
 */
package app.support;

import android.content.Context;

import com.taobao.accs.ACCSClient;
import com.taobao.accs.AccsClientConfig;
import com.taobao.agoo.TaobaoRegister;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.tools.LOG;

import notification.NotificationClickHandler;
import push.PushMessageHandler;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

public class PushHelper {

    public static final String TAG = "UmengPushAgent.Helper";

    public static void init(Context context) {
        UMConfigure.init(context, PushConfig.UMENG_APP_KEY, PushConfig.CHANNEL_ID, UMConfigure.DEVICE_TYPE_PHONE, PushConfig.UMENG_APP_SECRET);
        PushAgent mPushAgent = PushAgent.getInstance(context);
        configure(context);
        // The callback only logs the outcome. The try catches anything register throws, so a
        // failure there does not stop the vendor registrations below.
        try {
            mPushAgent.register(new IUmengRegisterCallback() {
                @Override
                public void onSuccess(String deviceToken) {
                    // Push注册成功
                    LOG.I(TAG, "onSuccess deviceToken:" + deviceToken + " getUserName:" + Account.getInstance().getUserName());
                }

                @Override
                public void onFailure(String s, String s1) {
                    LOG.I(TAG, "onFailure s:" + s + " s1:" + s1);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            LOG.E(TAG, "register error=" + e.getMessage());
        }

        // One try covers all vendor registrations, so a throw from one skips those after it.
        try {
            //  小米
            if (SPHelperTemp.getInstance().getBoolean("xiaomi_vendor_push", false)) {
                LOG.D(TAG, "小米push厂商通道打开了！");
                // This channel is registered only when the stored flag xiaomi_vendor_push is true,
                // and it defaults to false.
                MiPushRegistar.register(context, PushConfig.XIAOMI_APP_ID, PushConfig.XIAOMI_APP_KEY);
            } else {
                LOG.E(TAG, "小米push厂商通道被关闭了！");
            }
            //  华为
            HuaWeiRegister.register(IreaderApplication.getInstance());
            //  vivo
            VivoRegister.register(context);
            //  oppo
            OppoRegister.register(context, PushConfig.OPPO_APP_SECRET, PushConfig.VIVO_APP_SECRET);
        } catch (Throwable e) {
            e.printStackTrace();
            LOG.E(TAG, "vendor register error=" + e.getMessage());
        }
    }

    public static void preInit(Context context) {
        try {
            AccsClientConfig.Builder builder = new AccsClientConfig.Builder();
            builder.setAppKey("umeng:" + PushConfig.UMENG_APP_KEY);
            builder.setAppSecret(PushConfig.UMENG_APP_SECRET);
            builder.setTag(AccsClientConfig.DEFAULT_CONFIGTAG);
            ACCSClient.init(context, builder.build());
            TaobaoRegister.setAccsConfigTag(context, AccsClientConfig.DEFAULT_CONFIGTAG);
        } catch (Exception e) {
            LOG.E(TAG, "preInit error: " + e.getMessage());
        }
        // This runs even when the ACCS setup above fails, because that exception is caught and
        // only logged.
        UMConfigure.preInit(context, PushConfig.UMENG_APP_KEY, PushConfig.CHANNEL_ID);
    }

    /**
     * 配置push相关点击回调等
     *
     * @param context 上下文
     */
    public static void configure(Context context) {
        // Called from init after UMConfigure.init and before register.
        PushAgent mPushAgent = PushAgent.getInstance(context);
        mPushAgent.setDisplayNotificationNumber(0);
        mPushAgent.setMessageHandler(PushMessageHandler.getInstance());
        mPushAgent.setNotificationClickHandler(NotificationClickHandler.getInstance());

        //设置当前 package
        mPushAgent.setResourcePackageName("com.vellelor.iReaderFree");
    }
}
