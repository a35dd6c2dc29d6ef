/*
 * Callback that receives a login type with a name and password.
 */
package listener;

import com.torbedor.iReader.account.LoginType;

public interface LoginListener {

    void onLogin(LoginType loginType, String name, String password);
}
