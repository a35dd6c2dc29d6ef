package auth;

import com.torbedor.iReader.account.AuthToken;

/**
 * Hears an authorization request: its start, then its outcome with the token (or why not).
 */
public interface LoginCallback {
    void onStart();

    void onComplete(boolean isSuccess, int oldAccountType, AuthToken newAuthToken, String apiResult);
}
