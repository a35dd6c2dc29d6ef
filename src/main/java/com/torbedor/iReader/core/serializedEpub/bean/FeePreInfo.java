package com.torbedor.iReader.core.serializedEpub.bean;

/**
 * What the fee page of a chapter shows: price, balance, coupon, the buttons, the ad button, the
 * recharge line and the auto-buy switch.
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
