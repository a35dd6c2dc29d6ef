/*
 * Comment bar for a book list, with a replenish label, a text input and a send label in one row.
 * Tapping the label starts ActivityBookListAddBook for a result, and handleResult stores the
 * returned book id and shows its name. Tapping send posts the text, parent id and picked book
 * through BookListCommentApi and, on success, resets the bar and recreates the host activity.
 * setBookListIdAndName must come first: without an id onResume disables the input and pickBook
 * cannot start.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.online.ui.booklist.ActivityBookListAddBook;
import com.torbedor.iReader.tools.UiUtil;
import com.vellelor.iReaderFree.R;

import org.json.JSONObject;

import http.HttpEventListener;

public class ViewReplenishContainer extends LinearLayout {

    /**
     * Request code that pickBook passes to startActivityForResult.
     */
    public static final int REQUEST_PICK_BOOK = 4357;

    private final TextView mReplenishView;
    private final EditText mInput;
    private final TextView mSendView;
    private String mBookListId;
    private String mBookListName;
    /**
     * Id of the comment being replied to, sent as the parent parameter; null until setParentId is
     * called.
     */
    private String mParentId;
    /**
     * Book picked through pickBook and sent with the comment; cleared after a successful send.
     */
    private String mBookId;

    public ViewReplenishContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mReplenishView = new TextView(context);
        mReplenishView.setText(R.string.booklist_detail_repenish);
        mInput = new EditText(context);
        mInput.setHint(R.string.booklist_detail_input_comment);
        mSendView = new TextView(context);
        mSendView.setText(R.string.booklist_detail_comment);
        addView(mReplenishView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Zero width with weight 1 gives the input whatever width the two labels leave.
        addView(mInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mSendView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mReplenishView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pickBook();
            }
        });
        mSendView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    public void setBookListIdAndName(String bookListId, String bookListName) {
        mBookListId = bookListId;
        mBookListName = bookListName;
    }

    public void setReplenishVisibility(int visibility) {
        mReplenishView.setVisibility(visibility);
    }

    public void setParentId(String parentId) {
        mParentId = parentId;
    }

    public void setEditHit(String hint) {
        mInput.setHint(hint);
    }

    public void setEtvText(String text) {
        mInput.setText(text);
    }

    /**
     * Hiding affects the whole bar. Focus, and the keyboard when asked for, are requested only
     * when showing.
     */
    public void showInput(boolean show, boolean showKeyboard) {
        setVisibility(show ? VISIBLE : GONE);
        if (show) {
            mInput.requestFocus();
            if (showKeyboard) {
                UiUtil.requestVirtualKeyboard(getContext(), mInput);
            }
        }
    }

    public void handleResult(Intent data) {
        // A null result intent leaves the picked book and label unchanged.
        if (data == null) {
            return;
        }
        mBookId = data.getStringExtra(ActivityBookListAddBook.EXTRA_BOOK_ID);
        String name = data.getStringExtra(ActivityBookListAddBook.EXTRA_BOOK_NAME);
        // The book id is stored even when missing. An empty or missing name puts the default label
        // back.
        mReplenishView.setText(TextUtils.isEmpty(name) ? APP.getString(R.string.booklist_detail_repenish) : name);
    }

    public void onResult(boolean ok) {
        // Only a true result reopens the input, with the keyboard.
        if (ok) {
            showInput(true, true);
        }
    }

    public void onPause() {
        UiUtil.hideVirtualKeyboard(getContext(), mInput);
    }

    public void onResume() {
        // Checked again on each resume: the input is usable only once a book list id has been set.
        mInput.setEnabled(!TextUtils.isEmpty(mBookListId));
    }

    public void onMultiWindowChanged(boolean isInMultiWindowMode) {
        UiUtil.hideVirtualKeyboard(getContext(), mInput);
    }

    private void pickBook() {
        // startActivityForResult is an Activity method, so any other context makes the tap do
        // nothing.
        if (!(getContext() instanceof Activity)) {
            return;
        }
        int bookListId;
        // The extra is an int, so the id must parse. "42" becomes 42, while null or "abc" shows
        // the net-error toast and starts nothing.
        try {
            bookListId = Integer.parseInt(mBookListId);
        } catch (Exception e) {
            APP.showToast(R.string.tip_net_error);
            return;
        }
        Intent intent = new Intent(getContext(), ActivityBookListAddBook.class);
        intent.putExtra(ActivityBookListAddBook.EXTRA_BOOK_LIST_ID, bookListId);
        intent.putExtra(ActivityBookListAddBook.EXTRA_BOOK_LIST_NAME, mBookListName);
        intent.putExtra(ActivityBookListAddBook.EXTRA_FROM_SOURCE, ActivityBookListAddBook.SOURCE_PICK);
        ((Activity) getContext()).startActivityForResult(intent, REQUEST_PICK_BOOK);
    }

    private void send() {
        // Trimming makes whitespace-only text count as empty, which shows the hint text as a toast
        // instead of sending.
        String content = mInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            APP.showToast(R.string.booklist_detail_input_comment);
            return;
        }
        new BookListCommentApi().addComment(mBookListId, mParentId, content, mBookId, new HttpEventListener() {
            @Override
            public void onHttpEvent(int event, final Object data) {
                // Only events 5 and 0 reach onSent; all others are dropped.
                if (event != 5 && event != 0) {
                    return;
                }
                // View.post moves the handling onto the UI thread, because onSent changes views.
                post(new Runnable() {
                    @Override
                    public void run() {
                        onSent(data);
                    }
                });
            }
        });
    }

    private void onSent(Object data) {
        try {
            JSONObject json = new JSONObject((String) data);
            // Success needs a JSON body whose code is 0. A missing code reads as -1, so its msg is
            // shown as a failure.
            if (json.optInt("code", -1) != 0) {
                APP.showToast(json.optString("msg"));
                return;
            }
        } catch (Exception e) {
            // Data that is not a String or not valid JSON lands here and shows the net-error
            // toast.
            APP.showToast(R.string.tip_net_error);
            return;
        }
        // The bar is reset only after a confirmed success, so a failed send keeps the typed text
        // and the picked book.
        mInput.setText("");
        mBookId = null;
        mReplenishView.setText(R.string.booklist_detail_repenish);
        UiUtil.hideVirtualKeyboard(getContext(), mInput);
        // Recreating the host activity rebuilds the whole screen. With a non-Activity context that
        // step is skipped.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).recreate();
        }
    }
}
