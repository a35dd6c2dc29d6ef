package com.torbedor.iReader.core.serializedEpub.bean;

/**
 * Plain data holder for a price, a fee type code and discount text.
 */
public class ChargingInfo {

    public float price;
    public int feeType;
    public String discountInfo;
}
