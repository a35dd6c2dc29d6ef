package com.dj.api.component.ui;

import android.view.ViewGroup;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface EmptyUI {

    interface Factory {
        EmptyUI create(ViewGroup root);
    }

    void onLoading();

    void onError();

    void onNone();

    void hide();

    void onErrorClick(Function1<EmptyUI, Unit> onClick);

    void setLoadingTipText(String text);

    void setErrorTipText(String text);

    void setErrorBtnText(String text);

    void setNoneTipText(String text);
}
