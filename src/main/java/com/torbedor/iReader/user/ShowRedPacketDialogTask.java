/*
 * Builds and shows the full-screen new-user red packet dialog on the UI thread for one activity
 * and task bean. run fills the views from the bean and the cached status, and wires the open,
 * close and secondary close controls to listeners that call back into NewUserDialogHelper. It then
 * saves dialog status 2 with the show count raised by one, notifies the bookshelf web page and
 * caches the dialog. When the bean carries retention data, the first tap on the close icon reveals
 * a retention panel instead of dismissing the dialog.
 */
package com.torbedor.iReader.user;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.NoTopBottomSpaceTextView;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.user.model.NewGiftPopWindowInfo;
import com.torbedor.iReader.user.model.WelfareTaskInfoBean;
import com.torbedor.widge.ticker.TickerView;
import com.torbedor.widge.widget.OutlineTextView;

/**
 * Holds the helper, host activity and bean, which the click listeners read back, and the source
 * tag used in the show event.
 */
class ShowRedPacketDialogTask implements Runnable {
    final NewUserDialogHelper helper;
    final Activity activity;
    final WelfareTaskInfoBean bean;
    final String source;

    ShowRedPacketDialogTask(NewUserDialogHelper helper, Activity activity, WelfareTaskInfoBean bean, String source) {
        this.helper = helper;
        this.activity = activity;
        this.bean = bean;
        this.source = source;
    }

