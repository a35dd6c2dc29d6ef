package com.qq.e.ads;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

/** The ad SDK's full-screen video screen as the tests show it (the SDK itself is not here). */
public class PortraitADActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}
