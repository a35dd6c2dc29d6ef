package listener;

import com.torbedor.iReader.account.LoginType;

/**
 * 登录页的“登录”：手机号登录时 name 是手机号，password 是验证码
 */
public interface LoginListener {

    void onLogin(LoginType loginType, String name, String password);
}
