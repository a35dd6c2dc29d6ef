/*
 * A RelativeLayout that shows an ad page in an X5 web view, with a countdown label that turns into
 * a close button. Inflation wires the web view so that deep links go to UrlChecker, HTTP links
 * open TbsDetailActivity, and pages may open popup windows, each shown as an extra WebView inside
 * this layout and destroyed when closed. Attaching to a window starts a three-second countdown;
 * when it finishes, clicking the label cancels the timer and calls the AdCloseListener. Detaching
 * destroys both web views, so a detached instance cannot load ads again.
 */
package com.quadalio.tasklibrary.news;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadalio.tasklibrary.R;
import com.quadalio.tasklibrary.common.x5.X5WebView;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import util.Logger;
import common.UrlChecker;

public class TbsAdView extends RelativeLayout implements View.OnClickListener {

    public interface AdCloseListener{
        void onAdClosed();
    }

    public TextView countdownView;

    public AdCloseListener closeListener;

    public WebView popupWebView;

    public CountDownTimer countDownTimer;

    public RelativeLayout adContainer;

    public Context context;

    public X5WebView adWebView;

    public TbsAdView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {

        this.context = context;

        inflateAdView(context);
    }

    private void inflateAdView(Context context) {
        LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because this view is passed as the root, inflate attaches the layout to it and returns
        // this view itself, so adContainer refers to this TbsAdView.
        adContainer = (RelativeLayout) mLayoutInflater.inflate(R.layout.tbs_ad_layout, this);
        adContainer.setBackgroundResource(R.drawable.tbs_dialog_bg);

        adWebView = (X5WebView) adContainer.findViewById(R.id.tbs_ads_webview);

        countdownView = (TextView) adContainer.findViewById(R.id.ads_countdown);
        // The label has no click listener until the countdown's onFinish installs one, so it
        // cannot close the ad early.
        countdownView.setOnClickListener(null);

        adWebView.getSettings().setBuiltInZoomControls(false);

        adWebView.getSettings().setSupportZoom(true);
        adWebView.getSettings().setJavaScriptEnabled(true);
        adWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        adWebView.getSettings().setSupportMultipleWindows(true);

        adWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Deep links are tried first; HTTP URLs then open in the detail activity instead
                // of inside the ad; anything else falls back to the default WebViewClient
                // handling.
                if (UrlChecker.handleDeepLink(getContext(TbsAdView.this), url)) {
                    return true;
                }
                else if (UrlChecker.isHttpUrl(url)) {
                    // True means the activity was started and the ad view should not load the URL;
                    // false after a caught failure lets the web view load it itself.
                    return openNewsActivity(url);
                }
                else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });

        adWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onCloseWindow(WebView window) {
                // When the main page closes its window, the popup is taken out of the layout,
                // destroyed, and its field cleared so later calls see null.
                if (getPopupWebView(TbsAdView.this) != null && getPopupWebView(TbsAdView.this).getParent() != null) {
                    ViewGroup parent = (ViewGroup) getPopupWebView(TbsAdView.this).getParent();
                    if (parent != null) {
                        parent.removeView(getPopupWebView(TbsAdView.this));
                        getPopupWebView(TbsAdView.this).destroy();
                        setPopupWebView(TbsAdView.this, null);
                    }
                }
                super.onCloseWindow(window);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                if (Logger.isDebugEnabled()) {
                    Logger.log("AGS.TbsAdView", "onCreateWindow");
                }

                setPopupWebView(TbsAdView.this, new WebView(getContext(TbsAdView.this)));
                getPopupWebView(TbsAdView.this).getSettings().setJavaScriptEnabled(true);
                getPopupWebView(TbsAdView.this).setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {

                        if (UrlChecker.handleDeepLink(getContext(TbsAdView.this), url)) {
                            return true;
                        }
                        else if (UrlChecker.isHttpUrl(url)) {
                            return openNewsActivity(url);
                        }
                        else {
                            return super.shouldOverrideUrlLoading(view, url);
                        }
                    }
                });

                // The popup is added to this layout on top of the ad page, using the container's
                // default layout parameters.
                getAdContainer(TbsAdView.this).addView(getPopupWebView(TbsAdView.this));

                getPopupWebView(TbsAdView.this).setWebChromeClient(new WebChromeClient(){

                    @Override
                    public void onCloseWindow(WebView window) {
                        // The popup's own client runs the same cleanup when the popup closes
                        // itself rather than being closed by the main page.
                        if (getPopupWebView(TbsAdView.this) != null && getPopupWebView(TbsAdView.this).getParent() != null) {
                            ViewGroup parent = (ViewGroup) getPopupWebView(TbsAdView.this).getParent();
                            if (parent != null) {
                                parent.removeView(getPopupWebView(TbsAdView.this));
                                getPopupWebView(TbsAdView.this).destroy();
                                setPopupWebView(TbsAdView.this, null);
                            }
                        }
                    }
                });
                WebView.WebViewTransport mTransport = (WebView.WebViewTransport)resultMsg.obj;
                mTransport.setWebView(getPopupWebView(TbsAdView.this));
                resultMsg.sendToTarget();
                return true;
            }
        });
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is added because the view's context may not be an Activity. Returns
     * true once startActivity is reached; returns false when a RuntimeException is caught and
     * logged.
     */
    public boolean openNewsActivity(String url) {

        try {
            Intent intent = new Intent(context, TbsDetailActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("url", url);
            if (context != null) {
                context.startActivity(intent);
            }
            return true;
        }
        catch (RuntimeException ex) {
            Logger.error("AGS.TbsAdView", "startNewsActivity: " + ex.toString());
        }
        return false;
    }

    /**
     * Each view is removed from its parent before destroy, and the fields are nulled so that
     * setAdsUrl becomes a no-op afterwards.
     */
    private void releaseAdViews() {
        if (adWebView != null) {
            if (adWebView.getParent() != null) {
                ViewGroup p = (ViewGroup) adWebView.getParent();
                p.removeView(adWebView);
            }
            adWebView.destroy();
            adWebView = null;
        }

        if (popupWebView != null) {
            if (popupWebView.getParent() != null) {
                ViewGroup p = (ViewGroup) popupWebView.getParent();
                p.removeView(popupWebView);
            }
            popupWebView.destroy();
            popupWebView = null;
        }
    }

    private void startCountdown() {
        // Runs for 3000 ms in total and ticks every 1000 ms; each call replaces the previous timer
        // in countDownTimer.
        countDownTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The division is integer division, so the ceil has no effect; for example, 2998
                // ms left gives 2998 / 1000 = 2, plus 1 = 3 seconds shown.
                int seconds = (int)Math.ceil(millisUntilFinished / 1000) + 1;
                getCountdownView(TbsAdView.this).setText(getResources().getString(R.string.tbs_ad_countdown,
                        seconds));
            }

            @Override
            public void onFinish() {
                getCountdownView(TbsAdView.this).setText(R.string.tbs_ad_close);
                getCountdownView(TbsAdView.this).setOnClickListener(TbsAdView.this);
            }
        }.start();
    }

    public void setAdsUrl(String url) {
        if (adWebView != null) {
            adWebView.loadUrl(url);
        }
    }

    /**
     * Requires that startCountdown has already run, because countDownTimer is only assigned there.
     */
    public void onCloseClicked() {
        countDownTimer.cancel();
        if (closeListener != null) {
            closeListener.onAdClosed();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The countdown restarts on every attach, so the close button is disabled again for three
        // seconds each time.
        startCountdown();
    }

    @Override
    public void onClick(View v) {
        if (countdownView == v) {
            onCloseClicked();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Destroys the web views on detach, which means this view cannot show an ad again after it
        // is re-attached.
        releaseAdViews();
    }

    public void setTbsListener(AdCloseListener closeListener) {
        if (this.closeListener != closeListener) {
            this.closeListener = closeListener;
        }
    }

    /**
     * These static accessors let the anonymous inner classes read and replace the fields of the
     * enclosing view.
     */
    public static WebView getPopupWebView(TbsAdView tbsAdView) {
        return tbsAdView.popupWebView;
    }

    public static WebView setPopupWebView(TbsAdView tbsAdView, WebView webView) {
        tbsAdView.popupWebView = webView;
        return webView;
    }

    public static TextView getCountdownView(TbsAdView tbsAdView) {
        return tbsAdView.countdownView;
    }

    public static Context getContext(TbsAdView tbsAdView) {
        return tbsAdView.context;
    }

    public static RelativeLayout getAdContainer(TbsAdView tbsAdView) {
        return tbsAdView.adContainer;
    }
}
