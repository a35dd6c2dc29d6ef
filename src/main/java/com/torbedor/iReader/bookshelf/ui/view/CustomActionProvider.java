/*
 * A menu action view that shows a number. The count is kept in mCount, so a view created after
 * update() still shows the latest value, and update() before creation only stores it.
 */
package com.torbedor.iReader.bookshelf.ui.view;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.view.View;
import android.widget.TextView;

public class CustomActionProvider extends ActionProvider {

    private TextView mCountView;
    private int mCount;

    public CustomActionProvider(Context context) {
        super(context);
    }

    @Override
    public View onCreateActionView() {
        mCountView = new TextView(getContext());
        mCountView.setText(String.valueOf(mCount));
        return mCountView;
    }

    public void update(int count) {
        mCount = count;
        if (mCountView != null) {
            mCountView.setText(String.valueOf(count));
        }
    }
}
