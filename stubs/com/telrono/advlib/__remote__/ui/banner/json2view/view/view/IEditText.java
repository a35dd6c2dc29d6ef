// Stand-in for the telrono ad SDK's json2view model of an edit text.
package com.telrono.advlib.__remote__.ui.banner.json2view.view.view;

public interface IEditText extends IView {
    String getHint();

    String getTextColorHint();

    String getMaxLength();
}
