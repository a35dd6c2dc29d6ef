/*
 * Shows a temporary banner across the top of an activity's content view for a membership fee
 * notice, then removes it after five seconds. The banner uses the notice's text, or a built-in
 * renewal prompt when that text is null or empty. Taps on the banner go to the given listener.
 */
package app.bookshelf;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

import pendant.PendantData;

public class VipRenewTip {

    public static void show(Activity activity, PendantData.FeeInfo info, View.OnClickListener listener) {
        ViewGroup content = activity == null ? null : (ViewGroup) activity.findViewById(android.R.id.content);
        // Nothing is shown without both a content view and a notice.
        if (content == null || info == null) {
            return;
        }
        final TextView tip = new TextView(activity);
        tip.setText(info.text == null || info.text.isEmpty() ? "会员即将到期，点击续费" : info.text);
        tip.setGravity(Gravity.CENTER);
        tip.setTextColor(Color.parseColor("#FF6B3E00"));
        tip.setBackgroundColor(Color.parseColor("#FFFFE7B8"));
        int padding = Util.dipToPixel(activity, 10);
        tip.setPadding(padding, padding, padding, padding);
        tip.setOnClickListener(listener);
        content.addView(tip, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        tip.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The parent is checked because the banner may already have been removed from it.
                if (tip.getParent() != null) {
                    ((ViewGroup) tip.getParent()).removeView(tip);
                }
            }
        }, 5000);
    }
}
