/*
 * Dialog that builds its own vertical, centered layout in code, with a title line above a progress
 * line, and dismisses itself when the content area is tapped. setData fills both lines from a
 * ThirtyTaskData.
 */
package thirtytask;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.read.task.ThirtyTaskData;
import com.torbedor.iReader.tools.Util;

public class ThirtyTaskDialog extends Dialog {
    private final TextView mTitleView;
    private final TextView mProgressView;

    public ThirtyTaskDialog(Activity activity) {
        super(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        // 20dp converted to pixels for the current density, applied on all four sides.
        int padding = Util.dipToPixel2(20);
        content.setPadding(padding, padding, padding, padding);
        mTitleView = new TextView(activity);
        mProgressView = new TextView(activity);
        content.addView(mTitleView);
        content.addView(mProgressView);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(content);
    }

    public void setData(ThirtyTaskData data) {
        // Null data leaves the current text unchanged.
        if (data == null) {
            return;
        }
        mTitleView.setText(data.title);
        // Shows done/total, then the reward after a space. doneDays 3, totalDays 30 and reward
        // "coins" give "3/30 coins"; a null reward gives "3/30".
        mProgressView.setText(data.doneDays + "/" + data.totalDays + (data.reward == null ? "" : " " + data.reward));
    }
}
