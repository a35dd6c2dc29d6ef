// Stand-in for the Klevin ad SDK's init listener.
package com.tencent.klevin.listener;

public interface InitializationListener {
    void onSuccess();

    void onError(int code, String msg);

    void onIdentifier(boolean supported, String oaid);
}
