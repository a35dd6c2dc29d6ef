/*
 * Declares the start and result callbacks that AccountQueryer invokes around its account info
 * request.
 */
package com.torbedor.iReader.account;

import android.os.Bundle;

public interface AccountQueryCallback {

    void onStart();

    void onResult(boolean successed, Bundle extras);
}
