/*
 * Shows today's reading time in whole minutes in one text view placed in a vertically centred row.
 * refresh reads the cached bean from ReadTimeDataSource and can also ask that source to fetch
 * again.
 */
package com.torbedor.iReader.sign;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.read.statistic.ReadTimeBean;

import app.readtime.ReadTimeDataSource;

public class ReadTimeLayout extends LinearLayout {

    public TextView mTimeText;

    public ReadTimeLayout(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        mTimeText = new TextView(context);
        addView(mTimeText);
    }

    public void refresh(boolean fromNet) {
        ReadTimeBean bean = ReadTimeDataSource.getInstance().getReadTimeBean();
        // The stored total is divided by 60 with integer division, so 119 gives 1 minute; a null
        // bean shows 0.
        int minutes = bean == null ? 0 : bean.getCurReadTotalTime() / 60;
        mTimeText.setText("今日阅读" + minutes + "分钟");
        // The label is set from the cached bean before this fetch starts, so the fetched value is
        // not shown here.
        if (fromNet) {
            ReadTimeDataSource.getInstance().fetchReadTime();
        }
    }
}
