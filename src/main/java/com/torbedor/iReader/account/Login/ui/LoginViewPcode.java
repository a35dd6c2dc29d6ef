/*
 * Drives the SMS-code phone login form: it inflates account_login_pcode into itself, looks up
 * every child view in initView, and wires watchers and click listeners to them. Phone edits
 * re-check Util.isPhoneNumber to enable the get-code controls, and code edits call tryAutoLogin,
 * which logs in through loginListener once the phone is valid and the code has 4 characters. A
 * code request goes to the presenter or pcodeListener, and the caller then reports the result
 * through setPcodeMsg, which runs a 60-second countdown on the phone field's button and resets it
 * through stopCountDown. Listeners and the presenter are set after construction; the presenter
 * must be set before the phone button or setAgreeGoPhoneCode is used, and loginListener before a
 * full code is typed.
 */
package com.torbedor.iReader.account.Login.ui;

import android.animation.AnimatorSet;
import android.content.Context;
import android.os.CountDownTimer;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.LoginFragment;
import com.torbedor.iReader.ui.view.DeleteEditText;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import app.analytics.SensorsTracker;

import org.json.JSONException;
import org.json.JSONObject;

import app.account.LoginConfigHelper;

import listener.PcodeListener;
import listener.UserAgreeListener;
import listener.LoginListener;

import com.torbedor.iReader.ui.presenter.LoginPresenter;

/**
 * 电话号码登录页(短信验证码登录)
 */
public class LoginViewPcode extends LinearLayout {

    /**
     * Composite input whose inline button requests the SMS code and shows the countdown or retry
     * label through setCodeText.
     */
    public DeleteEditText phoneInput;//手机号输入框

    /**
     * Holds at most 4 characters; reaching 4 with a valid phone starts login.
     */
    public DeleteEditText pcodeInput;//验证码输入框

    /**
     * Kept disabled until phoneTextWatcher sees a valid number; clicks go to getCodeClickListener.
     */
    public LinearLayout getCodeLayout;//获取验证码控件

    /**
     * Created on the first voice-code click and reused after that.
     */
    public AlertDialogController voiceDialog;//语音验证码提示弹窗

    /**
     * True while a code request or countdown is pending; stopCountDown resets the button label
     * only when this is set.
     */
    public boolean codeCounting = false;

    public PcodeListener pcodeListener;

    public UserAgreeListener userAgreeListener;

    public LoginPresenter presenter;

    public boolean notShowKeyboard;

    public LinearLayout extraLayout;

    public Context context;

    /**
     * needShowKeyboard is assigned before initView and is read later only by showKeyboardIfNeeded.
     */
    public LoginViewPcode(Context context, boolean needShowKeyboard) {
        super(context);
        this.needShowKeyboard = needShowKeyboard;
        initView(context);
    }

    /**
     * Inflation from XML always asks for the keyboard.
     */
    public LoginViewPcode(Context context, AttributeSet attrs) {
        super(context, attrs);
        needShowKeyboard = true;
        initView(context);
    }

    public boolean needShowKeyboard;

    /**
     * Gates the phone field's code button; it is updated only by setCheck and setAgreeGoPhoneCode,
     * not by the agreementCheck box.
     */
    public boolean agreeChecked;//用户协议勾选状态

    public TextView smallAccountView;

    public TextView smallPcodeView;

    /**
     * Lets the watcher and focus listener toggle the small hint only when its state really
     * changes.
     */
    public boolean phoneHintHidden;

    public boolean pcodeHintHidden;

    public InputMethodManager inputMethodManager;

    public LoginListener loginListener;

