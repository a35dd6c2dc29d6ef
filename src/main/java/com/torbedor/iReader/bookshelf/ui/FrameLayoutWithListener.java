package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.widget.FrameLayout;

public class FrameLayoutWithListener extends FrameLayout {

    public interface TranslationYListener {
        void onTranslationYChanged(float translationY);
    }

    private TranslationYListener mTranslationYListener;

    public FrameLayoutWithListener(Context context) {
        super(context);
    }

    public void setTranslationYListener(TranslationYListener listener) {
        mTranslationYListener = listener;
    }

    @Override
    public void setTranslationY(float translationY) {
        super.setTranslationY(translationY);
        if (mTranslationYListener != null) {
            mTranslationYListener.onTranslationYChanged(translationY);
        }
    }
}
