// Stand-in for the telrono ad SDK's ad material interface.
package com.telrono.advlib.core;

import android.view.View;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface IMaterial {
    Object evaluateCommand(String command, Object... args);

    Object evaluateCommand(String command, Class<?>[] types, Object... args);

    String getClickUrl();

    String getClickUrl(Map<String, Integer> monitorData);

    Map<String, String> getGlobalRcvHeader();

    void setGlobalRcvHeader(Map<String, String> headers);

    int getIdeaId();

    IMaterial getMaterial();

    IMaterial getMaterial(String key);

    <T extends Serializable> T getStash(String key);

    <T extends Serializable> T getStash(String key, T defaultValue);

    <T extends Serializable> void putStash(String key, T value);

    List<String> getBmpUrlList();

    String getLogoUrl();

    String getMajorImageUrl();

    String getTitle();

    void doClick(View view);

    void onClickedReport();

    void onClickedReportWithPosition(Map<String, Integer> monitorData);

    void onDpClickedReport();

    void onScaleShowedReportURL(int second);

    void onShowedDelayReportURL();

    void onShowedExposeReport(View container);

    void onShowedReport();

    void onVideoExposeReport(View container, int percent);

    void post(Runnable runnable);

    void post(Runnable runnable, long delayMillis);

    ICliBundle toICliBundle();

    default boolean isEmpty() {
        String title = getTitle();
        return (title == null || title.isEmpty()) && getBmpUrlList().isEmpty();
    }
}
