/*
 * Shows a task web page with a bottom tip bar and tracks two goals: browsing for a number of
 * seconds and clicking a number of times. onCreate reads the task from the arguments. A
 * CountDownTimer, started once the page finishes loading, lowers remainingSeconds each second
 * while the fragment is resumed. Each link navigation that follows a touch goes through tryReport
 * to reportTask, which either counts the click locally or sends it through ReportSender. The
 * success callback, posted to the handler, raises reportCount, and updateTipText redraws the
 * remaining goals after each change and fires the final report once both reach zero.
 */
package com.torbedor.iReader.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.online.ui.ProgressWebView;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.Util;

import http.HttpEvent;
import http.HttpEventListener2;
import sc.ReportSender;

public class TaskWebFragment extends WebFragment {
    public CountDownTimer  countDownTimer;
    public String          reportUrl;
    public String          title;
    public String          taskType;
    public int[]           progress;
    public int             typeId;
    public int             subTypeId;
    public int             subPageType;
    public int             pageType;
    public int             time;
    public int             quota;
    /**
     * Starts at time and only decreases, one per tick, stopping at 0; a restarted timer continues
     * from the current value.
     */
    public int             remainingSeconds; // 倒计时剩余时间，秒
    public TextView        tipView;
    public int             reportCount = 0;
    /**
     * Set once a report is sent while both goals are at zero; after that reportTask only logs.
     */
    public boolean         reportDone;
    /**
     * Set true in dispatchTouchEvent and back to false in onUserInteraction; tryReport ignores
     * navigations while it is false.
     */
    public boolean         touched;

    public static TaskWebFragment newInstance2(Bundle args) {
        TaskWebFragment fragment = new TaskWebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static TaskWebFragment newInstanceWithUrl2(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        return newInstance2(bundle);
    }

    @Override
    public boolean handleMessage(Message msg) {
        return super.handleMessage(msg);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        touched = true;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onUserInteraction() {
        touched = false;
    }

    @Override
    public void onPageTitleChanged(String title) {
    }

    @Override
    public void onPageLoadComplete() {
        super.onPageLoadComplete();
        // The countdown starts here only when isPageStarted is false at load completion; otherwise
        // onResume starts it after the page has finished.
        if (!isPageStarted) {
            startCountDown();
        }
    }

    @Override
    public boolean shouldOverrideLoadUrl(ProgressWebView webView, String url) {
        // Every overridden load is remembered as reportUrl and possibly reported, and the
        // superclass still decides how it is handled.
        reportUrl = url;
        tryReport();
        return super.shouldOverrideLoadUrl(webView, url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            title = bundle.getString("Title");
            taskType = bundle.getString("TaskType");
            String url = bundle.getString("Url");
            typeId = bundle.getInt("TypeId");
            subTypeId = bundle.getInt("SubTypeId");
            subPageType = bundle.getInt("SubPageType");
            pageType = bundle.getInt("PageType");
            time = bundle.getInt("Time");
            quota = bundle.getInt("Quota");
            progress = bundle.getIntArray("Progress");
            // A progress pair replaces Quota with the difference of its two entries, for example
            // {3, 10} gives quota 7.
            if (progress != null && progress.length > 1) {
                quota = progress[1] - progress[0];
            }
            if (!TextUtils.isEmpty(url)) {
                // Copies the Url argument under the "url" key used by newInstanceWithUrl2, before
                // super.onCreate runs with the same bundle.
                bundle.putString("url", url);
            }
            remainingSeconds = time;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        View view = super.onCreateView(inflater, container, saveInstanceState);
        tipView = new TextView(getActivity());
        // Semi-transparent black bar, 36dp high, with centered white text, laid over the bottom of
        // the page as a cover view.
        tipView.setBackgroundColor(0xa6000000);
        tipView.setTextColor(0xffffffff);
        tipView.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                Util.dipToPixel2(36));
        lp.gravity = Gravity.BOTTOM;
        addCoverView(tipView, lp);
        updateTipText();
        if (!TextUtils.isEmpty(title)) {
            setPageName(title);
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The timer stops while paused; onResume builds a new one from remainingSeconds, so time
        // spent away from the page is not counted.
        stopCountDown();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts only after the page has finished loading, so an early resume does not start the
        // countdown.
        if (isPageFinished) {
            startCountDown();
        }
    }

    private void tryReport() {
        if (!touched) {
            return;
        }
        if (Util.inQuickClick()) {
            return;
        }
        reportTask();
    }

    private void reportTask() {
        if (reportDone) {
            LOG.i("已完成上报");
        } else if (quota <= reportCount + 1 && remainingSeconds > 0) {
            LOG.i("倒计时未结束,不上报");
            reportCount++;
        } else {
            // The report carries the MD5 of the URL with the current time appended as a time
            // parameter.
            String url = MD5.md5(reportUrl) + "&time=" + System.currentTimeMillis();
            ReportSender.report(typeId, subTypeId, pageType, subPageType, time, url, new HttpEventListener2() {
                @Override
                public void onHttpEvent(HttpEvent event, int Msgid, Object obj) {
                    // Only message id 5 counts as success; the work is posted to the fragment's
                    // handler, so reportCount and the tip view change on its thread.
                    if (Msgid == 5) {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                onReportSuccess();
                            }
                        });
                    }
                }
            });
            // Checked right after sending, before the asynchronous success raises reportCount, so
            // reportDone is set only when both goals were already at zero, the case reached from
            // updateTipText.
            int leavingSeconds = Math.max(remainingSeconds, 0);
            int leavingQuota = Math.max(quota - reportCount, 0);
            if (leavingSeconds == 0 && leavingQuota == 0) {
                reportDone = true;
            }
        }
    }

