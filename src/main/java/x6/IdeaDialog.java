/*
 * A dialog built in code for writing or editing a note on a passage. The arguments Bundle, usually
 * made with buildArguments, supplies the summary, prefilled remark, only-me state and online-book
 * flag. The constructor that is chosen decides which of the two callbacks commit reports to; the
 * other one stays null. The OK button reads the text and the checkbox, calls the callback and then
 * dismisses. The pause, resume and multi-window hooks only adjust the keyboard, focus and width.
 */
package x6;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IdeaDialog extends Dialog {

    public static final String KEY_SUMMARY = "idea_summary";
    public static final String KEY_CONTENT = "idea_content";
    public static final String KEY_REMARK = "idea_remark";
    public static final String KEY_ONLY_ME = "idea_only_me";
    public static final String KEY_ONLINE_BOOK = "idea_online_book";

    public interface IdeaCallback {
        void onIdeaCommit(String idea, String remark, boolean isOnlyMe);
    }

    public interface OnIdeaEditListener {
        void onIdeaEdited(String newRemark, String newSummary, boolean isPrivate);
    }

    public boolean dismissOnExit = true;

    private final IdeaCallback mCallback;
    private final OnIdeaEditListener mEditListener;
    private final Bundle mArgs;
    private EditText mIdeaView;
    private CheckBox mOnlyMeView;

    public static Bundle buildArguments(String summary, String remark, boolean onlyMe, boolean onlineBook) {
        return buildArguments(summary, null, remark, onlyMe, onlineBook);
    }

    public static Bundle buildArguments(String summary, String content, String remark, boolean onlyMe, boolean onlineBook) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_SUMMARY, summary);
        bundle.putString(KEY_CONTENT, content);
        bundle.putString(KEY_REMARK, remark);
        bundle.putBoolean(KEY_ONLY_ME, onlyMe);
        bundle.putBoolean(KEY_ONLINE_BOOK, onlineBook);
        return bundle;
    }

    public IdeaDialog(Activity activity, IdeaCallback callback, Bundle args) {
        super(activity);
        mCallback = callback;
        mEditListener = null;
        // A null Bundle becomes an empty one, so the lookups in build and commit return null
        // strings and false flags instead of failing.
        mArgs = args == null ? new Bundle() : args;
        build(activity);
    }

    public IdeaDialog(Activity activity, OnIdeaEditListener listener, Bundle args) {
        super(activity);
        mCallback = null;
        mEditListener = listener;
        mArgs = args == null ? new Bundle() : args;
        build(activity);
    }

    private void build(Activity activity) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        String summary = mArgs.getString(KEY_SUMMARY);
        // The summary line is added only when the summary is non-null and non-empty.
        if (!TextUtils.isEmpty(summary)) {
            TextView summaryView = new TextView(activity);
            summaryView.setText(summary);
            root.addView(summaryView);
        }
        mIdeaView = new EditText(activity);
        mIdeaView.setText(mArgs.getString(KEY_REMARK));
        mIdeaView.setMinLines(3);
        mIdeaView.setGravity(Gravity.TOP);
        root.addView(mIdeaView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mOnlyMeView = new CheckBox(activity);
        mOnlyMeView.setChecked(mArgs.getBoolean(KEY_ONLY_ME, false));
        // The checkbox is always created and pre-checked from KEY_ONLY_ME, but it is shown only
        // for online books. With onlyMe true and onlineBook false, commit still reports true even
        // though the user never saw the box.
        if (mArgs.getBoolean(KEY_ONLINE_BOOK, false)) {
            root.addView(mOnlyMeView);
        }
        Button commit = new Button(activity);
        commit.setText(android.R.string.ok);
        commit.setOnClickListener(v -> commit());
        root.addView(commit);
        setContentView(root);
    }

    /**
     * On the IdeaCallback path, the second argument is KEY_CONTENT when it is present, and
     * otherwise the summary. The four-argument buildArguments stores a null content, so that path
     * always falls back to the summary. The edit path always passes the summary.
     */
    private void commit() {
        String idea = mIdeaView.getText().toString();
        boolean onlyMe = mOnlyMeView.isChecked();
        if (mCallback != null) {
            String remark = mArgs.getString(KEY_CONTENT);
            mCallback.onIdeaCommit(idea, remark != null ? remark : mArgs.getString(KEY_SUMMARY), onlyMe);
        } else if (mEditListener != null) {
            mEditListener.onIdeaEdited(idea, mArgs.getString(KEY_SUMMARY), onlyMe);
        }
        dismiss();
    }

    /**
     * Setting dismissOnExit to false keeps the dialog open through this exit hook.
     */
    public void dismissIfNeeded() {
        if (dismissOnExit && isShowing()) {
            dismiss();
        }
    }

    public void pauseDialog() {
        if (getWindow() != null) {
            getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    public void resumeDialog() {
        if (mIdeaView != null) {
            mIdeaView.requestFocus();
        }
    }

    /**
     * Resets the window to full width and content height whatever the mode flag says.
     */
    public void onMultiWindowModeChanged(boolean inMultiWindow) {
        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
