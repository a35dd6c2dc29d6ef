/*
 * HTTP listener for one of the activity's two book lists, chosen by listType. It ignores every
 * event except 5 and 0. For both of those it posts a step that re-enables loading of that list; it
 * then hands event-5 data to handleListResponse, or for event 0 posts a step that stops that
 * list's refresh and shows its no-net view.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.view.View;

import http.HttpEventListener;

public class ListResponseCallback implements HttpEventListener {

	final ActivityMyBookList activity;
	final int listType;

	public ListResponseCallback(ActivityMyBookList activity, int listType) {
		this.activity = activity;
		this.listType = listType;
	}

	@Override
	public void onHttpEvent(int event, Object data) {
		if (event != 5 && event != 0) {
			return;
		}
		activity.getHandler().post(new Runnable() {
			@Override
			public void run() {
				if (listType == ActivityMyBookList.COLLECT_LIST_TYPE) {
					activity.collectCanLoad = true;
				} else {
					activity.myCanLoad = true;
				}
			}
		});
		if (event == 5 && data != null) {
			// This runs on the thread that delivered the event, not through the handler, and it
			// casts the data to String.
			activity.handleListResponse((String) data, listType);
		} else if (event == 0) {
			activity.getHandler().post(new Runnable() {
				@Override
				public void run() {
					boolean collect = listType == ActivityMyBookList.COLLECT_LIST_TYPE;
					(collect ? activity.collectRefreshLayout : activity.myRefreshLayout).setRefreshing(false);
					(collect ? activity.collectNoNetView : activity.myNoNetView).setVisibility(View.VISIBLE);
				}
			});
		}
	}
}
