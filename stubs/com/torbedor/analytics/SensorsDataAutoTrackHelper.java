// Stand-in for the analytics SDK's SensorsDataAutoTrackHelper (the SDK is not served by a
// registry): it records what it is given in TRACKED instead of sending it to the SDK's server.
package com.torbedor.analytics;

import android.view.View;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SensorsDataAutoTrackHelper {

    public static final List<String> TRACKED = Collections.synchronizedList(new ArrayList<String>());

    private static void record(String method, Object... args) {
        TRACKED.add(method + Arrays.toString(args));
    }

    public static void trackViewOnClick(View view) {
        record("trackViewOnClick", view == null ? null : view.getId());
    }

    public static void trackRadioGroup(RadioGroup group, int checkedId) {
        record("trackRadioGroup", group == null ? null : group.getId(), checkedId);
    }

    public static void loadUrl2(Object webView, String url) {
        record("loadUrl2", url);
    }

    public static void trackFragmentResume(Object fragment) {
        record("trackFragmentResume", fragment == null ? null : fragment.getClass().getName());
    }

    public static void trackOnHiddenChanged(Object fragment, boolean hidden) {
        record("trackOnHiddenChanged", fragment == null ? null : fragment.getClass().getName(), hidden);
    }

    public static void trackFragmentSetUserVisibleHint(Object fragment, boolean isVisibleToUser) {
        record("trackFragmentSetUserVisibleHint", fragment == null ? null : fragment.getClass().getName(), isVisibleToUser);
    }
}
