/*
 * Extends the text view setup for a text view that carries a suffix. After the inherited text
 * properties are applied, the suffix background and text colors from the description, along with
 * the ad's source mark and logo URL, are passed to SuffixTextView.init.
 */
package com.telrono.advlib.__remote__.ui.banner.json2view.view.helper;

import android.view.View;

import com.telrono.advlib.__remote__.ui.banner.json2view.view.view.ISuffixTextView;
import com.telrono.advlib.__remote__.ui.banner.json2view.view.view.IView;
import com.telrono.advlib.__remote__.ui.banner.json2view.view.view.overrideview.SuffixTextView;

public class SuffixTextViewHelper extends TextViewHelper {
    public SuffixTextViewHelper(IView baseView, View view) {
        super(baseView, view);
    }

    @Override
    public void setViewProperties() {
        super.setViewProperties();
        // The ads object check comes first because its source mark and logo URL are read below.
        // Without an ads object, only the plain text properties apply.
        if (baseView instanceof ISuffixTextView && baseView.getAdsObject() != null) {
            String subffixBgColor = ((ISuffixTextView) baseView).getSubffixBgColor();
            String subffixTextColor = ((ISuffixTextView) baseView).getSubffixTextColor();
            // If the view is not a SuffixTextView, the colors read above are not used.
            if (view instanceof SuffixTextView) {
                ((SuffixTextView) view).init(subffixBgColor, subffixTextColor, baseView.getAdsObject().getSourceMark(), baseView.getAdsObject().getAdLogoUrl());
            }
        }
    }
}
