/*
 * Shows a paged list of comments on one book list: pages are requested through the load-more base
 * class, and each reply is parsed and appended to the adapter. The intent's list id, name and add
 * flag are read before super.onCreate, and replenishContainer is used only after it returns, since
 * initData is what assigns it. handleResponse sets totalCount from the server and switches between
 * list and empty view on the UI thread. Results from child screens update or remove entries
 * locally, and finish hands totalCount back to the caller.
 */
package com.torbedor.iReader.online.ui.booklist.Comment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.online.ui.booklist.detail.AbsActivityDetailLoadMore;
import com.torbedor.iReader.online.ui.booklist.detail.BookCommentParser;
import com.torbedor.iReader.online.ui.booklist.detail.BookListCommentApi;
import com.torbedor.iReader.online.ui.booklist.detail.ViewCenterDrawableTV;
import com.torbedor.iReader.online.ui.booklist.detail.ViewReplenishContainer;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.voice.AudioPlayEntryUtils;

import java.util.ArrayList;

import b8.DataAdapter;
import http.HttpEventListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityComment extends AbsActivityDetailLoadMore {

    /**
     * Bottom container, assigned in initData; it receives activity results, lifecycle calls and
     * multi-window changes, so callers null-check it.
     */
    private ViewReplenishContainer replenishContainer;

    /**
     * Shown in place of listView when there are no comments to display.
     */
    private ViewCenterDrawableTV emptyView;

    /**
     * Kept so onActivityResult and the empty-page check can read getCommentList and refresh the
     * list.
     */
    private BookListCommentAdapter adapter;

    /**
     * Taken from the "bookListId" extra and passed to the adapter, each page request and the
     * replenish container.
     */
    private String mBookListId;

    /**
     * Acts only when totalCount is zero or below, and only hides the list; showing it again is
     * left to handleResponse when a non-empty page arrives.
     */
    private void updateEmptyState() {
        if (totalCount <= 0) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            removeFooter();
        }
    }

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(APP.getString(R.string.booklist_detail_comment));
        mToolbar.setNavigationEnabled(true);
        // The play indicator takes its sizes from dimension resources, a fixed animation colour
        // and a colour filter from the current theme before it is added to the toolbar and bound
        // to audio playback.
        playTrendsView = new PlayTrendsView(this);
        playTrendsView.setViewCustom(getResources().getDimensionPixelSize(R.dimen.audio_play_trend_long), getResources().getDimensionPixelSize(R.dimen.audio_play_trend_itempad), getResources().getDimensionPixelSize(R.dimen.audio_play_trend_item_width_bookshelf));
        playTrendsView.setApplyTheme(false);
        playTrendsView.setAnimColor(getResources().getColor(R.color.color_dark_text_secondary));
        playTrendsView.setColorFilter(ThemeManager.getInstance().getColor(R.color.theme_big_title_color));
        // The dimension is truncated to whole pixels and used on all four sides.
        int pad = (int) getResources().getDimension(R.dimen.play_icon_padding);
        playTrendsView.setPadding(pad, pad, pad, pad);

        mToolbar.addMenuView(playTrendsView);
        AudioPlayEntryUtils.bindPlayView(playTrendsView);
    }

    /**
     * From the "bookListName" extra; handed to the adapter and the replenish container.
     */
    private String bookListName;
    /**
     * From the "canAdd" extra; initData compares it with "yes" ignoring case.
     */
    private String canAddComment;

    @Override
    public void finish() {
        // Every call to finish returns RESULT_OK with totalCount as "commentCount", so the caller
        // can update its count after deletions.
        Intent intent = new Intent();
        intent.putExtra("commentCount", totalCount);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    public DataAdapter createAdapter() {
        // Uses the ids read in onCreate, so it must be created after those extras are read.
        adapter = new BookListCommentAdapter(this, null, mBookListId, bookListName, canAddComment);
        return adapter;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Checked for any request code, so this handler runs alongside the ones below.
        if (resultCode == 1) {
            replenishContainer.handleResult(data);
        }
        // Request 4356 returns the edited comment's id; a delete removes it locally and lowers
        // totalCount, any other result copies back the like state and reply count, so the list
        // stays in step without a reload.
        if (requestCode == 4356) {
            if (data != null) {
                String commentId = data.getStringExtra("commentId");
                String isDelete = data.getStringExtra("isDelete");
                ArrayList<BookCommentBean> arrayList = adapter.getCommentList();
                if (arrayList != null) {
                    // Stays -1 if no loaded comment has the returned id, in which case nothing
                    // changes.
                    int position = -1;
                    int size = arrayList.size();
                    for (int i = 0; i < size; i++) {
                        if (commentId.equals(arrayList.get(i).id)) {
                            position = i;
                            break;
                        }
                    }
                    if (-1 != position) {
                        // For example, deleting the comment at index 2 with totalCount 5 removes
                        // it from the list and leaves totalCount 4.
                        if ("true".equals(isDelete)) {
                            totalCount--;
                            arrayList.remove(position);
                        } else {
                            final BookCommentBean bookCommentBean = arrayList.get(position);
                            // Missing extras fall back to 0 for both the reply count and the like
                            // state.
                            final int commentCount = data.getIntExtra("commentCount", 0);
                            bookCommentBean.doLike = data.getIntExtra("doLike", 0);
                            bookCommentBean.commentCount = commentCount;
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        // Deleting the last comment brings totalCount to zero, and this switches
                        // the screen to the empty view.
                        updateEmptyState();
                    }
                }
            }
        } else if (requestCode == 28672) {
            // Tells the container only whether request 28672 finished with RESULT_OK.
            replenishContainer.onResult(resultCode == RESULT_OK);
        }
        // The base class sees every result after the local handling above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Trace start and end calls bracket the whole method body.
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.Comment.ActivityComment", "onCreate", true);
        Intent intent = getIntent();
        mBookListId = intent.getStringExtra("bookListId");
        bookListName = intent.getStringExtra("bookListName");
        canAddComment = intent.getStringExtra("canAdd");
        // The extras above must be set first, because the adapter and initData read them.
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate because replenishContainer is assigned in initData.
        replenishContainer.setBookListIdAndName(mBookListId, bookListName);
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.Comment.ActivityComment", "onCreate", false);
    }

    @Override
    public void onCustomMultiWindowChanged(boolean isInMultiWindowMode) {
        super.onCustomMultiWindowChanged(isInMultiWindowMode);
        // The null check covers calls that arrive before initData has assigned the container.
        if (replenishContainer != null) {
            replenishContainer.onMultiWindowChanged(isInMultiWindowMode);
        }
    }

    @Override
    public void handleResponse(Object obj) {
        // A null response leaves the list and its footer untouched.
        if (obj == null) {
            return;
        }
        String result = (String) obj;
        try {
            JSONObject jsonObjectlist = new JSONObject(result);

            JSONArray commentList = new JSONArray();
            // getString throws if "msg" is absent; any value other than "OK", in any case, drops
            // the page.
            String msg = jsonObjectlist.getString("msg");
            if (!"OK".equalsIgnoreCase(msg)) {
                return;
            }
            JSONObject bodyJsonObject = jsonObjectlist.optJSONObject("body");
            // totalCount takes the server's total count, not the size of this page, so finish and
            // the empty check report the full count.
            totalCount = bodyJsonObject.optInt("count");
            // optJSONArray gives null when "list" is missing or not an array, and the page is then
            // dropped.
            commentList = bodyJsonObject.optJSONArray("list");

            if (commentList == null) {
                return;
            }
            // An empty page shows the empty view only when no earlier pages are already in the list.
            if (commentList.length() == 0) {
                // View changes are posted to the UI thread rather than made directly from this
                // method.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<BookCommentBean> loaded = adapter == null ? null : adapter.getCommentList();
                        if (loaded == null || loaded.isEmpty()) {
                            listView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        // The footer is removed whether or not the empty view is shown, ending
                        // further loading for this list.
                        removeFooter();
                    }
                });
                return;
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A non-empty page always restores the list, undoing an earlier switch to
                        // the empty view.
                        listView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }
                });
            }

            // If the parser returns null, nothing is appended and the loaded count stays as it
            // was.
            ArrayList<BookCommentBean> currentList = BookCommentParser.parseCommentList(commentList);
            if (currentList == null) {
                return;
            }
            appendData(currentList);
            // The loaded count advances by the parsed page's size, for example 20 after a page of
            // 20 comments.
            updateLoadedCount(currentList.size());
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (replenishContainer != null) {
            replenishContainer.onPause();
        }
    }

    @Override
    protected void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.Comment.ActivityComment", "onResume", true);
        super.onResume();
        if (replenishContainer != null) {
            replenishContainer.onResume();
        }
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.Comment.ActivityComment", "onResume", false);
    }

    @Override
    public void requestPage(int startPos, HttpEventListener listener) {
        // Each page gets a new API object; startPos is supplied by the base class and passed
        // through with the list id.
        BookListCommentApi bookListCommentApi = new BookListCommentApi();
        bookListCommentApi.requestComments(mBookListId, startPos, listener);
    }

    @Override
    public void initData() {
        // The layout must be set before the findViewById calls that follow.
        setContentView(R.layout.booklist_comment);
        replenishContainer = findViewById(R.id.replenish_container_ll);
        emptyView = findViewById(R.id.comment_default_tv);
        // Only "yes", in any case, shows the replenish area; null or any other value hides it.
        if ("yes".equalsIgnoreCase(canAddComment)) {
            replenishContainer.setReplenishVisibility(View.VISIBLE);
        } else {
            replenishContainer.setReplenishVisibility(View.GONE);
        }
    }

    @Override
    public void initScrollListener() {
        super.initScrollListener();
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.Comment.ActivityComment", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.Comment.ActivityComment", "onRestart", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.Comment.ActivityComment", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.Comment.ActivityComment", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only the start trace is recorded for this method.
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.Comment.ActivityComment", "onWindowFocusChanged",
                true);
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * JSON field names used for comment objects; declared as a non-static inner class, so it holds
     * only these constants here.
     */
    public class CommentKeys {
        public static final String keyId = "id";
        public static final String keyContent = "content";
        public static final String keyTime = "time";
        public static final String keyAvatar = "avatar";
        public static final String keyAvatarFrame = "avatarFrame";
        public static final String keyReply = "reply";
        public static final String keyReplyAll = "reply_all";
        public static final String keyTitle = "title";
        public static final String keyUserNick = "user_nick";
        public static final String keyUserName = "user_name";
        public static final String keyAgree = "agree";
        public static final String keyParent = "parent";
        public static final String keyAdditionBooks = "addition_books";
    }

    /**
     * Lowers the count without touching the adapter's list; for example, totalCount 1 becomes 0
     * and switches the screen to the empty view.
     */
    public void decreaseTotalCount() {
        totalCount--;
        updateEmptyState();
    }
}
