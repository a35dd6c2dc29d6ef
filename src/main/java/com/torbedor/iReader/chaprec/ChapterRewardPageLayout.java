/*
 * Builds a vertical reader page section with a bold title and up to two rows of tappable tag chips
 * inside a padded rounded box, plus an optional caller-supplied view added below it. setData
 * stores the RewardConfig, rebuilds the chips from its tag list and shows or hides the box, then
 * applies colours; onThemeChanged reapplies the colours the same way. Colours come from the
 * reader's render config: the background colour, or the average colour of the background image, is
 * converted to CIELAB, and its lightness picks either a dark-on-light or a light-on-dark
 * translucent style. Tapping a tag opens its URL from the current activity.
 */
package com.torbedor.iReader.chaprec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.ColorUtils;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.TagViewGroup;

import app.analytics.SensorsTracker;

import java.util.ArrayList;

import footer.recommend.RewardConfig;

public class ChapterRewardPageLayout extends LinearLayout implements OnThemeChangedListener {
    public LinearLayout container;
    public TextView titleView;
    public TagViewGroup tagGroup;
    public Paint paint;
    /**
     * Last RewardConfig passed to setData; it is stored even when tag filling is skipped.
     */
    public RewardConfig data;
    /**
     * Set only by addExtraView and null until then.
     */
    public View extraView;

    public ChapterRewardPageLayout(Context context) {
        super(context, null, 0);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        // Sizes are converted from dp so spacing scales with screen density: 24dp on each side,
        // 70dp on top, and no bottom padding.
        int pLeftRight = Util.dipToPixel2(24);
        int pTop = Util.dipToPixel2(70);
        setPadding(pLeftRight, pTop, pLeftRight, 0);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        initViews(context);
    }

    private void initPlaceholder(Context context) {
    }

    /**
     * Builds the fixed view tree once: a container with 12dp padding and a 12dp top margin,
     * holding the title and then the tag group. Chips are added later by fillTags, so applyTheme
     * must run after fillTags for them to be coloured.
     */
    private void initViews(Context context) {
        container = new LinearLayout(context);
        container.setOrientation(VERTICAL);
        int pad = Util.dipToPixel2(12);
        container.setPadding(pad,pad,pad,pad);
        LayoutParams lpContainer = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lpContainer.topMargin= pad;
        addView(container, lpContainer);

        titleView = new TextView(context);
        titleView.setText("标签找书·告别书荒");
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams lpTitle = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        container.addView(titleView, lpTitle);

        tagGroup = new TagViewGroup(context);
        // Limits the tag area to two rows; TagViewGroup decides what happens to tags that do not
        // fit.
        tagGroup.setMaxLine(2);
        tagGroup.setPadding(0, Util.dipToPixel2(12), 0, 0);
        tagGroup.setSpacing(Util.dipToPixel2(8), Util.dipToPixel2(8));
        container.addView(tagGroup);
    }


