// Stand-in for the telrono ad SDK's download bar: a text button that shows its default text and
// hands a tap to its trigger callback once initialised.
package com.telrono.advlib.__remote__.ui.banner.json2view.view.view.overrideview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.telrono.advlib.__remote__.core.proto.response.AdsObject;
import com.telrono.advlib.__remote__.ui.elements.DownloadTrigger;

public class DownloadBar2 extends TextView {
    public interface TriggerClickCallBack {
        void clicked();
    }

    private TriggerClickCallBack triggerClickCallBack;

    public DownloadBar2(Context context) {
        super(context);
    }

    public void setAdsObject(AdsObject adsObject) {
    }

    public void setStyle(String style) {
    }

    public void setDefaultText(String text) {
        setText(text);
    }

    public void setTextStyleBold(boolean bold) {
        setTypeface(Typeface.defaultFromStyle(bold ? Typeface.BOLD : Typeface.NORMAL));
    }

    public void setControlAndTextColor(String color, boolean withStroke) {
        try {
            setTextColor(Color.parseColor(color));
        } catch (IllegalArgumentException ignored) {
        }
    }

    public void setTriggerProperty(DownloadTrigger.TriggerProperty property) {
    }

    public void setWithoutControl(boolean withoutControl) {
    }

    public void setTriggerClickCallBack(TriggerClickCallBack callBack) {
        this.triggerClickCallBack = callBack;
    }

    public void downLoadInit() {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (triggerClickCallBack != null) {
                    triggerClickCallBack.clicked();
                }
            }
        });
    }
}
