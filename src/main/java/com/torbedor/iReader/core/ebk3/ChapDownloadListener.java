package com.torbedor.iReader.core.ebk3;

/**
 * 单章下载的开始、成功与失败
 */
public interface ChapDownloadListener {
    void onStart();

    void onSuccess();

    void onFail();
}
