/*
 * Carries the BookListService result back to the activity. Each outcome hides the progress dialog
 * and posts a task to the main looper, either CreateSuccessTask or CreateErrorTask. The task
 * receives this callback so it can reach the activity, the caller's ResultCallback, the origin
 * flag and the list name. Only the error path clears isSubmitting.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.os.Handler;

import com.torbedor.iReader.app.APP;

import service.ApiResult;
import service.BookListService;

public class CreateCallback implements BookListService.BookListCallback {

	final ActivityBookListCreater.ResultCallback resultCallback;
	final String name;
	final boolean fromFolder;
	final ActivityBookListCreater activity;

	public CreateCallback(ActivityBookListCreater activity, ActivityBookListCreater.ResultCallback resultCallback, boolean fromFolder, String name) {

		this.activity = activity;
		this.resultCallback = resultCallback;
		this.fromFolder = fromFolder;
		this.name = name;
	}

	@Override
	public void onCreateSuccess(ApiResult<Integer> result) {

		APP.hideProgressDialog();
		Handler handler = new Handler(activity.getMainLooper());
		handler.post(new CreateSuccessTask(this, result));
	}

	@Override
	public void onCreateError(int errorCode, String message) {

		activity.isSubmitting = false;
		APP.hideProgressDialog();
		Handler handler = new Handler(activity.getMainLooper());
		handler.post(new CreateErrorTask(this, errorCode, message));
	}

}
