/*
 * Holds the display text for a gift pop-up. WelfareTaskInfoBean.getStrRedPackAmount reads
 * amountStr or popAmountStr from it.
 */
package com.torbedor.iReader.user.model;

public class NewGiftPopWindowInfo {
    public String pop_title;
    public String extra_pop_title;
    public String amountStr;
    public String popAmountStr;
    public String extraPopAmountStr;
    public String new_record;

    public String getPop_title() {
        return pop_title;
    }

    public String getExtra_pop_title() {
        return extra_pop_title;
    }

    public String getAmountStr() {
        return amountStr;
    }

    public String getPopAmountStr() {
        return popAmountStr;
    }

    public String getExtraPopAmountStr() {
        return extraPopAmountStr;
    }
}