    /**
     * Must run before any other method, since every view field is looked up here after the layout
     * is inflated into this view.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.account_login_pcode, this);
        phoneInput = (DeleteEditText) findViewById(R.id.account_block_phonenum_login_name);
        weixinLogin = (TextView) findViewById(R.id.tv_weixin);
        pcodeInput = (DeleteEditText) findViewById(R.id.et_pccode);
        smallAccountView = (TextView) findViewById(R.id.tv_small_account);
        smallPcodeView = (TextView) findViewById(R.id.tv_small_pccode);
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        // Caps raw input at 20 characters; validity is decided separately by hasValidPhone.
        phoneInput.setMaxLength(20);
        phoneInput.setBtVisible(View.VISIBLE);
        phoneInput.setTextChangedListener();
        phoneInput.getEditText().setTypeface(Typeface.DEFAULT);
        phoneInput.setDividerEnabled(true);
        // Without the agreement the click only notifies userAgreeListener; otherwise it asks the
        // presenter for an SMS code (type 0) and moves focus to the code field.
        phoneInput.setBtOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!agreeChecked) {
                    if (userAgreeListener != null) {
                        userAgreeListener.onAgreementRequired();
                    }
                    return;
                }
                presenter.onClickGetPcode(phoneInput.getText(), 0);

                setFocusKeyBoard();
            }
        });
        pcodeInput.getEditText().setTypeface(Typeface.DEFAULT);
        pcodeInput.setInputType(InputType.TYPE_CLASS_PHONE);
        // Must match the length that tryAutoLogin waits for, or auto-login never fires.
        pcodeInput.setMaxLength(4);//验证码输入框限制输入字符数
        pcodeInput.setDividerEnabled(true);
        getCodeLayout = (LinearLayout) findViewById(R.id.ll_get_code);
        // Starts disabled because the phone field is still empty at this point.
        getCodeLayout.setEnabled(false);
        pcodeInput.addTextChangedListener(pcodeTextWatcher);
        weixinLogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userAgreeListener != null) {
                    hideKeyboard();
                    userAgreeListener.onWeChatLogin();
                }
            }
        });


        // Re-checks on every edit, so changing one digit of a full 4-digit code sends a fresh
        // login with the new code.
        pcodeInput.getEditText().addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                LoginViewPcode.this.tryAutoLogin();
            }
        });

        getCodeLayout.setOnClickListener(getCodeClickListener);

        phoneInput.addTextChangedListener(phoneTextWatcher);

        // When the phone field loses focus while empty, the small hint label returns; typing hides
        // it again in phoneTextWatcher.
        phoneInput.setTextFoucsChangedListener(new OnFocusChangeListener() {
            public AnimatorSet animatorSet;

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (phoneInput.getEditText() != null && phoneInput.getEditText().length() == 0) {
                        if (phoneHintHidden) {
                            phoneHintHidden = false;
                            smallAccountView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

        // Same hint restore for the code field, paired with pcodeTextWatcher.
        pcodeInput.setTextFoucsChangedListener(new OnFocusChangeListener() {
            public AnimatorSet animatorSet;

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (pcodeInput.getEditText() != null && pcodeInput.getEditText().length() == 0) {
                        if (pcodeHintHidden) {
                            smallPcodeView.setVisibility(View.VISIBLE);
                            pcodeHintHidden = false;
                        }
                    }
                }
            }
        });

        agreementLayout = (LinearLayout) findViewById(R.id.ali_agreement_policy_content);
        agreementCheck = (CheckBox) findViewById(R.id.chb_agreement_policy);
        userAgreementView = (TextView) findViewById(R.id.ali_user_agreement);
        // setFlags replaces all paint flags with the underline flag, so anti-aliasing is switched
        // back on in the next line.
        userAgreementView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        userAgreementView.getPaint().setAntiAlias(true);
        privacyPolicyView = (TextView) findViewById(R.id.ali_privacy_policy);
        privacyPolicyView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicyView.getPaint().setAntiAlias(true);

        // 展示或隐藏用户协议布局
        updateAgreementVisibility();
    }

    /**
     * Hides the small hint once text appears and re-evaluates the get-code controls after each
     * edit.
     */
    public TextWatcher phoneTextWatcher = new TextWatcher() {

        public AnimatorSet animatorSet;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only changes beginning at position 0 count, for example the first typed character or
            // a paste replacing the whole text.
            if (start == 0) {
                if (s != null && s.length() != 0 && !phoneHintHidden) {
                    smallAccountView.setVisibility(GONE);
                    phoneHintHidden = true;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The layout button and the inline button are both enabled or disabled from the same
            // check, so they never disagree.
            boolean phoneValid = hasValidPhone();
            getCodeLayout.setEnabled(phoneValid);
            phoneInput.setBtEnabled(phoneValid);
        }
    };

    /**
     * The empty check runs first, so Util.isPhoneNumber never sees an empty string.
     */
    private boolean hasValidPhone() {
        String num = phoneInput.getText().toString();
        return !TextUtils.isEmpty(num) && Util.isPhoneNumber(num);
    }

    /**
     * Only manages the code hint; auto-login is handled by the watcher on the inner EditText.
     */
    public TextWatcher pcodeTextWatcher = new TextWatcher() {

        public AnimatorSet animatorSet;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (start == 0) {
                if (s != null && s.length() != 0 && !pcodeHintHidden) {
                    smallPcodeView.setVisibility(GONE);
                    pcodeHintHidden = true;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Shows the phone keyboard without consulting needShowKeyboard.
     */
    public void setIsNeedShowKeyboard() {
        showPhoneKeyboard();
    }


    /**
     * 设置获取验证码按钮是否enable 以及 倒计时
     *
     * @param getCode  获取验证码按钮是否可用
     * @param second   倒计时秒数
     */
    public void setGetCode(boolean hasFocus, boolean getCode, String second) {
        // Called on every countdown tick; setting codeCounting here lets stopCountDown reset the
        // label when the timer ends. With second "42" the label becomes "42秒后重发"; an empty value
        // leaves the label unchanged.
        codeCounting = true;
        phoneInput.setBtEnabled(getCode);
        if (!TextUtils.isEmpty(second)) {
            phoneInput.setCodeText(second + "秒后重发");
        }
    }

    public void setCodeFailVisible(int gone) {
        // Clearing the flag means a later stopCountDown leaves the button label as it is.
        codeCounting = false;
    }

    public void clearState() {
    }

    /**
     * 禁止编辑手机号输入框
     */
    public void setNameEditable(boolean check) {
        // The field is locked whatever is passed: focus is cleared first, then focusability and
        // enabled state are removed, and the text is greyed.
        EditText nameEditTextfilter = phoneInput.getEditText();
        nameEditTextfilter.clearFocus();
        nameEditTextfilter.setFocusable(false);
        nameEditTextfilter.setEnabled(false);
        nameEditTextfilter.setFocusableInTouchMode(false);
        nameEditTextfilter.setTextColor(getResources().getColor(R.color.color_common_text_disable));
        phoneInput.setEnabelDelete(false);
    }


    /**
     * Records the click, then requests an SMS code through pcodeListener if one is set; the BEvent
     * call runs either way.
     */
    public View.OnClickListener getCodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            LoginConfigHelper.onGetPcodeClick();
            if (pcodeListener != null) {
                codeCounting = true;
                // 0: 短信验证码
                pcodeListener.onGetPcode(phoneInput.getText().toString(), 0);
            }
            BEvent.event("FeatureCode.Unreach");
        }
    };

    public TextView userAgreementView;//用户协议标签
    public TextView privacyPolicyView;//隐私政策标签

    public CheckBox agreementCheck;   //选中框
    public LinearLayout agreementLayout;

    public TextView weixinLogin;

    public void setUserAgreeListener(UserAgreeListener userAgreeListener) {
        this.userAgreeListener = userAgreeListener;
    }

    /**
     * 设置用户协议，隐私政策内容勾选
     *
     * @param check
     */
    public void setCheck(boolean check) {
        // Checking the agreement can log in at once when a valid phone and a 4-character code are
        // already entered.
        agreeChecked = check;
        if (agreeChecked) {
            tryAutoLogin();
        }
    }

    /**
     * 展示条款勾选
     */
    public void updateAgreementVisibility() {
        // The link listeners are attached only when the agreement is enabled; otherwise the whole
        // block is hidden.
        if (LoginConfigHelper.isAgreementEnabled()) {
            agreementLayout.setVisibility(VISIBLE);
            // 自定义点击事件
            userAgreementView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (presenter != null) {
                        presenter.onClickUseAgreement();
                    }
                }
            });

            privacyPolicyView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (presenter != null) {
                        presenter.onClickPrivacyPolicy();
                    }
                }
            });
        } else {
            agreementLayout.setVisibility(GONE);
        }
    }

    /**
     * Needs loginListener set, since it is called as soon as both fields qualify.
     */
    private void tryAutoLogin() {
        String inputPcode = pcodeInput.getText().toString();
        if (hasValidPhone() && inputPcode.length() == 4) {
            loginListener.onLogin(LoginType.Phone, phoneInput.getText(), pcodeInput.getText());
        }
    }

    private boolean isSupported() {
        return true;
    }

    public CountDownTimer countDownTimer;

    /**
     * Any running countdown is stopped first, so at most one timer exists. On failure the message
     * is toasted and the button is left reset; on success a 60 s timer ticks each second with
     * truncated whole seconds, e.g. 42500 ms left shows "42".
     */
    public void setPcodeMsg(boolean success, boolean strOrRes, String msg) {
        stopCountDown();
        if (!success) {
            if (!TextUtils.isEmpty(msg)) {
                APP.showToast(msg);
            }
            return;
        }
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setGetCode(false, false, String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // Ticks have set codeCounting, so this cancels the timer and restores the retry
                // label.
                stopCountDown();
            }
        }.start();
    }

    /**
     * Nulling the timer lets setPcodeMsg tell whether one is running.
     */
    public void stopCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (codeCounting) {
            codeCounting = false;
            resetGetCodeButton();
        }
    }

    /**
     * Sends the current texts without validating them.
     */
    public void submit() {
        if (loginListener != null) {
            loginListener.onLogin(LoginType.Phone, phoneInput.getText(), pcodeInput.getText());
        }
    }

    public void resetGetCodeButton() {
        phoneInput.setBtEnabled(true);
        phoneInput.setCodeText("重新获取验证码");
    }

    /**
     * Used by setNotShowKeyboard(false); does nothing when the view was built with
     * needShowKeyboard false.
     */
    public void showKeyboardIfNeeded() {
        if (needShowKeyboard) {
            showPhoneKeyboard();
        }
    }

    public void setNotShowKeyboard(boolean b) {
        notShowKeyboard = b;
        if (!notShowKeyboard) {
            showKeyboardIfNeeded();
        }
    }

    /**
     * Moves focus from the phone to the code field; the keyboard request runs 400 ms later on the
     * view's queue, after the focus change, and caches the manager for hideKeyboard.
     */
    public void setFocusKeyBoard() {
        if (pcodeInput != null) {
            phoneInput.clearFocus();
            pcodeInput.getEditText().setFocusable(true);
            pcodeInput.getEditText().requestFocus();
            pcodeInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(pcodeInput, InputMethodManager.SHOW_FORCED);
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }, 400);
        }


    }


    /**
     * Removes every "+86" in the text, so "+86123" becomes "123", then puts the cursor at the end;
     * null or empty input is ignored. setText also runs phoneTextWatcher, enabling the code button
     * for a valid number.
     */
    public void setPhoneNum(String phoneNum) {
        if (!TextUtils.isEmpty(phoneNum)) {
            String num;
            if (phoneNum.contains("+86")) {
                num = phoneNum.replace("+86", "");
            } else {
                num = phoneNum;
            }
            phoneInput.setText(num);
            phoneInput.setSelection(phoneInput.getTextLength());
        }
    }



    /**
     * Requests an SMS code (type 0) whatever value is passed, then focuses the code field; the
     * presenter must be set.
     */
    public void setAgreeGoPhoneCode(boolean agree) {
        agreeChecked = agree;
        presenter.onClickGetPcode(phoneInput.getText(), 0);
        setFocusKeyBoard();
    }

    /**
     * Unlike setPhoneNum, the text is set as given with no prefix stripping.
     */
    public void setUserName(String phoneNum) {
        phoneInput.setText(phoneNum);
    }

    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public void setSubmitName(String second) {

    }

    public void setSMSCode(String smsCode) {

    }

    /**
     * The input type is set again before the delayed keyboard request so the phone keypad is used.
     */
    private void showPhoneKeyboard() {
        phoneInput.requestFocus();
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(phoneInput, InputMethodManager.SHOW_FORCED);
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }, 400);
    }

    /**
     * 去掉键盘和手机号的光标
     */
    public void hideKeyboard() {
        if (phoneInput != null) {
            phoneInput.setFocusable(false);
            phoneInput.setFocusableInTouchMode(false);
            phoneInput.clearFocus();
        }
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
        }
    }

    /**
     * The parent container is disabled and unselected too.
     */
    public void disablePhoneInput() {
        phoneInput.setEnabled(false);
        ViewGroup viewGroup = (ViewGroup) phoneInput.getParent();
        viewGroup.setSelected(false);
        viewGroup.setEnabled(false);
    }

    public LoginFragment fragment;

    public void setFragment(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public void setPresenter(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    public void hideAgreement() {
        agreementLayout.setVisibility(GONE);
    }

    /**
     * Returns null only when the composite field is missing.
     */
    public EditText getPhoneEditText() {
        if (phoneInput != null) {
            return phoneInput.getEditText();
        }
        return null;
    }

    public String getPhoneText() {
        if (phoneInput != null) {
            return phoneInput.getTextString();
        }
        return "";
    }

    public void setPcodeListener(PcodeListener pcodeListener) {
        this.pcodeListener = pcodeListener;
    }


    /**
     * Rejects an invalid phone with a toast, otherwise shows the confirmation dialog; only dialog
     * event 11 sends a voice-code request (type 1) through pcodeListener, which must be set by
     * then.
     */
    public View.OnClickListener voiceCodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!hasValidPhone()) {
                APP.showToast("请输入正确手机号码");
                return;
            }
            if (voiceDialog == null) {
                voiceDialog = new AlertDialogController();
            }
            voiceDialog.setListenerResult(new IDefaultFooterListener() {
                @Override
                public void onEvent(int msegType, Object obj) {
                    if (msegType == 11) {
                        // 1: 语音验证码
                        pcodeListener.onGetPcode(phoneInput.getText().toString(), 1);
                    }
                }
            });
            voiceDialog.showDialog(getContext(), "语音验证码将以电话形式通知到您，请注意接听", "语音验证码");
        }
    };

    /**
     * Only records analytics and, when the agreement is enabled but unchecked, shows the denial
     * dialog; it does not log in itself.
     */
    public View.OnClickListener agreementClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (presenter != null && LoginConfigHelper.isAgreementEnabled()) {
                if (!agreementCheck.isChecked()) {
                    LoginConfigHelper.onAgreementLoginClick(0);
                    presenter.showAgreementDeniedDialog(new IDefaultFooterListener() {
                        @Override
                        public void onEvent(int msegType, Object obj) {
                            // Event 12 is recorded as a cancel and stops here, before the
                            // attachment checks.
                            if (msegType == 12) {
                                LoginConfigHelper.onAgreementCanceled();
                                return;
                            }
                            if (presenter == null) return;
                            // Leaves the checkbox alone if the presenter's view is detached or its
                            // activity is gone.
                            if (!presenter.isViewAttached() || presenter.getView().getActivity() == null)
                                return;
                            if (msegType == 11) {
                                LoginConfigHelper.onAgreementAccepted();
                                agreementCheck.setChecked(true);
                            }
                        }
                    });
                } else {
                    LoginConfigHelper.onAgreementLoginClick(1);
                }
            } else {
                // Reached when the presenter is null or the agreement is disabled; the enabled
                // case still records a click with 1.
                if (LoginConfigHelper.isAgreementEnabled()) {
                    LoginConfigHelper.onAgreementLoginClick(1);
                } else {
                    // Without the agreement the click is tracked both through LoginConfigHelper
                    // and as a Sensors event naming the login method.
                    LoginConfigHelper.onLoginClick("0");
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("login_method", "手机验证码登录");
                        SensorsTracker.trackEvent("loginButtonClick", jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

        }
    };
}
