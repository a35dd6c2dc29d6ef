/*
 * Shows a book list's top-level comments in a list view, one row per comment. getView reuses rows
 * through CommentHolder, fills in the text, starts an avatar load, and then calls
 * bindItemListeners to attach tap, like and long-press handlers. Deleting runs from a long press
 * through showDeleteMenu to deleteComment. When the server reports success, the row is removed
 * from mBookBeanList on the current handler and the activity's total is lowered. addItems and the
 * delete path both change the inherited mBookBeanList that getView reads by position.
 */
package com.torbedor.iReader.online.ui.booklist.Comment;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Entrance.CommentEntrance;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.online.ui.booklist.detail.AbsAdapterDetail;
import com.torbedor.iReader.online.ui.booklist.detail.BookListCommentApi;
import com.torbedor.iReader.online.ui.booklist.detail.BookListUtil;
import ia.BitmapUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;
import com.torbedor.iReader.uploadicon.AvatartFrameView;
import com.torbedor.net.OnHttpsEventListener;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BookListCommentAdapter extends AbsAdapterDetail {

    private String title;
    private String author;
    private ActivityComment activity;
    private int paddingPx = Util.dipToPixel2(APP.getAppContext(), 17);

    /**
     * The list and id go to the base class, and requests here use the inherited mBookListId. Title
     * and author are kept only so openReply can pass them to the reply screen.
     */
    public BookListCommentAdapter(ActivityComment activity, ArrayList list, String id, String title, String author) {
        super(activity, list, id);
        this.title = title;
        this.author = author;
        this.activity = activity;
    }

    /**
     * Holds the views found once per inflated row. It is stored as the row's tag, so getView can
     * reuse a recycled row without looking its views up again.
     */
    static class CommentHolder {
        private TextView nameView;
        private TextView timeView;
        private TextView contentView;
        private TextView replyCountView;
        TextView likeCountView;
        private AvatartFrameView avatarView;
        private LinearLayout headLayout;
        private LinearLayout topLayout;
    }

    private void likeComment(CommentHolder holder, BookCommentBean data) {
        // The response goes to LikeCommentListener, which gets this adapter, the row's holder and
        // the bean so it can act on them.
        new BookListCommentApi().likeComment(mBookListId, data.id, new LikeCommentListener(this, holder, data));
    }

    private void openReply(BookCommentBean data) {
        // Launches from APP.getCurrActivity() rather than the stored activity, and passes the list
        // id, comment id, title, author and a fixed request code.
        CommentEntrance.startCommentDetail(APP.getCurrActivity(), mBookListId, data.id, title, author, 4356);
    }

    /**
     * Runs on every getView, so each bind replaces the listeners with ones that capture the
     * current bean and position. Tapping the header or the reply count opens replies, and tapping
     * the like count sends a like.
     */
    private void bindItemListeners(CommentHolder holder, BookCommentBean data, int position) {
        holder.topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                openReply(data);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        holder.replyCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                openReply(data);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        holder.likeCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                likeComment(holder, data);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        holder.topLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Only the comment's own author gets the delete menu, judged by comparing its user
                // name with the signed-in account.
                if (BookListUtil.isSameUser(data.userName, Account.getInstance().getUserName())) {
                    showDeleteMenu(data, position);
                }

                // Returns true even when no menu is shown, so the long press is consumed and the
                // tap listener on the same layout does not also fire.
                return true;
            }
        });
    }

    @Override
    public void addItems(ArrayList items) {
        // Null or empty input changes nothing. The list is created on first use, and null elements
        // or beans already present by equals are skipped, so reloading an overlapping page adds no
        // duplicates.
        if (items != null && !items.isEmpty()) {
            if (mBookBeanList == null) {
                mBookBeanList = new ArrayList<>();
            }
            BookCommentBean tmp;
            for (int i = 0; i < items.size(); i++) {
                tmp = (BookCommentBean) items.get(i);
                if (tmp != null && !mBookBeanList.contains(tmp)) {
                    mBookBeanList.add(tmp);
                }
            }
        }
    }

    @Override
    @SuppressLint({"InflateParams", "SetTextI18n"})
    public View getView(final int position, View convertView, ViewGroup parent) {
        CommentHolder holder;

        // Inflates the row and finds its views only when no recycled row is offered. Later binds
        // read the holder back from the tag.
        if (convertView == null) {
            holder = new CommentHolder();
            convertView = mInflater.inflate(R.layout.booklist_comment_item, null);
            holder.avatarView = convertView.findViewById(R.id.comment_avatar_iv);
            holder.nameView = (TextView) convertView.findViewById(R.id.comment_name_tv);
            holder.timeView = (TextView) convertView.findViewById(R.id.comment_time_tv);
            holder.contentView = (TextView) convertView.findViewById(R.id.comment_content_tv);
            holder.replyCountView = (TextView) convertView.findViewById(R.id.comment_num_tv);
            holder.likeCountView = (TextView) convertView.findViewById(R.id.comment_like_num_tv);
            holder.headLayout = (LinearLayout) convertView.findViewById(R.id.comment_detail_head_ll);
            holder.topLayout = (LinearLayout) convertView.findViewById(R.id.comment_detail_head_top_ll);
            convertView.setTag(holder);
        } else {
            holder = (CommentHolder) convertView.getTag();
        }
        final BookCommentBean data = (BookCommentBean) mBookBeanList.get(position);
        // A null entry returns the row untouched, still showing whatever a recycled row last held.
        if (data == null) {
            return convertView;
        }

        holder.nameView.setText(data.nickName);
        holder.timeView.setText(BookListUtil.formatTime(data.time));
        holder.contentView.setText(data.getContent());
        holder.replyCountView.setText(data.replyCount + "");
        holder.likeCountView.setText(data.likeCount + "");
        // Resets to the default picture first, so a recycled row never shows the previous
        // commenter's avatar while the new one loads.
        holder.avatarView.setImageResource(R.drawable.profile_default_avatar);

        final String avatarPath = PATH.getUsrHeadPicPath(data.avatarUrl);
        // The local cache path is stored on the view, and the load callback compares it with the
        // response's cache key.
        holder.avatarView.setTag(R.id.bitmap_str_key, avatarPath);

        final CommentHolder capturedHolder = holder;
        VolleyLoader.getInstance().get(data.avatarUrl, avatarPath
                , new ImageListener() {
                    @Override
                    public void onErrorResponse(ErrorVolley arg0) {

                    }

                    @Override
                    public void onResponse(ImageContainer response, boolean isImmediate) {
                        // Draws only a valid bitmap whose cache key still matches the view's tag.
                        // A load finishing after the row was rebound to another comment is
                        // dropped, and errors leave the default avatar.
                        if (!BitmapUtil.isInvalid(response.mBitmap) && response.mCacheKey.equals(capturedHolder.avatarView.getTag(R.id.bitmap_str_key))) {
                            capturedHolder.avatarView.setImageBitmap(response.mBitmap);
                        }
                    }
                }
        );

        holder.avatarView.setFrame(data.avatarFrame);
        bindItemListeners(holder, data, position);
        return convertView;
    }

    /**
     * Sends the delete request and handles two events. Event 0 shows the failure toast. Event 5
     * parses the body string: code 0 means success, and any other code shows the server's msg
     * text. All other events are ignored.
     */
    protected void deleteComment(final BookCommentBean data, final int position) {
        new BookListCommentApi().deleteComment(mBookListId, data.id, new OnHttpsEventListener() {

            @Override
            public void onHttpEvent(int event, Object obj) {
                JSONObject json;
                switch (event) {
                    case 0:
                        APP.showToast(APP.getString(R.string.booklist_detail_delete_fail));
                        break;
                    case 5:
                        if (obj != null) {
                            try {
                                json = new JSONObject((String) obj);
                                int code = json.getInt("code");
                                if (code == 0) {
                                    APP.showToast(APP.getString(R.string.booklist_detail_delete_sucess));
                                    // The list change and the refresh are posted to the current
                                    // handler so they run together on that handler's thread. The
                                    // activity's total is lowered before the row goes.
                                    APP.getCurrHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            activity.decreaseTotalCount();
                                            // Removes by the position captured when the menu
                                            // opened.
                                            mBookBeanList.remove(position);
                                            notifyDataSetChanged();
                                        }
                                    });
                                } else {
                                    APP.showToast(json.getString("msg"));
                                }
                            } catch (JSONException e) {
                                // A body that is not JSON, or that lacks code or msg, ends here
                                // with the failure toast.
                                e.printStackTrace();
                                APP.showToast(APP.getString(R.string.booklist_detail_delete_fail));
                            }
                        } else {
                            APP.showToast(APP.getString(R.string.booklist_detail_delete_fail));
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public ArrayList<BookCommentBean> getCommentList() {
        // Returns the adapter's own list, not a copy, so changes made by a caller show up after
        // the next refresh.
        return mBookBeanList;
    }

    protected void showDeleteMenu(final BookCommentBean data, final int position) {
        // The menu has a single entry, keyed 1. The click handler deletes only when the clicked
        // item's id is 1.
        final Map<Integer, String> items = new ArrayMap<Integer, String>();
        items.put(1, APP.getString(R.string.local_item_delete));
        // Replaces the inherited helper on each long press, so the listener below always refers to
        // the dialog just built.
        mListDialogHelper = new ListDialogHelper(mContext, items);
        OnZYItemClickListener itemClick = new OnZYItemClickListener() {

            @Override
            public void onItemClick(ZYDialog zyDialog, AdapterView<?> parent, View view, int which, long id) {
                mListDialogHelper.updateView(which);
                int value = (int) id;
                if (value == 1) {
                    deleteComment(data, position);
                }
            }
        };
        mListDialogHelper.buildDialogSys(activity, itemClick).show();
    }

    /**
     * These three overrides only delegate to the base adapter.
     */
    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }
}
