/*
 * Drives LoginActivity through its sign-in paths against the local test server: phone code, phone
 * code plus a first password, a WeChat answer, one-tap sign-in with the device's number, and the
 * refusal cases. Each test starts signed out with a reset click guard. open builds the activity,
 * then waits for its login fragment and lays it out. phonePage and requestCode switch to the phone
 * page and obtain a real code from the server. Success is judged by Account's login state, the
 * activity's RESULT_OK, and what MineFragment shows afterwards.
 */
package com.torbedor.iReader.account.Login.ui;

import static com.torbedor.iReader.ui.fragment.Pages.findText;
import static com.torbedor.iReader.ui.fragment.Pages.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.cloud3.ui.CloudFragment;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.LoginSetpwdFragment;
import com.torbedor.iReader.ui.fragment.MineFragment;
import com.torbedor.iReader.ui.fragment.Pages;
import com.vellelor.iReaderFree.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import privacy.PrivacyPolicy;
import server.AccountPart;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private static final String PHONE = "13800000000";

    /**
     * Every test starts the server and signs out by giving Account an empty user name and a null
     * token.
     */
    @Before
    public void guest() {
        Pages.startServer();
        Account.getInstance().updateAccount(null, "", null, "", null, null, null);
        // The quick-click guard keeps the last click time of an earlier test.
        Util.resetLastClickTime();
    }

    /**
     * isCheckedAgreement tells the screen whether the user agreement was already ticked; tests
     * that pass false or open from MineFragment meet the privacy dialog later.
     */
    private LoginActivity open(boolean agreed) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        intent.putExtra("isCheckedAgreement", agreed);
        return open(intent);
    }

    private LoginActivity open(Intent intent) throws Exception {
        // The login fragment is attached asynchronously, so callers get the activity only once
        // that fragment has a view, and after a layout pass so its views have sizes for clicks and
        // lookups.
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        until(() -> activity.loginFragment != null && activity.loginFragment.getView() != null);
        Pages.layout(activity.getWindow().getDecorView());
        return activity;
    }

    /**
     * Taps 手机号登录 on the default WeChat login view to switch to the phone-code page, and fails the
     * test if that page never appears.
     */
    private LoginViewPcode phonePage(LoginActivity activity) {
        findText(Pages.find(activity.loginFragment.getView(), LoginViewDefaultWX.class), "手机号登录").performClick();
        LoginViewPcode page = Pages.find(activity.loginFragment.getView(), LoginViewPcode.class);
        assertNotNull(page);
        return page;
    }

    /**
     * Types PHONE, asks for a code, and waits until the local server has recorded one for that
     * number; the returned code is what the server will accept.
     */
    private String requestCode(LoginViewPcode page) throws Exception {
        page.phoneInput.setText(PHONE);
        page.getCodeLayout.performClick();
        until(() -> AccountPart.current().codeOf(PHONE) != null);
        return AccountPart.current().codeOf(PHONE);
    }

    @Test
    public void aCodeIsAskedForOnlyForAWellFormedNumber() throws Exception {
        LoginViewPcode page = phonePage(open(false));

        // An empty number and a five-digit number both leave the get-code button disabled.
        page.phoneInput.setText("");
        assertFalse(page.getCodeLayout.isEnabled());
        page.phoneInput.setText("12345");
        assertFalse(page.getCodeLayout.isEnabled());
        // performClick runs the listener even on a disabled view, so this proves the handler
        // checks the number itself and answers with the toast.
        page.getCodeLayout.performClick();
        until(() -> ShadowToast.showedToast("请输入正确手机号码"));

        page.phoneInput.setText(PHONE);
        assertTrue(page.getCodeLayout.isEnabled());
        requestCode(page);
        // Exactly one request reached the server, for PHONE: the malformed numbers sent none.
        assertEquals(Collections.singletonList(PHONE), AccountPart.current().pcodeRequests());
    }

    @Test
    public void myBooksAsAGuestSignsInWithTheCodeAndAPasswordThenOpensTheCloudShelf() throws Exception {
        final MineFragment mine = mine();
        until(() -> findText(mine.getView(), "我的书籍") != null);
        Pages.tap(mine.getView(), "我的书籍");
        // The tap on 我的书籍 asked its host to start LoginActivity; that started intent is used so
        // the result goes back to the mine page.
        final LoginActivity activity = open(shadowOf(mine.getActivity()).getNextStartedActivity());
        LoginViewPcode page = phonePage(activity);
        String code = requestCode(page);

        page.pcodeInput.setText(code);
        // Entering the code opens the privacy dialog first, because this intent did not pre-tick
        // the agreement; until it is accepted the code stays unused on the server and nobody is
        // signed in.
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        assertEquals(code, AccountPart.current().codeOf(PHONE));
        assertFalse(Account.getInstance().isLogin());

        findText(privacy.getWindow().getDecorView(), "同意并登录").performClick();
        // A new account sets its password before the sign-in ends
        until(() -> activity.getCoverFragmentManager().getTopFragment() instanceof LoginSetpwdFragment);
        assertTrue(Account.getInstance().isLogin());
        assertFalse(activity.isFinishing());
        // The password view's first two children are the password and its repeat, which get the
        // same value.
        LoginViewChangePwdByPwd setPassword = Pages.find(activity.getCoverFragmentManager().getTopFragment().getView(),
                LoginViewChangePwdByPwd.class);
        ((EditText) setPassword.getChildAt(0)).setText("secret1");
        ((EditText) setPassword.getChildAt(1)).setText("secret1");
        findText(setPassword, "确定").performClick();
        until(activity::isFinishing);

        assertTrue(Account.getInstance().isLogin());
        assertEquals(AccountPart.current().userOfPhone(PHONE), Account.getInstance().getUserName());
        // The activity ends with RESULT_OK, which lets MineFragment go on to the cloud shelf that
        // the tap asked for.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // what the sign-in was for goes on
        until(() -> mine.getCoverFragmentManager().getTopFragment() instanceof CloudFragment);
    }

    /**
     * Hosts a fresh MineFragment in the cover fragment manager of a new ActivityBase; its view
     * comes later, so callers wait for text with until.
     */
    private static MineFragment mine() {
        ActivityBase host = Robolectric.buildActivity(ActivityBase.class).setup().get();
        MineFragment mine = new MineFragment();
        host.getCoverFragmentManager().startFragment(mine);
        return mine;
    }

    /**
     * The signed-in name shows and the 点击登录 prompt is gone, meaning the mine page reads the new
     * login state.
     */
    private void assertTheMinePageShows(String userName) throws Exception {
        final MineFragment mine = mine();
        until(() -> findText(mine.getView(), userName) != null);
        assertNull(findText(mine.getView(), "点击登录"));
    }

    @Test
    public void weChatsAnswerSignsIn() throws Exception {
        LoginActivity activity = open(true);
        // WeChat answers a sign-in request through its SDK's channel, with the auth code
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "wx-auth-code";
        // The response is delivered the way the SDK does it, so the app's whole receiving path is
        // exercised.
        answerFromWeChat(resp);
        until(activity::isFinishing);

        assertTrue(Account.getInstance().isLogin());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTheMinePageShows(Account.getInstance().getUserName());
    }

    @Test
    public void aSignInCancelledInWeChatSaysSo() throws Exception {
        LoginActivity activity = open(true);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        answerFromWeChat(resp);

        assertTrue(ShadowToast.showedToast("授权已取消"));
        assertFalse(Account.getInstance().isLogin());
        assertFalse(activity.isFinishing());
    }

    /**
     * Packs the response into a bundle with the SDK's token key and sends it to this app's package
     * through MMessageActV2. The intent this starts must target WXEntryActivity, and building that
     * activity hands the answer to the waiting login screen.
     */
    private static void answerFromWeChat(SendAuth.Resp resp) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        answer.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = answer;
        // Empties the queue of started activities so the next one read is the one the send
        // produces.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // earlier screens
        }
        MMessageActV2.send(app, args);
        Intent toApp = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), toApp.getComponent().getClassName());

        Robolectric.buildActivity(WXEntryActivity.class, toApp).setup();
    }

    @Test
    public void oneTapSignsInWithTheDevicesNumber() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // One-tap needs the privacy policy accepted, the phone-state and phone-number permissions,
        // and a line-1 number; with these the screen signs in and finishes by itself, with no
        // extras and no taps.
        PrivacyPolicy.agree();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("13800000001");

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class)).setup().get();
        until(activity::isFinishing);

        assertTrue(Account.getInstance().isLogin());
        assertEquals(AccountPart.current().userOfPhone("13800000001"), Account.getInstance().getUserName());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTheMinePageShows(Account.getInstance().getUserName());
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        LoginActivity activity = open(true);
        LoginViewPcode page = phonePage(activity);
        String code = requestCode(page);

        // Enters a code that differs from the issued one: "2222" if the server issued "1111",
        // otherwise "1111".
        page.pcodeInput.setText("1111".equals(code) ? "2222" : "1111");
        until(() -> ShadowToast.showedToast("验证码错误"));

        assertFalse(Account.getInstance().isLogin());
        assertFalse(activity.isFinishing());
        // The server still holds the same code after the refusal, so a wrong attempt does not use
        // it up.
        assertEquals(code, AccountPart.current().codeOf(PHONE));
    }

    @Test
    public void weChatSignInWithoutWeChatSaysItIsNotInstalled() throws Exception {
        LoginActivity activity = open(true);

        // The test environment has no WeChat app, so the 微信登录 tap ends in the 未安装微信 toast and
        // nothing is signed in.
        findText(Pages.find(activity.loginFragment.getView(), LoginViewDefaultWX.class), "微信登录").performClick();
        until(() -> ShadowToast.showedToast("未安装微信"));

        assertFalse(Account.getInstance().isLogin());
        assertFalse(activity.isFinishing());
    }
}