    /**
     * Picks one of two chip and box styles from the page background's lightness, and colours the
     * title and every current chip with the reader's font colour.
     */
    private void applyTheme() {
        RenderConfig config = PluginRely.getRenderConfig();
        int bgColor = config.getBgColor();
        // An image background replaces the plain colour only when images are enabled, the path is
        // non-empty and the loader returns a bitmap; otherwise bgColor stays at
        // config.getBgColor().
        if (config.isUseBgImgPath() && !TextUtils.isEmpty(config.getBgImgPath())) {
            Bitmap bitmap = VolleyLoader.getInstance().get(getContext(), config.getBgImgPath());
            if (bitmap != null) {
                bgColor = Util.getAverageColor(bitmap);
            }
        }
        double[] lbeColor = new double[3];
        ColorUtils.colorToLAB(bgColor, lbeColor);
        lbeColor = Util.upperLuminanceColor(lbeColor);
        // Index 0 of the LAB array is lightness on a 0 to 100 scale, so a value below 50 is
        // treated as a dark page.
        boolean isNightTheme = lbeColor[0] < 50;

        // Worked cases: L=70 gives a factor of 1 (light style), L=30 gives 0.65 and L=10 gives
        // 0.35. The code below only compares the factor with 1, so both dark factors choose the
        // same white-tinted backgrounds.
        float colorFactor = 1;
        if (lbeColor[0] < 15) {
            colorFactor = 0.35f;
        } else if (isNightTheme) {
            colorFactor = 0.65f;
        }
        int fontColor = config.getFontColor();
        titleView.setTextColor(fontColor);
        TextView tagView;
        // The cast relies on every child of tagGroup being a TextView, which holds because
        // fillTags adds only TextViews.
        for (int i=0;i< tagGroup.getChildCount();i++){
            tagView = (TextView) tagGroup.getChildAt(i);
            tagView.setTextColor(fontColor);
            if (colorFactor == 1){
                tagView.setBackground(Util.getShapeRoundBg(0, Color.parseColor("#0D000000"), Util.dipToPixel2(12), Color.parseColor("#0D000000")));
            }else {
                tagView.setBackgroundDrawable(Util.getShapeRoundBg(0, Color.parseColor("#0DFFFFFF"), Util.dipToPixel2(11), Color.parseColor("#0DFFFFFF")));
            }
        }
        if (colorFactor == 1){
            container.setBackground(Util.getShapeRoundBg(0, Color.parseColor("#0D000000"), Util.dipToPixel2(11), Color.parseColor("#05000000")));
        }else {
            container.setBackgroundDrawable(Util.getShapeRoundBg(0, Color.parseColor("#0DFFFFFF"), Util.dipToPixel2(11), Color.parseColor("#08FFFFFF")));
        }

    }

    /**
     * Mutates the drawable first so the SRC_IN filter, which recolours every opaque pixel with
     * colorFilter, does not spread to other drawables that share its constant state. Returns null
     * for null input.
     */
    public static Drawable tintDrawable(Drawable drawable, int colorFilter) {
        if (drawable == null) return null;
        Drawable darkLifeIcon = drawable.mutate();
        darkLifeIcon.setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN);
        return darkLifeIcon;
    }

    /**
     * The extra view is added after the container, so it lays out below the tag box. A second call
     * adds another view and overwrites the stored reference.
     */
    public void addExtraView(View extraView, ViewGroup.LayoutParams lp) {
        this.extraView = extraView;
        addView(extraView, lp);
    }

    public View getExtraView() {
        return extraView;
    }


    @Override
    public void onThemeChanged(boolean isDarkTheme) {
        applyTheme();
    }

    public void setData(RewardConfig data) {
        setData(data, false);
    }

    /**
     * With loadFreeChapter true, the tag box is left as it was and only the theme is reapplied.
     * Otherwise a non-empty tag list rebuilds the chips and shows the box, and a null or empty
     * list hides it.
     */
    public void setData(RewardConfig data, boolean loadFreeChapter) {
        this.data = data;
        if (!loadFreeChapter) {
            if (data.getTags() != null && data.getTags().size() > 0){
                fillTags(data.getTags());
                container.setVisibility(VISIBLE);
            }else {
                container.setVisibility(GONE);
            }
        }
        applyTheme();
    }

    /**
     * Clears the old chips before adding new ones, so repeated setData calls do not duplicate
     * tags. Null entries are skipped, and if every entry is null the tag group is hidden.
     */
    private void fillTags(ArrayList<RewardConfig.TagItem> tags){
        if (tagGroup == null){
            return;
        }
        tagGroup.removeAllViews();
        for (int i=0;i<tags.size();i++){
            final RewardConfig.TagItem item = tags.get(i);
            if (item == null){
                continue;
            }
            final TextView textView = new TextView(getContext());
            textView.setPadding(Util.dipToPixel2(14), Util.dipToPixel2(5), Util.dipToPixel2(14), Util.dipToPixel2(5));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Util.dipToPixel2(124));
            textView.setText(item.getTitle());
            // item is final so the listener keeps this tag's URL. Nothing happens when there is no
            // current activity, and the click is tracked only after the open call.
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (APP.getCurrActivity() != null){
                        PluginRely.startActivityOrFragmentForResult(APP.getCurrActivity(), PluginRely.appendURLParam(item.getUrl()), null, -1, true);
                        SensorsTracker.trackButtonClick(null, "chapterLastPageClickTag","");
                    }
                }
            });
            tagGroup.addView(textView);
        }
        if (tagGroup.getChildCount() == 0){
            tagGroup.setVisibility(GONE);
        }
    }
}
