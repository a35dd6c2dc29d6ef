/*
 * Shows the signed-in user's created book lists and collected book lists as two swipeable tabs,
 * each a pull-to-refresh ListView with a load-more footer. Each tab keeps its own state: an item
 * list, a page offset, a total, a loading flag and a can-load flag. requestBookLists sends a
 * signed POST with the user name, start and size. handleListResponse parses the JSON on the
 * calling thread, then posts view updates through getHandler(). Long-press deletes or uncollects a
 * row after a confirm dialog, and a tap opens the detail screen. onActivityResult and onResume
 * fold changes made on other screens back into these lists.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailEdit;
import com.torbedor.iReader.online.ui.booklist.detail.BookListDetailFragment;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.ZYViewPager;
import com.torbedor.iReader.ui.view.DrawableCover;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.slidingBar.SlidingTabStrip;

import http.HttpEventListener;
import hc.HttpRequest;
import hc.HttpRequestImpl;

import ia.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import s3.RequestSigner;

import floating.FloatingViewManager;

import z7.BookListItem;

import navigation.BookListNavigator;

public class ActivityMyBookList extends ActivityBase implements ViewPager.OnPageChangeListener, SlidingTabStrip.TabClickListener, SwipeRefreshLayout.OnRefreshListener {

	/**
	 * These two values serve as list-type arguments throughout, and are also the values stored in
	 * tabType, so tabType can be compared to them directly.
	 */
	public static final int MY_LIST_TYPE = 1;
	public static final int COLLECT_LIST_TYPE = 2;

	public ArrayList<BookListItem> collectItems = new ArrayList<>();
	public ArrayList<BookListItem> myItems = new ArrayList<>();

	public BookListPagerAdapter pagerAdapter;
	public SlidingTabStrip mSlidingTabStrip;
	public ZYViewPager mViewPager;

	public PlayTrendsView playTrendsView;
	public View myEmptyView;
	public View collectEmptyView;
	public View myNoNetView;
	public View collectNoNetView;
	public ListView myListView;
	public ListView collectListView;
	public SwipeRefreshLayout myRefreshLayout;
	public SwipeRefreshLayout collectRefreshLayout;

	public BookListAdapter myAdapter;
	public BookListAdapter collectAdapter;
	public View myFooterView;
	public TextView myFooterText;
	public View myFooterProgress;
	public View collectFooterView;
	public TextView collectFooterText;
	public View collectFooterProgress;

	/**
	 * The page fields are used as 1-based start offsets rather than page numbers: each response
	 * adds the page size (1, 11, 21 …), and each successful row deletion subtracts one.
	 */
	public int collectPage = 1;
	public int collectPageSize = 10;
	public int collectTotal = 0;
	/**
	 * A true value arms the next load-more. handleListResponse sets it while rows remain, and
	 * loadMoreBookLists consumes it, so one scroll to the bottom triggers at most one request.
	 */
	public boolean collectLoading = false;

	public int myPage = 1;
	public int myPageSize = 10;
	public int myTotal = 0;
	public boolean myLoading = false;
	public View headerView;

	public boolean refreshOnResume = false;
	public boolean dataChanged = false;
	/**
	 * requestBookLists sends only while the matching flag is true, and it clears the flag before
	 * building the request.
	 */
	public boolean myCanLoad = true;
	public boolean collectCanLoad = true;
	/**
	 * Sent as the "tg" value the next time the collected tab is selected, then put back to 2 by
	 * recordTabChange.
	 */
	public int tabSource = 2;
	public int tabType = 1;// 1: created tab, 2: collected tab
	/**
	 * True from the start of a drag until the pager goes idle, so onPageSelected can report a
	 * swipe differently from a tab tap.
	 */
	public boolean pageSliding = false;
	/**
	 * Row index of the last opened item, used by onActivityResult to find which item in the
	 * current tab to update.
	 */
	public int clickedPosition;
	public static boolean sDeleteFlag = false;
	/**
	 * Result of a delete or uncollect request: success only when the server answers with a msg of
	 * "OK", failure otherwise.
	 */
	public interface ItemActionCallback {
		void onSuccess();
		void onFailure();
	}

	/**
	 * Cached views for one row of booklist_my_item. item and coverUrl are rebound on every
	 * getView, so listeners and image callbacks read the current row, not the one the view was
	 * first made for.
	 */
	public static class ViewHolder {
		public BookListItem item;
		public ImageView coverView;
		public ImageView typeIcon;
		public TextView nameView;
		public TextView draftView;
		public TextView countView;
		public TextView timeView;
		public TextView favCountView;
		public TextView likeCountView;
		public TextView commentCountView;
		public String coverUrl;
		public View itemView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_booklist);
		initViews();
		BEvent.event("myBklist_entry");
	}

	@Override
	public void assembleToolbar(){
		mToolbar.setTitle(R.string.my_booklist_title);
		mToolbar.inflateMenu(R.menu.menu_booklist_create);
		mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Set before launching the creator so the user's new list is requested on return.
				// Result code 4360 itself is not handled in onActivityResult.
				refreshOnResume = true;
				Intent it = new Intent(ActivityMyBookList.this, ActivityBookListCreater.class);
				it.putExtra("CreateType", 0);
				startActivityForResult(it, 4360);
				Util.overridePendingTransition(APP.getCurrActivity(),
											   R.anim.push_left_in,
											   R.anim.push_left_out);
				ArrayMap<String, String> map = new ArrayMap<String, String>();
				map.put("page_type", "booklist");
				map.put("cli_res_type", "add");
				BEvent.clickEvent(map, true, null);
				return true;
			}
		});
		playTrendsView = new PlayTrendsView(this);
		playTrendsView.setViewCustom(
				getResources().getDimensionPixelSize(R.dimen.audio_play_trend_long),
				getResources().getDimensionPixelSize(R.dimen.audio_play_trend_itempad),
				getResources().getDimensionPixelSize(R.dimen.audio_play_trend_item_width_bookshelf)
		);
		playTrendsView.setApplyTheme(false);
		playTrendsView.setAnimColor(getResources().getColor(R.color.color_dark_text_secondary));
		playTrendsView.setColorFilter(ThemeManager.getInstance().getColor(R.color.theme_big_title_color));
		int padding = (int) getResources().getDimension(R.dimen.play_icon_padding);
		playTrendsView.setPadding(padding, padding, padding, padding);
		mToolbar.addRightView(playTrendsView);
		FloatingViewManager.attach(playTrendsView );
	}

	@Override
	public void finish() {
		super.finish();
		Util.overridePendingTransition(this,
				R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// SCROLL_STATE_SETTLING leaves the flag as it was, so a page selected while settling after
		// a drag still counts as a slide.
		switch (state) {
		case ViewPager.SCROLL_STATE_DRAGGING:
			pageSliding = true;
			break;
		case ViewPager.SCROLL_STATE_IDLE:
			pageSliding = false;
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Runs before the analytics block so tabType is already updated. Any failure in building
		// the event is swallowed and does not affect the tab switch.
		recordTabChange(position);
		try {
			EventMapData eventMapData = new EventMapData();
			eventMapData.page_type = "booklist";
			eventMapData.cli_res_type = "tab";
			eventMapData.cli_res_name = getTabTitle(position);
			ArrayMap<String, String> mDiagnosisMap = new ArrayMap<>();
			mDiagnosisMap.put("type", pageSliding ? "slide" : "click");
			eventMapData.ext = mDiagnosisMap;
			Util.clickEvent(eventMapData);
		} catch (Throwable throwable) {}
	}
	/**
	 * Maps pager position 0 to tab type 1 (created) and any other position to 2 (collected). Only
	 * entering the collected tab logs an event.
	 */
	public void recordTabChange(int position) {
		tabType = position == 0 ? 1 : 2;
		if (position == 1) {
			ArrayMap<String, String> map = new ArrayMap<String, String>();
			map.put("tg", String.valueOf(tabSource));
			BEvent.event("enterMybklist", map);
		}
		tabSource = 2;
	}

	@Override
	public void onTabClick(int position) {

	}

	/**
	 * Only the visible tab reloads: its offset is reset to 1 and its spinner is shown before the
	 * request, which still depends on that tab's can-load flag.
	 */
	@Override
	public void onRefresh() {
		if (mViewPager.getCurrentItem() == 0) {
			myPage = 1;
			myRefreshLayout.setRefreshing(true);
			requestBookLists(MY_LIST_TYPE);
		} else {
			collectPage = 1;
			collectRefreshLayout.setRefreshing(true);
			requestBookLists(COLLECT_LIST_TYPE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Static flags set by the detail and edit screens are read and cleared here, so one change
		// causes one reload. Both tabs restart from offset 1.
		if (ActivityDetailEdit.sDataChanged || BookListDetailFragment.sNeedRefresh) {
			refreshOnResume = true;
			ActivityDetailEdit.sDataChanged = false;
			BookListDetailFragment.sNeedRefresh = false;
		}
		if (refreshOnResume) {
			refreshOnResume = false;
			myPage = 1;
			collectPage = 1;
			requestBookLists(MY_LIST_TYPE);
			requestBookLists(COLLECT_LIST_TYPE);
		}
	}

	@Override
	public void onThemeChanged(boolean night) {
		super.onThemeChanged(night);
		// headerView is assigned in initViews, which runs from onCreate, so a theme change before
		// that point would find it null.
		headerView.setBackgroundDrawable(ThemeUtil.getTitleBarBackground());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 4353 with extras is handled. collect and doLike use -1 to mean "not
		// sent". Only the tab in tabType is touched, at clickedPosition, so the user must not have
		// switched tabs while the detail screen was open.
		if (requestCode == 4353 && data != null) {
			int collect = data.getIntExtra("collect", -1);
			int doLike = data.getIntExtra("doLike", -1);
			boolean listDeleted = data.getBooleanExtra("LIST_DELETED", false);
			if (tabType == COLLECT_LIST_TYPE) {
				if (collectItems != null && collectItems.size() > clickedPosition) {
					BookListItem item = collectItems.get(clickedPosition);
					if (item != null && collectAdapter != null) {
						// Only a real change in favourite count marks dataChanged. A like count is
						// copied whenever it is present.
						if (collect != -1 && item.favNum != collect) {
							item.favNum = collect;
							dataChanged = true;
						}
						if (doLike != -1) {
							item.likeNum = doLike;
						}
						collectAdapter.refreshItems(collectItems);
					}
				}
			}
			if (tabType == MY_LIST_TYPE) {
				if (myItems != null && myItems.size() > clickedPosition) {
					BookListItem item = myItems.get(clickedPosition);
					if (item != null && myAdapter != null) {
						if (collect != -1 && item.favNum != collect) {
							item.favNum = collect;
							dataChanged = true;
						}
						if (doLike != -1) {
							item.likeNum = doLike;
						}
						// Deletion is applied only to the created tab. The adapter is then
						// refreshed from the activity list, because it holds its own copy.
						if (listDeleted) {
							myItems.remove(item);
						}
						myAdapter.refreshItems(myItems);
					}
				}
			}
		}
	}

	/**
	 * Builds the created-books page from my_booklist_item: retry view, empty view, refresh layout,
	 * list with footer and adapter. It fires the first request, so it must run after the adapter
	 * and footer are set up.
	 */
	private View buildMyTab() {
		View myTab = View.inflate(this, R.layout.my_booklist_item,
				null);
		myNoNetView = myTab.findViewById(R.id.booklist_channel_no_net);
		myNoNetView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A net type of -1 is treated as offline, so only a toast appears. Otherwise a
				// retry is sent, subject to myCanLoad.
				if (Device.getNetType() == -1) {
					APP.showToast(R.string.booklist_nonet_toast);
				} else {
					requestBookLists(MY_LIST_TYPE);
				}
			}
		});
		myEmptyView = myTab.findViewById(R.id.my_booklist_item_no_ll);
		ImageView myEmptyIcon = (ImageView) myTab.findViewById(R.id.my_booklist_item_no_iv);
		TextView myEmptyTextView = (TextView) myTab.findViewById(R.id.my_booklist_item_no_tv);
		myEmptyIcon.setImageResource(R.drawable.tip_no_book);
		myEmptyTextView.setText(getResources().getString(R.string.my_booklist_no_book));
		myListView = (ListView) myTab.findViewById(R.id.my_booklist_listview);
		myRefreshLayout = (SwipeRefreshLayout) myTab.findViewById(R.id.refreshLayout);
		myRefreshLayout.setOnRefreshListener(this);//下拉刷新
		myRefreshLayout.setColorSchemeResources(R.color.color_common_text_accent);
		// The spinner shows from creation until the first response arrives in handleListResponse.
		myRefreshLayout.setRefreshing(true);
		APP.setPauseOnScrollListener(myListView, new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {
			}

			@Override
			public void onScroll(AbsListView absListView, int i, int i1, int i2) {
				// i is the first visible row, i1 the visible count and i2 the total count. Footer
				// views are part of the ListView's count, so equality means the footer row is on
				// screen.
				if (i + i1 == i2) {
					loadMoreBookLists(MY_LIST_TYPE);
				}
			}
		});
		myAdapter = new BookListAdapter(MY_LIST_TYPE);
		myEmptyView.setVisibility(View.GONE);
		myFooterView = View.inflate(this,
				R.layout.booklist_channel_footerview, null);
		// The footer's progress background is cast to AnimationDrawable and started once.
		// Visibility toggles later show or hide it without restarting it.
		myFooterProgress = (View) myFooterView.findViewById(R.id.load_more_progress);
		((AnimationDrawable) myFooterProgress.getBackground()).start();
		myFooterText = (TextView) myFooterView.findViewById(R.id.load_more_text);
		myFooterView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The click arms myLoading itself, so loadMoreBookLists goes ahead even if a
				// scroll has not armed it.
				myFooterView.setEnabled(false);
				myFooterProgress.setVisibility(View.VISIBLE);
				myFooterText.setText(getResources().getString(R.string.dealing_tip));
				myLoading = true;
				loadMoreBookLists(MY_LIST_TYPE);
			}
		});
		// The footer starts disabled. Only the error path in handleListResponse enables it,
		// turning it into a tap-to-retry button.
		myFooterView.setEnabled(false);
		myListView.addFooterView(myFooterView);
		myListView.setAdapter(myAdapter);
		requestBookLists(MY_LIST_TYPE);
		return myTab;
	}

	/**
	 * Proceeds only when the tab's loading flag is armed, and clears it first. Repeated scroll
	 * callbacks at the bottom therefore send one request, and any type other than the two list
	 * types is ignored.
	 */
	public void loadMoreBookLists(int listType) {
		if (listType == COLLECT_LIST_TYPE) {
			if (!collectLoading)
				return;
			collectLoading = false;
		} else if (listType == MY_LIST_TYPE) {
			if (!myLoading)
				return;
			myLoading = false;
		} else {
			return;
		}
		requestBookLists(listType);
	}

	/**
	 * Collected-books counterpart of buildMyTab, built from the same layout and with its own
	 * views, flags and adapter. It uses setOnScrollListener directly instead of
	 * APP.setPauseOnScrollListener.
	 */
	private View buildCollectTab() {
		View collectTab = View.inflate(this, R.layout.my_booklist_item,
				null);
		collectNoNetView = collectTab.findViewById(R.id.booklist_channel_no_net);
		collectNoNetView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Device.getNetType() == -1) {
					APP.showToast(R.string.booklist_nonet_toast);
				} else {
					requestBookLists(COLLECT_LIST_TYPE);
				}
			}
		});
		ImageView collectEmptyIcon = (ImageView) collectTab.findViewById(R.id.my_booklist_item_no_iv);
		TextView collectEmptyTextView = (TextView) collectTab.findViewById(R.id.my_booklist_item_no_tv);
		collectEmptyIcon.setImageResource(R.drawable.tip_no_book);
		collectEmptyTextView.setText(getResources().getString(R.string.my_booklist_find));
		//refreshLayout for collect page
		collectRefreshLayout = (SwipeRefreshLayout) collectTab.findViewById(R.id.refreshLayout);
		collectRefreshLayout.setOnRefreshListener(this);//下拉刷新
		collectRefreshLayout.setColorSchemeResources(R.color.color_common_text_accent);
		collectRefreshLayout.setRefreshing(true);
		collectListView = (ListView) collectTab.findViewById(R.id.my_booklist_listview);
		collectListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {

			}

			@Override
			public void onScroll(AbsListView absListView, int i, int i1, int i2) {
				if (i + i1 == i2) {
					loadMoreBookLists(COLLECT_LIST_TYPE);
				}
			}
		});
		collectAdapter = new BookListAdapter(COLLECT_LIST_TYPE);
		// Empty view starts hidden and is shown only after a response with a non-positive total,
		// or when the last row is removed.
		collectEmptyView = collectTab.findViewById(R.id.my_booklist_item_no_ll);
		collectEmptyView.setVisibility(View.GONE);
		collectFooterView = View.inflate(this,
				R.layout.booklist_channel_footerview, null);
		collectFooterProgress = (View) collectFooterView.findViewById(R.id.load_more_progress);
		((AnimationDrawable) collectFooterProgress.getBackground()).start();
		collectFooterText = (TextView) collectFooterView.findViewById(R.id.load_more_text);
		collectFooterView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				collectFooterView.setEnabled(false);
				collectFooterProgress.setVisibility(View.VISIBLE);
				collectFooterText.setText(getResources().getString(R.string.dealing_tip));
				collectLoading = true;
				loadMoreBookLists(COLLECT_LIST_TYPE);
			}
		});
		collectFooterView.setEnabled(false);
		collectListView.addFooterView(collectFooterView);
		collectListView.setAdapter(collectAdapter);
		requestBookLists(COLLECT_LIST_TYPE);
		return collectTab;
	}



	/**
	 * Position 0 is the created tab and 1 the collected tab. Used for pager titles and analytics,
	 * and any other position yields an empty string.
	 */
	public String getTabTitle(int position) {
		switch (position) {
		case 0:
			return "已创建";
		case 1:
			return "已收藏";
		default:
			return "";
		}
	}

	/**
	 * Both tab pages are built, and their first requests sent, before the pager adapter exists.
	 * The strip then forwards page changes and tab clicks to this activity.
	 */
	private void initViews() {
		mSlidingTabStrip = (SlidingTabStrip) findViewById(R.id.my_booklist_strip);
		mViewPager = (ZYViewPager) findViewById(R.id.my_booklist_view_pager);
		headerView = findViewById(R.id.ll_header);
		List<View> tabPages = new ArrayList<>();
		tabPages.add(buildMyTab());
		tabPages.add(buildCollectTab());
		pagerAdapter = new BookListPagerAdapter(tabPages);
		mViewPager.setAdapter(pagerAdapter);
		mSlidingTabStrip.setViewPager(mViewPager);
		mSlidingTabStrip.setDelegatePageListener(this);
		mSlidingTabStrip.setDelegateTabClickListener(this);
		headerView.setBackgroundDrawable(ThemeUtil.getTitleBarBackground());
	}

	private void sendClickEvent(String cli_res_type, String cli_res_id, String cli_res_name, int cli_res_pos, String type) {
		EventMapData eventMapData = new EventMapData();
		eventMapData.page_type = "booklist";
		eventMapData.cli_res_type = cli_res_type;
		eventMapData.cli_res_id = cli_res_id;
		eventMapData.cli_res_name = cli_res_name;
		eventMapData.cli_res_pos = String.valueOf(cli_res_pos);
		eventMapData.block_type = "tab";
		// tabType is 1 or 2, so subtracting one gives the pager position whose title names the tab
		// in the event.
		eventMapData.block_name = getTabTitle(tabType - 1);
		ArrayMap<String, String> mDiagnosisMap = new ArrayMap<>();
		mDiagnosisMap.put("type", type);
		eventMapData.ext = mDiagnosisMap;
		Util.clickEvent(eventMapData);
	}

	/**
	 * The callback is given this activity and the list type, so the response can be sent to the
	 * right tab. The page and size for that tab are added as start and size.
	 */
	private void requestBookLists(int listType) {
		HttpRequest httpRequest = new HttpRequestImpl(new ListResponseCallback(this, listType));
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		params.put("user_name", Account.getInstance().getUserName());
		String url = "";
		if (listType == COLLECT_LIST_TYPE) {
			// The flag is cleared before the request is sent, so a second call for the same tab
			// returns early.
			if (!collectCanLoad) {
				return;
			} else {
				collectCanLoad = false;
			}
			url = URL.URL_BOOKLIST_COLLECT_LIST;
			params.put("start", String.valueOf(collectPage));
			params.put("size", String.valueOf(collectPageSize));
		} else if (listType == MY_LIST_TYPE) {
			if (!myCanLoad) {
				return;
			} else {
				myCanLoad = false;
			}
			url = URL.URL_BOOKLIST_MY_LIST;
			params.put("start", String.valueOf(myPage));
			params.put("size", String.valueOf(myPageSize));
		}
		// An unknown list type leaves url empty, and nothing is signed or sent.
		if (!TextUtils.isEmpty(url)) {
			RequestSigner.addSignParams(params);
			httpRequest.post(URL.appendURLParamNoSign(url), params);
		}
	}

	/**
	 * Shows a blocking progress dialog and posts the delete (created) or uncollect (collected)
	 * request. It reports through the callback, and the caller sends UI changes through
	 * getHandler().
	 */
	private void deleteBookList(int listType, final String bookListId, final ItemActionCallback callback) {
		if (Device.getNetType() == -1) {
			APP.showToast(R.string.tip_net_error);
			return;
		}
		HttpRequest httpRequest = new HttpRequestImpl(new HttpEventListener() {
			@Override
			public void onHttpEvent(int what, Object msg) {
				// 0: request failed, 5: response received
				switch (what) {
				// what 0 means the request failed and 5 means a response body arrived. The dialog
				// is hidden in both cases before the callback runs.
				case 0:
					APP.hideProgressDialog();
					callback.onFailure();
					break;
				case 5:
					APP.hideProgressDialog();
					// A null body, or JSON that will not parse, hides the dialog but calls neither
					// callback method, so the user sees no toast.
					if (msg == null)
						return;
					String resText = (String) msg;
					try {
						JSONObject json = new JSONObject(resText);
						String status = json.optString("msg");
						// Success needs the top-level "msg" field to equal "OK" in any letter
						// case. Any other value, or no msg, is a failure.
						if (!TextUtils.isEmpty(status) && status.equalsIgnoreCase("OK")) {
							callback.onSuccess();
						} else {
							callback.onFailure();
						}
					} catch (Exception e) {
					}
					break;
				}
			}
		});
		// The dialog title depends on the list type. The cancel callback does nothing, so
		// cancelling does not stop the request.
		APP.showProgressDialog(listType == MY_LIST_TYPE ? APP.getString(R.string.booklist_delete_ing)
				: APP.getString(R.string.booklist_collect_cancel_ing), new APP.CancelCallback() {
			@Override
			public void onCancel(Object cancel) {
			}
		}, null);
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		params.put("user_name", Account.getInstance().getUserName());
		params.put("booklist_id", bookListId);
		String url = "";
		if (listType == COLLECT_LIST_TYPE) {
			url = URL.URL_BOOKLIST_DELETE_COLLECT;
		} else if (listType == MY_LIST_TYPE) {
			url = URL.URL_BOOKLIST_DELETE_MY;
		}
		if (!TextUtils.isEmpty(url)) {
			RequestSigner.addSignParams(params);
			httpRequest.post(URL.appendURLParamNoSign(url), params);
		}
	}

	/**
	 * Confirm dialog before deletion. The text says "remove" for created lists and "uncollect" for
	 * collected ones, and position is passed only for the analytics event.
	 */
	private void showDeleteConfirm(final int listType, final String bookListId, final String bookListName, final int position, final ItemActionCallback callback) {
		APP.showDialog(
				listType == MY_LIST_TYPE ? APP.getString(R.string.remove_book_list) : APP.getString(R.string.booklist_collect_cancel),
				listType == MY_LIST_TYPE ? APP.getString(R.string.booklist_channel_delete_toast) : APP.getString(R.string.booklist_channel_collect_cancel_toast),
				new IDefaultFooterListener() {
					@Override
					public void onEvent(int resultCode, Object data) {
						// 11 confirms the deletion, 1 closes the dialog without reporting
						switch (resultCode) {
							case 1:
								break;
							// Confirmation logs 1, sends the request and reports the delete click.
							// Result 1 closes silently, and any other result logs 0.
							case 11:
								BEvent.event("ps_clouds_bk_select", 1);
								deleteBookList(listType, bookListId, callback);
								sendClickEvent("delete", bookListId, bookListName, position, "");
								break;
							default:
								BEvent.event("ps_clouds_bk_select", 0);
								break;
						}
					}
				},
				null);
	}

	/**
	 * A missing body or book_lists array makes the lookups throw, which leads to the error branch
	 * below. The parsing and list changes happen on the calling thread, and only view work is
	 * posted.
	 */
	void handleListResponse(String response, final int listType) {
		try {
			JSONObject json = new JSONObject(response);
			JSONObject body = json.optJSONObject("body");
			JSONArray bookListsArray = body.optJSONArray("book_lists");
			if (listType == COLLECT_LIST_TYPE) {
				collectTotal = body.optInt("total");
				// Example: total 5 with an empty first page becomes 0, so the empty view shows
				// instead of a list with no rows. This check exists only for the collected tab.
				if (collectTotal > 0 && collectPage == 1 && bookListsArray.length() == 0)
					collectTotal = 0;
				// Only a first-page response replaces the list. Later pages append to it.
				if (collectPage == 1)
					collectItems.clear();
			} else if (listType == MY_LIST_TYPE) {
				myTotal = body.optInt("total");
				if (myPage == 1)
					myItems.clear();
			}
			// Missing fields fall back to the optInt or optString defaults, so each entry becomes
			// a row even if it is partial.
			for (int i = 0; i < bookListsArray.length(); i++) {
				JSONObject obj = bookListsArray.optJSONObject(i);
				BookListItem item = new BookListItem();
				item.bookCount = obj.optInt("count");
				item.updateTime = obj.optString("update_time");
				item.description = obj.optString("description");
				item.createBy = obj.optString("create_by");
				item.favNum = obj.optInt("fav_num");
				item.name = obj.optString("name");
				item.id = obj.optString("id");
				item.likeNum = obj.optInt("like");
				item.commentNum = obj.optInt("comment_num");
				item.cover = obj.optString("cover");
				item.type = obj.optString("type");
				item.createTime = obj.optString("create_time");
				item.favoriteTime = obj.optString("favorite_time");
				item.isPublic = obj.optString("is_public");
				if (listType == COLLECT_LIST_TYPE)
					collectItems.add(item);
				else if (listType == MY_LIST_TYPE)
					myItems.add(item);
			}

			// Offsets, flags and footers are changed inside the posted runnable, so they change on
			// the handler's thread together with the views.
			getHandler().post(new Runnable() {
				@SuppressLint("SetTextI18n")
				@Override
				public void run() {
					if (listType == COLLECT_LIST_TYPE) {

						collectRefreshLayout.setRefreshing(false);
						// Moves the start offset past the rows just requested, not past the rows
						// returned.
						collectPage += collectPageSize;

						if (collectTotal <= 0) {
							collectEmptyView.setVisibility(View.VISIBLE);
						} else {
							collectEmptyView.setVisibility(View.GONE);
						}

						// Example with total 25 and size 10: offsets go 11, 21, 31. After the
						// third response 31 > 25 marks END. A total of 10 or less removes the
						// footer altogether.
						if (collectPage > collectTotal) {
							collectLoading = false;
							collectFooterText.setText("END");
							collectFooterProgress.setVisibility(View.GONE);
							collectFooterView.setOnClickListener(null);
							if (collectTotal <= collectPageSize) {
								collectListView.removeFooterView(collectFooterView);
							}
						} else {
							collectLoading = true;
							collectFooterText.setText(getResources().getString(R.string.dealing_tip));
							collectFooterProgress.setVisibility(View.VISIBLE);
						}
						collectNoNetView.setVisibility(View.INVISIBLE);
						collectRefreshLayout.setVisibility(View.VISIBLE);
						if (collectAdapter != null) {
							collectAdapter.refreshItems(collectItems);
						}
					} else if (listType == MY_LIST_TYPE) {
						myRefreshLayout.setRefreshing(false);
						// Same offset advance as the collected tab. Here the empty and no-net
						// views are set before the END check.
						myPage += myPageSize;
						if (myTotal <= 0) {
							myEmptyView.setVisibility(View.VISIBLE);
						} else {
							myEmptyView.setVisibility(View.GONE);
						}
						myNoNetView.setVisibility(View.INVISIBLE);
						myRefreshLayout.setVisibility(View.VISIBLE);
						if (myPage > myTotal) {
							myLoading = false;
							myFooterText.setText("END");
							myFooterProgress.setVisibility(View.GONE);
							myFooterView.setOnClickListener(null);
							if (myTotal <= myPageSize) {
								myListView.removeFooterView(myFooterView);
							}
						} else {
							myLoading = true;
							myFooterText.setText(getResources().getString(R.string.dealing_tip));
							myFooterProgress.setVisibility(View.VISIBLE);
						}

						if (myAdapter != null) {
							myAdapter.refreshItems(myItems);
							// The offset minus the page size equals 1 only right after a
							// first-page response, so the list scrolls to the top only on a fresh
							// load.
							if (myPage - myPageSize == 1) {
								myListView.setSelection(0);
							}
						}
					}
				}
			});
		} catch (Exception e) {
			// On a parse failure the footer becomes a tap-to-retry button showing the error text.
			// The refresh spinner and offset are left as they were.
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					if (listType == MY_LIST_TYPE) {
						myFooterView.setEnabled(true);
						myLoading = false;
						myFooterProgress.setVisibility(View.GONE);
						myFooterText.setText(getResources().getString(R.string.cloud_note_error));
					} else if (listType == COLLECT_LIST_TYPE) {
						collectFooterView.setEnabled(true);
						collectLoading = false;
						collectFooterProgress.setVisibility(View.GONE);
						collectFooterText.setText(getResources().getString(R.string.cloud_note_error));
					}
				}
			});
			LOG.e(e);
		}
	}

	/**
	 * Row adapter for one tab. It renders its own copy of the items, binds a long-press delete and
	 * a tap-to-open on each row, and loads covers through VolleyLoader.
	 */
	public class BookListAdapter extends BaseAdapter {
		public int listType;
		public ArrayList<BookListItem> items = new ArrayList<>();

		public BookListAdapter(int type) {
			listType = type;
		}

		/**
		 * Takes a shallow clone of the list, so later changes to the activity list are not seen
		 * until the next call. The BookListItem objects themselves are shared. A null list is
		 * ignored.
		 */
		public void refreshItems(ArrayList<BookListItem> items) {
			if (items != null) {
				this.items = (ArrayList<BookListItem>) items.clone();
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int i) {
			return items.get(i);
		}

		@Override
		public long getItemId(int i) {
			// Row position doubles as the id, so ids are not stable across refreshes.
			return i;
		}

		@SuppressLint("SetTextI18n")
		@Override
		public View getView(final int i, View convertView, ViewGroup viewGroup) {
			final BookListItem item = items.get(i);
			ViewHolder vh;
			View v = convertView;
			// A DrawableCover with the notification_cover default is created only when a row is
			// inflated. Recycled rows reuse it and just swap its bitmap.
			if (v == null) {
				vh = new ViewHolder();
				v = View.inflate(ActivityMyBookList.this, R.layout.booklist_my_item, null);
				vh.typeIcon = (ImageView) v.findViewById(R.id.booklist_qiu_icon);
				vh.nameView = (TextView) v.findViewById(R.id.booklist_name);
				vh.draftView = (TextView) v.findViewById(R.id.booklist_draft);
				vh.countView = (TextView) v.findViewById(R.id.booklist_count);
				vh.timeView = (TextView) v.findViewById(R.id.booklist_time);
				vh.favCountView = (TextView) v.findViewById(R.id.booklist_sc_count);
				vh.likeCountView = (TextView) v.findViewById(R.id.booklist_zan_count);
				vh.commentCountView = (TextView) v.findViewById(R.id.booklist_msg_count);
				vh.coverView = (ImageView) v.findViewById(R.id.booklist_pic);
				Bitmap defaultCover = VolleyLoader.getInstance().get(ActivityMyBookList.this, R.drawable.notification_cover);
				DrawableCover drawable = new DrawableCover(ActivityMyBookList.this, null, defaultCover, null, -1);
				vh.coverView.setImageDrawable(drawable);
				v.setTag(vh);
			} else {
				vh = (ViewHolder) v.getTag();
			}

			vh.item = item;

			// Lists whose type is "2" show the extra type icon, and all others hide it.
			if ("2".equals(item.type)) {
				vh.typeIcon.setVisibility(View.VISIBLE);
			} else {
				vh.typeIcon.setVisibility(View.GONE);
			}

			// coverUrl is the cache key for this row. Callbacks compare against
			// viewHolder.coverUrl, so a recycled row ignores images that finish for the item it
			// used to show.
			vh.coverUrl = FileDownloadConfig.getDownloadFullIconPath(item.cover);
			Bitmap coverBitmap = VolleyLoader.getInstance().getCachedBitmap(vh.coverUrl);
			Drawable drawable = vh.coverView.getDrawable();
			if (drawable != null && drawable instanceof DrawableCover) {
				final DrawableCover cover = (DrawableCover) drawable;
				// A cache miss resets the animation and starts an async load. A hit sets the
				// bitmap at once, with no animation.
				if (BitmapUtil.isInvalid(coverBitmap)) {
					cover.resetAnim(vh.coverView);
					final ViewHolder viewHolder = vh;
					VolleyLoader.getInstance().get(item.cover, vh.coverUrl, new ImageListener() {
						@Override
						public void onErrorResponse(ErrorVolley error) {
							// On error the default book cover is used, but only if the row still
							// shows the same cover.
							if (error != null && error.mCacheKey.equals(viewHolder.coverUrl)) {
								Bitmap bitmap = VolleyLoader.getInstance().get(ActivityMyBookList.this, R.drawable.book_cover_default);
								cover.resetDefaultBitmap(bitmap);
								cover.invalidateSelf();
							}
						}

						@Override
						public void onResponse(ImageContainer response, boolean arg1) {
							if (!BitmapUtil.isInvalid(response.mBitmap) && response.mCacheKey.equals(viewHolder.coverUrl)) {
								cover.setCoverAnim(response.mBitmap, viewHolder.coverView);
								cover.invalidateSelf();
							}
						}
					});
				} else {
					cover.setCover(coverBitmap);
					cover.invalidateSelf();
				}
			}

			// Collected rows show when the list was collected, and created rows show when it was
			// last edited.
			if (listType == COLLECT_LIST_TYPE) {
				vh.timeView.setText("收藏于：" + item.favoriteTime);
			} else if (listType == MY_LIST_TYPE) {
				vh.timeView.setText("编辑于：" + item.updateTime);
			}
			vh.nameView.setText(item.name);
			vh.countView.setText(item.bookCount + "本");
			vh.favCountView.setText(String.valueOf(item.favNum));
			vh.likeCountView.setText(String.valueOf(item.likeNum));
			vh.commentCountView.setText(String.valueOf(item.commentNum));

			// Listeners are reset on every bind so they capture the current position i. The
			// handler reads the row's item from the tag.
			v.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					ViewHolder vh = (ViewHolder) v.getTag();
					if (listType == COLLECT_LIST_TYPE) {
						BEvent.event("bklist_bkDel");
					}
					showDeleteConfirm(listType, vh.item.id, vh.item.name, i, new ItemActionCallback() {
						@Override
						public void onSuccess() {
							getHandler().post(new Runnable() {
								@Override
								public void run() {
									// The row is removed from the adapter copy and from the
									// activity list, because refreshItems made them separate
									// lists.
									items.remove(vh.item);
									if (listType == COLLECT_LIST_TYPE) {
										// Lowers the start offset by one for the removed row, so
										// the next load-more does not skip an entry.
										collectPage--;
										collectItems.remove(vh.item);
									} else if (listType == MY_LIST_TYPE) {
										myPage--;
										myItems.remove(vh.item);
									}

									APP.showToast(listType == MY_LIST_TYPE ? APP.getString(R.string.booklist_delete_success)
													   : APP.getString(R.string.booklist_collect_cancel_success));
									// When the last row goes, the tab's empty view is shown. The
									// empty view is checked for null first.
									if (items.size() <= 0) {
										if (listType == COLLECT_LIST_TYPE && collectEmptyView != null) {
											collectEmptyView.setVisibility(View.VISIBLE);
										} else if (listType == MY_LIST_TYPE && myEmptyView != null) {
											myEmptyView.setVisibility(View.VISIBLE);
										}
									}
									notifyDataSetChanged();
								}
							});
						}

						@Override
						public void onFailure() {
							APP.showToast(APP.getString(R.string.booklist_delete_error));
						}
					});
					sendClickEvent("bl", item.id, item.name, i, "press");
					return true;
				}
			});

			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps in quick succession are dropped before any toast, navigation or
					// analytics.
					if (PluginRely.inQuickClick()) {
						return;
					}
					ViewHolder vh = (ViewHolder) v.getTag();
					// Private collected lists and collected lists with no books show a toast and
					// do not open. Created lists always open.
					if (listType == COLLECT_LIST_TYPE) {
						if ("private".equals(vh.item.isPublic)) {
							APP.showToast(R.string.booklist_private_toast);
							return;
						}
						if (vh.item.bookCount == 0) {
							APP.showToast(R.string.booklist_delete_all_toast);
							return;
						}
					}

					try {
						// clickedPosition is stored before navigating so onActivityResult can
						// update this row. An exception from openDetail is swallowed, and the
						// click event is still sent.
						clickedPosition = i;
						BookListNavigator.openDetail(ActivityMyBookList.this, vh.item.id);
					} catch (Exception e) {

					}

					sendClickEvent("bl", item.id, item.name, i, "click");

				}
			});

			return v;
		}
	}

	/**
	 * Pager adapter over a fixed list of page views. Each page is added to and removed from the
	 * container directly, and the object for a page is the view itself.
	 */
	public class BookListPagerAdapter extends PagerAdapter {

		public List<View> pages;

		public BookListPagerAdapter(List<View> pages) {
			this.pages = pages;
		}

		@Override
		public int getCount() {
			return null == pages ? 0 : pages.size();
		}

		/**
		 * The page view is added to the container and returned as its own key, which
		 * isViewFromObject checks by identity.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pages.get(position));
			return pages.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pages.get(position));
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getTabTitle(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}

		@Override
		public int getItemPosition(Object object) {
			// Always returns POSITION_NONE, so after notifyDataSetChanged the pager rebuilds every
			// page, which lets setPages swap the page list.
			return POSITION_NONE;
		}

		public void setPages(List<View> pages) {
			this.pages = pages;
		}
	}
}
