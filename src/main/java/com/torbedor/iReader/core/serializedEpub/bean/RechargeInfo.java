package com.torbedor.iReader.core.serializedEpub.bean;

/**
 * Plain holder for a recharge description and its URL.
 */
public class RechargeInfo {

    public String mDesc;
    public String mUrl;
}
