/*
 * Lays out a reading menu for comic pages. A top bar holds labelled buttons, and the bottom area
 * holds a reminder line, a page seek bar, previous/reset/next buttons and a grid of menu items.
 * Setters store state in fields and call applyProgress or applyChecks, which update views only
 * once build has created them. build ends by calling both, so state set earlier still shows.
 * Top-bar taps report a menu id and a screen point, chapter buttons go to the setOnClickListener
 * listener, grid items go to IWindowMenu, and seek moves go to ListenerSeek.
 */
package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.tools.Util;
import com.vellelor.iReaderFree.R;

import java.util.ArrayList;

public class WindowCartoonRead extends WindowMenu_Bar {

    private final boolean mOnline;
    /**
     * The grid is built once from this list during build, so this list and mCol must be set before
     * build; later changes do not rebuild it.
     */
    private ArrayList<MenuItem> mMenus = new ArrayList<>();
    private int mCol = 4;
    private boolean mAddBkVisible;
    private boolean mNeedAdjustPadding;
    private boolean mResetEnabled;
    /**
     * One-based page count and current page; applyProgress maps them onto the zero-based seek bar
     * range.
     */
    private int mProgressMax = 1;
    private int mProgress = 1;
    private int mRemindVisibility = GONE;
    private String mChapName = "";
    private boolean mNight;
    private boolean mDanmu;
    private int mDownloadNum;
    private IWindowMenu mWindowMenu;
    private ListenerMenuBar mListenerMenuBar;
    private ListenerSeek mListenerSeek;
    private OnClickListener mButtonListener;
    private PlayTrendsView.IEventListener mAudioListener;
    private TextView mRemindView;
    private TextView mDownloadView;
    private TextView mNightView;
    private TextView mDanmuView;
    private TextView mAddShelfView;
    private TextView mResetView;
    private SeekBar mSeekBar;

    public WindowCartoonRead(Activity activity, String bookId, boolean online) {
        super(activity);
        mOnline = online;
    }

