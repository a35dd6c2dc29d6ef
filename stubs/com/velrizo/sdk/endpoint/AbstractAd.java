// Stand-in for the velrizo ad SDK endpoint's channel adapter base: one load of one ad source for
// a session; an error goes to the session's callback and listener.
package com.velrizo.sdk.endpoint;

import android.view.ViewGroup;

import com.velrizo.sdk.core.engine.ads.base.model.CoreAdError;
import com.velrizo.sdk.core.engine.ads.base.model.CoreListener;

public abstract class AbstractAd {
    public final AdSession session;
    public final AdConfig config;
    public ViewGroup container;

    public AbstractAd(AdSession session, AdConfig config) {
        this.session = session;
        this.config = config;
    }

    public abstract void load();

    public void onError(AdErrorInfo error) {
        if (session.callback != null) {
            session.callback.onFail(error);
        }
        if (session.listener instanceof CoreListener) {
            ((CoreListener) session.listener).onAdError(new CoreAdError(error.code, error.message));
        }
    }
}
