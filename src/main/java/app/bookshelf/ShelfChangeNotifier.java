/*
 * A popup bubble that tells the user the shelf data changed. It is a small arrow glyph above a
 * rounded dark text box, sized to its content. Showing it through showAsDropDown registers it with
 * DialogManager. Dismissing it, by a tap on the bubble or outside it, unregisters it and then
 * hands the notifier's type to the listener as its flags. The arrow can sit at the start, centre
 * or end, so it can point at the anchor.
 */
package app.bookshelf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.misc.DialogManager;

public class ShelfChangeNotifier extends PopupWindow {

    public interface ShelfChangeListener {
        void onDataChanged(int flags);
    }

    /**
     * Passed back unchanged to the listener on dismiss, so the listener can tell which notice
     * closed.
     */
    private final int mType;
    private final TextView mArrow;

    public ShelfChangeNotifier(Context context, int type, String text, final ShelfChangeListener listener) {
        super(context);
        mType = type;
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        mArrow = new TextView(context);
        mArrow.setText("\u25B2");
        mArrow.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        root.addView(mArrow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        // Vertical padding is half the horizontal padding. At density 2 that is 20 px left and
        // right and 10 px top and bottom.
        int padding = (int) (10 * density);
        textView.setPadding(padding, padding / 2, padding, padding / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.rgb(0x33, 0x33, 0x33));
        background.setCornerRadius(4 * density);
        textView.setBackground(background);
        root.addView(textView);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background together with outside touch lets a tap outside the bubble
        // dismiss it, without drawing any window background.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Unregisters before notifying, so the manager no longer holds this popup while
                // the listener runs.
                DialogManager.getInstance().removeDialog(ShelfChangeNotifier.this);
                if (listener != null) {
                    listener.onDataChanged(mType);
                }
            }
        });
    }

    public int getType() {
        return mType;
    }

    /**
     * Position 1 pins the arrow to the start and 2 centres it; any other value puts it at the end.
     */
    public void setArrowPosition(int position) {
        // The cast holds because the constructor added the arrow with LinearLayout params.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mArrow.getLayoutParams();
        params.gravity = position == 1 ? Gravity.START : position == 2 ? Gravity.CENTER_HORIZONTAL : Gravity.END;
        mArrow.setLayoutParams(params);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        // A null anchor shows nothing and skips registration, which keeps DialogManager's add and
        // remove paired.
        if (anchor == null) {
            return;
        }
        super.showAsDropDown(anchor, xoff, yoff);
        // Registered only after the popup is actually shown; the dismiss listener removes it
        // again.
        DialogManager.getInstance().addDialog(this);
    }
}
