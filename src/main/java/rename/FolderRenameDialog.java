/*
 * Builds the content view for a rename prompt, stacking an optional title, an input prefilled with
 * the current name, a hidden prompt line and an OK row vertically. Tapping OK hands the trimmed
 * input to the RenameListener. Hosting the view, closing it and showing the prompt are left to the
 * caller through the getters.
 */
package rename;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FolderRenameDialog {

    public interface RenameListener {
        void onRename(String title);
    }

    private final LinearLayout mContentView;
    private final EditText mInputView;
    private final TextView mPromptView;
    private RenameListener mRenameListener;

    public FolderRenameDialog(Context context, String title, String hint, String name) {
        mContentView = new LinearLayout(context);
        mContentView.setOrientation(LinearLayout.VERTICAL);
        // No title view is added when the title is null or empty.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            mContentView.addView(titleView);
        }
        mInputView = new EditText(context);
        mInputView.setText(name);
        mInputView.setHint(hint);
        mPromptView = new TextView(context);
        // GONE takes no space until the caller makes the prompt visible.
        mPromptView.setVisibility(View.GONE);
        TextView okView = new TextView(context);
        okView.setText(android.R.string.ok);
        mContentView.addView(mInputView);
        mContentView.addView(mPromptView);
        mContentView.addView(okView);
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String typed = mInputView.getText().toString().trim();
                // Blank or whitespace-only input is not reported, and a tap does nothing until a
                // listener is set.
                if (mRenameListener != null && typed.length() > 0) {
                    mRenameListener.onRename(typed);
                }
            }
        });
    }

    public View getContentView() {
        return mContentView;
    }

    public EditText getInputView() {
        return mInputView;
    }

    public TextView getPromptView() {
        return mPromptView;
    }

    public void setRenameListener(RenameListener listener) {
        mRenameListener = listener;
    }
}
