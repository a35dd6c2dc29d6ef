package com.torbedor.iReader.sign;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbedor.iReader.app.URL;

import e8.BookOpener;

public class DigestLayout extends FrameLayout {

    private TextView mSignView;

    public DigestLayout(Context context) {
        super(context);
    }

    public void setViewClickListener(OnClickListener listener) {
        setOnClickListener(listener);
    }

    // The sign card beside the shelf's recommended book shows the sign info the server last gave.
    public void refresh() {
        if (mSignView == null) {
            mSignView = new TextView(getContext());
            mSignView.setGravity(Gravity.CENTER);
            addView(mSignView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        String info = SignManager.getInstance().getSignInfo();
        mSignView.setText(info == null ? "" : info);
    }

    // Opens the shelf's sign page, as the shelf's sign bar does.
    public void handleClick() {
        Activity activity = getContext() instanceof Activity ? (Activity) getContext() : null;
        BookOpener.openUrl(activity, URL.appendURLParam(URL.URL_BASE_PHP + "/zyuc/sign/index?source=bookshelf"), null);
    }
}
