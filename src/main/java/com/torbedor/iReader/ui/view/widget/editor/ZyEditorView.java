package com.torbedor.iReader.ui.view.widget.editor;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * The comment editor at the bottom of a page. The page hands it its lifecycle: the keyboard goes
 * away when the page pauses or its window changes shape.
 */
public class ZyEditorView extends FrameLayout {
    public EditText mEditText;

    public ZyEditorView(Context context) {
        this(context, null);
    }

    public ZyEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEditText = new EditText(context);
        addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void hideSoftInput() {
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }

    public void onPause() {
        hideSoftInput();
    }

    public void onResume() {
        mEditText.clearFocus();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        hideSoftInput();
    }

    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        hideSoftInput();
    }
}
