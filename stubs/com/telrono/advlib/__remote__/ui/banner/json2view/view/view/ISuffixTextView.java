// Stand-in for the telrono ad SDK's json2view model of a text view with a source suffix.
package com.telrono.advlib.__remote__.ui.banner.json2view.view.view;

public interface ISuffixTextView extends IView {
    String getSubffixBgColor();

    String getSubffixTextColor();
}
