package com.torbedor.iReader.account.Login.ui;

import static com.torbedor.iReader.ui.fragment.Pages.findText;
import static com.torbedor.iReader.ui.fragment.Pages.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.Pages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import server.AccountPart;

/**
 * The sign-in screen: the phone page asks the account server for a code only for a well-formed
 * number, signs in with the code it was sent (after the privacy agreement), refuses a wrong code,
 * and a WeChat sign-in without WeChat says so.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private static final String PHONE = "13800000000";

    @Before
    public void guest() {
        Pages.startServer();
        Account.getInstance().updateAccount(null, "", null, "", null, null, null);
        // The quick-click guard keeps the last click time of an earlier test.
        Util.resetLastClickTime();
    }

    private LoginActivity open(boolean agreed) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        intent.putExtra("isCheckedAgreement", agreed);
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        until(() -> activity.loginFragment != null && activity.loginFragment.getView() != null);
        Pages.layout(activity.getWindow().getDecorView());
        return activity;
    }

    private LoginViewPcode phonePage(LoginActivity activity) {
        findText(Pages.find(activity.loginFragment.getView(), LoginViewDefaultWX.class), "手机号登录").performClick();
        LoginViewPcode page = Pages.find(activity.loginFragment.getView(), LoginViewPcode.class);
        assertNotNull(page);
        return page;
    }

    private String requestCode(LoginViewPcode page) throws Exception {
        page.phoneInput.setText(PHONE);
        page.getCodeLayout.performClick();
        until(() -> AccountPart.current().codeOf(PHONE) != null);
        return AccountPart.current().codeOf(PHONE);
    }

    @Test
    public void aCodeIsAskedForOnlyForAWellFormedNumber() throws Exception {
        LoginViewPcode page = phonePage(open(false));

        page.phoneInput.setText("");
        assertFalse(page.getCodeLayout.isEnabled());
        page.phoneInput.setText("12345");
        assertFalse(page.getCodeLayout.isEnabled());
        page.getCodeLayout.performClick();
        until(() -> "请输入正确手机号码".equals(ShadowToast.getTextOfLatestToast()));

        page.phoneInput.setText(PHONE);
        assertTrue(page.getCodeLayout.isEnabled());
        requestCode(page);
        assertEquals(Collections.singletonList(PHONE), AccountPart.current().pcodeRequests());
    }

    @Test
    public void theCodeSignsInOnceThePrivacyAgreementIsAccepted() throws Exception {
        final LoginActivity activity = open(false);
        LoginViewPcode page = phonePage(activity);
        String code = requestCode(page);

        page.pcodeInput.setText(code);
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        assertEquals(code, AccountPart.current().codeOf(PHONE));
        assertFalse(Account.getInstance().isLogin());

        findText(privacy.getWindow().getDecorView(), "同意并登录").performClick();
        until(activity::isFinishing);

        assertTrue(Account.getInstance().isLogin());
        assertEquals(AccountPart.current().userOfPhone(PHONE), Account.getInstance().getUserName());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        LoginActivity activity = open(true);
        LoginViewPcode page = phonePage(activity);
        String code = requestCode(page);

        page.pcodeInput.setText("1111".equals(code) ? "2222" : "1111");
        until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(Account.getInstance().isLogin());
        assertFalse(activity.isFinishing());
        assertEquals(code, AccountPart.current().codeOf(PHONE));
    }

    @Test
    public void weChatSignInWithoutWeChatSaysItIsNotInstalled() throws Exception {
        LoginActivity activity = open(true);

        findText(Pages.find(activity.loginFragment.getView(), LoginViewDefaultWX.class), "微信登录").performClick();
        until(() -> "未安装微信".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(Account.getInstance().isLogin());
        assertFalse(activity.isFinishing());
    }
}
