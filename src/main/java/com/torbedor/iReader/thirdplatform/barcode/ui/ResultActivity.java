/*
 * Shows the text from the content extra as selectable, scrollable text whose web URLs become
 * tappable links.
 */
package com.torbedor.iReader.thirdplatform.barcode.ui;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.Util;

public class ResultActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView content = new TextView(this);
        // 16 dp is converted to pixels and used on all four sides.
        int padding = Util.dipToPixel2(16);
        content.setPadding(padding, padding, padding, padding);
        content.setTextIsSelectable(true);
        content.setText(getIntent().getStringExtra("content"));
        // Linkify only adds link spans; the movement method set next is what makes those spans
        // respond to taps.
        Linkify.addLinks(content, Linkify.WEB_URLS);
        content.setMovementMethod(LinkMovementMethod.getInstance());
        // The scroll view wraps the text so long content can be scrolled.
        ScrollView root = new ScrollView(this);
        root.addView(content);
        setContentView(root);
    }
}
