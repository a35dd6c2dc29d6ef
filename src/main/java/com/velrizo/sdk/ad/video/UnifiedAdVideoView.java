/*
 * FrameLayout subclass for ad video content; each of its three constructors only passes its
 * arguments to the matching FrameLayout constructor.
 */
package com.velrizo.sdk.ad.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class UnifiedAdVideoView extends FrameLayout {
    public UnifiedAdVideoView(Context context) {
        super(context);

    }

    public UnifiedAdVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public UnifiedAdVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
