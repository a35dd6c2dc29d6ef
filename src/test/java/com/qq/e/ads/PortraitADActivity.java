/*
 * An activity in the ad package whose only content is an empty FrameLayout, set when it is
 * created.
 */
package com.qq.e.ads;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class PortraitADActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}
