/*
 * Wraps an AddBookListener. On success or error it hides the progress dialog, then forwards the
 * same call with the same arguments on the activity's UI thread. When the wrapped listener is
 * null, only the dialog is hidden.
 */
package com.torbedor.iReader.online.ui.booklist;

import com.torbedor.iReader.app.APP;

import service.BookListService;

public class AddBooksCallback implements BookListService.AddBookListener {

	final ActivityBookListAddBook activity;
	final BookListService.AddBookListener listener;

	public AddBooksCallback(ActivityBookListAddBook activity, BookListService.AddBookListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	public void onAddBookSuccess() {
		// The dialog is hidden on the calling thread before the forward is queued.
		APP.hideProgressDialog();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onAddBookSuccess();
			}
		});
	}

	@Override
	public void onAddBookError(final int errorCode, final String errorMsg) {
		APP.hideProgressDialog();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onAddBookError(errorCode, errorMsg);
			}
		});
	}
}
