/*
 * Shows and edits a debug environment configuration held by DgConfigPresenter. When the view is
 * created, it reads the presenter's base address, channel, version, URL type and simulate channel
 * into labels and radio buttons. After that, user choices write mUrlType and mTopicType straight
 * back into the presenter. One listener serves both radio groups and another serves the three
 * buttons, and they switch which input sections are visible. Submit passes the four text fields to
 * saveDGConfig and logs the account out first for URL types 1 and 3, while reset calls
 * resetDgConfig; every close goes through finish, which also calls APP.onAppExit.
 */
package com.torbedor.iReader.ui.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.AppTopicConfig;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.DgConfigPresenter;

public class DgConfigFragment extends BaseFragment<DgConfigPresenter> implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    private TextView mCurrentUrlType;
    private TextView mCurrentBasePhp;
    private TextView mCurrentInfo;
    /**
     * The three URL-type buttons stand for codes 1, 2 and 3 of mPresenter.mUrlType, in the order
     * mSwitchHuidu, mSwitchSimulate, mSwitchFormal.
     */
    private RadioButton mSwitchFormal;
    private RadioButton mSwitchHuidu;
    private RadioButton mSwitchSimulate;
    private EditText mSimulateConfigureEdit;
    private EditText mChannelConfigureEdit;
    private EditText mVersionEdit;
    private EditText mCustomHostEdit;
    /**
     * Topic buttons set mPresenter.mTopicType to 1 (mTopicHuidu) or 3 (mTopicFormal).
     */
    private RadioButton mTopicHuidu;
    private RadioButton mTopicFormal;
    private View mSubmit;
    /**
     * Input sections whose visibility depends on the chosen URL type and on whether mMoreTip has
     * been tapped.
     */
    private View mSimulateConfigLayout;
    private View mChannelConfigLayout;
    private View mVersionConfigLayout;
    private View mCustomHostLayout;
    private View mMoreTip;
    private View mTopicLayout;
    private View mReset;

    /**
     * The presenter is attached here, so mPresenter is already set when onViewCreated calls
     * showData.
     */
    public DgConfigFragment() {
        setPresenter(new DgConfigPresenter(this));
    }

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle("DG环境配置");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's own layout_* attributes get no
        // parent to apply to.
        return inflater.inflate(R.layout.activity_dgconfig, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must come first: showData writes into the views it looks up, and its setChecked
        // calls reach the listeners it registers.
        initView();
        showData();
    }

    private void initView() {
        mCurrentUrlType = (TextView) findViewById(R.id.current_urltype);
        mCurrentBasePhp = (TextView) findViewById(R.id.current_php_base);
        // setFlags replaces the paint's whole flag set, so any other flags on this text (such as
        // underline or anti-aliasing) are cleared and only dithering stays.
        mCurrentBasePhp.getPaint().setFlags(Paint.DITHER_FLAG);
        mCurrentInfo = (TextView) findViewById(R.id.current_info);
        mMoreTip = findViewById(R.id.more_config_tip);
        mReset = findViewById(R.id.reset_commit);
        mSubmit = findViewById(R.id.dg_commit);
        mSubmit.setOnClickListener(this);
        mMoreTip.setOnClickListener(this);
        mReset.setOnClickListener(this);
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.switch_group);
        mSwitchHuidu = (RadioButton) findViewById(R.id.switch_huidu);
        mSwitchSimulate = (RadioButton) findViewById(R.id.switch_simulate);
        mSwitchFormal = (RadioButton) findViewById(R.id.switch_formal);
        radioGroup.setOnCheckedChangeListener(this);
        mSimulateConfigLayout = findViewById(R.id.simulate_confiture_layout);
        mSimulateConfigureEdit = (EditText) findViewById(R.id.simulate_configure_edit);
        mChannelConfigLayout = findViewById(R.id.channel_confiture);
        mChannelConfigureEdit = (EditText) findViewById(R.id.channnel_configure_edit);
        mVersionConfigLayout = findViewById(R.id.inner_version_config);
        mVersionEdit = (EditText) findViewById(R.id.inner_version_edit);
        mCustomHostLayout = findViewById(R.id.custom_host);
        mCustomHostEdit = (EditText) findViewById(R.id.custom_host_edit);
        mTopicLayout = findViewById(R.id.check_topic_layout);
        mTopicHuidu = (RadioButton) findViewById(R.id.check_topic_debug);
        mTopicFormal = (RadioButton) findViewById(R.id.check_topic_fomal);
        RadioGroup topicGroup = (RadioGroup) findViewById(R.id.check_topic_group);
        topicGroup.setOnCheckedChangeListener(this);
    }

    private void showData() {
        // With no base address, the label is hidden rather than shown empty.
        if (TextUtils.isEmpty(mPresenter.mBasePhp)) {
            mCurrentBasePhp.setVisibility(View.GONE);
        } else {
            mCurrentBasePhp.setText(mPresenter.mBasePhp);
        }
        mCurrentInfo.setText("渠道：" + mPresenter.mChannel + "，内部版本号：" + mPresenter.mVersion);
        String urlTypeText = mPresenter.mUrlTypeMap.get(mPresenter.mUrlType);
        // Because the group listener is already registered, checking a button here fires
        // onCheckedChanged. That rewrites mUrlType with the same value and gives the simulate and
        // custom-host sections their first visibility.
        switch (mPresenter.mUrlType) {
            case 1:
                mSwitchHuidu.setChecked(true);
                break;
            case 2:
                mSwitchSimulate.setChecked(true);
                // Only the simulate type shows its channel. For example, map text "X" with
                // mSimulateConfigure "7" gives "X，通道号：7".
                urlTypeText = urlTypeText + "，通道号：" + mPresenter.mSimulateConfigure;
                break;
            case 3:
                mSwitchFormal.setChecked(true);
                break;

        }
        mCurrentUrlType.setText(urlTypeText);
        // The topic choice is read from AppTopicConfig, not from the presenter; a value other than
        // 1 or 3 leaves both topic buttons unchecked.
        switch (AppTopicConfig.topicType) {
            case 1:
                mTopicHuidu.setChecked(true);
                break;
            case 3:
                mTopicFormal.setChecked(true);
                break;
        }
    }

    @Override
    protected String getFragmentScreenName() {
        return "DG环境配置";
    }

    @Override
    protected String getFragmentTitle() {
        return "DG环境配置";
    }

    @Override
    @SensorsDataInstrumented
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Both radio groups share this listener, so the branch is chosen by checkedId alone.
        if (checkedId == R.id.switch_huidu) {
            mPresenter.mUrlType = 1;
            mSimulateConfigLayout.setVisibility(View.GONE);
            // The custom host field appears for this type only once the extra sections have been
            // expanded, which is when mMoreTip is gone.
            if (mMoreTip.getVisibility() == View.GONE) {
                mCustomHostLayout.setVisibility(View.VISIBLE);
            }

        } else if (checkedId == R.id.switch_simulate) {
            mPresenter.mUrlType = 2;
            mSimulateConfigLayout.setVisibility(View.VISIBLE);
            if (mMoreTip.getVisibility() == View.GONE) {
                mCustomHostLayout.setVisibility(View.VISIBLE);
            }

        } else if (checkedId == R.id.switch_formal) {
            // The formal type hides the custom host field even if the extra sections are expanded.
            mPresenter.mUrlType = 3;
            mSimulateConfigLayout.setVisibility(View.GONE);
            mCustomHostLayout.setVisibility(View.GONE);
        } else if (checkedId == R.id.check_topic_debug) {
            mPresenter.mTopicType = 1;
        } else if (checkedId == R.id.check_topic_fomal) {
            mPresenter.mTopicType = 3;
        }
        // Tracking runs for every check change, including those caused by showData.
        SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v == mSubmit) {
            // All four fields are passed as raw text, possibly empty, even when their sections are
            // hidden.
            mPresenter.saveDGConfig(mSimulateConfigureEdit.getText().toString(), mChannelConfigureEdit.getText().toString(), mVersionEdit.getText().toString(), mCustomHostEdit.getText().toString());
            // For types 1 and 3 the fragment closes only after the logout callback. onClearing
            // shows a toast saying the account is being cleared and the app will restart.
            if (mPresenter.mUrlType == 1 || mPresenter.mUrlType == 3) {
                Account.getInstance().logout(true, new AccountCallback() {
                    @Override
                    public void onResult(boolean success, int errorCode) {
                        // Closes whether or not the logout succeeded.
                        DgConfigFragment.this.finish();
                    }

                    @Override
                    public void onClearing() {
                        APP.showToast("正在清理账号,完成后会自动重启");
                    }
                });
            } else {
                finish();
            }

        } else if (v == mReset) {
            mPresenter.resetDgConfig();
            finish();
        } else if (v == mMoreTip) {
            // Expansion is one-way: the tip disappears and all four sections show, including
            // custom host even when the formal type is selected.
            mMoreTip.setVisibility(View.GONE);
            mChannelConfigLayout.setVisibility(View.VISIBLE);
            mVersionConfigLayout.setVisibility(View.VISIBLE);
            mCustomHostLayout.setVisibility(View.VISIBLE);
            mTopicLayout.setVisibility(View.VISIBLE);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
    @Override
    public void finish() {
        super.finish();
        APP.onAppExit(false,true);
    }
}
