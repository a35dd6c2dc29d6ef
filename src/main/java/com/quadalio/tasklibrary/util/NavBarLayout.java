/*
 * Inflates a navigation bar with a back button, a title and a feedback entry into this
 * RelativeLayout, and lets callers drive it from a small JSON config string. applyConfig reads the
 * nav, back, title and feedback keys and passes them to the setters. Back clicks go to a
 * caller-supplied BackClickListener, while the feedback entry opens a feedback screen by itself.
 * The child views are looked up once in initViews, and every setter depends on those lookups.
 */
package com.quadalio.tasklibrary.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.task.TaskActivityUtil;

import com.quadalio.tasklibrary.R;
import com.quadalio.tasklibrary.main.AggregateTask;

import org.json.JSONException;
import org.json.JSONObject;

public class NavBarLayout extends RelativeLayout implements View.OnClickListener {

    public View backButton;
    public TextView titleView;
    public View feedbackView;
    public BackClickListener backListener;
    public Context context;

    /**
     * Ready-made configs for applyConfig. Any key they leave out takes its default, so the back
     * button stays visible in all four, and feedback shows only where it is set.
     */
    public static String navTitleConfig = "{\"nav\": true, \"title\": \"认真阅读足够时间\"}";
    public static String navTitleFeedbackConfig = "{\"nav\": true, \"title\": \"认真阅读足够时间\", \"feedback\": true}";
    public static String navFeedbackConfig = "{\"nav\": true, \"feedback\": true}";
    public static String navOnlyConfig = "{\"nav\": true}";

    public NavBarLayout(Context context) {
        super(context, null);
    }

    /**
     * Inflating here means the child views exist before any setter or applyConfig call.
     */
    public NavBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public void initViews(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.nav_bar_layout, this);
        view.setOnTouchListener(null);
        backButton = view.findViewById(R.id.nav_back);
        titleView = view.findViewById(R.id.nav_title);
        feedbackView = view.findViewById(R.id.nav_feedback);
        // Both listeners route to onClick, which tells the two views apart by reference.
        backButton.setOnClickListener(this);
        feedbackView.setOnClickListener(this);
    }

    /**
     * A null or empty string hides the whole bar. Otherwise missing keys default to bar and back
     * shown, feedback hidden and an empty title. For example, navOnlyConfig shows the bar and back
     * button, clears the title and hides feedback. Malformed JSON fails in the JSONObject
     * constructor, gets logged and leaves the bar unchanged.
     */
    public void applyConfig(String nav) {
        if (TextUtils.isEmpty(nav)) {
            setVisibility(GONE);
            return;
        }
        try {
            JSONObject jobj = new JSONObject(nav);
            setVisibility(jobj.optBoolean("nav", true) ? VISIBLE : GONE);
            setNavBackVisibility(jobj.optBoolean("back", true) ? VISIBLE : GONE);
            setNavTitle(jobj.optString("title"));
            setNavFeedbackVisibility(jobj.optBoolean("feedback", false) ? VISIBLE : GONE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // When no listener was set through setNavBarLayoutImpl, a back click does nothing.
        if (view == backButton) {
            if (backListener != null) {
                backListener.onBack();
            }
            return;
        }

        if (view == feedbackView) {
            TaskActivityUtil.startFeedbackActivity(context, AggregateTask.FEEDBACK_URL);
        }
    }

    public void setNavBackVisibility(int visibility) {
        backButton.setVisibility(visibility);
    }

    public void setNavBarLayoutImpl(BackClickListener backListener) {
        this.backListener = backListener;
    }

    public void setNavFeedbackVisibility(int visibility) {
        feedbackView.setVisibility(visibility);
    }

    public void setNavTitle(int resId) {
        titleView.setText(resId);
    }

    public void setNavTitle(String title) {
        titleView.setText(title);
    }

    public interface BackClickListener {
        void onBack();
    }
}
