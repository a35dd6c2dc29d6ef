package com.torbedor.iReader.ui.fragment;

import static com.torbedor.iReader.ui.fragment.Pages.findText;
import static com.torbedor.iReader.ui.fragment.Pages.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.app.ui.ActivityBase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.AccountPart;

/**
 * The "mine" page: a guest is offered sign-in; a signed-in user sees the account the server
 * knows; a user the server does not know is signed out.
 */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @Before
    public void server() {
        Pages.startServer();
    }

    private MineFragment open() {
        ActivityBase host = Robolectric.buildActivity(ActivityBase.class).setup().get();
        MineFragment mine = new MineFragment();
        host.getCoverFragmentManager().startFragment(mine);
        return mine;
    }

    @Test
    public void aGuestIsOfferedSignIn() throws Exception {
        Account.getInstance().updateAccount(null, "", null, "", null, null, null);
        final MineFragment mine = open();
        until(() -> findText(mine.getView(), "点击登录") != null);

        findText(mine.getView(), "点击登录").performClick();

        Intent started = shadowOf(mine.getActivity()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aSignedInUserSeesTheAccountTheServerKnows() throws Exception {
        String phone = "13900000000";
        Pages.send(AccountPart.PCODE, "phone", phone);
        JSONObject user = new JSONObject(Pages.send(AccountPart.LOGIN_PHONE, "type", "Phone", "phone", phone,
                "pcode", AccountPart.current().codeOf(phone))).getJSONObject("body");
        Account.getInstance().updateAccount(null, user.getString("userName"), user.getString("rgt"), "",
                user.getString("token"), phone, null);

        final MineFragment mine = open();
        until(() -> findText(mine.getView(), "0阅饼/0代金券") != null);

        assertNotNull(findText(mine.getView(), user.getString("userName")));
        assertEquals(null, findText(mine.getView(), "点击登录"));
    }

    @Test
    public void aUserTheServerDoesNotKnowIsSignedOut() throws Exception {
        Account.getInstance().updateAccount(null, "ghost", "1", "ghost", "t", "13700000000", null);

        final MineFragment mine = open();
        until(() -> "账号已下线，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        until(() -> findText(mine.getView(), "点击登录") != null);

        assertFalse(Account.getInstance().isLogin());
    }
}
