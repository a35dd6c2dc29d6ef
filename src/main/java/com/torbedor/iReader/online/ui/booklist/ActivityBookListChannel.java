/*
 * Shows a channel of book lists grouped into sections, with a tag browser and paging for the last
 * section. loadTags fetches the sections, and parseBookListSections flattens them into bookLists,
 * marking each section's first item so BookListAdapter draws a header there. The last section's
 * class id and offset are kept so that loadMore can append further pages through
 * parseMoreBookLists; loadMore runs when the list is scrolled to the bottom or the footer is
 * tapped. loadSearchTags and onTagsResponse fill tagsMap, which addTagViews turns into tag grids
 * that open ActivityBookListChannelMore. The loading flag, start, total and seenIds are shared
 * across these steps, and response handlers apply view changes by posting to the activity handler.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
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
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.general.LimitGridView;
import com.torbedor.iReader.ui.general.RoundRectDrawable;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;

import http.HttpEventListener;
import hc.HttpRequest;
import hc.HttpRequestImpl;

import ia.BitmapUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import s3.RequestSigner;

import floating.FloatingViewManager;

import z7.BookListItem;

import navigation.BookListNavigator;

public class ActivityBookListChannel extends ActivityBase {

    /**
     * Extras sent to ActivityBookListChannelMore: a class id paired with TYPE_CLASS from a
     * section's more link, or a tag string paired with TYPE_TAG from a tag grid.
     */
    public static final String CLASS_ID_EXTRA = "booklist_class_id";
    public static final String TAG_STR_EXTRA = "booklist_tag_str";
    public static final String TYPE_EXTRA = "booklist_type";
    public static final int TYPE_CLASS = 1;
    public static final int TYPE_TAG = 2;
    /**
     * Row index of the last tapped book list, set in the row click handler and read by
     * onActivityResult to pick the item to update.
     */
    private int clickedPosition;
    LinearLayout tagsContainer;
    View footerView;
    TextView loadMoreText;
    private View loadMoreProgress;
    /**
     * Read in onCreate; ENTRY_JUMP_LIST makes the channel layout toggle once shortly after start,
     * and ENTRY_NORMAL is the default when the extra is absent.
     */
    public static final String ENTRY_TYPE_EXTRA = "entry_type";
    public static final int ENTRY_NORMAL = 1;
    public static final int ENTRY_JUMP_LIST = 2;
    /**
     * Cover placeholder backgrounds, cycled by row position through getIconBackground.
     */
    public static final Integer[] ICON_BACKGROUNDS = new Integer[]{
            R.drawable.booklist_channel_item_icon_bg1, R.drawable.booklist_channel_item_icon_bg2,
            R.drawable.booklist_channel_item_icon_bg3, R.drawable.booklist_channel_item_icon_bg4,
            R.drawable.booklist_channel_item_icon_bg5
    };
    /**
     * Thumbnail size in pixels, 90 by 120 dp, passed to both the cache lookup and the network
     * image load in getView.
     */
    public static final int THUMB_WIDTH = Util.dipToPixel(APP.getAppContext(), 90);
    public static final int THUMB_HEIGHT = Util.dipToPixel(APP.getAppContext(), 120);

    ListView listView;
    BookListAdapter adapter;
    View noNetView;
    View searchNoNetView;
    View loadingView;
    View loadingIconView;
    PlayTrendsView trendsView;
    private BookListChannelLayout channelLayout;
    /**
     * Gate for loadMore: a request is sent only while this is true, and it is cleared as the
     * request starts so repeated scroll callbacks send nothing more. It is set again by a footer
     * tap, by parseBookListSections when has_more is not "yes", and by parseMoreBookLists while
     * pages remain.
     */
    private boolean loading = false;
    /**
     * Class id and has_more of the last section from parseBookListSections; only that section is
     * paged by loadMore.
     */
    private String classId;
    private String hasMore;
    /**
     * Tag group name mapped to its tags, in the order the server sent them, filled by
     * onTagsResponse and read by addTagViews.
     */
    private LinkedHashMap<String, ArrayList<String>> tagsMap = new LinkedHashMap<String, ArrayList<String>>();
    /**
     * Paging state for the last section: start is the offset sent as the start parameter, total is
     * the count from the latest page response, and pageSize is the number requested each time.
     */
    private int start = 1, total, pageSize = 10;
    /**
     * Flat list of every row shown: section items in server order, followed by pages appended by
     * parseMoreBookLists. The adapter only ever receives copies of it.
     */
    private ArrayList<BookListItem> bookLists = new ArrayList<BookListItem>();
    /**
     * Ids already added for the last section and its later pages, so an item returned again by a
     * page request is not listed twice.
     */
    private HashSet<String> seenIds = new HashSet<String>();

    /**
     * Maps a row to one of the five backgrounds by position modulo their count; for example,
     * position 7 gives index 2, the third background.
     */
    static int getIconBackground(int position) {
        return ICON_BACKGROUNDS[position % ICON_BACKGROUNDS.length];
    }

    /**
     * Builds one titled tag grid per entry of tagsMap, in the map's insertion order, and appends
     * it to tagsContainer. Tapping a tag opens ActivityBookListChannelMore for that tag and logs a
     * tagClick event.
     */
    private void addTagViews() {
        for (Map.Entry<String, ArrayList<String>> entry : tagsMap.entrySet()) {
            final String name = entry.getKey();
            final ArrayList<String> tags = entry.getValue();
            View convertView = View.inflate(ActivityBookListChannel.this,
                    R.layout.booklist_channel_tag_item, null);
            TextView tvName = ((TextView) convertView.findViewById(R.id.booklist_tags_name));
            tvName.setText(name);
            LimitGridView lgv = ((LimitGridView) convertView.findViewById(R.id.booklist_tags_limit));
            lgv.setGridViewMode(1);
            lgv.setFixedLineCount(4);
            // Grids hold four tags per row, so the row limit is tags.size() / 4 + 1. For example,
            // 9 tags give 3 rows, and 8 tags also give 3, one more than they fill.
            lgv.setMaxRowCount(tags.size() / 4 + 1);
            lgv.setMinSpacingX(Util.dipToPixel(ActivityBookListChannel.this, 7.5f));
            lgv.setMinSpacingY(Util.dipToPixel(ActivityBookListChannel.this, 7.5f));
            lgv.setItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Intent intent = new Intent(ActivityBookListChannel.this,
                            ActivityBookListChannelMore.class);
                    intent.putExtra(TAG_STR_EXTRA, tags.get(position));
                    intent.putExtra(TYPE_EXTRA, TYPE_TAG);
                    startActivity(intent);
                    Util.overridePendingTransition(APP.getCurrActivity(),
                            R.anim.push_left_in, R.anim.push_left_out);
                    ArrayMap<String, String> param = new ArrayMap<String, String>();
                    param.put("tag", tags.get(position));
                    BEvent.event("tagClick", param);
                }
            });
            lgv.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return tags.size();
                }

                @Override
                public Object getItem(int position) {
                    return tags.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Each cell is inflated afresh without reusing convertView. It gets a
                    // pressed-state background built from two framed rounded rectangles in
                    // slightly different greys.
                    View view = LayoutInflater.from(ActivityBookListChannel.this)
                            .inflate(R.layout.booklist_channel_general_text_view, parent, false);
                    TextView tv = (TextView) view.findViewById(R.id.search_general__text_view_text);
                    RoundRectDrawable leftDrawable = new RoundRectDrawable(Color.rgb(248, 248, 248));
                    leftDrawable.setFrameColor(Color.rgb(238, 238, 238));
                    leftDrawable.setHasFrame(true);
                    RoundRectDrawable rightDrawable = new RoundRectDrawable(Color.rgb(240, 240, 240));
                    rightDrawable.setFrameColor(Color.rgb(230, 230, 230));
                    rightDrawable.setHasFrame(true);
                    tv.setBackgroundDrawable(UiUtil.getPressedStatesDrawable(leftDrawable,
                            rightDrawable));
                    tv.setText(tags.get(position));
                    return view;
                }
            });
            lgv.getAdapter().notifyDataSetChanged();
            tagsContainer.addView(convertView);
        }
    }

    /**
     * Sets the title and menu, sending the my-booklist item to ActivityMyBookList and the search
     * item to the search plugin with a book-list search request; plugin launch failures are logged
     * and swallowed. It also adds a play trends indicator to the toolbar and registers it with
     * FloatingViewManager.
     */
    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(R.string.booklist_channel_title);
        mToolbar.inflateMenu(R.menu.menu_booklist_channel);
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_booklist_channel_my_bklist:
                        Intent intent = new Intent(ActivityBookListChannel.this, ActivityMyBookList.class);
                        startActivity(intent);
                        Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_left_in, R.anim.push_left_out);
                        break;
                    case R.id.menu_booklist_channel_search:
                        try {
                            ArrayMap<String, String> p = new ArrayMap<String, String>();
                            p.put("pos", "bkchannel");
                            BEvent.event("search", p);
                            Bundle bundle = new Bundle();
                            bundle.putString("action", "searchResult");
                            bundle.putString("data", "{'type':'bkList'}");
                            PluginFactory.launchSearchPlugin(ActivityBookListChannel.this, bundle, 0);
                        } catch (Exception e) {
                            LOG.E("log", e.getMessage());
                        }
                        break;
                }
                // Returns true for every menu item, including ids the switch does not match.
                return true;
            }
        });

        trendsView = new PlayTrendsView(this);
        trendsView.setViewCustom(getResources().getDimensionPixelSize(R.dimen.audio_play_trend_long),
                getResources().getDimensionPixelSize(R.dimen.audio_play_trend_itempad),
                getResources().getDimensionPixelSize(R.dimen.audio_play_trend_item_width_bookshelf));
        trendsView.setApplyTheme(false);
        trendsView.setAnimColor(getResources().getColor(R.color.color_dark_text_secondary));
        trendsView.setColorFilter(ThemeManager.getInstance().getColor(R.color.theme_big_title_color));
        int padding = (int) getResources().getDimension(R.dimen.play_icon_padding);
        trendsView.setPadding(padding, padding, padding, padding);
        mToolbar.addRightView(trendsView);
        FloatingViewManager.add(trendsView);
    }

    /**
     * Plays the push_right pair on every exit, the reverse of the push_left pair used when screens
     * are opened from here.
     */
    @Override
    public void finish() {
        super.finish();
        Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Binds the views and their handlers; it has to run before loadTags, which uses noNetView and
     * listView. Both retry views recheck the network and only show a toast while it is still
     * absent.
     */
    private void initViews() {

        loadingView = findViewById(R.id.booklist_search_loadding);
        loadingIconView = findViewById(R.id.booklist_search_loadding_iv);
        noNetView = findViewById(R.id.booklist_channel_no_net);
        noNetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A net type of -1 is the case in which this class shows its no-network toast or
                // view.
                if (Device.getNetType() == -1) {
                    APP.showToast(R.string.booklist_nonet_toast);
                    return;
                }
                loadTags();
            }
        });
        searchNoNetView = findViewById(R.id.booklist_search_no_net);
        searchNoNetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Device.getNetType() == -1) {
                    APP.showToast(R.string.booklist_nonet_toast);
                    return;
                }
                loadSearchTags();
            }
        });
        findViewById(R.id.booklist_channel_search_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityBookListChannel.this, ActivityBookListChannelSearch.class);
                ActivityBookListChannel.this.startActivity(intent);
                Util.overridePendingTransition(APP.getCurrActivity(), 0, 0);
                BEvent.event("bklistSearch");
            }
        });

        channelLayout = (BookListChannelLayout) findViewById(R.id.channel_layout);
        tagsContainer = (LinearLayout) findViewById(R.id.booklist_channel_search_tags_ll);
        listView = (ListView) findViewById(R.id.booklist_channel_listview);

        // The footer is both the load-more button and the status line. It starts disabled and is
        // re-enabled only after a failed page request.
        footerView = View.inflate(ActivityBookListChannel.this, R.layout.booklist_channel_footerview, null);
        loadMoreProgress = footerView.findViewById(R.id.load_more_progress);
        ((AnimationDrawable) loadMoreProgress.getBackground()).start();
        loadMoreText = (TextView) footerView.findViewById(R.id.load_more_text);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disables itself to block repeat taps, then sets the loading flag so that
                // loadMore actually sends a request.
                footerView.setEnabled(false);
                loadMoreProgress.setVisibility(View.VISIBLE);
                loadMoreText.setText(getResources().getString(R.string.dealing_tip));
                loading = true;
                loadMore();
            }
        });
        footerView.setEnabled(false);
        listView.addFooterView(footerView);
        adapter = new BookListAdapter();
        listView.setAdapter(adapter);
        APP.setPauseOnScrollListener(listView, new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // True when the last adapter row, footer included, is on screen. loadMore decides
                // from the loading flag whether to send anything, so this check can fire on every
                // scroll callback.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    loadMore();
                }
            }
        });
    }

    /**
     * RequestSigner.init runs before loadTags, so the signer is initialised before loadTags signs
     * its first request.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.booklist_channel);
        RequestSigner.init();
        initViews();
        loadTags();
        // When opened with ENTRY_JUMP_LIST, the channel layout is toggled once after a 300 ms
        // delay on the activity handler.
        if (getIntent().getIntExtra(ENTRY_TYPE_EXTRA, ENTRY_NORMAL) == ENTRY_JUMP_LIST) {
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    channelLayout.toggleState();
                }
            }, 300);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BookListChannelLayout layout = this.channelLayout;
            // In state 11 the back key only switches the channel layout back
            if (layout.state == 11) {
                layout.toggleState();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Request code 4353 returns collect and doLike counts for the book list at clickedPosition. A
     * value of -1, the default when an extra is missing, leaves that count unchanged. The changed
     * item is then pushed to the adapter through a fresh copy of bookLists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4353 && data != null) {
            int collect = data.getIntExtra("collect", -1);
            int doLike = data.getIntExtra("doLike", -1);
            if (bookLists != null) {
                BookListItem item = bookLists.get(clickedPosition);
                if (item == null || adapter == null) {
                    return;
                }
                if (collect != -1) {
                    item.favNum = collect;
                }
                if (doLike != -1) {
                    item.likeNum = doLike;
                }
                adapter.updateItems(bookLists);
            }
        }
    }

    /**
     * When offline, shows the no-network view and hides the list; otherwise requests the channel
     * sections for the current user. Event 5 with a response string goes to parseBookListSections,
     * and event 0 shows the no-network view again through the handler.
     */
    public void loadTags() {
        if (Device.getNetType() == -1) {
            noNetView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
            return;
        }
        noNetView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        HttpRequest httpRequest = new HttpRequestImpl(new HttpEventListener() {
            @Override
            public void onHttpEvent(int event, Object data) {
                switch (event) {
                    case 5:
                        if (data == null) {
                            return;
                        } else {
                            parseBookListSections((String) data);
                        }
                        break;
                    case 0:
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                noNetView.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.INVISIBLE);
                            }
                        });
                        break;
                }
            }
        });

        Map<String, String> params = new ArrayMap<String, String>();
        params.put("user_name", Account.getInstance().getUserName());
        s3.RequestSigner.sign(params);
        httpRequest.execute(URL.appendURLParamNoSign(URL.URL_BOOKLIST_CHANNEL), params);
    }

    /**
     * Fetches the next page of the last section using classId, start and pageSize, but only while
     * loading is set. The flag is cleared at once, so overlapping calls from scrolling do nothing.
     * A failed request re-enables the footer with an error text so the user can tap to retry.
     */
    public void loadMore() {
        if (loading) {
            loading = false;
            HttpRequest httpRequest = new HttpRequestImpl(new HttpEventListener() {
                @Override
                public void onHttpEvent(int event, Object data) {
                    switch (event) {
                        case 5:
                            if (data == null) {
                                return;
                            } else {
                                parseMoreBookLists((String) data);
                            }
                            break;
                        case 0:
                            getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    footerView.setEnabled(true);
                                    loading = false;
                                    loadMoreProgress.setVisibility(View.GONE);
                                    loadMoreText.setText(getResources().getString(R.string.cloud_note_error));
                                }
                            });
                            break;
                    }
                }
            });
            Map<String, String> params = new ArrayMap<String, String>();
            params.put("user_name", Account.getInstance().getUserName());
            params.put("class_id", classId);
            // Example: if the last section arrived with size 10, start is 11, so this asks for 10
            // items from offset 11.
            params.put("start", String.valueOf(start));
            params.put("size", String.valueOf(pageSize));
            s3.RequestSigner.sign(params);
            httpRequest.execute(URL.appendURLParamNoSign(URL.URL_BOOKLIST_CHANNEL_MORE), params);
        }
    }

    /**
     * Loads the tag groups for the tag browser and shows the animated loading view meanwhile; when
     * offline it only shows the search retry view. On failure the loading view is removed from
     * tagsContainer and the retry view is shown.
     */
    public void loadSearchTags() {
        if (Device.getNetType() == -1) {
            searchNoNetView.setVisibility(View.VISIBLE);
            return;
        }
        searchNoNetView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        ((AnimationDrawable) loadingIconView.getBackground()).start();
        HttpRequest httpRequest = new HttpRequestImpl(new HttpEventListener() {
            @Override
            public void onHttpEvent(int event, Object data) {
                switch (event) {
                    case 5:
                        if (data == null) {
                            return;
                        } else {
                            onTagsResponse((String) data);
                        }
                        break;
                    case 0:
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                tagsContainer.removeView(loadingView);
                                tagsContainer.invalidate();
                                searchNoNetView.setVisibility(View.VISIBLE);
                            }
                        });
                        break;
                }
            }
        });
        Map<String, String> params = new ArrayMap<String, String>();
        s3.RequestSigner.sign(params);
        httpRequest.execute(URL.appendURLParamNoSign(URL.URL_BOOKLIST_SEARCH_TAG), params);
    }

    /**
     * Holds a row's child views plus the item and image cache key it is currently bound to, so
     * recycled rows and late callbacks read the current binding.
     */
    static class ChannelViewHolder {

        ImageView coverImage;
        View bottomLayout;
        View titleBgLayout;
        View titleLayout;
        TextView titleName;
        TextView titleMore;
        BookListChannelIconView picIcon;
        String cacheKey;
        BookListItem item;
        BookListItemTextView itemText;
    }

    /**
     * Rebuilds tagsMap from body, one entry per group keyed by its name, with the group's values
     * in order. A duplicate name replaces the earlier group's tags but keeps its first position.
     * Views are built afterwards on the handler. Any parse error, including a missing body or
     * values array, hides the loader and shows the retry view.
     */
    private void onTagsResponse(String data) {
        try {
            tagsMap.clear();
            JSONObject json = new JSONObject(data);
            JSONArray array = json.optJSONArray("body");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jo = array.optJSONObject(i);
                JSONArray tags = jo.optJSONArray("values");
                String name = jo.optString("name");
                ArrayList<String> list = new ArrayList<String>();
                for (int j = 0; j < tags.length(); j++) {
                    String tag = tags.getString(j);
                    list.add(tag);
                }
                tagsMap.put(name, list);
            }
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    loadingView.setVisibility(View.GONE);
                    tagsContainer.invalidate();
                    addTagViews();
                }
            });
        } catch (Exception e) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    loadingView.setVisibility(View.GONE);
                    tagsContainer.invalidate();
                    searchNoNetView.setVisibility(View.VISIBLE);
                }
            });
            LOG.E("log", e.getMessage());
        }
    }

    /**
     * Flattens each section's book_lists into bookLists. Only the first item of a section gets its
     * class id, has_more, total and size, which makes the adapter draw a section header on that
     * row. Only the last section's items pass through seenIds, because later pages of that class
     * are appended to the same list.
     */
    private void parseBookListSections(String data) {
        try {
            JSONObject json = new JSONObject(data);
            JSONArray classArray = json.optJSONArray("body");
            for (int position = 0; position < classArray.length(); position++) {
                JSONObject classObject = classArray.optJSONObject(position);
                String hasMore = classObject.optString("has_more");
                String sectionName = classObject.optString("class_name");
                String classId = classObject.optString("id");
                int start = classObject.optInt("size");
                JSONObject bLinfo = classObject.optJSONObject("booklist_info");
                JSONArray array = bLinfo.optJSONArray("book_lists");
                int total = bLinfo.optInt("total");
                // Only the last section's values become paging state, and start is set to size +
                // 1; for example, size 10 gives start 11.
                if (position == classArray.length() - 1) {
                    this.hasMore = hasMore;
                    this.classId = classId;
                    this.start = start + 1;
                }
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jo = array.optJSONObject(i);
                    BookListItem item = new BookListItem();
                    if (i == 0) {
                        item.hasMore = hasMore;
                        item.classId = classId;
                        item.total = total;
                        item.size = start;
                    }
                    item.className = sectionName;
                    item.description = jo.optString("description");
                    item.commentNum = jo.optInt("comment_num");
                    item.createTime = jo.optString("create_time");
                    item.userNick = jo.optString("user_nick");
                    item.id = jo.optString("id");
                    item.name = jo.optString("name");
                    item.count = jo.optInt("count");
                    item.likeNum = jo.optInt("like");
                    item.cover = jo.optString("cover");
                    item.userLevel = jo.optInt("user_level");
                    item.type = jo.optString("type");
                    item.favNum = jo.optInt("fav_num");
                    JSONArray tags = jo.optJSONArray("tags");
                    for (int j = 0; j < tags.length(); j++) {
                        // Tags are joined with the 、 separator and the trailing one is cut off;
                        // for example, tags a and b append a、b、 and leave a、b at the end.
                        item.tags += tags.optString(j) + "、";
                    }
                    if (tags.length() > 0) {
                        item.tags = item.tags.substring(0, item.tags.length() - 1);
                    }
                    if (position == classArray.length() - 1) {
                        if (!seenIds.contains(item.id)) {
                            seenIds.add(item.id);
                            bookLists.add(item);
                        }
                    } else {
                        bookLists.add(item);
                    }
                }
            }
            // Runs after all sections are added. hasMore here is the field, holding the last
            // section's value. If it is "yes" the footer is removed; any other value sets loading
            // so the next scroll to the bottom fetches a page. With no rows at all, the footer is
            // removed instead of refreshing the adapter.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if ("yes".equals(hasMore)) {
                        listView.removeFooterView(footerView);
                    } else {
                        loading = true;
                    }
                    if (adapter != null && bookLists != null && bookLists.size() > 0) {
                        adapter.updateItems(bookLists);
                    } else {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                listView.removeFooterView(footerView);
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    noNetView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.INVISIBLE);
                }
            });
            LOG.E("log", e.getMessage());
        }
    }

    /**
     * Appends one page of the last section to bookLists, skipping ids already in seenIds, then
     * advances start by pageSize on the handler. Example with total 25: start 11 becomes 21, which
     * is at most 25, so loading is set again. The next page makes it 31, past total, so the footer
     * shows END and paging stops.
     */
    private void parseMoreBookLists(String data) {
        try {
            JSONObject json = new JSONObject(data);
            JSONObject body = json.optJSONObject("body");
            JSONObject bLinfo = body.optJSONObject("booklist_info");
            total = bLinfo.optInt("total");
            JSONArray array = bLinfo.optJSONArray("book_lists");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jo = array.optJSONObject(i);
                BookListItem item = new BookListItem();
                item.description = jo.optString("description");
                item.commentNum = jo.optInt("comment_num");
                item.createTime = jo.optString("create_time");
                item.userNick = jo.optString("user_nick");
                item.id = jo.optString("id");
                item.name = jo.optString("name");
                item.count = jo.optInt("count");
                item.likeNum = jo.optInt("like");
                item.cover = jo.optString("cover");
                item.userLevel = jo.optInt("user_level");
                item.type = jo.optString("type");
                item.favNum = jo.optInt("fav_num");
                JSONArray tags = jo.optJSONArray("tags");
                for (int j = 0; j < tags.length(); j++) {
                    item.tags += tags.optString(j) + "、";
                }
                if (tags.length() > 0) {
                    item.tags = item.tags.substring(0, item.tags.length() - 1);
                }
                if (!seenIds.contains(item.id)) {
                    seenIds.add(item.id);
                    bookLists.add(item);
                }
            }
            getHandler().post(new Runnable() {
                @Override
                @SuppressLint("SetTextI18n")
                public void run() {
                    start += pageSize;
                    if (start <= total) {
                        loading = true;
                        loadMoreText.setText(getResources().getString(R.string.dealing_tip));
                        loadMoreProgress.setVisibility(View.VISIBLE);
                    } else {
                        loading = false;
                        loadMoreText.setText("END");
                        loadMoreProgress.setVisibility(View.GONE);
                    }
                    if (adapter != null) {
                        adapter.updateItems(bookLists);
                    }
                }
            });
        } catch (Exception e) {
            LOG.E("log", e.getMessage());
        }
    }

    /**
     * Renders copies of bookLists; a row shows a section header when its item carries a class id.
     */
    public class BookListAdapter extends BaseAdapter {

        private ArrayList<BookListItem> items = new ArrayList<BookListItem>();

        /**
         * Keeps a shallow clone, so items added to bookLists later appear only after the next
         * updateItems. Field changes on shared items, such as favNum, show in the copy as well. A
         * null list is ignored.
         */
        public void updateItems(ArrayList<BookListItem> items) {
            if (items != null) {
                this.items = (ArrayList<BookListItem>) items.clone();
                this.notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Returns the position itself rather than the BookListItem.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            final ChannelViewHolder viewHolder;
            // The item is read from the adapter's copy, not from bookLists.
            final BookListItem item = items.get(position);
            if (convertView == null) {
                viewHolder = new ChannelViewHolder();
                view = View.inflate(ActivityBookListChannel.this, R.layout.booklist_channel_item, null);
                viewHolder.itemText = ((BookListItemTextView) view.findViewById(R.id.booklist_item_textview));
                viewHolder.coverImage = ((ImageView) view.findViewById(R.id.booklist_pic_bg));
                viewHolder.bottomLayout = view.findViewById(R.id.booklist_bottom_ll);
                viewHolder.titleBgLayout = view.findViewById(R.id.booklist_channel_title_bg);
                viewHolder.titleLayout = view.findViewById(R.id.booklist_title_ll);
                viewHolder.titleName = (TextView) view.findViewById(R.id.booklist_title_name);
                viewHolder.titleMore = (TextView) view.findViewById(R.id.booklist_title_more);
                viewHolder.picIcon = ((BookListChannelIconView) view.findViewById(R.id.booklist_pic));
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ChannelViewHolder) view.getTag();
            }

            // Reset on every bind because rows are recycled; the header branch below shows it
            // again only for headers after the first row.
            viewHolder.titleBgLayout.setVisibility(View.GONE);

            viewHolder.item = item;
            if (!TextUtils.isEmpty(item.classId)) {
                viewHolder.titleLayout.setVisibility(View.VISIBLE);
                // The more link appears only when has_more is "yes" and total exceeds the section
                // size; for example, total 30 with size 10 shows it.
                if ("yes".equals(item.hasMore) && item.total > item.size) {
                    viewHolder.titleMore.setVisibility(View.VISIBLE);
                    viewHolder.titleMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayMap<String, String> p = new ArrayMap<String, String>();
                            p.put("block", viewHolder.item.className);
                            BEvent.event("bklist_more", p);
                            Intent intent = new Intent(ActivityBookListChannel.this, ActivityBookListChannelMore.class);
                            intent.putExtra(CLASS_ID_EXTRA, viewHolder.item.classId);
                            intent.putExtra(TYPE_EXTRA, TYPE_CLASS);
                            startActivity(intent);
                            Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_left_in, R.anim.push_left_out);
                        }
                    });
                } else {
                    viewHolder.titleMore.setVisibility(View.GONE);
                }
                viewHolder.titleName.setText(item.className);
                if (position != 0) {
                    viewHolder.titleBgLayout.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.titleLayout.setVisibility(View.GONE);
            }

            // The placeholder background is chosen by row position.
            viewHolder.coverImage.setImageResource(getIconBackground(position));
            // The cache key is stored in the holder before loading starts. The async callback
            // applies its bitmap only if the key still matches, so a recycled row never shows a
            // cover from an earlier binding.
            viewHolder.cacheKey = FileDownloadConfig.getDownloadFullIconPathHashCode(item.cover);
            Bitmap cacheBitmap = VolleyLoader.getInstance().getCachedBitmap(viewHolder.cacheKey, THUMB_WIDTH, THUMB_HEIGHT);
            if (!BitmapUtil.isInvalid((cacheBitmap))) {
                viewHolder.picIcon.setBitmap(cacheBitmap);
            } else {
                viewHolder.picIcon.showDefault();
                VolleyLoader.getInstance().get(item.cover, viewHolder.cacheKey, new ImageListener() {
                    @Override
                    public void onResponse(ImageContainer response,
                                           boolean isImmediate) {
                        final Bitmap bitmap = response.mBitmap;
                        if (!BitmapUtil.isInvalid(bitmap) && response.mCacheKey.equals(viewHolder.cacheKey)) {
                            viewHolder.picIcon.setBitmapAnim(bitmap);
                        }
                    }

                    @Override
                    public void onErrorResponse(ErrorVolley error) {

                    }
                }, THUMB_WIDTH, THUMB_HEIGHT);
            }

            // Tags, book count and level are given their fixed label, suffix and prefix here;
            // favourite and like counts are passed as plain numbers.
            viewHolder.itemText.setText(item.name, item.userNick, "标签：" + item.tags, item.description, item.count + "本", "LV" + item.userLevel, String.valueOf(item.favNum), String.valueOf(item.likeNum));

            // Records the tapped position for onActivityResult, opens the book list through
            // BookListNavigator, and logs the view with the section name and position. Failures
            // are logged.
            viewHolder.bottomLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        clickedPosition = position;
                        BookListNavigator.open(ActivityBookListChannel.this, viewHolder.item.id);
                        ArrayMap<String, String> p = new ArrayMap<String, String>();
                        p.put("rec_pos", viewHolder.item.className + "_" + position);
                        p.put("bklist", viewHolder.item.id);
                        BEvent.event("bkChannel_view", p);
                    } catch (Exception e) {
                        LOG.E("log", e.getMessage());
                    }
                }
            });
            return view;
        }
    }

}
