/*
 * Supplies a menu action view made of an icon with a count badge over its top end corner. The
 * constructor builds a single FrameLayout that both onCreateActionView and getView return. As a
 * result, setIcon, setBadgeCount and setOnClickListener change whichever view the menu shows.
 */
package actionbar;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class BadgeActionProvider extends ActionProvider {

    private final FrameLayout mView;
    private final ImageView mIcon;
    private final TextView mBadge;

    public BadgeActionProvider(Context context) {
        super(context);
        mView = new FrameLayout(context);
        mIcon = new ImageView(context);
        mView.addView(mIcon, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mBadge = new TextView(context);
        mBadge.setTextColor(0xFFFFFFFF);
        mBadge.setBackgroundColor(0xFFE8554D);
        mBadge.setVisibility(View.GONE);
        // The badge is added after the icon, so FrameLayout draws it on top.
        mView.addView(mBadge, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    @Override
    public View onCreateActionView() {
        return mView;
    }

    public View getView() {
        return mView;
    }

    public void setIcon(int iconRes) {
        mIcon.setImageResource(iconRes);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mView.setOnClickListener(listener);
    }

    public void setBadgeCount(int count) {
        mBadge.setText(String.valueOf(count));
        // The text is updated even while hidden. A count of zero or less hides the badge, and a
        // count of 5 shows "5".
        mBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
