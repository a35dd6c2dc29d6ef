/*
 * Generic callback that receives a value of type T through onEventChangeStatus.
 */
package com.torbedor.iReader.cloud3.vo;

public interface ICloudBookStatus<T> {
    void onEventChangeStatus(T v);
}
