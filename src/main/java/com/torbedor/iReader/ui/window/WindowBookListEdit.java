/*
 * Shows an edit panel at the bottom with a name field, an introduction field and two text buttons,
 * and hands the typed values to an IBookListClickListener. The type, initial texts and listener
 * are read from fields, so they should be set before build. The name field is shown only for
 * TYPE_BOOK_LIST. On confirm, the type read at click time decides what the listener receives: a
 * BookListContent with name and description, or a plain Content with only the description.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WindowBookListEdit extends AbsWindow {

    public static final int TYPE_BOOK_LIST = 1;
    public static final int TYPE_BOOK = 2;

    /**
     * Carries the introduction text, and BookListContent adds the list name, so a listener can
     * tell the two apart by their runtime type.
     */
    public static class Content {
        public String description;
    }

    public static class BookListContent extends Content {
        public String name;
    }

    public interface IBookListClickListener {
        void onClickComplete(Content content);

        void onClickCancel();
    }

    public EditText mNameEdit;
    public EditText mIntroduceEdit;
    public TextView mCompleteView;
    public TextView mCancelView;
    private int mCurrentType = TYPE_BOOK_LIST;
    private String mBookListName = "";
    private String mIntruduce = "";
    private IBookListClickListener mListener;

    public WindowBookListEdit(Context context) {
        super(context);
    }

    public void setCurrentType(int type) {
        mCurrentType = type;
    }

    public int getCurrentType() {
        return mCurrentType;
    }

    public void setBookListName(String name) {
        // Null becomes an empty string, so the field starts empty rather than being given a null
        // value.
        mBookListName = name == null ? "" : name;
    }

    public void setIntruduce(String intruduce) {
        mIntruduce = intruduce == null ? "" : intruduce;
    }

    public void setIBookListClickListener(IBookListClickListener listener) {
        mListener = listener;
    }

    @Override
    public void build(int type) {
        super.build(type);
        Context context = getContext();
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xFFFFFFFF);
        mNameEdit = new EditText(context);
        mNameEdit.setText(mBookListName);
        mNameEdit.setVisibility(mCurrentType == TYPE_BOOK_LIST ? View.VISIBLE : View.GONE);
        mIntroduceEdit = new EditText(context);
        mIntroduceEdit.setText(mIntruduce);
        mCompleteView = new TextView(context);
        mCompleteView.setText(android.R.string.ok);
        mCancelView = new TextView(context);
        mCancelView.setText(android.R.string.cancel);
        content.addView(mNameEdit);
        content.addView(mIntroduceEdit);
        content.addView(mCompleteView);
        content.addView(mCancelView);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        addView(content, params);
        mCompleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, nothing is read or built, and the fields keep their text.
                if (mListener == null) {
                    return;
                }
                Content typed;
                // Reads mCurrentType at click time, not at build time. Changing the type after
                // build therefore changes what is sent, but not which fields are visible.
                if (mCurrentType == TYPE_BOOK_LIST) {
                    BookListContent list = new BookListContent();
                    list.name = mNameEdit.getText().toString();
                    typed = list;
                } else {
                    typed = new Content();
                }
                typed.description = mIntroduceEdit.getText().toString();
                mListener.onClickComplete(typed);
            }
        });
        mCancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickCancel();
                }
            }
        });
    }
}
