/*
 * Runs a one-tap phone-number login page through UMVerifyHelper, overlays it with a custom view,
 * and routes the results to a Callback2 and to a LoginConfigHelper. initialize must come first:
 * initVerify stores the context, registers a token listener and a UI click listener, configures
 * the auth page and requests a login token. Only after that is a LoginConfigHelper created with
 * this object as its result, UI and auth listener. Token results are parsed and passed to the
 * callback on the application handler, while LoginConfigHelper callbacks close the page, hide
 * loading, show toasts or broadcast a login-finished intent after a delay. The fields callback,
 * checked and privacyView are shared across these paths, and closeLoginPage clears the first two.
 */
package app.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.vellelor.iReaderFree.R;
import com.umeng.umverify.UMVerifyHelper;
import com.umeng.umverify.listener.UMAuthUIControlClickListener;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.view.UMAuthRegisterViewConfig;
import com.umeng.umverify.view.UMAuthUIConfig;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.account.QuickLoginBean;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.UserAgreeView;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

import web.Browser;

import app.ui.ToastHelper;

import app.analytics.SensorsTracker;

import org.json.JSONException;
import org.json.JSONObject;

import app.auth.AuthCallback;
import s3.LoginDelay;

import app.account.LoginConfigHelper;

public class FastLogin implements AuthCallback, LoginConfigHelper.ResultListener, LoginConfigHelper.UiListener {
	/**
	 * Eagerly created shared instance returned by getInstance, so its fields persist from one
	 * login page to the next.
	 */
	public static FastLogin instance = new FastLogin();
	public static final String sdkInfo = "YOUR_UMVERIFY_SDK_INFO";// 置放sdk信息
	/**
	 * Created in initialize only after initVerify has run; loginWithPhone and closeLoginPage check
	 * it for null, but the weixin click paths do not.
	 */
	public LoginConfigHelper loginManager;
	/**
	 * Receives parsed token results and overlay button events; closeLoginPage sets it to null, so
	 * results arriving after that are dropped.
	 */
	public Callback2 callback;
	public UMVerifyHelper verifyHelper;
	public UMTokenResultListener tokenListener;
	/**
	 * Mirrors the SDK checkbox, set from the UI click listener on code "700003" and reset to false
	 * by closeLoginPage; the weixin button in the overlay reads it.
	 */
	public boolean checked;
	public CharSequence privacyText;
	/**
	 * Set by traverse to the TextView whose text is exactly "本机号码一键登录"; its context hosts the
	 * agreement dialog and, when it is an Activity, the opened agreement pages.
	 */
	public View privacyView;
	/**
	 * Bound to the looper of whichever thread loads the class, since the instance is created in a
	 * static initializer; toasts and delayed broadcasts run there.
	 */
	public Handler handler = new Handler(Looper.myLooper());
	public Context context;

	/**
	 * Shared by token success and failure: the raw SDK string is parsed on the application
	 * handler, a parse failure leaves bean null, and the callback still receives that null. The
	 * code-specific reporting runs only when a callback is set and the bean parsed, so after
	 * closeLoginPage nothing is reported.
	 */
	private void handleLoginResult(final String msg) {
		IreaderApplication.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				QuickLoginBean bean = null;
				try {
					// Any fastjson exception is swallowed here so a malformed result reaches the
					// callback as null instead of crashing the posted task.
					bean = JSON.parseObject(msg, QuickLoginBean.class);
				} catch (Exception e) {
				}
				if (callback != null) {
					callback.onResult(bean);
					if (bean != null) {
						if ("700001".equals(bean.getCode())) {
							LoginConfigHelper.reportLoginType("other");
						} else if ("600000".equals(bean.getCode())) {
							LoginConfigHelper.reportLoginType("onekey");
						} else if ("600001".equals(bean.getCode())) {
							LoginConfigHelper.setLoginMode(2);
							JSONObject loginButtonMethod = new JSONObject();
							try {
								loginButtonMethod.put("login_method", "一键登录");
								SensorsTracker.trackEvent("loginButtonClick", loginButtonMethod);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

				}
			}
		});

	}

