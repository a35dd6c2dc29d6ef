/*
 * Shows a full-screen message telling the reader to rest their eyes, on a dark background, and
 * closes on any tap.
 */
package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class Activity_RestMinder extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText("已经读了很久了，休息一下眼睛吧");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        // CC alpha is 204 of 255, so the text sits on black at about 80% opacity.
        view.setBackgroundColor(Color.parseColor("#CC000000"));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole view is the tap target, so a tap anywhere finishes the activity.
                finish();
            }
        });
        setContentView(view);
    }
}
