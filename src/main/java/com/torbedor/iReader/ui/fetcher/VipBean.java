package com.torbedor.iReader.ui.fetcher;

/**
 * The VIP state of a user and a book: VIP user, VIP book and whether VIP buys it (vBuy 1), with the
 * same for super VIP.
 */
public class VipBean {

    public boolean isVipUser;
    public VipBean svip;
    public boolean isVipBook;
    public int vBuy;
}
