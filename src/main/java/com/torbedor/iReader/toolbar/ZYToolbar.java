/*
 * Framework Toolbar subclass that remembers its title, whether the title is hidden, the menu
 * enabled state, a tint color and the custom views it added, so later changes keep them. Each
 * constructor installs one internal menu click dispatcher. It tries mMenuListener first and then
 * the listener given through setOnMenuItemClickListener, whose overrides only store that listener.
 * The tint covers the title text, navigation icon and menu icons, and is reapplied after
 * inflateMenu, setNavigationEnabled and theme changes. Custom views go at the end side and are
 * tracked, so clearCustomViews can remove them along with the menu items.
 */
package com.torbedor.iReader.toolbar;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toolbar;

import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.vellelor.iReaderFree.R;

import java.util.ArrayList;
import java.util.List;

public class ZYToolbar extends Toolbar implements OnThemeChangedListener {
    /**
     * Keeps the last title even while it is hidden, so setTitleVisible(true) can restore it.
     */
    public CharSequence mTitleText;
    public boolean mTitleHidden;
    public boolean mImmersive;
    public boolean mMenuEnabled = true;
    public int mColorFilter;
    public boolean mHasColorFilter;
    /**
     * Checked before mOnMenuItemClickListener; set through setMenuListener.
     */
    public OnMenuItemClickListener mMenuListener;
    public OnMenuItemClickListener mOnMenuItemClickListener;
    /**
     * Every view added through addCustomView, so clearCustomViews removes only these and leaves
     * other children in place.
     */
    public final List<View> mCustomViews = new ArrayList<>();

    public ZYToolbar(Context context) {
        super(context);
        init();
    }

    public ZYToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ZYToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Calling super reaches Toolbar's own setter and bypasses the override below, which would only
     * store the listener.
     */
    private void init() {
        super.setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // If mMenuListener returns true, the second listener never sees the item; with
                // neither listener set, the click returns false.
                if (mMenuListener != null && mMenuListener.onMenuItemClick(item)) {
                    return true;
                }
                return mOnMenuItemClickListener != null && mOnMenuItemClickListener.onMenuItemClick(item);
            }
        });
    }

    @Override
    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    /**
     * Wraps a support-library listener in a framework one and stores it through the override
     * above.
     */
    public void setOnMenuItemClickListener(final android.support.v7.widget.Toolbar.OnMenuItemClickListener listener) {
        setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return listener.onMenuItemClick(item);
            }
        });
    }

    public void setMenuListener(OnMenuItemClickListener listener) {
        mMenuListener = listener;
    }

    @Override
    public void setTitle(CharSequence title) {
        // The title is stored before the framework gets it, so toggling visibility keeps it; while
        // the title is hidden the framework title is set to null.
        mTitleText = title;
        super.setTitle(mTitleHidden ? null : title);
    }

    @Override
    public void setTitle(int resId) {
        setTitle(getContext().getText(resId));
    }

    public void setTitle(String title) {
        setTitle((CharSequence) title);
    }

    public void setTitleVisible(boolean visible) {
        // A change is needed only when mTitleHidden equals visible. For example, hidden true with
        // visible true goes on and restores mTitleText, while hidden false with visible true
        // returns.
        if (mTitleHidden != visible) {
            return;
        }
        mTitleHidden = !visible;
        super.setTitle(visible ? mTitleText : null);
    }

    public void setShowTitle(boolean show) {
        setTitleVisible(show);
    }

    public void setNavigationEnabled(boolean enabled) {
        // The new or removed icon is followed by applyColorFilter, so a fresh back icon picks up
        // the stored tint.
        setNavigationIcon(enabled ? getContext().getDrawable(R.drawable.title_bar_icon_back) : null);
        applyColorFilter();
    }

    public void setImmersive(boolean immersive) {
        // This guard keeps padding and height symmetric; calling with true twice would otherwise
        // add the status bar height twice.
        if (mImmersive == immersive) {
            return;
        }
        mImmersive = immersive;
        int statusBarHeight = getStatusBarHeight();
        // With top padding 0 and a 72 px status bar, entering gives 72 and leaving gives 0;
        // Math.max keeps the padding from going below 0 if it was changed in between.
        int top = getPaddingTop() + (immersive ? statusBarHeight : -statusBarHeight);
        setPadding(getPaddingLeft(), Math.max(top, 0), getPaddingRight(), getPaddingBottom());
        ViewGroup.LayoutParams params = getLayoutParams();
        // Only fixed positive heights are adjusted; MATCH_PARENT (-1) and WRAP_CONTENT (-2) are
        // negative and are left to layout.
        if (params != null && params.height > 0) {
            params.height += immersive ? statusBarHeight : -statusBarHeight;
            setLayoutParams(params);
        }
    }

    private int getStatusBarHeight() {
        // Looks up the system dimension by name; if it is not found the height is 0 and toggling
        // immersive changes nothing.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    public void setMenuEnabled(boolean enabled) {
        // Stored so inflateMenu can reapply it to items inflated later.
        mMenuEnabled = enabled;
        Menu menu = getMenu();
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setEnabled(enabled);
        }
    }

    public void setColorFilter(int color) {
        mColorFilter = color;
        // The flag separates "no tint set" from a color value of 0, which is a valid color.
        mHasColorFilter = true;
        applyColorFilter();
    }

    private void applyColorFilter() {
        // Without a tint set, titles and icons keep their own colors.
        if (!mHasColorFilter) {
            return;
        }
        setTitleTextColor(mColorFilter);
        Drawable navigation = getNavigationIcon();
        if (navigation != null) {
            // mutate gives this drawable its own state, so the filter does not spread to other
            // users of the same drawable resource.
            navigation.mutate().setColorFilter(mColorFilter, PorterDuff.Mode.SRC_IN);
        }
        Menu menu = getMenu();
        for (int i = 0; i < menu.size(); i++) {
            Drawable icon = menu.getItem(i).getIcon();
            if (icon != null) {
                icon.mutate().setColorFilter(mColorFilter, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    public void addRightView(View view) {
        addCustomView(view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.CENTER_VERTICAL));
    }

    public void addCustomView(View view) {
        addRightView(view);
    }

    public void addCustomView(View view, LayoutParams params) {
        // A view can have only one parent and addView throws if it already has one, so it is
        // detached first.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view, params);
        mCustomViews.add(view);
    }

    public void addCustomView(View view, android.support.v7.widget.Toolbar.LayoutParams params) {
        // Copies width, height, gravity and the four margins into framework LayoutParams; no other
        // fields are carried over.
        LayoutParams converted = new LayoutParams(params.width, params.height, params.gravity);
        converted.setMargins(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin);
        addCustomView(view, converted);
    }

    public void clearCustomViews() {
        // Removes the menu items as well as the tracked custom views.
        getMenu().clear();
        for (View view : mCustomViews) {
            removeView(view);
        }
        mCustomViews.clear();
    }

    public void addCustomMenuView(View view) {
        addRightView(view);
    }

    public void addMenuView(View view) {
        addRightView(view);
    }

    @Override
    public void inflateMenu(int resId) {
        // Newly inflated items get the stored enabled state and the tint, which they do not have
        // on their own.
        super.inflateMenu(resId);
        setMenuEnabled(mMenuEnabled);
        applyColorFilter();
    }

    @Override
    public void onThemeChanged(boolean isInit) {
        // Reapplies the stored tint whatever isInit is, then redraws.
        applyColorFilter();
        invalidate();
    }
}
