/*
 * Builds reading settings into a caller-supplied LinearLayout: a row of four page-turn effect
 * buttons and a row of seven icon items. Initial icons and selection come from the ConfigMgr read
 * config when buildView runs; later changes go through setters that update the saved views. Effect
 * taps go to onReadTypeClickListener with an Integer effect tag, while item taps and long presses
 * go to the item listeners with a string tag on the item container.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;

import app.reader.popup.ThemeHelper;

import k8.BookContent;

public class WindowReadType extends WindowBase {

    /**
     * Consulted by setPageItemSelector to decide whether the scroll effect may be selected.
     */
    public BookContent readState;
    public View pageEffectPageView;
    public View pageEffectFullView;
    public View pageEffectScrollView;
    public View pageEffectNullView;
    public ImageView eyeProtectView;
    public ImageView fullScreenFlipView;
    public ImageView volumeFlipView;
    public ImageView screenView;
    public TextView screenText;
    public View.OnClickListener onReadTypeClickListener;
    public View.OnClickListener onItemClickListener;
    public View.OnLongClickListener onItemLongClickListener;

    public WindowReadType(Context context, BookContent readState, boolean isOpenBook) {
        super(context);
        this.readState = readState;
    }

    /**
     * A null parent is ignored; a second call adds another set of rows and replaces the saved view
     * fields.
     */
    public void buildView(LinearLayout parent) {
        if (parent == null) {
            return;
        }
        parent.setOrientation(LinearLayout.VERTICAL);
        LinearLayout effects = new LinearLayout(getContext());
        effects.setOrientation(LinearLayout.HORIZONTAL);
        pageEffectPageView = addEffect(effects, R.string.pageturn_effect_page_value, "仿真");
        pageEffectFullView = addEffect(effects, R.string.pageturn_effect_full_value, "覆盖");
        pageEffectScrollView = addEffect(effects, R.string.pageturn_effect_scroll_value, "滑动");
        pageEffectNullView = addEffect(effects, R.string.pageturn_effect_null_value, "无");
        parent.addView(effects, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel2(40)));

        LinearLayout items = new LinearLayout(getContext());
        items.setOrientation(LinearLayout.HORIZONTAL);
        addItem(items, "TTS", R.drawable.ic_read_tts, APP.getString(R.string.play_tts));
        addItem(items, "AUTO", R.drawable.ic_read_item_bright, APP.getString(R.string.menu_setting_auto_turn));
        screenView = addItem(items, "SCREEN", R.drawable.menu_screen_icon_h, APP.getString(R.string.dialog_menu_read_screen_H));
        // Each item container holds the icon at index 0 and the label at index 1, so the screen
        // label is fetched by position.
        screenText = (TextView) ((ViewGroup) screenView.getParent()).getChildAt(1);
        boolean protectEyes = ConfigMgr.getInstance().getReadConfig().mProtectEyes;
        eyeProtectView = addItem(items, "PROTECT_EYES", protectEyes ? R.drawable.menu_eyes_icon2 : R.drawable.menu_eyes_icon1,
                APP.getString(R.string.setting_protect_eyes_model_text));
        boolean fullScreen = ConfigMgr.getInstance().getReadConfig().mEnableFullScreenNextPage;
        // Icons reflect config at build time; later changes go through setEyeProctectBg and
        // setFullScreenNextPage.
        fullScreenFlipView = addItem(items, "FULL_SCREEN_FLIP", fullScreen ? R.drawable.menu_fullscreen_flip_y : R.drawable.menu_fullscreen_flip, "");
        volumeFlipView = addItem(items, "VOLUME_FLIP", R.drawable.ic_read_menu_next, "");
        // Selection goes on the item container, the icon's parent, while the tint goes on the
        // icon.
        setVolumeFlip((View) volumeFlipView.getParent(), ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey);
        addItem(items, "SETTING", R.drawable.ic_read_setting, APP.getString(R.string.op_go_to_settings));
        parent.addView(items, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel2(64)));
        // Runs last because it needs all four effect views to exist.
        setPageItemSelector(ConfigMgr.getInstance().getReadConfig().mBookEffectMode);
    }

    private View addEffect(LinearLayout row, int valueRes, String label) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        // The value is parsed from a string resource, so a non-numeric one throws
        // NumberFormatException; the boxed tag is what setPageItemSelector(int) compares.
        int value = Integer.parseInt(APP.getString(valueRes));
        view.setText(label);
        view.setTag(value);
        ThemeHelper.tintTextView(view);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onReadTypeClickListener != null) {
                    onReadTypeClickListener.onClick(v);
                }
            }
        });
        row.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        return view;
    }

    private ImageView addItem(LinearLayout row, String tag, int iconId, String label) {
        LinearLayout item = new LinearLayout(getContext());
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER);
        item.setTag(tag);
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(iconId);
        ThemeHelper.tintImageView(icon);
        item.addView(icon, new LinearLayout.LayoutParams(Util.dipToPixel2(24), Util.dipToPixel2(24)));
        TextView text = new TextView(getContext());
        text.setTextSize(11);
        text.setText(label);
        ThemeHelper.tintTextView(text);
        item.addView(text);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(v);
                }
            }
        });
        item.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Without a listener the long press is not consumed.
                return onItemLongClickListener != null && onItemLongClickListener.onLongClick(v);
            }
        });
        row.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        // Returns the icon, not the container; callers reach the container and label through
        // getParent.
        return icon;
    }

    public void setOnReadTypeClickListener(View.OnClickListener listener) {
        onReadTypeClickListener = listener;
    }

    /**
     * Replaces the item listener instead of making the window itself clickable, since super is not
     * called.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnViewLongClickListener(View.OnLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    public void setPageItemSelector(int type) {
        View selected = null;
        View[] views = {pageEffectPageView, pageEffectFullView, pageEffectScrollView, pageEffectNullView};
        for (View view : views) {
            // Matches by Integer tag; if none matches, selected stays null and every effect ends
            // deselected.
            if (view != null && Integer.valueOf(type).equals(view.getTag())) {
                selected = view;
            }
        }
        // Scroll falls back to the page effect when the book reports scroll unsupported or
        // restricted, so a scroll config on such a book highlights the first effect.
        if (selected == pageEffectScrollView && readState != null
                && (readState.isScrollUnsupported() || readState.isScrollRestricted())) {
            selected = pageEffectPageView;
        }
        setPageItemSelector(selected);
    }

    public void setPageItemSelector(View view) {
        View[] views = {pageEffectPageView, pageEffectFullView, pageEffectScrollView, pageEffectNullView};
        for (View v : views) {
            if (v != null) {
                // Only the given view ends selected and in the subject color; the rest get the
                // text color.
                v.setSelected(v == view);
                if (v instanceof TextView) {
                    ((TextView) v).setTextColor(v == view ? ThemeHelper.getSubjectColor() : ThemeHelper.getTextColor());
                }
            }
        }
    }

    public void setEyeProctectBg(int drawableId) {
        if (eyeProtectView != null) {
            eyeProtectView.setImageResource(drawableId);
        }
    }

    public void setFullScreenNextPage(int drawableId) {
        if (fullScreenFlipView != null) {
            fullScreenFlipView.setImageResource(drawableId);
        }
    }

    public void setVolumeFlip(View view, boolean on) {
        // The view is not null-checked, so callers pass the item container, as buildView does.
        view.setSelected(on);
        if (volumeFlipView != null) {
            volumeFlipView.setColorFilter(on ? ThemeHelper.getSubjectColor() : ThemeHelper.getTextColor());
        }
    }

    public void setAdjustScreenStatus(boolean portrait, int drawableId, String text) {
        if (screenView != null) {
            screenView.setImageResource(drawableId);
            // Landscape rotates the icon by 90 degrees on top of setting the image.
            screenView.setRotation(portrait ? 0 : 90);
        }
        if (screenText != null) {
            screenText.setText(text);
        }
    }
}
