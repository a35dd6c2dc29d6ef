package com.torbedor.iReader.core.serializedEpub.bean;

/**
 * The recharge line of the fee page: its text and address.
 */
public class RechargeInfo {

    public String mDesc;
    public String mUrl;
}
