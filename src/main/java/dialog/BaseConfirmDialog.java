/*
 * A Dialog that shows a default row of two equal-width buttons unless it has been given its own
 * content. Both setContentView overrides mark content as present, and show checks that flag so
 * caller content is never replaced. Each button dismisses the dialog before calling the listener.
 * With no listener set, a tap only dismisses.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

public class BaseConfirmDialog extends Dialog {

    public interface ConfirmDialogListener {
        void onSureClick();

        void onCancelClick();
    }

    private ConfirmDialogListener mListener;
    /**
     * Set by either setContentView overload, including the call that show makes for the default
     * buttons. This means the default row is built at most once.
     */
    private boolean mHasContent;

    public BaseConfirmDialog(Context context) {
        super(context);
    }

    public void setListener(ConfirmDialogListener listener) {
        mListener = listener;
    }

    @Override
    public void setContentView(View view) {
        mHasContent = true;
        super.setContentView(view);
    }

    @Override
    public void setContentView(int layoutResID) {
        mHasContent = true;
        super.setContentView(layoutResID);
    }

    @Override
    public void show() {
        if (!mHasContent) {
            setContentView(buttons());
        }
        super.show();
    }

    private View buttons() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // Zero width with weight 1 splits the row evenly between the two buttons. The first button
        // calls onCancelClick and the second calls onSureClick.
        layout.addView(button("取消", v -> {
            dismiss();
            if (mListener != null) {
                mListener.onCancelClick();
            }
        }), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(button("确定", v -> {
            dismiss();
            if (mListener != null) {
                mListener.onSureClick();
            }
        }), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return layout;
    }

    private TextView button(String text, View.OnClickListener listener) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.parseColor("#FF222222"));
        button.setTextSize(16);
        int padding = Util.dipToPixel(getContext(), 16);
        button.setPadding(padding, padding, padding, padding);
        button.setOnClickListener(listener);
        return button;
    }
}
