package com.torbedor.iReader.ui.view.widget.editor;

import android.content.Context;
import android.content.res.Configuration;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.HashMap;
import java.util.Map;

public class ZyEditorView extends LinearLayout {
    public EditText mEditText;
    public Button mSendButton;
    public ZyEditorHelper.IInteractListener mInteractListener;
    public ZyEditorHelper.IUIListener mUIListener;
    public String mBookId;
    public String mBookName;
    public int mType;

    public ZyEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mEditText = new EditText(context);
        addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mSendButton = new Button(context);
        mSendButton.setText(android.R.string.ok);
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = mEditText.getText().toString();
                if (mInteractListener != null && !TextUtils.isEmpty(content.trim())) {
                    mInteractListener.submit(ZyEditorView.this, content);
                    report("submit");
                }
            }
        });
        addView(mSendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void initControlBar(int maxLines, int maxLength, ZyEditorHelper.IInteractListener listener) {
        mEditText.setMaxLines(maxLines);
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        mInteractListener = listener;
    }

    public void updateEditTextHint(String title, String hint) {
        mEditText.setHint(TextUtils.isEmpty(title) ? hint : title + " " + hint);
    }

    public void setUIListener(ZyEditorHelper.IUIListener listener) {
        mUIListener = listener;
    }

    public void initBEvent(String bookId, String bookName, int type) {
        mBookId = bookId;
        mBookName = bookName;
        mType = type;
    }

    private void report(String action) {
        Map<String, String> params = new HashMap<>();
        params.put("book_id", mBookId);
        params.put("book_name", mBookName);
        params.put("type", String.valueOf(mType));
        params.put("act_type", action);
        BEvent.clickEvent(params, false, null);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (changedView != this || mUIListener == null) {
            return;
        }
        if (visibility == VISIBLE) {
            mUIListener.show(getWidth(), getHeight());
        } else {
            mUIListener.hide();
        }
    }

    public void disapear() {
        hideSoftInput();
        setVisibility(GONE);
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
