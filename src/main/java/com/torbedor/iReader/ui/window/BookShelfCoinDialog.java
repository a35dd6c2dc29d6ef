/*
 * Full-screen dialog on a transparent window, shown from the bookshelf, with a button to the
 * welfare page and a checkbox that holds it back for a while. Both show() and dismiss() store the
 * current time and the checkbox state in SPHelperTemp under keys defined by BookShelfCoinWindow,
 * which reads them to decide when to show it again. Showing it, tapping the welfare button and
 * toggling the checkbox send analytics events when SensorsTracker is enabled.
 */
package com.torbedor.iReader.ui.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

import app.analytics.SensorsTracker;

public class BookShelfCoinDialog extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private View mRootView;
    private CheckBox mCheckBox;
    private Activity mActivity;

    public BookShelfCoinDialog(@NonNull Activity activity) {
        super(activity);
        this.mActivity = activity;
        initView();
    }

    @SuppressLint("InflateParams")
    private void initView() {
        // Must come before setContentView, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        setCanceledOnTouchOutside(false);

        LayoutInflater inflater = LayoutInflater.from(mActivity);
        mRootView = inflater.inflate(R.layout.dialog_coin_bookshelf, null);
        setContentView(mRootView);
        // Giving the root and centre views a listener makes them clickable; onClick ignores them,
        // so taps there are consumed without closing the dialog.
        mRootView.findViewById(R.id.ll_root).setOnClickListener(this);
        mRootView.findViewById(R.id.rl_center).setOnClickListener(this);
        mRootView.findViewById(R.id.bt_welfare).setOnClickListener(this);
        mRootView.findViewById(R.id.iv_close).setOnClickListener(this);
        mCheckBox = mRootView.findViewById(R.id.cb_coin);
        mCheckBox.setOnCheckedChangeListener(this);
    }

    /**
     * Sends a fixed set of page properties, adds "contents" only when hasContent is true, and logs
     * any JSON or tracking exception instead of throwing it.
     */
    private void trackEvent(String name, boolean hasContent, String contents) {
        if (!SensorsTracker.ENABLED)
            return;
        try {
            JSONObject red = new JSONObject();
            red.put("from_page", "书架");
            red.put("from_page_type", "bookshelf");
            red.put("from_page_key", "none");
            red.put("content_id", "none");
            red.put("page_type", "popup_window");
            red.put("block", "none");
            red.put("position", "none");
            red.put("page", "弹窗");
            red.put("window_name", "RapidGold");
            red.put("keepPageInfo", true);
            if (hasContent) {
                red.put("contents", contents);
            }
            SensorsTracker.trackEvent(name, red);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Runs on both show and dismiss, so the stored time is the most recent of those two moments
     * and the flag is the checkbox state at that time.
     */
    private void saveState() {
        SPHelperTemp.getInstance().setLong(BookShelfCoinWindow.SP_TODAY_COIN_WINDOW_TIME, System.currentTimeMillis());
        SPHelperTemp.getInstance().setBoolean(BookShelfCoinWindow.SP_TODAY_COIN_WINDOW_IS_RECENTLY, mCheckBox.isChecked());
    }

    @Override
    public void dismiss() {

        // Saved before super.dismiss so that every close path, including cancel, which also goes
        // through dismiss(), records the final checkbox state.
        saveState();

        super.dismiss();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Fires on both checking and unchecking, with the same content label.
        trackEvent("click_Window", true, "近期不再出现");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_welfare:
                PluginRely.jumpToMainPage(mActivity, 2);
                trackEvent("click_Window", true, "去福利页打卡");
                dismiss();
                break;
            case R.id.iv_close:
                dismiss();
                break;
            default:
                break;
        }
    }


    @Override
    public void show() {
        // Saving right after display makes the stored time replace the -1 marker that
        // BookShelfCoinWindow uses to allow the first display.
        super.show();
        saveState();
        trackEvent("pop_Window", false, "");
    }
}
