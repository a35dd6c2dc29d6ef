// Stand-in for the ad plug-in's ad view: a plain view for its position. A click on it closes the
// ad, which it tells the callback that "command_add_custom_callback" registered; the shelf's ad
// wall entry ("AD_WALL_SHELF_FLOAT") opens the ad wall instead.
package com.torbedor.iReader.module.driver.ad;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.IAdView;

public class PluginAdView extends FrameLayout implements IAdView {

    private Callback customCallback;

    public PluginAdView(Context context, final String position) {
        super(context);
        TextView content = new TextView(context);
        content.setText(position);
        content.setTag("PUSH_AD_VIEW");
        content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("AD_WALL_SHELF_FLOAT".equals(position)) {
                    Intent intent = new Intent();
                    intent.setClassName(getContext(), "com.torbedor.iReader.ad.Activity_AdWall");
                    intent.putExtra("param_position", 4);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                } else if (customCallback != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("transact_command", "close_ad");
                    customCallback.onReply(bundle);
                }
            }
        });
        addView(content);
    }

    @Override
    public Bundle transact(Bundle bundle, Callback callback) {
        if (bundle != null && "command_add_custom_callback".equals(bundle.getString("transact_command"))) {
            customCallback = callback;
        }
        return null;
    }

    @Override
    public void loadAd() {
    }

    @Override
    public void onDestroy() {
        customCallback = null;
    }
}