    private void onReportSuccess() {
        LOG.i("上报成功");
        reportCount++;
        updateTipText();
    }

    public CountDownTimer createCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Runs 5 seconds longer than the remaining time, for example 35000 ms for 30 seconds left,
        // so ticks outlast the countdown; onFinish does nothing.
        countDownTimer = new CountDownTimer((remainingSeconds + 5) * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Stops decrementing at 0, and also when the tip view has not been built yet.
                if (remainingSeconds > 0 && tipView != null) {
                    --remainingSeconds;
                    updateTipText();
                }
            }

            public void onFinish() {
            }
        };
        return countDownTimer;
    }

    public void updateTipText() {
        if (tipView == null) {
            return;
        }
        int leavingSeconds = Math.max(remainingSeconds, 0);
        int leavingQuota = Math.max(quota - reportCount, 0);
        // With both goals spent, shows the done text if the report was sent; otherwise reportTask
        // sends the final report and sets reportDone, and its success callback comes back here and
        // shows the done text.
        if (leavingSeconds == 0 && leavingQuota == 0) {
            if (reportDone) {
                tipView.setText("任务已完成");
            } else {
                reportTask();
            }
        } else if (quota == 0) {
            String text = "浏览页面" + leavingSeconds + "秒";
            SpannableString ss = new SpannableString(text);
            // Highlights only the number: the prefix "浏览页面" is 4 characters, so with 15 seconds
            // left the span covers [4, 6) of "浏览页面15秒".
            ss.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.colorAccent)), 4,
                    ("浏览页面" + leavingSeconds).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tipView.setText(ss);
        } else if (time == 0) {
            String text = "点击" + leavingQuota + "次";
            SpannableString ss = new SpannableString(text);
            // Same as the seconds case, after the 2-character prefix "点击".
            ss.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.colorAccent)), 2,
                    ("点击" + leavingQuota).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tipView.setText(ss);
        } else {
            String text = "浏览页面" + leavingSeconds + "秒，并点击" + leavingQuota + "次";
            SpannableString ss = new SpannableString(text);
            ss.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.colorAccent)), 4,
                    ("浏览页面" + leavingSeconds).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The second span starts after "秒，并点击" and covers only the click count.
            ss.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.colorAccent)),
                    ("浏览页面" + leavingSeconds + "秒，并点击").length(), ("浏览页面" + leavingSeconds + "秒，并点击" + leavingQuota).length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tipView.setText(ss);
        }
    }

    public void startCountDown() {
        LOG.i("开始倒计时");
        // createCountDown already cancels any old timer and builds a new one, so the null check
        // and cancel only guard the start.
        createCountDown();
        if (countDownTimer == null) {
            return;
        }
        countDownTimer.cancel();
        countDownTimer.start();
    }

    public void stopCountDown() {
        LOG.i("停止倒计时");
        // Null until the first start, for example when the fragment pauses before the page
        // finishes loading.
        if (countDownTimer == null) {
            return;
        }
        countDownTimer.cancel();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent intent) {
        super.onFragmentResult(requestCode, resultCode, intent);
    }
}
