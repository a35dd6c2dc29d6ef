/*
 * Placeholder material with no content. It returns an empty image list and empty strings, and it
 * does nothing on clicks or reports. MaterialImpl.getMaterial hands back this one shared object.
 */
package com.telrono.advlib.__remote__.core.proto.universe;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.telrono.advlib.core.IMaterial;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DumbMaterial extends MaterialImpl {
    private static DumbMaterial instance;

    private DumbMaterial() {
    }

    /**
     * Lazily builds the single instance on first call and returns that instance afterwards.
     * Because getMaterial() on this object returns the object itself, the inherited getClickUrl
     * sees material == this and returns null instead of recursing.
     */
    public static IMaterial getInstance() {
        if (instance == null) {
            instance = new DumbMaterial();
        }
        return instance;
    }

    @Override
    public List<String> getBmpUrlList() {
        // A raw empty list, so performImageDownload loads nothing for this material.
        return Collections.EMPTY_LIST;
    }

    @Override
    public void doClick(View view) {
    }

    @Override
    public void doClick(View view, Handler handler, Bundle bundle) {
    }

    @Override
    public String getLogoUrl() {
        return "";
    }

    @Override
    public String getMajorImageUrl() {
        return "";
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public void onClickedReport() {
    }

    @Override
    public void onClickedReportWithPosition(Map<String, Integer> map) {
    }

    @Override
    public void onDpClickedReport() {
    }

    @Override
    public void onScaleShowedReportURL(int i) {
    }

    @Override
    public void onShowedDelayReportURL() {
    }

    @Override
    public void onShowedExposeReport(View view) {
    }

    @Override
    public void onShowedReport() {
    }

    @Override
    public void onVideoExposeReport(View view, int i) {
    }
}
