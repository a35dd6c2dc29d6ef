package com.torbedor.iReader.cloud3.vo;

/**
 * Hears a tap on a row's state button of the cloud shelf (download, pause, read).
 */
public interface ICloudBookStatus<T> {
    void onEventChangeStatus(T v);
}