	/**
	 * Removes previously registered XML and view configs first, so calling initialize again does
	 * not stack a second overlay. It needs context already set, because createLoginView inflates
	 * with it.
	 */
	private void configureAuthUi() {

		verifyHelper.removeAuthRegisterXmlConfig();
		verifyHelper.removeAuthRegisterViewConfig();
		verifyHelper.addAuthRegistViewConfig("content_view",
				new UMAuthRegisterViewConfig.Builder().setView(createLoginView()).setRootViewId(0)
						.build());
		// The dialog spans the full display width and 95% of its height, both converted to dp, so
		// a 2000 px tall display gives 1900 px before conversion. The button text must stay equal
		// to the string that traverse matches, or privacyView is never found.
		verifyHelper.setAuthUIConfig(new UMAuthUIConfig.Builder().setNavHidden(true).setStatusBarHidden(true).setLightColor(true).setWebNavColor(context.getResources().getColor(R.color.zz_black_50_percent_transparent))
				.setWebNavReturnImgPath(context.getResources().getResourceName(R.drawable.ic_nac_close)).setLogoHidden(true).setSloganHidden(true)
				.setNumberColor(context.getResources().getColor(R.color.white)).setNumberSize(20).setDialogBottom(true).setNumFieldOffsetY_B(200)
				.setLogBtnText("本机号码一键登录").setLogBtnTextColor(Color.parseColor("#A6222222")).setLogBtnTextSize(14).setLogBtnMarginLeftAndRight(25)
				.setLogBtnBackgroundDrawable(
						Util.getShapeRoundBg(Util.dipToPixel2(1), Color.parseColor("#59222222"), Util.dipToPixel2(23), Color.TRANSPARENT))
				.setLogBtnOffsetY_B(98).setLogBtnHeight(46).setLogBtnMarginLeftAndRight(50).setSwitchAccHidden(true)
				.setDialogWidth(Util.pixelTodip(DeviceInfor.DisplayWidth())).setDialogHeight(Util.pixelTodip((float) (DeviceInfor.DisplayHeight() * 0.95)))
				.setPageBackgroundPath("bg_fast_dialog").setCheckboxHidden(false)
				.setCheckedImgDrawable(context.getDrawable(R.drawable.switch_login_agree_selector)).setPrivacyBefore("我已阅读并同意")
				.setAppPrivacyOne("用户协议", URL.URL_BASE_PHP + "/fe3/zybook/other/statement/agreement.html").setAppPrivacyTwo("隐私协议", URL.URL_PRIVACY)
				.setAppPrivacyColor(Color.parseColor("#59181A22"), Color.parseColor("#A6FF6F2D")).setPrivacyOffsetY_B(15).setPrivacyTextSize(12)
				.setProtocolGravity(3).setProtocolLayoutGravity(3).setPrivacyMargin(20)
				.setAuthPageActOut("push_bottom_in", "push_bottom_out").setAuthPageActIn("push_bottom_in", "push_bottom_out").create());
	}

