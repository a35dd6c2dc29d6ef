/*
 * Builds the eye-protection page from ActivityReaderSetting's static helpers: one switch,
 * initialised from the current read config, whose changes go to Util.changeProtectEyesMIUILocal.
 * Unlike the reader settings page, this page writes no preferences itself.
 */
package com.torbedor.iReader.setting.ui;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;
import com.vellelor.iReaderFree.R;

import listener.OnCheckListener;

// The eye protection page: the 护眼 switch that Config_Read keeps.
public class ActivitySettingProtectEyes extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // page() sets the content view and returns the column, so the switch appears under the
        // toolbar.
        ActivityReaderSetting.addSwitch(ActivityReaderSetting.page(this), getString(R.string.setting_protect_eyes_model_text),
                ConfigMgr.getInstance().getReadConfig().mProtectEyes, new OnCheckListener() {
                    @Override
                    public void onCheck(View view, boolean isChecked) {
                        Util.changeProtectEyesMIUILocal(isChecked);
                    }
                });
    }

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(R.string.setting_protect_eyes_model_text);
    }
}
