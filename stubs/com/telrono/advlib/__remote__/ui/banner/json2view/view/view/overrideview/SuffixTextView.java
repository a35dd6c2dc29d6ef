// Stand-in for the telrono ad SDK's text view with the ad source as a suffix: the source mark is
// appended to the text.
package com.telrono.advlib.__remote__.ui.banner.json2view.view.view.overrideview;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

public class SuffixTextView extends TextView {
    public SuffixTextView(Context context) {
        super(context);
    }

    public void init(String suffixBgColor, String suffixTextColor, String sourceMark, String adLogoUrl) {
        if (!TextUtils.isEmpty(sourceMark)) {
            append(" " + sourceMark);
        }
    }
}
