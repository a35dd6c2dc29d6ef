package com.torbedor.iReader.core.serializedEpub.bean;

/**
 * The price of a chapter order: the price, how it is charged (2 by chapter, -1 free) and the discount.
 */
public class ChargingInfo {

    public float price;
    public int feeType;
    public String discountInfo;
}
