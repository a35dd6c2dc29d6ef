/*
 * Shows a comment thread: each row is a comment with its loaded replies built as TextViews below
 * it, plus a load-more footer while the server's reply count exceeds what is loaded.
 * pageByPosition records, per row position, the last reply page fetched. A footer tap requests the
 * next page and merges new replies on the application handler. Deleting goes from showDeleteDialog
 * to deleteItem and then DeleteCommentListener. RemoveItemRunnable then edits mBookBeanList,
 * pageByPosition and the reply counts through package-visible fields. addReply inserts a newly
 * posted reply at the top of its parent. replyTarget supplies names for replies that answer other
 * replies.
 */
package com.torbedor.iReader.online.ui.booklist.Comment;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.online.ui.booklist.detail.AbsAdapterDetail;
import com.torbedor.iReader.online.ui.booklist.detail.BookListCommentApi;
import com.torbedor.iReader.online.ui.booklist.detail.BookListUtil;
import com.torbedor.iReader.online.ui.booklist.detail.CommentParser;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;
import com.torbedor.net.OnHttpsEventListener;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentDetailAdapter extends AbsAdapterDetail {
    /**
     * Package-visible so RemoveItemRunnable can reach the activity's reply count.
     */
    ActivityCommentDetail activity;
    // list position -> last loaded page of its replies
    ArrayMap<Integer, Integer> pageByPosition = new ArrayMap<Integer, Integer>();
    /**
     * Static, so it is converted from dip to pixels once, when the class loads, using the
     * application context.
     */
    private static final int paddingSmall = Util.dipToPixel2(APP.getAppContext(), 8);
    private static final int paddingMedium = Util.dipToPixel2(APP.getAppContext(), 6);
    /**
     * Four times the pixel value of the 8-dip padding, so the footer is about 32 dip tall.
     */
    private static final int footerHeight = paddingSmall * 4;
    /**
     * Set through setReplyTarget. Its allReplies list is searched by id to find the nickname a
     * nested reply answers. While it is null, the name is left empty.
     */
    private CommentDetailBean replyTarget;

    public CommentDetailAdapter(ActivityCommentDetail activity, ArrayList list, String title, String id) {
        super(activity, list, id);
        this.activity = activity;
    }

    /**
     * Row views cached once per inflated row and kept as the row's tag.
     */
    static class CommentDetailHolder {
        private TextView timeView, contentView;
        private ImageView iconView;
        private LinearLayout childContainer;
    }

    private void bindReplies(CommentDetailHolder holder, CommentDetailBean data, int position) {
        // Clears the container first, since a recycled row still holds the previous comment's
        // reply views.
        holder.childContainer.removeAllViews();

        int replyCount = data.replies.size();

        if (replyCount > 0) {
            for (CommentDetailBean reply : data.replies) {
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin = paddingSmall;
                holder.childContainer.addView(createReplyView(data, reply, position), params);
            }
        }

        // Adds the footer only while the server count exceeds the loaded replies, and seeds the
        // page to 1 so the first tap asks for page 2. For example, replyCount 7 with 3 loaded
        // gives three reply views plus a footer, and the tap requests page 1+1=2.
        if (data.replyCount > replyCount) {
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = paddingSmall;
            params.height = footerHeight;
            holder.childContainer.addView(createLoadMoreFooter(data, position, holder), params);

            // Seeds only when no entry exists, so a row that has already loaded page 3 keeps it
            // across rebinds.
            if (pageByPosition.get(position) == null) {
                pageByPosition.put(position, 1);
            }
        }
    }

    /**
     * Builds a fresh footer on each bind, with the progress image hidden and the row position as
     * its tag. A tap fetches the next page of this row's replies.
     */
    private LinearLayout createLoadMoreFooter
            (final CommentDetailBean data, final int position, final CommentDetailHolder holder) {
        LinearLayout footerView = (LinearLayout)
                LayoutInflater.from(APP.getAppContext()).inflate(R.layout.booklist_channel_footerview, null);

        ImageView imgMore = (ImageView) footerView.findViewById(R.id.load_more_progress);
        imgMore.setVisibility(View.GONE);
        footerView.setTag(position);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Unboxes the page that bindReplies stored when it added this footer, so the entry
                // is there before the footer can be tapped.
                int nextPage = pageByPosition.get(position) + 1;

                new BookListCommentApi().loadReplies(data.id, nextPage, new OnHttpsEventListener() {
                    @Override
                    public void onHttpEvent(int event, Object obj) {
                        switch (event) {
                            case 5:
                                if (obj != null) {
                                    String json = (String) obj;
                                    try {
                                        JSONObject jsonO = new JSONObject(json);
                                        JSONArray arrList = new JSONArray();
                                        String status = jsonO.getString("msg");
                                        // Handles only event 5 with msg equal to OK, ignoring
                                        // case. Other events, statuses and any exception,
                                        // including a missing body, are dropped without a message.
                                        if ("OK".equalsIgnoreCase(status)) {
                                            JSONObject body = jsonO.optJSONObject("body");
                                            arrList = body.optJSONArray("reply_list");
                                            if (arrList != null) {
                                                // An empty page sets replyCount to the number
                                                // already loaded, so the footer disappears on the
                                                // next bind. For example, replyCount 7 with 5 loaded
                                                // becomes 5, and 5 > 5 is false.
                                                if (arrList.length() == 0) {
                                                    int count = data.replies.size();
                                                    data.replyCount = (count <= 0 ? 0 : count);
                                                    IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            notifyDataSetChanged();
                                                        }
                                                    });
                                                } else {
                                                    final ArrayList datas;
                                                    // Parsed in the callback, while the merge and page
                                                    // update below run on the application handler.
                                                    datas = CommentParser.parseReplyList(arrList);
                                                    IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (datas != null) {
                                                                // The page advances only when parsing returned a
                                                                // list. Replies already present by equals are
                                                                // skipped, so overlapping pages add no duplicates.
                                                                pageByPosition.put(position, nextPage);
                                                                CommentDetailBean tmp;
                                                                for (int i = 0; i < datas.size(); i++) {
                                                                    tmp = (CommentDetailBean) datas.get(i);
                                                                    if (tmp != null && !data.replies.contains(tmp)) {
                                                                        data.replies.add(tmp);
                                                                    }
                                                                }
                                                                notifyDataSetChanged();
                                                            }
                                                        }
                                                    });
                                                }

                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                                break;
                        }
                    }
                });
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        footerView.setBackgroundResource(R.drawable.booklist_comment_more_selector);
        TextView loadMoreTV = (TextView) footerView.findViewById(R.id.load_more_text);
        loadMoreTV.setText(APP.getString(R.string.booklist_detail_load_more));
        loadMoreTV.setTextSize(13);
        Resources resource = APP.getResources();
        int color_center = resource.getColor(R.color.color_common_text_accent);

        loadMoreTV.setTextColor(color_center);
        loadMoreTV.setGravity(Gravity.CENTER);

        return footerView;
    }

    /**
     * A reply to the parent comment reads "nick : content". A reply to another reply inserts the
     * reply word and the target's nickname, found by id in replyTarget.allReplies. The name is
     * empty when the target is not found.
     */
    private TextView createReplyView(final CommentDetailBean parent, final CommentDetailBean reply, final int position) {
        TextView tv = new TextView(APP.getAppContext());

        // parent.id must be non-null here, and reply.replyToId must be non-null in the lookup
        // below.
        if (parent.id.equals(reply.replyToId)) {
            tv.setText(reply.nickName + " : " + reply.getContent());
        } else {
            String targetName = "";

            if (replyTarget != null && replyTarget.allReplies != null) {
                for (CommentDetailBean replyBean : replyTarget.allReplies) {
                    if (reply.replyToId.equals(replyBean.id)) {
                        targetName = replyBean.nickName;
                        break;
                    }
                }

            }
            tv.setText(reply.nickName + " " + APP.getString(R.string.booklist_detail_comment_reply) + " "
                    + targetName + " : " + reply.getContent());
        }

        tv.setTextSize(13);
        tv.setPadding(paddingSmall, paddingSmall, paddingSmall, paddingSmall);
        tv.setBackgroundColor(Color.parseColor("#f5f5f5"));
        tv.setTextColor(APP.getResources().getColor(R.color.color_common_text_tertiary));
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Hands the tapped reply and its row position to the activity, which starts the
                // reply.
                activity.replyToComment(reply, position);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        tv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only the reply's author can delete it. isReply is true and the parent is passed,
                // so the removal edits the parent's replies instead of the row list.
                if (BookListUtil.isSameUser(reply.userName, Account.getInstance().getUserName())) {
                    showDeleteDialog(reply, position, true, parent);
                }
                return true;
            }
        });
        return tv;
    }

    /**
     * Tapping the icon replies to the row's main comment. A long press on its text lets the author
     * delete the whole row.
     */
    private void bindItemListeners(CommentDetailHolder holder, CommentDetailBean data, int position) {
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                activity.replyToComment(data, position);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (BookListUtil.isSameUser(data.userName, Account.getInstance().getUserName())) {
                    showDeleteDialog(data, position, false, null);
                }
                return true;
            }
        });
    }

    @Override
    public void addItems(ArrayList items) {
        // Skips null or empty input, null elements and beans already present by equals. The list
        // is created on first use.
        if (items != null && !items.isEmpty()) {
            if (mBookBeanList == null) {
                mBookBeanList = new ArrayList<>();
            }
            CommentDetailBean tmp;
            for (int i = 0; i < items.size(); i++) {
                tmp = (CommentDetailBean) items.get(i);
                if (tmp != null && !mBookBeanList.contains(tmp)) {
                    mBookBeanList.add(tmp);
                }
            }
        }
    }

    /**
     * Raises replyCount along with the insert, so the gap that drives the footer stays the same: 7
     * of 3 becomes 8 of 4. The caller must refresh the list, since this does not notify.
     */
    public void addReply(int mTargetPosition, CommentDetailBean data) {
        CommentDetailBean commentDetailBean = (CommentDetailBean) mBookBeanList.get(mTargetPosition);
        commentDetailBean.replyCount++;
        commentDetailBean.replies.add(0, data);
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(final int position, View convertView, ViewGroup parent) {
        CommentDetailHolder holder;

        if (convertView == null) {
            holder = new CommentDetailHolder();
            convertView = mInflater.inflate(R.layout.booklist_comment_detail_item, null);
            holder.timeView = (TextView) convertView.findViewById(R.id.comment_time_tv);
            holder.iconView = (ImageView) convertView.findViewById(R.id.comment_iv);
            holder.contentView = (TextView) convertView.findViewById(R.id.comment_content_tv);
            holder.childContainer = (LinearLayout) convertView.findViewById(R.id.child_coment_container_ll);

            convertView.setTag(holder);
        } else {
            holder = (CommentDetailHolder) convertView.getTag();
        }

        final CommentDetailBean data = (CommentDetailBean) mBookBeanList.get(position);
        // A null entry returns the row unchanged, with any content left over from a recycled row.
        if (data == null) {
            return convertView;
        }

        holder.timeView.setText(BookListUtil.formatTime(data.time));
        holder.contentView.setText(data.nickName + " : " + data.getContent());

        // Rebuilds the replies and footer, then attaches listeners that capture this bean and
        // position.
        bindReplies(holder, data, position);
        bindItemListeners(holder, data, position);

        return convertView;
    }

    protected void deleteItem(final CommentDetailBean child, final int position, final boolean isReply,
                              final CommentDetailBean parent) {

        // DeleteCommentListener keeps isReply, position, parent and child, which
        // RemoveItemRunnable reads later to decide what to remove.
        new BookListCommentApi().deleteComment(mBookListId, child.id, new DeleteCommentListener(this, isReply, position, parent, child));

    }

    public void setReplyTarget(CommentDetailBean replyTo) {
        replyTarget = replyTo;
    }

    /**
     * The one-entry menu is keyed 1. Deletion runs only when the clicked item's id is 1, and the
     * helper is replaced on each call.
     */
    protected void showDeleteDialog(final CommentDetailBean bean, final int position,
                                    final boolean isReply, final CommentDetailBean parent) {
        Map<Integer, String> items = new ArrayMap<Integer, String>();
        items.put(1, APP.getString(R.string.local_item_delete));
        mListDialogHelper = new ListDialogHelper(mContext, items);
        OnZYItemClickListener itemClick = new OnZYItemClickListener() {

            @Override
            public void onItemClick(ZYDialog zyDialog, AdapterView<?> adapterView, View view, int escPosition, long id) {
                mListDialogHelper.updateView(position);
                int value = (int) id;
                if (value == 1) {
                    deleteItem(bean, position, isReply, parent);
                }
            }
        };
        mListDialogHelper.buildDialogSys(activity, itemClick).show();
    }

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
