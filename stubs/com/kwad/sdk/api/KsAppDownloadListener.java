// Stand-in for the Kuaishou ad SDK's app download listener.
package com.kwad.sdk.api;

public interface KsAppDownloadListener {
    void onIdle();

    void onDownloadStarted();

    void onProgressUpdate(int progress);

    void onDownloadFinished();

    void onDownloadFailed();

    void onInstalled();
}
