/*
 * Supplies day or night colours and tinted drawables for the reading popups. Each colour getter
 * calls isNight, which reads the reading config and the general config on every call, so results
 * follow the current mode and nothing is cached. The view helpers apply those colours and do
 * nothing for null views. The drawable builders make seek-bar and switch shapes sized with
 * Util.dipToPixel2.
 */
package app.reader.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.tools.Util;

import pageevent.PageEvent;

public class ThemeHelper {

    public static final int SUBJECT_COLOR = 0xFFE8554D;

    /**
     * ARGB values; both backgrounds are slightly translucent, with alpha F2 for day and FA for
     * night.
     */
    private static final int DAY_BACKGROUND = 0xF2F7F7F7;
    private static final int NIGHT_BACKGROUND = 0xFA1A1C20;
    private static final int DAY_TEXT = 0xFF222222;
    private static final int NIGHT_TEXT = 0xFFB3B3B3;

    private static boolean isNight() {
        Config_Read config = ConfigMgr.getInstance().getReadConfig();
        // Night colours apply if either the reading config's night mode or the general night
        // switch is on.
        return config.isNightMode() || ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
    }

    public static int getBackgroundColor() {
        return isNight() ? NIGHT_BACKGROUND : DAY_BACKGROUND;
    }

    public static int getTextColor() {
        return isNight() ? NIGHT_TEXT : DAY_TEXT;
    }

    public static int getThemeColor(int type) {
        // Type 1 selects the text colour; any other value gives the background colour.
        return type == 1 ? getTextColor() : getBackgroundColor();
    }

    public static int getSubjectColor() {
        return SUBJECT_COLOR;
    }

    public static int getLineColor() {
        // Keeps 15% of the text colour's alpha: 255 * 0.15 truncates to 38, so 0xFF222222 becomes
        // 0x26222222.
        return applyAlpha(getTextColor(), 0.15f);
    }

    public static int getStatusBarColor() {
        return getBackgroundColor();
    }

    public static int applyAlpha(int color, float alpha) {
        // Scales the colour's own alpha instead of replacing it, truncating toward zero; an alpha
        // of 0xF2 (242) at 0.5 gives 121.
        int a = (int) (Color.alpha(color) * alpha);
        return Color.argb(a, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static String getReadingColorName() {
        String theme = ConfigMgr.getInstance().getReadConfig().mUseTheme;
        PageEvent event = theme == null ? null : ConfigMgr.getInstance().getThemes().get(theme);
        // A null theme name, an unknown theme or a nameless theme all give an empty string, never
        // null.
        return event == null || event.name == null ? "" : event.name;
    }

    public static Drawable tintDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // mutate keeps the colour filter from spreading to other drawables that share the same
        // constant state.
        Drawable tinted = drawable.mutate();
        // SRC_IN paints every visible pixel in the text colour while keeping the drawable's own
        // alpha, so the icon keeps its shape.
        tinted.setColorFilter(getTextColor(), PorterDuff.Mode.SRC_IN);
        return tinted;
    }

    public static void applyBackground(View view) {
        if (view != null) {
            view.setBackgroundColor(getBackgroundColor());
        }
    }

    public static void tintTextView(TextView textView) {
        if (textView != null) {
            textView.setTextColor(getTextColor());
        }
    }

    public static void applyTextColorAlpha(TextView textView, float alpha) {
        if (textView != null) {
            textView.setTextColor(applyAlpha(getTextColor(), alpha));
        }
    }

    public static void tintImageView(ImageView imageView) {
        if (imageView != null) {
            imageView.setColorFilter(getTextColor(), PorterDuff.Mode.SRC_IN);
        }
    }

    public static void applyImageAlpha(ImageView imageView, float alpha) {
        if (imageView != null) {
            imageView.setColorFilter(applyAlpha(getTextColor(), alpha), PorterDuff.Mode.SRC_IN);
        }
    }

    public static void applyItemBackground(View view) {
        if (view != null) {
            view.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(4), getLineColor()));
        }
    }

    public static Drawable getSeekThumbDrawable(Context context, boolean white, int size) {
        GradientDrawable thumb = new GradientDrawable();
        thumb.setShape(GradientDrawable.OVAL);
        thumb.setSize(size, size);
        thumb.setColor(Color.WHITE);
        // Non-white thumbs get a 1dp outline in the line colour; white thumbs stay plain.
        if (!white) {
            thumb.setStroke(Util.dipToPixel2(1), getLineColor());
        }
        return thumb;
    }

    public static Drawable getSwitchTrackDrawable(Context context) {
        StateListDrawable track = new StateListDrawable();
        // The checked entry must come before the empty state set, because StateListDrawable uses
        // the first match and an empty set matches every state.
        track.addState(new int[]{android.R.attr.state_checked}, roundRect(SUBJECT_COLOR, Util.dipToPixel2(36), Util.dipToPixel2(20)));
        track.addState(new int[]{}, roundRect(getLineColor(), Util.dipToPixel2(36), Util.dipToPixel2(20)));
        return track;
    }

    public static Drawable getSwitchThumbDrawable(Context context) {
        GradientDrawable thumb = new GradientDrawable();
        thumb.setShape(GradientDrawable.OVAL);
        thumb.setSize(Util.dipToPixel2(20), Util.dipToPixel2(20));
        thumb.setColor(Color.WHITE);
        // The transparent 2dp stroke reserves the outline width that getAutoScrollThumbDrawable
        // can colour in.
        thumb.setStroke(Util.dipToPixel2(2), Color.TRANSPARENT);
        return thumb;
    }

    public static Drawable getAutoScrollThumbDrawable(Context context, boolean needVip) {
        // The cast holds because getSwitchThumbDrawable always returns a new GradientDrawable, and
        // because it is new, the stroke change affects no other thumb.
        GradientDrawable thumb = (GradientDrawable) getSwitchThumbDrawable(context);
        if (needVip) {
            thumb.setStroke(Util.dipToPixel2(2), SUBJECT_COLOR);
        }
        return thumb;
    }

    private static GradientDrawable roundRect(int color, int width, int height) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // A radius of half the height gives rounded pill ends; a 20dp track gets a 10dp radius.
        drawable.setCornerRadius(height / 2f);
        drawable.setSize(width, height);
        return drawable;
    }
}