	/**
	 * Shows a bottom dialog whose two 4-character terms each get a click span and a color span in
	 * the accent color. Confirm starts the third-party login only when type is "weixin", and in
	 * every case it only dismisses the dialog without setting checked.
	 */
	private void showAgreementDialog(Context context, String type) {
		// 创建一个SpannableStringBuilder用于处理两端变色的文字
		String mStrAgreement = context.getResources().getString(R.string.agree_login) + "用户协议和隐私政策";
		SpannableStringBuilder textStyle = new SpannableStringBuilder(mStrAgreement);
		// indexOf takes the first occurrence, so if the agree_login resource text itself contained
		// either term, the spans would land inside it; the +4 offsets assume each term is exactly
		// four characters.
		final int spanStartTwo = mStrAgreement.indexOf("隐私政策");// 记录需点击显示相应内容的点的开始位置
		final int spanStartTwoX = mStrAgreement.indexOf("用户协议");// 记录需点击显示相应内容的点的开始位置
		// These repeat the indexes above, so each color span covers exactly the same range as its
		// click span.
		final int fcsXTwoOne = mStrAgreement.indexOf("隐私政策");
		final int fcsXTwoTwo = mStrAgreement.indexOf("用户协议");
		final int color = context.getResources().getColor(R.color.colorAccent);// 变色
		textStyle.setSpan(new ClickableSpan() {// 添加点击事件
			@Override
			public void onClick(View widget) {
				openPrivacyPage();
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.linkColor = color;// 设置部分文字点击事件颜色处理
				super.updateDrawState(ds);
			}
		}, spanStartTwo, spanStartTwo + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		textStyle.setSpan(new ForegroundColorSpan(color), fcsXTwoOne, fcsXTwoOne + 4,
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

		textStyle.setSpan(new ClickableSpan() {// 添加点击事件
			@Override
			public void onClick(View widget) {
				openUserAgreement();
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.linkColor = color;// 设置部分文字点击事件颜色处理
				super.updateDrawState(ds);
			}
		}, spanStartTwoX, spanStartTwoX + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		textStyle.setSpan(new ForegroundColorSpan(color), fcsXTwoTwo, fcsXTwoTwo + 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		final UserAgreeView view = new UserAgreeView(context, textStyle);
		final ZYDialog agreeDialog = ZYDialog.newDialog(context).setWindowFormat(PixelFormat.TRANSLUCENT).setDimAmount(0.8f)
				.setCanceledOnTouchOutside(true).setGravity(Gravity.BOTTOM).setRootView(view).create();
		// Shown only when create returned a dialog that is not already on screen.
		if (agreeDialog != null && !agreeDialog.isShowing()) {
			agreeDialog.show();
		}
		view.setOnCancelListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (agreeDialog != null && agreeDialog.isShowing()) {
					agreeDialog.dismiss();
				}
			}
		});

		if (view.getConfirmButton() != null) {
			view.getConfirmButton().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if ("weixin".equals(type)) {
						loginManager.loginWithThirdParty("weixin");
					}
					if (agreeDialog != null && agreeDialog.isShowing()) {
						agreeDialog.dismiss();
					}
				}
			});
		}
	}

	/**
	 * Resource lookup failures are logged rather than thrown, so callers on error paths never
	 * crash.
	 */
	private void showToastRes(int res) {
		try {
			showToast(APP.getResources().getString(res));
		} catch (Throwable e) {
			LOG.e(e);
		}
	}

	/**
	 * On the main thread the toast is shown at once; otherwise it is posted to handler and shown
	 * on that handler's looper.
	 */
	private void showToast(final String msg) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			ToastHelper.show(msg);
		} else {
			if (handler == null) {
				return;
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					ToastHelper.show(msg);
				}
			});
		}
	}

	/**
	 * Builds a 32dp icon centered horizontally, 80dp above the parent's bottom with 70dp side
	 * padding; its click starts the "weixin" login without consulting checked.
	 */
	private View createWeixinButton() {
		RelativeLayout result = new RelativeLayout(this.context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		params.bottomMargin = Util.dipToPixel2(80);
		result.setLayoutParams(params);
		result.setPadding(Util.dipToPixel2(70), 0, Util.dipToPixel2(70), 0);
		ImageView image = new ImageView(this.context);
		params = new RelativeLayout.LayoutParams(Util.dipToPixel2(32), Util.dipToPixel2(32));
		image.setLayoutParams(params);
		image.setBackgroundResource(R.drawable.img_login_weixin_selector);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loginManager.loginWithThirdParty("weixin");

			}
		});
		result.addView(image);
		return result;
	}

	public static FastLogin getInstance() {
		return instance;
	}

	/**
	 * Must run before anything uses verifyHelper, because the helper, its listeners and the page
	 * config are all created here.
	 */
	private void initVerify(Context context) {
		this.context = context;
		tokenListener = new UMTokenResultListener() {
			@Override
			public void onTokenSuccess(final String ret) {
				handleLoginResult(ret);
			}

			@Override
			public void onTokenFailed(final String ret) {
				handleLoginResult(ret);
			}
		};
		verifyHelper = UMVerifyHelper.getInstance(context, tokenListener);
		verifyHelper.setAuthSDKInfo(sdkInfo);
		verifyHelper.setAuthListener(tokenListener);
		// Code "700003" carries JSON with an isChecked flag that is copied into checked; every
		// other code is ignored, and malformed JSON is only logged.
		verifyHelper.setUIClickListener(new UMAuthUIControlClickListener() {
			@Override
			public void onClick(String code, Context context, String jsonObj) {
				try {
					if ("700003".equals(code)) {
						JSONObject json = new JSONObject(jsonObj);
						boolean isChecked = json.getBoolean("isChecked");
						FastLogin.this.checked = isChecked;
					}
				} catch (JSONException e) {
					LOG.E("log", e.getMessage());
				}

			}
		});
		verifyHelper.setLoggerEnable(false);
		configureAuthUi();
		// Starts the token request with a 3000 timeout; the outcome arrives through tokenListener
		// and ends up in handleLoginResult.
		verifyHelper.getLoginToken(this.context, 3000);
	}

	/**
	 * Does nothing when initialize has not run; otherwise it forwards the SDK verify id and then
	 * starts a Phone-type login tagged "fastLogin".
	 */
	public void loginWithPhone(final String phoneNumber) {
		if (loginManager != null) {
			loginManager.setVerifyId(verifyHelper.getVerifyId(context));
			loginManager.startFastLogin(LoginType.Phone, phoneNumber, APP.getPackageName(), "fastLogin");
		}
	}

	/**
	 * Opens inside privacyView's Activity when one is known, otherwise through Browser.openUrl.
	 */
	public void openPrivacyPage() {
		if (privacyView != null && privacyView.getContext() instanceof Activity) {
			Browser.openInActivity((Activity) privacyView.getContext(), URL.URL_PRIVACY, "");
		} else {
			Browser.openUrl(URL.URL_PRIVACY);
		}
	}

	/**
	 * Uses the same agreement URL that configureAuthUi registers as the first privacy link.
	 */
	public void openUserAgreement() {
		if (privacyView != null && privacyView.getContext() instanceof Activity) {
			Browser.openInActivity((Activity) privacyView.getContext(), URL.URL_BASE_PHP + "/fe3/zybook/other/statement/agreement.html", "");
		} else {
			Browser.openUrl(URL.URL_BASE_PHP + "/fe3/zybook/other/statement/agreement.html");
		}
	}

	/**
	 * Posts once, then posts again after LoginDelay.getDelay(success). The broadcast's
	 * needFinishAnimation is true only when that delay is 0, and onLoginComplete follows the same
	 * sequence.
	 */
	public void notifyLoginFinished(final boolean success) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				int delay = LoginDelay.getDelay(success);
				handler.postDelayed(new Runnable() {
					public void run() {
						ActionManager.sendOrderedBroadcast(new Intent("MSG_NOTIFIY_LOGIN_FINISH").putExtra("loginSuccess", success).putExtra("needFinishAnimation", delay == 0));
					}
				}, delay);
			}
		});
	}

	/**
	 * onResult receives a parsed bean or null (a parse failure or error 30233); onDismiss fires
	 * from the close area and onOtherLogin from the tv_order view.
	 */
	public interface Callback2 {

		void onResult(QuickLoginBean loginResultBean);

		void onDismiss();

		void onOtherLogin();

	}

	public void setCallback(Callback2 callback) {
		this.callback = callback;
	}

	@Override
	public void onPageOpened() {

	}

	@Override
	public void onPageDismissed() {

	}

	@Override
	public void onStateReset() {
	}

	@Override
	public void onVerifyIdReceived(String verifyId) {
	}

	/**
	 * Success closes the page, clearing callback, and then broadcasts; failure only shows a toast
	 * and leaves the page open.
	 */
	@Override
	public void onAuthorizeResult(boolean success, int type) {
		if (success) {
			closeLoginPage();
			notifyLoginFinished(success);
		} else {
			showToastRes(R.string.authorize_failure);
		}

	}

	/**
	 * Hides the loading indicator and closes the page for both success and failure, then sends the
	 * same delayed broadcast as notifyLoginFinished.
	 */
	@Override
	public void onLoginComplete(final boolean success) {
		verifyHelper.hideLoginLoading();
		closeLoginPage();
		handler.post(new Runnable() {
			@Override
			public void run() {
				int delay = LoginDelay.getDelay(success);
				handler.postDelayed(new Runnable() {
					public void run() {
						ActionManager.sendOrderedBroadcast(new Intent("MSG_NOTIFIY_LOGIN_FINISH").putExtra("loginSuccess", success).putExtra("needFinishAnimation", delay == 0));
					}
				}, delay);
			}
		});
	}

	@Override
	public void onLoadingDone(boolean isLoading, boolean cancalbe) {
		verifyHelper.hideLoginLoading();
	}

	/**
	 * Loading is hidden for every code. 30231, 30232 and 30234 are silent, 30233 hands the
	 * callback a null result, and unknown codes show a toast only when msg is non-empty.
	 */
	@Override
	public void onLoginError(int type, final String msg, String object) {
		verifyHelper.hideLoginLoading();
		// error codes reported by the login helper
		switch (type) {
		case 30231:
		case 30232:
		case 30234:
			break;
		case 20104: {
			showToast("验证码错误次数过多");
			break;
		}
		case 20501: {
			showToast("手机号已被其他账号绑定");
			break;
		}
		case 20508: {
			showToast("已被其他账号绑定");
			break;
		}
		case 30233: {
			if (null != callback) {
				callback.onResult(null);
			}
			break;
		}
		case 20901:
			showToast("登录失败，请稍后再试");
			break;
		default:
			if (!TextUtils.isEmpty(msg)) {
				showToast("登录失败，请重试");
			}
			break;
		}
	}

	/**
	 * Requires context to be set; the view returned here is the overlay that configureAuthUi
	 * registers as "content_view".
	 */
	public View createLoginView() {

		View view = LayoutInflater.from(context).inflate(R.layout.account_fast_login, null);
		View close = view.findViewById(R.id.ll_empty);
		View weixin = view.findViewById(R.id.tv_weixin);
		View phone = view.findViewById(R.id.tv_order);
		view.findViewById(R.id.tv_login);

		ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
		viewTreeObserver.addOnWindowAttachListener(new ViewTreeObserver.OnWindowAttachListener() {
			@Override
			public void onWindowAttached() {
				// Starts two levels above the inflated view so the search also covers the
				// SDK-drawn privacy text and button; it assumes both ancestors exist when the
				// window attaches.
				traverse((ViewGroup) view.getParent().getParent());
			}

			@Override
			public void onWindowDetached() {

			}

			// finds the SDK's privacy text and login button in the auth page
			private void traverse(ViewGroup viewGroup) {
				// Depth-first search over every child; when several views match, a later match
				// overwrites an earlier one.
				int count = viewGroup.getChildCount();
				for (int i = 0; i < count; i++) {
					View view = viewGroup.getChildAt(i);
					if (view instanceof ViewGroup) {
						traverse((ViewGroup) view);
					} else if (view instanceof TextView) {
						TextView textView = (TextView) view;
						CharSequence text = textView.getText();
						if (text != null) {
							if (text.toString().contains("隐私协议")) {
								privacyText = textView.getText();
							} else if ("本机号码一键登录".equals(text.toString())) {
								privacyView = view;
							}
						}
					}
				}
			}
		});

		// onDismiss is called before closeLoginPage because closeLoginPage sets callback to null.
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onDismiss();
				}
				closeLoginPage();

			}
		});

		phone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (callback != null) {
					callback.onOtherLogin();
				}

			}
		});

		weixin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a ticked checkbox, the agreement dialog needs privacyView's context; if
				// traverse never found it, only a toast is shown.
				if (!checked) {
					if (privacyView != null) {
						showAgreementDialog(privacyView.getContext(), "weixin");
					} else {
						showToastRes(R.string.need_agree_privacy_agreement);
					}
				} else {
					loginManager.loginWithThirdParty("weixin");
				}
			}
		});


		return view;
	}

	/**
	 * callback and checked are cleared before the SDK page is quit. verifyHelper must already
	 * exist, so this fails if called before initialize.
	 */
	public void closeLoginPage() {
		callback = null;
		checked = false;
		verifyHelper.quitLoginPage();
		if (loginManager != null) {
			loginManager.reset();
		}
	}

	/**
	 * The null check lets this run before initialize without failing.
	 */
	public void hideLoading() {
		if (verifyHelper != null) {
			verifyHelper.hideLoginLoading();
		}
	}

	/**
	 * initVerify runs first so that this.context is set before LoginConfigHelper is built from it;
	 * the token request it starts does not depend on loginManager.
	 */
	public void initialize(Context context) {
		initVerify(context);
		loginManager = new LoginConfigHelper(this.context);
		loginManager.setResultListener(this);
		loginManager.setUiListener(this);
		loginManager.setAuthCallback(this);
	}
}
