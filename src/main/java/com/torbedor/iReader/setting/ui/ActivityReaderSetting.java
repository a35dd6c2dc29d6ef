/*
 * Builds the settings page in code. page() lays out a toolbar over a scrolling column, and each
 * addSwitch or addChoice call appends one row bound to a SharedPreferences key. Every change is
 * written with apply, then ConfigMgr reloads with the same free-type flag. The intent extras
 * choose the preferences file (free_type), the set of rows (setting_type) and the toolbar title
 * (title).
 */
package com.torbedor.iReader.setting.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torbedor.iReader.View.box.Line_SwitchCompat_Land;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.tools.Util;

import listener.OnCheckListener;

// 更多设置: the reading settings that Config_Read keeps and the readers read, and that no window of
// the reader sets; the comic reader's (setting_type "cartoon") are the ones it reads.
public class ActivityReaderSetting extends ActivityBase {

    private SharedPreferences mPreferences;
    private boolean mFreeType;
    private LinearLayout mRows;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // free mode reads its own settings: the reader loads them with the same flag
        mFreeType = getIntent().getBooleanExtra("free_type", false);
        mPreferences = getSharedPreferences(mFreeType ? Config_Read.SP_NAME_FIXED : Config_Read.SP_NAME, MODE_PRIVATE);
        // load runs before getReadConfig, so the initial switch and choice states come from the
        // mode chosen by free_type.
        ConfigMgr.getInstance().load(mFreeType);
        Config_Read config = ConfigMgr.getInstance().getReadConfig();
        mRows = page(this);
        addSwitch("显示状态栏", "EnableShowSysBar", config.mEnableShowSysBar);
        addSwitch("显示顶部信息栏", "EnableShowTopInfobar", config.mEnableShowTopInfobar);
        // The comic type adds only the volume-key switch between the two bar switches and the rest
        // reminder; every other type gets the text-reader rows instead.
        if ("cartoon".equals(getIntent().getStringExtra("setting_type"))) {
            addSwitch("音量键翻页", "EnableVolumeKey", config.mEnableVolumeKey);
        } else {
            addSwitch("显示底部信息栏", "EnableShowBottomInfobar", config.mEnableShowBottomInfobar);
            addSwitch("按页码显示进度", "EnableShowPositionByPage", config.mEnableShowPositionByPage);
            addSwitch("横屏双页", "EnableTwoPage", config.mEnableTwoPage);
            addSwitch("仿真书边", "EnableRealBook", config.mEnableRealBook);
            addSwitch("精排书使用所选字体", "EnableEpubChangeFont", config.mEnableEpubChangeFont);
            addSwitch("想法仅自己可见", "EnableSendIdeaOnlyForself", config.mEnableSendIdeaOnlyForself);
            // Stores 0 for the whole book or 1 for downloaded chapters only.
            addChoice("连载书进度", "CustomReadProgressMode", config.mCustomReadProgressMode,
                    new int[]{0, 1}, new String[]{"全书", "已下载章节"});
        }
        // The values are minutes, with 0 for no reminder. A stored value that is not in the list,
        // for example 45, leaves no button checked.
        addChoice("休息提醒", "RestMindTime", config.mRestMindTime,
                new int[]{0, 15, 30, 60}, new String[]{"不提醒", "15分钟", "30分钟", "60分钟"});
    }

    @Override
    public void assembleToolbar() {
        String title = getIntent().getStringExtra("title");
        // Falls back to the default title when the intent has no title extra.
        mToolbar.setTitle(title == null ? "更多设置" : title);
    }

    // A settings page: the toolbar over a scrolling column of rows, which it returns.
    static LinearLayout page(ActivityBase activity) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(new ZYToolbar(activity), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ScrollView scroll = new ScrollView(activity);
        LinearLayout rows = new LinearLayout(activity);
        rows.setOrientation(LinearLayout.VERTICAL);
        int padding = Util.dipToPixel2(16);
        rows.setPadding(padding, 0, padding, 0);
        scroll.addView(rows);
        root.addView(scroll, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // setContentView is called here, so the returned column lives in the activity's content; a
        // caller that sets its own content afterwards replaces the toolbar and the rows.
        activity.setContentView(root);
        return rows;
    }

    /**
     * This is static so other pages, such as the eye-protection page, can add rows to a column
     * from page(). Each row is 56 dp high and fills the column's width.
     */
    static void addSwitch(LinearLayout rows, String title, boolean checked, OnCheckListener listener) {
        Line_SwitchCompat_Land row = new Line_SwitchCompat_Land(rows.getContext(), null);
        row.setTitle(title);
        row.setChecked(checked);
        row.setListenerCheck(listener);
        rows.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel2(56));
    }

    private void addSwitch(String title, final String key, boolean checked) {
        addSwitch(mRows, title, checked, new OnCheckListener() {
            @Override
            public void onCheck(View view, boolean isChecked) {
                // Each toggle is written as soon as it happens; there is no separate save step.
                save(mPreferences.edit().putBoolean(key, isChecked));
            }
        });
    }

    private void addChoice(String title, final String key, int current, final int[] values, String[] labels) {
        TextView name = new TextView(this);
        name.setText(title);
        name.setPadding(0, Util.dipToPixel2(12), 0, 0);
        mRows.addView(name);
        RadioGroup group = new RadioGroup(this);
        group.setOrientation(RadioGroup.HORIZONTAL);
        for (int i = 0; i < values.length; i++) {
            RadioButton choice = new RadioButton(this);
            // RadioGroup.check and the change callback work by id, so each button gets a unique
            // generated id. labels[i] names values[i], so both arrays must be the same length.
            choice.setId(View.generateViewId());
            choice.setText(labels[i]);
            group.addView(choice);
            if (values[i] == current) {
                // The initial selection is made before the listener is attached, so showing the
                // stored value does not write it back.
                group.check(choice.getId());
            }
        }
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button's position in the group maps back to its value; for example,
                // the third rest-reminder button saves 30.
                save(mPreferences.edit().putInt(key, values[group.indexOfChild(group.findViewById(checkedId))]));
            }
        });
        mRows.addView(group);
    }

    private void save(SharedPreferences.Editor change) {
        // apply updates the in-memory preferences at once and writes to disk in the background,
        // and then the read config is rebuilt with the same flag.
        change.apply();
        ConfigMgr.getInstance().load(mFreeType);
    }
}
