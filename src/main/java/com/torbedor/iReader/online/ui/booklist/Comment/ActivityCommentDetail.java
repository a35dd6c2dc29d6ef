/*
 * Shows one comment from a book list with its paged replies, and lets the user like it, reply to
 * it or to a reply, and delete it if they wrote it. The base class drives paging: requestPage asks
 * for a page of replies, and handleResponse parses the JSON, binds the header views and appends
 * replies to the adapter. View updates from the HTTP callbacks go through runOnUiThread or a
 * posted Runnable. ReplyState and replenishContainer share the current reply target, and finish
 * returns the final counts and the deleted flag to the caller.
 */
package com.torbedor.iReader.online.ui.booklist.Comment;

import a8.CommentBean;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import b8.DataAdapter;

import booklist.BookListApi;
import booklist.BookListParser;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.online.ui.booklist.detail.AbsActivityDetailLoadMore;
import com.torbedor.iReader.online.ui.booklist.detail.BookListCommentApi;
import com.torbedor.iReader.online.ui.booklist.detail.BookListUtil;
import com.torbedor.iReader.online.ui.booklist.detail.ViewReplenishContainer;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;
import com.torbedor.iReader.uploadicon.AvatartFrameView;

import navigation.BookListNavigator;

import http.HttpEventListener;

