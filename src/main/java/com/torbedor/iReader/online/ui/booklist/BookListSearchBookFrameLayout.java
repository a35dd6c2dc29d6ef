/*
 * Search panel with a text box above a result list. The IME search action filters the activity's
 * bookList by book name and lists the matching names. Tapping a result first offers the book to
 * the activity's pickBook. When pickBook declines, the tap toggles the book's selection and keeps
 * a running total below MAX_BOOK_COUNT. setup must run before any search or tap, because both read
 * the stored activity.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torbedor.iReader.app.APP;
import com.vellelor.iReaderFree.R;

import java.util.ArrayList;

import cloudbook.BookPresenter;

public class BookListSearchBookFrameLayout extends FrameLayout {

	/**
	 * Cap on the running total: adding is refused once mTotalCount reaches it, but removing still
	 * works.
	 */
	public static final int MAX_BOOK_COUNT = 300;

	private final EditText mInput;
	private final ListView mResultList;
	private final ArrayList<BookPresenter> mResults = new ArrayList<BookPresenter>();
	private ActivityBookListAddBook mActivity;
	/**
	 * Running count of books, seeded by setBookListTotalCount and changed by one on each select or
	 * deselect here.
	 */
	private int mTotalCount;

	public BookListSearchBookFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		mInput = new EditText(context);
		mInput.setSingleLine(true);
		mInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mResultList = new ListView(context);
		content.addView(mInput, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		content.addView(mResultList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// The text is trimmed, so input of only spaces counts as empty.
					search(mInput.getText().toString().trim());
					return true;
				}
				return false;
			}
		});
		mResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onBookClick(mResults.get(position));
			}
		});
	}

	/**
	 * Stores the activity whose bookList, selection and adapter the search and taps use.
	 */
	public void setup(int bookListId, ActivityBookListAddBook activity) {
		mActivity = activity;
	}

	public void setBookListTotalCount(int count) {
		mTotalCount = count;
	}

	public EditText getInputView() {
		return mInput;
	}

	private void search(String keyword) {
		// An empty keyword shows a toast and keeps the previous results.
		if (keyword.length() == 0) {
			APP.showToast(R.string.book_list_general__input_null);
			return;
		}
		mResults.clear();
		ArrayList<String> names = new ArrayList<String>();
		for (BookPresenter book : mActivity.bookList) {
			// Case-sensitive substring match on the book name; books without a name never match.
			if (book.bookName != null && book.bookName.contains(keyword)) {
				mResults.add(book);
				names.add(book.bookName);
			}
		}
		// names and mResults are filled in the same order, so a row position indexes both.
		mResultList.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names));
	}

	private void onBookClick(BookPresenter book) {
		// When pickBook returns true it has handled the book, and the selection and the count are
		// left unchanged.
		if (mActivity.pickBook(book.bookName, book.bookId, book.author, "")) {
			return;
		}
		// Example: with mTotalCount at 300, a selected book can still be removed (giving 299), but
		// an unselected one is refused with a toast.
		if (mActivity.isSelected(book.bookId)) {
			mActivity.deselectBook(book.bookId);
			mTotalCount--;
		} else if (mTotalCount >= MAX_BOOK_COUNT) {
			APP.showToast(APP.getString(R.string.booklist_most_add_book_numbers));
		} else {
			mActivity.selectBook(book.bookId);
			mTotalCount++;
		}
		// Refreshes the activity's list in every case that pickBook did not take, a refused add
		// included.
		mActivity.adapter.notifyDataSetChanged();
	}
}