    @Override
    public void build(int type) {
        super.build(type);
        LinearLayout top = new LinearLayout(getContext());
        top.setOrientation(LinearLayout.HORIZONTAL);
        top.setBackgroundColor(DEFAULT_BUTTOM_COLOR);
        // The first button takes the remaining width through weight 1, which pushes the others,
        // sized to their text, to the right end.
        top.addView(barButton("返回", 33), new LinearLayout.LayoutParams(0, dip(44), 1));
        mAddShelfView = barButton("加书架", 18);
        top.addView(mAddShelfView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dip(44)));
        mDownloadView = barButton("下载", 34);
        top.addView(mDownloadView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dip(44)));
        top.addView(barButton("更多", 36), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dip(44)));
        addTitleBar(top, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Applies the stored shelf visibility now that the button exists, since a setAddBkVisible
        // call before build had no view to change.
        updateIvAddBookshelf();

        mRemindView = text("", 12);
        mRemindView.setGravity(Gravity.CENTER);
        addButtom(mRemindView);
        mSeekBar = new SeekBar(getContext());
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && mListenerSeek != null) {
                    // Only user drags reach the listener. The zero-based bar position is turned
                    // back into a one-based page and scaled by 100: on a bar with max 9, progress
                    // 4 gives 500 out of 1000.
                    mListenerSeek.adjust(seekBar, (progress + 1) * 100, (seekBar.getMax() + 1) * 100);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mListenerSeek != null) {
                    // Sends the final position on release, in the same units, whether or not the
                    // value changed.
                    mListenerSeek.onSeek(seekBar, (seekBar.getProgress() + 1) * 100, (seekBar.getMax() + 1) * 100);
                }
            }
        });
        addButtom(mSeekBar);
        LinearLayout chapters = new LinearLayout(getContext());
        chapters.addView(tagButton("上一话", "Pre"), new LinearLayout.LayoutParams(0, dip(40), 1));
        mResetView = tagButton("回到原处", "Reset");
        chapters.addView(mResetView, new LinearLayout.LayoutParams(0, dip(40), 1));
        chapters.addView(tagButton("下一话", "Next"), new LinearLayout.LayoutParams(0, dip(40), 1));
        addButtom(chapters);
        GridLayout grid = new GridLayout(getContext());
        // Clamped to at least one column.
        grid.setColumnCount(Math.max(mCol, 1));
        for (final MenuItem item : mMenus) {
            // Items not marked VISIBLE get no cell at all, rather than a hidden one.
            if (item.mVISIBLE != VISIBLE) {
                continue;
            }
            final TextView view = text(item.mName, 13);
            view.setGravity(Gravity.CENTER);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mWindowMenu != null) {
                        mWindowMenu.onClickItem(item, v);
                    }
                }
            });
            // Keeps the views for item ids 14 and 15 so applyChecks can relabel and select them
            // later. Without such items these fields stay null and their checks are skipped.
            if (item.mId == 14) {
                mNightView = view;
            } else if (item.mId == 15) {
                mDanmuView = view;
            }
            // Weight 1 on both specs lets the columns share the grid width evenly; cells fill row
            // by row in item order.
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1f),
                    GridLayout.spec(GridLayout.UNDEFINED, 1f));
            params.height = dip(48);
            grid.addView(view, params);
        }
        addButtom(grid);
        applyProgress();
        applyChecks();
        // Notifies the audio listener only after the whole menu has been built.
        if (mAudioListener != null) {
            mAudioListener.onFirstVisible();
        }
    }

    private TextView text(String value, int size) {
        TextView view = new TextView(getContext());
        view.setText(value);
        view.setTextSize(size);
        view.setTextColor(Color.parseColor("#FF333333"));
        return view;
    }

    private TextView barButton(String value, final int menuId) {
        TextView view = text(value, 15);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setPadding(dip(12), 0, dip(12), 0);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListenerMenuBar != null) {
                    int[] location = new int[2];
                    v.getLocationInWindow(location);
                    // Passes the window id, the button's menu id and the button's bottom-left
                    // corner in window coordinates.
                    mListenerMenuBar.onMenuBar(getId(), menuId, location[0], location[1] + v.getHeight());
                }
            }
        });
        return view;
    }

    private TextView tagButton(String value, String tag) {
        TextView view = text(value, 13);
        view.setGravity(Gravity.CENTER);
        view.setTag(tag);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mButtonListener != null) {
                    mButtonListener.onClick(v);
                }
            }
        });
        return view;
    }

    private int dip(int value) {
        return Util.dipToPixel(getResources(), value);
    }

    private void applyProgress() {
        if (mSeekBar != null) {
            // Page p of n becomes bar progress p-1 on max n-1. Page 1 of 1 gives 0 of 0, and any
            // value below 1 is clamped to 0.
            mSeekBar.setMax(Math.max(mProgressMax - 1, 0));
            mSeekBar.setProgress(Math.max(mProgress - 1, 0));
        }
        if (mRemindView != null) {
            mRemindView.setVisibility(mRemindVisibility);
            // Produces text such as "name 3/20"; with an empty chapter name the text starts with a
            // space.
            mRemindView.setText(mChapName + " " + mProgress + "/" + mProgressMax);
        }
        if (mResetView != null) {
            mResetView.setEnabled(mResetEnabled);
        }
    }

    private void applyChecks() {
        if (mDownloadView != null) {
            // A positive count is added in parentheses after the download label; zero or less
            // shows the plain label.
            mDownloadView.setText(mDownloadNum > 0 ? "下载(" + mDownloadNum + ")" : "下载");
        }
        if (mNightView != null) {
            // Like the book's menu, the item offers the other mode: 日间 while the night mode is on.
            mNightView.setText(mNight ? R.string.menu_setting_read_mode_day : R.string.menu_setting_read_mode_night);
            mNightView.setSelected(mNight);
        }
        if (mDanmuView != null) {
            mDanmuView.setSelected(mDanmu);
        }
    }

    public void initWindowReadProgress(int max, int min, int current, int step) {
        setProgressParam(max, min, current);
    }

    public void setProgressParam(int max, int min, int current) {
        mProgressMax = Math.max(max, 1);
        // The current page is raised to at least min but not capped at max; SeekBar.setProgress
        // caps the bar position when applied, while the reminder text shows the raw value.
        mProgress = Math.max(current, min);
        applyProgress();
    }

    public void setPagePercent(int page, int max) {
        // Unlike setProgressParam, the page is taken as given, with no lower bound.
        mProgress = page;
        mProgressMax = Math.max(max, 1);
        applyProgress();
    }

    public void setRemindVisible(int visibility) {
        mRemindVisibility = visibility;
        applyProgress();
    }

    public void setChapName(String chapName) {
        mChapName = chapName == null ? "" : chapName;
        applyProgress();
    }

    public void setResetButtonStatus(boolean enabled) {
        mResetEnabled = enabled;
        applyProgress();
    }

    public void setAddBkVisible(boolean visible) {
        mAddBkVisible = visible;
        updateIvAddBookshelf();
    }

    public void updateIvAddBookshelf() {
        if (mAddShelfView != null) {
            mAddShelfView.setVisibility(mAddBkVisible ? VISIBLE : GONE);
        }
    }

    public void setCol(int col) {
        mCol = col;
    }

    public void setMenus(ArrayList<MenuItem> menus) {
        mMenus = menus == null ? new ArrayList<MenuItem>() : menus;
    }

    public void setNightCheck(boolean night) {
        mNight = night;
        applyChecks();
    }

    public void setCartoonDanmuCheck(boolean open) {
        mDanmu = open;
        applyChecks();
    }

    public void refreshWhenNightChanged() {
        setBackgroundColor(isNeedShadow() ? 0x33000000 : Color.TRANSPARENT);
    }

    public void setNeedAdjustPadding(boolean need) {
        mNeedAdjustPadding = need;
    }

    public void adjustPadding() {
        // Only the left padding changes, to 24dp when needed and 0 otherwise; the other sides keep
        // their current values.
        int notch = mNeedAdjustPadding ? dip(24) : 0;
        setPadding(notch, getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    public boolean isGiftShown() {
        // Returns the online flag passed to the constructor.
        return mOnline;
    }

    public void changeDownloadNum(int count) {
        mDownloadNum = count;
        applyChecks();
    }

    public void setIWindowMenu(IWindowMenu windowMenu) {
        mWindowMenu = windowMenu;
    }

    public void setListenerMenuBar(ListenerMenuBar listener) {
        mListenerMenuBar = listener;
    }

    public void setListenerSeek(ListenerSeek listener) {
        mListenerSeek = listener;
    }

    public void setAudioShowClickListener(PlayTrendsView.IEventListener listener) {
        mAudioListener = listener;
    }

    /**
     * Overridden so the listener is stored for the chapter buttons and not set on the window view
     * itself.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        mButtonListener = listener;
    }
}
