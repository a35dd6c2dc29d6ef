package com.torbedor.iReader.bookshelf.ui.polyeye;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * 二楼内容加载时盖在书架上的转圈
 */
public class TwoLevelLoading extends ProgressBar {

    public TwoLevelLoading(Context context) {
        super(context);
        setVisibility(GONE);
    }
}
