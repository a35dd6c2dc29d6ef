// Stand-in for the galtedor ad SDK's pre-movie (video patch) listener, which its core implements.
package com.galtedor.adsdk.ext.premovie;

public interface PreMovieExtAdListener {
    void onADCached(PreMovieExtAdData adData);

    void onADShow();

    void onADClick();

    void onADError(int code);
}
