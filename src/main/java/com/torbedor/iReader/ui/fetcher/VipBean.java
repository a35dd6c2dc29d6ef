/*
 * Plain holder of public VIP flags, an int vBuy and a nested svip entry.
 */
package com.torbedor.iReader.ui.fetcher;

public class VipBean {

    public boolean isVipUser;
    public VipBean svip;
    public boolean isVipBook;
    public int vBuy;
}