import ia.BitmapUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCommentDetail extends AbsActivityDetailLoadMore
{
	public class CommentJsonKeys
	{
		public static final String CMNT_ID = "cmnt_id";
		public static final String AUTHOR = "author";
		public static final String BOOK_NAME = "book_name";
		public static final String BOOK_ID = "book_id";
		public static final String NICK_NAME = "nick_name";

	}

	/**
	 * Holds the target of the next submitted reply: MODE_ADD means a reply to the comment itself
	 * (parentId is commentId), and MODE_REPLY means an answer to one listed reply (parentId is
	 * that reply's id, replyPosition its list position).
	 */
	public class ReplyState
	{
		public int replyMode = 1;
		public int replyPosition;
		public String parentId;
		public static final int MODE_ADD = 1;
		public static final int MODE_REPLY = 2;

		public void reset()
		{
			replyMode = MODE_ADD;
			replyPosition = 0;
			// Falls back to the outer commentId, so after a reset the next submission targets the
			// comment shown at the top.
			parentId = commentId;
		}
	}

	/**
	 * Comes from the launching intent; it keys the reply-page requests and the like request, and
	 * is the default parent for new replies.
	 */
	public String commentId;

	public AvatartFrameView avatarView;
	public TextView nameView;
	public TextView timeView;
	public TextView contentView;
	public TextView replyCountView;
	public TextView likeCountView;
	public TextView fromBookListNameView;
	public TextView defaultView;
	public CommentBean comment;
	public LinearLayout commentDetailItem;
	public LinearLayout headTopLayout;
	public ViewReplenishContainer replenishContainer;
	public ReplyState replyState;
	public String bookListName;
	/**
	 * Reply input is shown only when this equals "yes", ignoring case; any other value, including
	 * a missing extra, hides it.
	 */
	public String canAdd;
	/**
	 * Overwritten in onCreate by the intent extra, so it can become null; the
	 * "true".equalsIgnoreCase check then treats it as false.
	 */
	public String isShowTitle = "false";
	/**
	 * Sent back as a string in finish, and only set to "true" after a delete succeeds.
	 */
	public String isDeleted = "false";
	/**
	 * Marker stored in title once the comment is gone, so the book list id is no longer handed to
	 * replenishContainer.
	 */
	public static final String INVALIDATE = "invalidate";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// title holds the book list id here. initViews reads title, bookListName and canAdd, so
		// these extras are read before super.onCreate.
		Intent intent = getIntent();
		commentId = intent.getStringExtra("commentId");
		bookListName = intent.getStringExtra("bookListName");
		title = intent.getStringExtra("bookListId");
		canAdd = intent.getStringExtra("canAdd");
		isShowTitle = intent.getStringExtra("isShowTitle");
		super.onCreate(savedInstanceState);
		// replenishContainer is assigned only in initViews, so these lines rely on view setup
		// having run during super.onCreate.
		replyState = new ReplyState();
		replyState.parentId = commentId;
		replenishContainer.setParentId(replyState.parentId);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The two checks are independent, so one result can reach both handleResult and onResult;
		// super is called in every case.
		if (resultCode == 1)
		{
			replenishContainer.handleResult(data);
		}

		if (requestCode == 112 * 256)
		{
			replenishContainer.onResult(resultCode == RESULT_OK);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void initData()
	{
		setContentView(R.layout.booklist_comment_detail);

		initViews();
	}

	@Override
	public void initScrollListener()
	{
		super.initScrollListener();
		// Tapping the reply count or the header both open the input aimed at the comment itself.
		replyCountView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				showReplyInput();
			}
		});

		headTopLayout.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				showReplyInput();
			}
		});

		/** 点赞 */
		likeCountView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				BookListApi api = new BookListApi();
				api.likeComment(title, commentId, new HttpEventListener()
				{

					@Override
					public void onHttpEvent(int state, Object eventMessage)
					{
						// Only state 5 is handled; every other state is ignored without any
						// message.
						if (state != 5)
						{
							return;
						}

						if (eventMessage != null)
						{
							String result = (String) eventMessage;

							try
							{

								JSONObject obj = new JSONObject(result);

								String msg = obj.getString("msg");

								// On "OK" the count is increased locally rather than reloaded. Any
								// other msg shows the already-liked toast only for one specific
								// code, and a parse failure shows that toast too.
								if ("OK".equalsIgnoreCase(msg))
								{
									APP.showToast(APP.getString(R.string.booklist_detail_do_like_sucess));

									likeCountView.post(new Runnable()
									{
										@SuppressLint("SetTextI18n")
										@Override
										public void run()
										{
											// comment is filled only by handleResponse, so a like
											// that completes before the first page has loaded
											// changes no view.
											if (comment != null)
											{
												comment.likeCount = ++comment.likeCount;
												likeCountView.setText("" + comment.likeCount);
											}
										}
									});
								} else
								{
									String code = obj.getString("code");

									if (code.equalsIgnoreCase("31201"))
									{
										APP.showToast(APP.getString(R.string.booklist_detail_has_do_like));
									}
								}
							} catch (Exception e)
							{
								APP.showToast(APP.getString(R.string.booklist_detail_has_do_like));
							}
						}
					}

				});
			}
		});

		// Consumes every long press. The delete dialog opens only when the loaded comment's author
		// matches the signed-in user.
		headTopLayout.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				if (comment == null)
				{
					return true;
				}

				String currentUser = Account.getInstance().getUserName();

				if (BookListUtil.isSameUser(comment.userName, currentUser))
				{
					/** 删除评论 */
					showDeleteDialog(comment);
				}

				return true;
			}
		});

	}

	private void initViews()
	{
		avatarView = (AvatartFrameView) findViewById(R.id.comment_avatar_iv);
		avatarView.setImageResource(R.drawable.profile_default_avatar);
		nameView = (TextView) findViewById(R.id.comment_name_tv);
		timeView = (TextView) findViewById(R.id.comment_time_tv);
		contentView = (TextView) findViewById(R.id.comment_content_tv);
		replyCountView = (TextView) findViewById(R.id.comment_num_tv);
		likeCountView = (TextView) findViewById(R.id.comment_like_num_tv);
		fromBookListNameView = (TextView) findViewById(R.id.from_booklist_name_tv);
		noNetView = findViewById(R.id.booklist_channel_no_net);
		defaultView = (TextView) findViewById(R.id.default_tv);
		commentDetailItem = (LinearLayout) findViewById(R.id.booklist_comment_detail_item);
		headTopLayout = (LinearLayout) findViewById(R.id.comment_detail_head_top_ll);
		replenishContainer = (ViewReplenishContainer) findViewById(R.id.replenish_container_ll);

		// Passes the book list id and name so replies submitted from the container are tied to
		// that list.
		replenishContainer.setBookListIdAndName(title, bookListName);

		if ("yes".equalsIgnoreCase(canAdd))
		{
			replenishContainer.setReplenishVisibility(View.VISIBLE);
		} else
		{
			replenishContainer.setReplenishVisibility(View.GONE);
		}

		// Sets the header's background colour to the common window background.
		commentDetailItem.setBackgroundColor(APP.getResources().getColor(R.color.color_common_window_background));
	}

	@Override
	public DataAdapter createAdapter()
	{
		// Starts with no data; replies are added later by appendData in handleResponse.
		adapter = new CommentDetailAdapter(this, null, "", title);
		return adapter;
	}

	@Override
	public void requestPage(int pageIndex, HttpEventListener listener)
	{
		// pageIndex is passed through as is; the base class chooses which page to ask for.
		new BookListApi().requestReplies(commentId, pageIndex, listener);
	}

	@Override
	public void handleResponse(final Object eventMessage)
	{
		if (eventMessage != null)
		{
			String result = (String) eventMessage;

			try
			{

				JSONObject obj = new JSONObject(result);

				// A missing "msg" or "body" throws, and the catch below drops the whole response,
				// so no view changes.
				String msg = obj.getString("msg");

				if ("OK".equalsIgnoreCase(msg))
				{
					JSONObject cmntRelpyBody = obj.optJSONObject("body");

					// Runs on every page response, so comment and the header are refreshed each
					// time a page arrives.
					comment = BookListParser.parseComment(cmntRelpyBody.optJSONObject("cmnt"));

					// 评论已经被删除，显示一张空图片
					if (comment == null)
					{
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								title = INVALIDATE;
								bookListName = "";
								commentDetailItem.removeAllViews();
								listView.setAdapter(null);
								listView.setVisibility(View.GONE);
								defaultView.setText(APP.getString(R.string.booklist_detail_has_no_comment));
								noNetView.setVisibility(View.VISIBLE);
								replenishContainer.setBookListIdAndName(title, bookListName);
							}
						});
						return;
					}

					// The base class's load-more logic uses totalCount. For example, if replyCount
					// is 25 and this page holds 10 replies, totalCount becomes 25 and the loaded
					// count rises by 10.
					totalCount = comment.replyCount;
					bindCommentDetail(comment);

					JSONArray jsonArray = cmntRelpyBody.optJSONArray("reply_list");

					if (jsonArray != null)
					{
						// An empty reply_list shows the empty view, while a missing reply_list
						// leaves the list as it was.
						if (jsonArray.length() == 0)
						{
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									showEmptyView();
								}
							});
						} else
						{
							// The whole body is parsed, not just the array; the result also
							// becomes the adapter's reply target.
							CommentDetailBean replyBo = BookListParser.parseReply(cmntRelpyBody);
							
							ArrayList<CommentDetailBean> replys = replyBo.replies;

							((CommentDetailAdapter) adapter).setReplyTarget(replyBo);

							if (replys != null)
							{
								appendData(replys);
								updateLoadedCount(replys.size());
							}
						}
					}

				}
			} catch (Exception e)
			{
			}

		}
	}

	@SuppressLint("SetTextI18n")
	private void bindCommentDetail(final CommentBean comment)
	{
		// The comment is passed as a final parameter, so the Runnable binds the object from this
		// response even if the field changes later.
		runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				if (comment == null)
				{
					return;
				}

				// The "from" label and its link are set up only when isShowTitle is "true";
				// tapping it opens the book list by title.
				if ("true".equalsIgnoreCase(isShowTitle))
				{
					fromBookListNameView.setVisibility(View.VISIBLE);
					fromBookListNameView.setText(APP.getString(R.string.booklist_detail_from) + ":" + bookListName);
					fromBookListNameView.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View arg0)
						{
							BookListNavigator.openBookList(ActivityCommentDetail.this, title);
						}
					});
				}

				nameView.setText(comment.nickName);

				timeView.setText(BookListUtil.formatTime(comment.time));

				contentView.setText(comment.getContent());

				replyCountView.setText("" + comment.replyCount);

				likeCountView.setText("" + comment.likeCount);

				// The local cache path is the image save directory followed by the avatar URL. The
				// same path is stored as the view's tag so later responses can be matched to it.
				final String filePath = PATH.getImageSaveDir() + comment.avatarUrl;

				avatarView.setTag(R.id.bitmap_str_key, filePath);

				VolleyLoader.getInstance().get(comment.avatarUrl, filePath, new ImageListener(){

					@Override
					public void onErrorResponse(ErrorVolley error) {
						
					}

					@Override
					public void onResponse(ImageContainer response, boolean isImmediate) {
						// A bitmap is applied only if it is not recycled and its cache key still
						// equals the view's tag, so a late response for an older avatar is
						// dropped. On error the default avatar stays.
						if (!BitmapUtil.isRecycled(response.mBitmap))
						{
							if (response.mCacheKey.equals(avatarView.getTag(R.id.bitmap_str_key)))
							{
								avatarView.setImageBitmap(response.mBitmap);
							}
						}
					}});
				// The frame is set right away, without waiting for the avatar image.
				avatarView.setFrame(comment.frame);
			}
		});
	}

	/**
	 * Returns the target to the comment itself but does not reset the hint, so a "reply to" hint
	 * left by replyToComment stays until resetReplyInput runs.
	 */
	private void showReplyInput()
	{
		replenishContainer.showInput(true, true);
		replyState.parentId = commentId;
		replenishContainer.setParentId(replyState.parentId);
		replyState.replyMode = ReplyState.MODE_ADD;

	}

	/**
	 * Clears both the typed text and the hint, and returns replyState to add mode aimed at
	 * commentId.
	 */
	private void resetReplyInput()
	{
		replyState.reset();
		replenishContainer.setEtvText("");
		replenishContainer.setEditHit(APP.getString(R.string.booklist_detail_input_comment));
	}

	public void replyToComment(CommentDetailBean replyBo, int pos)
	{
		// Sends the next submission to this reply, and records its list position in replyState.
		replyState.parentId = replyBo.id;
		replyState.replyMode = ReplyState.MODE_REPLY;
		replyState.replyPosition = pos;
		replenishContainer.setParentId(replyState.parentId);
		replenishContainer.setEditHit(APP.getString(R.string.booklist_detail_comment_reply) + " " + replyBo.nickName);

		replenishContainer.showInput(true, true);
	}

	/**
	 * The comment's id goes to deleteComment, under the current title.
	 */
	public void deleteComment(CommentBean comment)
	{

		// State 0 shows the failure toast. For state 5, code 0 is success; any other code shows
		// the server's msg and returns, leaving the screen unchanged.
		if (comment == null)
		{
			return;
		}

		BookListCommentApi api = new BookListCommentApi();
		api.deleteComment(title, comment.id, new HttpEventListener()
		{

			@Override
			public void onHttpEvent(int state, Object eventMessage)
			{
				switch (state)
				{
				case 0:
					APP.showToast(APP.getString(R.string.booklist_detail_delete_fail));
					break;
				case 5:
					if (eventMessage != null)
					{
						try
						{
							JSONObject obj = new JSONObject((String) eventMessage);
							int code = obj.getInt("code");
							if (code == 0)
							{
								APP.showToast(APP.getString(R.string.booklist_detail_delete_sucess));
							} else
							{
								String msg = obj.getString("msg");
								APP.showToast(msg);
								return;
							}
							// After a successful delete, the same empty-state reset as in
							// handleResponse runs through the app handler, and finish will report
							// isDelete as "true".
							isDeleted = "true";

							APP.getCurrHandler().post(new Runnable()
							{
								@Override
								public void run()
								{
									title = INVALIDATE;
									bookListName = "";
									commentDetailItem.removeAllViews();
									listView.setAdapter(null);
									listView.setVisibility(View.GONE);
									defaultView.setText(APP.getString(R.string.booklist_detail_has_no_comment));
									noNetView.setVisibility(View.VISIBLE);
									replenishContainer.setBookListIdAndName(title, bookListName);
								}
							});

						} catch (JSONException e)
						{
							LOG.e(e);
							APP.showToast(APP.getString(R.string.booklist_detail_delete_fail));
						}
					} else
					{
						APP.showToast(APP.getString(R.string.booklist_detail_delete_fail));
					}

					break;
				default:
					break;
				}

			}

		});
	}

	@Override
	public void assembleToolbar()
	{
		mToolbar.setTitle(APP.getString(R.string.booklist_detail_comment));
	}

	@Override
	public void finish()
	{
		// A result is set only once a comment has loaded; otherwise the caller gets no result data
		// from this screen.
		if (comment != null)
		{
			Intent intent = new Intent();
			intent.putExtra("commentCount", comment.replyCount);
			intent.putExtra("doLike", comment.likeCount);
			intent.putExtra("commentId", comment.id);
			intent.putExtra("isDelete", isDeleted);
			ActivityCommentDetail.this.setResult(RESULT_OK, intent);
		}
		super.finish();
	}
	
	public void decrementReplyCount()
	{
		runOnUiThread(new Runnable()
		{
			
			@SuppressLint("SetTextI18n")
			@Override
			public void run()
			{
				if (comment != null)
				{
					// Reduces the reply count by one, but not below zero: 3 becomes 2, and 0 stays
					// 0.
					comment.replyCount = comment.replyCount - 1 < 0 ? 0 : (comment.replyCount - 1);
					replyCountView.setText("" + comment.replyCount);
				}
			}
		});
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// replenishContainer is null until initViews has run, so each lifecycle forward checks for
		// null first.
		if (replenishContainer != null)
		{
			replenishContainer.onPause();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (replenishContainer != null)
		{
			replenishContainer.onResume();
		}
	}

	@Override
	public void onCustomMultiWindowChanged(boolean isInMultiWindowMode)
	{
		super.onCustomMultiWindowChanged(isInMultiWindowMode);
		if (replenishContainer != null)
		{
			replenishContainer.onMultiWindowChanged(isInMultiWindowMode);
		}
	}

	public void showDeleteDialog(final CommentBean comment)
	{
		// The menu has one entry, keyed 1. The click handler switches on the item id cast to int
		// and calls deleteComment when it is 1.
		Map<Integer, String> deleteMenus = new ArrayMap<>();

		deleteMenus.put(1, APP.getString(R.string.local_item_delete));
		mListDialogHelper = new ListDialogHelper(this, deleteMenus);

		final OnZYItemClickListener onItemClickListener = new OnZYItemClickListener() {

			@Override
			public void onItemClick(ZYDialog zyDialog, AdapterView<?> parent, View view, int position, long id) {
				
				// The helper's view is updated before the choice is acted on, whichever entry was
				// clicked.
				mListDialogHelper.updateView(position);

				int mode = (int)id;
				switch (mode)
				{

				case 1:
				{
					deleteComment(comment);
					break;
				}
				}
			}
		};

		mListDialogHelper.buildDialogSys(this, onItemClickListener)
				.show();
	}
}
