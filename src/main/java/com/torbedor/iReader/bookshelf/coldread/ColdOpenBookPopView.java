/*
 * Shows a hidden "continue reading" strip for the first book in the database that has a read time
 * and whose file still exists. show looks up that book, fills in its name and makes both this view
 * and its parent visible. It also sets APP.isContinueReadHasShow, which ColdReadManager checks. A
 * tap opens the book in the TXT reader through openBook and then hides the strip and its parent
 * again. bindActivity lets the start use the shelf activity instead of the view's own context.
 */
package com.torbedor.iReader.bookshelf.coldread;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

public class ColdOpenBookPopView extends LinearLayout {

    private final TextView mBookName;
    private ActivityBookShelf mActivity;
    private BookItem mBook;

    public ColdOpenBookPopView(Context context) {
        this(context, null);
    }

    public ColdOpenBookPopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xF2FFFFFF);
        int padding = Util.dipToPixel2(12);
        setPadding(padding, padding, padding, padding);
        mBookName = new TextView(context);
        mBookName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        mBookName.setTextColor(0xFF222222);
        // Weight 1 with zero width lets the book name take all the width left over, keeping the
        // "continue" label at the right edge.
        addView(mBookName, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView read = new TextView(context);
        read.setText("继续阅读");
        read.setTextColor(0xFFFF6633);
        addView(read, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openBook();
            }
        });
        // Starts gone; only show makes it visible, and only when a book is found.
        setVisibility(GONE);
    }

    public void bindActivity(ActivityBookShelf activity) {
        mActivity = activity;
    }

    /**
     * Returns the first book in queryALLBook's order with mReadTime above 0 whose file exists, or
     * null. Which book counts as last read depends on that query's order.
     */
    private BookItem lastReadBook() {
        ArrayList<BookItem> books = DBAdapter.getInstance().queryALLBook();
        for (BookItem book : books) {
            if (book.mReadTime > 0 && FILE.isExist(book.mFile)) {
                return book;
            }
        }
        return null;
    }

    /**
     * Runs the same database query and file checks as show, so it costs a full scan each call.
     */
    public boolean hasReadHistory() {
        return lastReadBook() != null;
    }

    public boolean isPopShowing() {
        // True only when this view and its direct parent are both visible and the view is
        // attached.
        return getVisibility() == VISIBLE && getParent() != null && ((View) getParent()).getVisibility() == VISIBLE;
    }

    public void show() {
        // The book is looked up again on each show and kept in mBook for openBook.
        mBook = lastReadBook();
        if (mBook == null) {
            return;
        }
        mBookName.setText("上次读到《" + mBook.mName + "》");
        setVisibility(VISIBLE);
        // The parent's visibility is switched with this view's, so a container hidden around it
        // does not keep the strip off screen.
        if (getParent() instanceof View) {
            ((View) getParent()).setVisibility(VISIBLE);
        }
        // Once set, ColdReadManager.shouldShowContinueRead returns false.
        APP.isContinueReadHasShow = true;
    }

    private void openBook() {
        // The bound activity is used when present; otherwise the view's own context.
        Context context = mActivity != null ? mActivity : getContext();
        if (mBook == null || context == null) {
            return;
        }
        Intent intent = new Intent(context, Activity_BookBrowser_TXT.class);
        intent.putExtra(Activity_BookBrowser_TXT.KEY_BOOK_PATH, mBook.mFile);
        // A start from a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK, or Android
        // refuses it.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // The strip hides after the book opens, and shows again only if show is called again.
        setVisibility(GONE);
        if (getParent() instanceof View) {
            ((View) getParent()).setVisibility(GONE);
        }
    }
}
