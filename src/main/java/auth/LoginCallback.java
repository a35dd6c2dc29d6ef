package auth;

import com.torbedor.iReader.account.AuthToken;

public interface LoginCallback {
    void onStart();

    void onComplete(boolean isSuccess, int oldAccountType, AuthToken newAuthToken, String apiResult);
}
