package com.dj.api.component.ui;

import android.view.ViewGroup;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * 页面的空状态（加载中、出错、无内容）；由注册在 ApiMgr 里的 Factory 建在页面的根视图上
 */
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
