/*
 * Supplies the ad-facing getters of IMultiAdObject by reading from whatever AdModelWrapper and
 * AdInfo a subclass returns. When the wrapper is absent, each getter falls back to an empty
 * string, zero, an empty list, a (0, 0) pair or null. Price comes from AdInfo instead, so getECPM
 * is 0 without it. Win and loss notices go out through ReportSender only when the wrapper is a
 * TraceAdModelWrapper that carries a trace bean and the config's notice reporting switch is on;
 * otherwise they do nothing.
 */
package com.telrono.advlib.__remote__.core;

import android.util.Pair;

import com.telrono.advlib.__remote__.core.qma.qm.ReportParams;
import com.telrono.advlib.__remote__.framework.config.ConfigManager;
import com.telrono.advlib.__remote__.ui.incite.TraceRcvBean;
import com.telrono.advlib.__remote__.utils.network.ReportSender;
import com.telrono.advlib.core.AdModelWrapper;
import com.telrono.advlib.core.AppInformation;
import com.telrono.advlib.core.IMultiAdObject;
import com.telrono.advlib.trdparty.unionset.network.AdInfo;

import java.util.Collections;
import java.util.List;

import admodel.TraceAdModelWrapper;

public abstract class AbstractMultiAd extends IMultiAdObject {
    @Override
    public String getQMLogo() {
        if (getAdModelWrapper() != null) {
            return getAdModelWrapper().getQMLogo();

        }
        return "";
    }

    /**
     * Sends this ad's own eCPM as win_price and the caller's price as second_price, both as
     * decimal strings. For example, an eCPM of 350 and a second price of 300 give win_price "350"
     * and second_price "300". With no ad info the reported win price is "0".
     */
    @Override
    public void winNotice(int auctionSecondPrice)
    {
        if (getTraceRcvBean()!=null){
            if (ConfigManager.getInstance().isNoticeReportEnabled()){
                ReportSender.reportEvent(null,getTraceRcvBean(),"win_notice",new ReportParams.Builder().put("win_price",getECPM()+"")
                        .put("second_price",auctionSecondPrice+"").build());
            }
        }
    }

    /**
     * Here win_price is the price that beat this ad, passed in by the caller, not this ad's eCPM.
     * lossType and winBidder are put into the params unchanged.
     */
    @Override
    public void lossNotice(int auctionPrice,String lossType,String winBidder) {
        if (getTraceRcvBean()!=null){
            if (ConfigManager.getInstance().isNoticeReportEnabled()){
                ReportSender.reportEvent(null,getTraceRcvBean(),"loss_notice",new ReportParams.Builder()
                        .put("win_price",auctionPrice+"").put("lossReason",lossType)
                        .put("win_bidder",winBidder).build());
            }
        }
    }

    @Override
    public String getDesc() {
        if (getAdModelWrapper() != null) {
            return getAdModelWrapper().getDesc();

        }
        return "";
    }

    @Override
    public String getAppName() {
        if (getAdModelWrapper() != null) {
            return getAdModelWrapper().getAppName();
        }
        return "";
    }
    @Override
    public String getAppPackageName() {
        if (getAdModelWrapper() != null) {
            return getAdModelWrapper().getAppPackageName();

        }
        return "";
    }
    @Override
    public String getAppLogoUrl() {
        if (getAdModelWrapper() != null) {
            return getAdModelWrapper().getAppLogoUrl();

        }
        return "";
    }
    /**
     * Delegates with the flag true, whose meaning lives in AdModelWrapper. Without a wrapper the
     * type is 0.
     */
    @Override
    public int getMaterialType() {
        if (getAdModelWrapper() != null) {
            return getAdModelWrapper().getMaterialType(true);


        }
        return 0;
    }

    @Override
    public List<String> getImageUrls() {
        if (getAdModelWrapper() != null) {
            return getAdModelWrapper().getImageUrls();
        }
        return Collections.emptyList();
    }
    @Override
    public int getVideoDuration() {
        if (getAdModelWrapper() != null) {
            return getAdModelWrapper().getVideoDuration();
        }
        return 0;
    }
    @Override
    public int getPutType() {
        if (getAdModelWrapper() != null) {
            return getAdModelWrapper().getPutType();
        }
        return 0;
    }


    @Override
    public int getInteractionType() {
        if (getAdModelWrapper() != null) {

            return getAdModelWrapper().getInteractionType();
        }
        return 0;
    }
    @Override
    public AppInformation getAppInformation() {
        if (getAdModelWrapper() != null) {
            return getAdModelWrapper().getAppInformation();
        }
        return null;
    }
    @Override
    public int getECPM() {
        return getAdInfo() != null ? getAdInfo().getEcpm() : 0;
    }

    @Override
    public Pair<Integer, Integer> getMediaSize() {
        if (getAdModelWrapper() != null) {
            return getAdModelWrapper().getMediaSize();
        }
        return new Pair<>(0, 0);
    }

    @Override
    public String getTitle() {
        if (getAdModelWrapper() != null) {
            return getAdModelWrapper().getTitle();
        }
        return "";
    }

    /**
     * Each getter calls this twice, once for the null check and once for the value. An
     * implementation should therefore return the same object across calls, or the null check no
     * longer protects the second call.
     */
    public abstract AdModelWrapper getAdModelWrapper();

    public abstract AdInfo getAdInfo();

    /**
     * Only a trace-capable wrapper yields a bean. For any other wrapper, or for null, this returns
     * null and both notices are skipped.
     */
    public TraceRcvBean getTraceRcvBean() {
        if (getAdModelWrapper() instanceof TraceAdModelWrapper) {
            return ((TraceAdModelWrapper) getAdModelWrapper()).getTraceRcvBean();
        }
        return null;
    }
}