    @Override
    public void run() {
        // An absent or finishing activity cannot host a dialog, so the attempt is tracked as -3
        // and dropped.
        if (activity == null || activity.isFinishing()) {
            helper.trackTaskEvent(-3, NewUserDialogHelper.retryCount, NewUserDialogHelper.getCurrActivityName(), helper.getCachedTaskId(), helper.getSavedTime(), "activity is null or activity is finish");
            return;
        }

        final NewGiftPopWindowInfo newGiftPopWindowInfo = bean.new_gift_pop_window;
        // Retention data decides the title and whether the close icon dismisses the dialog or
        // reveals the retention panel.
        final boolean hasRetentionData = newGiftPopWindowInfo != null;
        if (!hasRetentionData) {
            NewUserDialogHelper.log("挽留数据缺失 , 此弹窗不具备挽留功能");
        }

        // The amount depends on whether the retention offer was already shown; navigateToWelfare
        // makes the same call for its login extra.
        String amount = bean.getStrRedPackAmount(helper.getStatusBean().retentionDone);
        String title = hasRetentionData ? newGiftPopWindowInfo.getPop_title() : "恭喜你收到一个现金红包";
        // Uptime at build time; both the open and close handlers pass it to trackRedPacketAction.
        final long savedTime = SystemClock.elapsedRealtime();
        // Inflated without a parent; the dialog receives the view through setContent.
        final RelativeLayout dialogView = (RelativeLayout) (LayoutInflater.from(activity).inflate(R.layout.new_user_red_package_dialog, null));
        final TextView tvTitle = dialogView.findViewById(R.id.red_package_tip_tv);
        tvTitle.setText(title);
        final LinearLayout llRedPackageContainer = dialogView.findViewById(R.id.red_package_container_ll);
        final TickerView tickerView = dialogView.findViewById(R.id.red_package_amount_tv);
        tickerView.setText(amount, false);
        final NoTopBottomSpaceTextView unitTextView = dialogView.findViewById(R.id.red_package_unit_tv);
        unitTextView.setText("元");
        final ImageView closeButton = dialogView.findViewById(R.id.red_package_close_iv);
        final TextView testTv = dialogView.findViewById(R.id.red_package_test_tv);
        final TextView tvTopTag = dialogView.findViewById(R.id.tv_top_tag);
        final Space space = dialogView.findViewById(R.id.space_dp4);

        final ImageView ivOpen = dialogView.findViewById(R.id.iv_button);
        final TextView tvCrash = dialogView.findViewById(R.id.red_package_crash_tv);
        final TextView tvCloseDialog = dialogView.findViewById(R.id.tv_close_dialog);
        final FrameLayout retentionGroup = dialogView.findViewById(R.id.fl_retention_group);
        final OutlineTextView tvRetentionAmount = retentionGroup.findViewById(R.id.tv_retention_amount);
        final TextView tvRetentionAmountBefore = retentionGroup.findViewById(R.id.tv_retention_amount_before);

        if (hasRetentionData) {
            tvRetentionAmount.setText(newGiftPopWindowInfo.getExtraPopAmountStr());
            tvRetentionAmountBefore.setText(newGiftPopWindowInfo.getExtra_pop_title());
            // After an earlier reveal, the panel starts visible. Its visibility is later sent to
            // the web page by the listeners.
            if (helper.getStatusBean().retentionDone) {
                retentionGroup.setVisibility(View.VISIBLE);
            } else {
                retentionGroup.setVisibility(View.GONE);
            }
        }

        ivOpen.setImageResource(R.drawable.red_package_open_button);

        Long todayWithdrawUv = bean.todayWithdrawUv;
        // Shows the server's withdraw count when the reply had today_withdraw_uv, otherwise a
        // generic line; %d formats the Long directly.
        tvCrash.setText(todayWithdrawUv != null ? String.format("今日%d人已提现", todayWithdrawUv) : "今日可立即提现");

        tvTopTag.setVisibility(View.VISIBLE);
        space.setVisibility(View.VISIBLE);
        // Sets the open button to 108 × 108 dp, converted to pixels by setViewSize.
        setViewSize(ivOpen, 108, 108);

        ivOpen.setAnimation(null);

        if (PluginRely.isDebug()) {
            testTv.setVisibility(View.VISIBLE);
        } else {
            testTv.setVisibility(View.GONE);
        }

        // Built at full display size with cancelable set to false, so dismissal is left to the
        // controls wired below.
        final ZYDialog dialog = ZYDialog.newDialog(activity).setTheme(R.style.commDialogStyle)
                .setWindowFormat(PixelFormat.TRANSLUCENT)
                .setGravity(Gravity.CENTER)
                .setTransparent(true)
                .setBackgroundResource(R.color.transparent)
                .setContent(dialogView)
                .setWindowHeight(PluginRely.getDisplayHeight())
                .setWindowWidth(PluginRely.getDisplayWidth())
                .setCancelable(false)
                .create();

        // Clears the open button's animation whichever path dismissed the dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ivOpen.clearAnimation();
            }
        });
        // Cached before any listener can fire, because the listeners read the task back through
        // the helper for the task id and navigation.
        helper.cacheTaskBean(bean);
        llRedPackageContainer.setOnClickListener(new OpenPacketClickListener(this, retentionGroup, savedTime));
        // Giving the panel a click listener makes it consume taps, so they do not reach the views
        // behind it.
        retentionGroup.setOnClickListener(v -> SensorsDataAutoTrackHelper.trackViewOnClick(v));
        closeButton.setOnClickListener(v -> onCloseClick(savedTime, hasRetentionData, tickerView, newGiftPopWindowInfo, activity, retentionGroup, dialog, v));
        tvCloseDialog.setOnClickListener(new CloseDialogClickListener(this, dialog, retentionGroup));

        // Read back from the store after caching; its done and reward status go into the saved
        // dialog status.
        WelfareTaskInfoBean taskBean = helper.getTaskBean();

        if (PluginRely.getCurrActivity() instanceof ActivityBookShelf) {
            helper.setBookShelfFlag(true);
        } else if (PluginRely.getCurrActivity() instanceof Activity_BookBrowser_TXT) {
            helper.setBookBrowserFlag(true);
        }

        // Status 2 with addNum 1 raises the stored show count by one and stamps the show time,
        // which checkShowToday later compares by day.
        helper.updateDialogStatusWithCount(2, 1, Util.getServerTimeOrPhoneTime(), taskBean.getDone_status(), taskBean.getReward_status());

        if (PluginRely.getCurrActivity() instanceof ActivityBookShelf) {
            helper.notifyWebRedPacketClick(2, retentionGroup.getVisibility() == View.VISIBLE);
        }
        helper.trackShowDialog();
        helper.trackTaskEvent(0, NewUserDialogHelper.retryCount, NewUserDialogHelper.getCurrActivityName(), helper.getCachedTaskId(), helper.getSavedTime(), source);
        Animation animation = ivOpen.getAnimation();
        if (animation != null) {
            animation.start();
        }
        // Cached only after show, keyed by the host activity's class name.
        dialog.show();
        helper.cacheDialog(activity.getClass().getName(), dialog);
    }

    /**
     * Does nothing when the view or its layout params are missing.
     */
    private void setViewSize(View view, float dpWidth, float dpHeight) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            return;
        }
        params.width = (int) Util.dipToPixel4(dpWidth);
        params.height = (int) Util.dipToPixel4(dpHeight);
        view.setLayoutParams(params);
    }

    @SensorsDataInstrumented
    private void onCloseClick(long savedTime, boolean hasRetentionData, TickerView tickerView, NewGiftPopWindowInfo newGiftPopWindowInfo, Activity activity, FrameLayout retentionGroup, ZYDialog dialog, View v) {
        helper.trackCloseAction("关闭");
        helper.trackRedPacketAction(0, NewUserDialogHelper.retryCount, NewUserDialogHelper.getCurrActivityName(), helper.getCachedTaskId(), savedTime, 1, "取消");
        // With retention data the dialog stays open: the ticker moves to the retention amount,
        // retentionDone is saved and the panel animates in. The user then leaves through
        // tvCloseDialog or the open control.
        if (hasRetentionData) {
            tickerView.updateText(newGiftPopWindowInfo.getAmountStr());
            helper.saveRetentionData();
            Animator animator = AnimatorInflater.loadAnimator(activity, R.animator.anim_new_user_retention_view);
            animator.setTarget(retentionGroup);
            animator.start();
            retentionGroup.setVisibility(View.VISIBLE);

        } else {
            // Same dismissal steps as CloseDialogClickListener.onClick; keep the two in step when
            // changing either one.
            dialog.dismiss();
            LOG.E("AppointCoinDialogManager", "new user  send msg  .....");
            PluginRely.sendMessage(220003, "");
            if (PluginRely.getCurrActivity() instanceof ActivityBookShelf) {
                helper.updateDialogStatus(3);
                helper.notifyWebRedPacketClick(3, retentionGroup.getVisibility() == View.VISIBLE);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
