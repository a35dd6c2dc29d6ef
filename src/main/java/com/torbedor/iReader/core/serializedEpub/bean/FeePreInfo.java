package com.torbedor.iReader.core.serializedEpub.bean;

/**
 * Plain holder for fee details: price, amount, coupon text, buttons, an ad entry, recharge info
 * and an auto-buy switch.
 */
public class FeePreInfo {

    public String mPrice;
    public String mAmount;
    public String mCouponDesc;
    public FeeButton[] mFeeButtons;
    public FeeButton mAdInfo;
    public RechargeInfo mRechargeInfo;
    public boolean mAutoBuySwitch;
}
