/*
 * Shelf banner that prompts the user to turn on notifications. It starts fully transparent; show
 * fades it in over 150 ms, and only when alpha is 0, and at the start of the fade it makes the
 * view visible, calls NotificationSwitchHelper.recordCloseAction and sends an expose event. The
 * open button launches the notification settings and hides the banner one second later, while
 * close hides it at once, and both send a click event. Every event carries the "page" value from
 * the optional args bundle.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.tools.Util;

import util.StringUtil;

import app.bookshelf.NotificationSwitchHelper;

/**
 * <pre>
 * 书架通知开关提示
 * </pre>
 */
public class ShelfNotificationSwitchView extends FrameLayout {
    public TextView titleView, descriptionView;

    public ShelfNotificationSwitchView(@NonNull Context context) {
        super(context);
        init();
    }

    public ShelfNotificationSwitchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShelfNotificationSwitchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Nullable
    public Bundle args;

    private void init() {
        // show() tests for alpha 0, so starting transparent is what lets the first show run.
        setAlpha(0);

        // Passing this as the root attaches the inflated layout directly to this frame.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.shelf_notification_switch, this);
        titleView = rootView.findViewById(R.id.tv_title);
        descriptionView = rootView.findViewById(R.id.tv_description);
        TextView action = rootView.findViewById(R.id.tv_action);
        ImageView close = rootView.findViewById(R.id.iv_close);

        action.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks inside the quick-click window are ignored, so one tap opens settings only
                // once.
                if (Util.inQuickClick()) return;
                NotificationSwitchHelper.openNotificationSettings(view.getContext());
                // Hides after one second instead of at once.
                scheduleHide();
                reportClick(ShelfNotificationSwitchView.this, "open", "立即开启");
            }
        });
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Util.inQuickClick()) return;
                hide();
                reportClick(ShelfNotificationSwitchView.this, "close", "关闭");
            }
        });
    }

    /**
     * args is read only when an event is built, so it must be set before show or a click for
     * "page" to be reported.
     */
    public void setBundle(@NonNull Bundle bundle) {
        args = bundle;
    }

    public void setTitle(@Nullable String title) {
        titleView.setText(title);
    }

    public void setContent(@Nullable String content) {
        descriptionView.setText(content);
    }

    public void show() {
        // If alpha is not 0, because the banner is shown or fading, no second fade or expose event
        // starts; after hide fades it back to 0, show works again.
        if (getAlpha() == 0) {
            animate().alpha(1).setDuration(150).withStartAction(new Runnable() {
                @Override
                public void run() {
                    // Runs when the fade starts, so the view is visible for the whole fade-in.
                    setVisibility(VISIBLE);
                    NotificationSwitchHelper.recordCloseAction();
                    reportExpose(ShelfNotificationSwitchView.this);
                }
            }).start();
        }
    }

    public void hide() {
        // Only a visible banner fades out, and it becomes GONE when the fade ends.
        if (getVisibility() == VISIBLE) {
            animate().alpha(0).setDuration(150).withEndAction(new Runnable() {
                @Override
                public void run() {
                    setVisibility(GONE);
                }
            }).start();
        }
    }

    public Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public void scheduleHide() {
        // Removing first leaves a single pending hide, so repeated taps hide the banner 1000 ms
        // after the last one.
        removeCallbacks(this.hideRunnable);
        postDelayed(this.hideRunnable, 1000);
    }

    /**
     * Both static helpers only forward to the view's private senders.
     */
    public static void reportClick(ShelfNotificationSwitchView view, String cli_res_type, String cli_res_name) {
        view.sendClickEvent(cli_res_type, cli_res_name);
    }

    public static void reportExpose(ShelfNotificationSwitchView view) {
        view.sendExposeEvent();
    }

    private void sendClickEvent(String cli_res_type, String cli_res_name) {
        try {
            EventMapData map = new EventMapData();
            map.page_type = "window";
            map.page_name = "打开推送消息";
            map.cli_res_type = cli_res_type;
            map.cli_res_name = cli_res_name;
            ArrayMap<String, String> ext = new ArrayMap<>();
            if (args != null) {
                // "page" is added only when args is set; otherwise ext is sent empty.
                ext.put("page", StringUtil.nullToEmpty(args.getString("page")));
            }
            map.ext = ext;
            Util.clickEvent(map, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendExposeEvent() {
        try {
            EventMapData map = new EventMapData();
            map.page_type = "window";
            map.page_name = "打开推送消息";
            // Exposure uses the "expose" type and goes through Util.showEvent instead of
            // clickEvent.
            map.cli_res_type = "expose";
            ArrayMap<String, String> ext = new ArrayMap<>();
            if (args != null) {
                ext.put("page", StringUtil.nullToEmpty(args.getString("page")));
            }
            map.ext = ext;
            Util.showEvent(map, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
