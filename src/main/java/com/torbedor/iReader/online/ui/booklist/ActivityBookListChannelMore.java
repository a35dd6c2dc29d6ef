/*
 * Shows the book lists of one channel, selected by tag or class id from the intent extras.
 * onCreate sets up a ListView backed by bookLists and calls load, which builds and signs the
 * request parameters and runs an HttpRequestImpl. A reply with a body is parsed by onLoaded into
 * new items. The list swap and the adapter refresh are posted to the handler together. Tapping a
 * row opens BookListNavigator with that list's id.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import hc.HttpRequestImpl;
import http.HttpEventListener;
import navigation.BookListNavigator;
import s3.RequestSigner;
import z7.BookListItem;

public class ActivityBookListChannelMore extends ActivityBase {

	/**
	 * Size sent with each request; start is fixed at 1, so only the first page is requested.
	 */
	public static final int PAGE_SIZE = 50;

	ListView listView;
	/**
	 * Backing list for the adapter; it changes only inside the Runnable posted to getHandler().
	 */
	final ArrayList<BookListItem> bookLists = new ArrayList<BookListItem>();
	final BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return bookLists.size();
		}

		@Override
		public Object getItem(int position) {
			return bookLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused only when it is a BookListItemTextView.
			BookListItemTextView view = convertView instanceof BookListItemTextView ? (BookListItemTextView) convertView
					: new BookListItemTextView(ActivityBookListChannelMore.this);
			BookListItem item = bookLists.get(position);
			// Numbers are turned into text here, and the level gets an LV prefix: user_level 3
			// shows as LV3.
			view.setText(item.name, item.userNick, item.tags, item.description, String.valueOf(item.count),
					"LV" + item.userLevel, String.valueOf(item.favNum), String.valueOf(item.likeNum));
			return view;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listView = new ListView(this);
		setContentView(listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BookListNavigator.open(ActivityBookListChannelMore.this, bookLists.get(position).id);
			}
		});
		load();
	}

	private void load() {
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		params.put("user_name", Account.getInstance().getUserName());
		// Without a type extra the request sends class_id, because the default is TYPE_CLASS; only
		// TYPE_TAG sends tag.
		if (getIntent().getIntExtra(ActivityBookListChannel.TYPE_EXTRA, ActivityBookListChannel.TYPE_CLASS) == ActivityBookListChannel.TYPE_TAG) {
			params.put("tag", getIntent().getStringExtra(ActivityBookListChannel.TAG_STR_EXTRA));
		} else {
			params.put("class_id", getIntent().getStringExtra(ActivityBookListChannel.CLASS_ID_EXTRA));
		}
		params.put("start", "1");
		params.put("size", String.valueOf(PAGE_SIZE));
		// Runs after every parameter is in the map and before the request is sent.
		RequestSigner.sign(params);
		new HttpRequestImpl(new HttpEventListener() {
			@Override
			public void onHttpEvent(int event, Object data) {
				// Only event 5 with a non-null body is handled; any other event leaves the list as
				// it was.
				if (event == 5 && data != null) {
					onLoaded((String) data);
				}
			}
		}).execute(URL.appendURLParamNoSign(URL.URL_BOOKLIST_CHANNEL_MORE), params);
	}

	private void onLoaded(String data) {
		final ArrayList<BookListItem> items = new ArrayList<BookListItem>();
		try {
			// Expects body.booklist_info.book_lists. A missing level or a non-object entry throws,
			// and the method then returns without touching the list.
			JSONArray array = new JSONObject(data).getJSONObject("body").getJSONObject("booklist_info").getJSONArray("book_lists");
			for (int i = 0; i < array.length(); i++) {
				JSONObject jo = array.getJSONObject(i);
				BookListItem item = new BookListItem();
				item.id = jo.optString("id");
				item.name = jo.optString("name");
				item.userNick = jo.optString("user_nick");
				item.description = jo.optString("description");
				item.count = jo.optInt("count");
				item.userLevel = jo.optInt("user_level");
				item.favNum = jo.optInt("fav_num");
				item.likeNum = jo.optInt("like");
				JSONArray tags = jo.optJSONArray("tags");
				// Tags are joined with the 、 separator: ["a","b"] adds "a" and then "、b".
				for (int j = 0; tags != null && j < tags.length(); j++) {
					item.tags += (j > 0 ? "、" : "") + tags.optString(j);
				}
				items.add(item);
			}
		} catch (Exception e) {
			return;
		}
		// Parsing finishes first and the list is replaced whole on the handler, so the adapter
		// never sees a half-filled list.
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				bookLists.clear();
				bookLists.addAll(items);
				adapter.notifyDataSetChanged();
			}
		});
	}
}
