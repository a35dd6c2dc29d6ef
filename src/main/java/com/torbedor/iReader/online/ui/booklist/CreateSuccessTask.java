/*
 * Runs on the main thread after a create succeeds. It shows a toast, calls the caller's onSuccess,
 * closes the creating page and then opens the next screen.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.content.Intent;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

import navigation.BookListNavigator;

import java.io.Serializable;

import service.ApiResult;

public class CreateSuccessTask implements Runnable {

	final CreateCallback callback;
	final ApiResult result;

	public CreateSuccessTask(CreateCallback callback, ApiResult result) {
		this.callback = callback;
		this.result = result;
	}

	@Override
	public void run() {

		// Codes 0 and 1 give the plain success toast. Any other code is formatted into a different
		// message, but the steps below still run as a success.
		if (result.code != 1 && result.code != 0)
		{
			APP.showToast(String.format(APP.getString(R.string.booklist_create_divide_parts), result.code));
		} else
		{
			APP.showToast(R.string.booklist_create_success);
		}

		if (callback.resultCallback != null)
			callback.resultCallback.onSuccess();
		callback.activity.finish();
		// A typed title leads to the add-book page, passing the new list id from result.data and
		// the list name; a list made from a local class opens that list directly.
		if (!callback.fromFolder)
		{
			Intent intent = new Intent(callback.activity, ActivityBookListAddBook.class);
			intent.putExtra("BOOK_LIST_ID", (Serializable) result.data);
			intent.putExtra("BOOK_LIST_NAME", callback.name);
			intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			callback.activity.startActivity(intent);
			// The transition is applied to APP.getCurrActivity(), not to the page that was just
			// finished.
			Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_left_in, R.anim.push_left_out);
		} else
		{
			BookListNavigator.openBookList(callback.activity, result.data + "");
		}
	}
}
