/*
 * Screen for making a book list in one of two modes chosen by the CreateType extra: a create mode
 * with a title input and a list of local book classes, and a request mode with name and
 * description inputs. A typed title or a tapped class goes through createBookList. For a class it
 * first loads the stored book ids of that class, then sends the create call with a CreateCallback
 * that hands the result back on the main thread. Errors with codes 31213 to 31220 are shown
 * inline, as a prompt or as a renamed folder row; all other errors become toasts.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;

import java.util.ArrayList;
import java.util.LinkedList;

import floating.FloatingViewManager;
import service.ApiResult;
import service.BookListService;

/**
 * 新建书单
 */
public class ActivityBookListCreater extends ActivityBase
{
	/**
	 * Intent extra and saved-state key for the mode. TYPE_CREATE shows the create and auto views,
	 * TYPE_REQUEST shows the request view, and any other value, including the -1 default, makes
	 * onCreate close the page.
	 */
	public static final String CREATE_TYPE_KEY	= "CreateType";
	public static final int TYPE_CREATE				= 0;
	public static final int TYPE_REQUEST			= 1;
	// 新建书单视图
	public View createView;
	// 本地书自动创建视图
	public View autoView;
	public View emptyView;
	public TextView promptView;
	// 完成创建书单
	public TextView submitView;
	public EditText createInput;
	public ListView folderList;
	/**
	 * Local book class names read in onCreate. It stays empty when the database returns null or no
	 * classes; that both opens the soft keyboard and swaps autoView for emptyView.
	 */
	public String[] classNames = new String[0];
	// 本地书创建书单结果提示
	public String prompt = "";

	// 请求创建提示
	public View requestView;
	public EditText requestNameInput;
	public EditText requestDescInput;
	public TextView requestSubmitView;
	public int createType;

	public View clearView;
	public PlayTrendsView trendsView;

	/**
	 * Entries for folder rows that were renamed after an inline error. Equality is by id only, so
	 * the remove-then-add in updateFolder replaces a row's entry instead of duplicating it.
	 */
	public ArrayList<FolderItem> folderItems = null;

	//------------------------------------------------
	/**
	 * 创建书单
	 *
	 * @param name 书单名称
	 * @param desc 本地书分类名称
	 * @param isBookFolder 书籍是否全部都是本地书
	 */
	void createBookList(final String name, final String desc, final boolean isBookFolder, final ResultCallback resultCallback)
	{
		// A typed title sends an empty id array. For a class, the ids come from the local store,
		// and a null or empty result stops here with a toast, before any dialog or request.
		String[] bids = new String[0];
		if (isBookFolder)
		{
			String className = desc;
			bids = DBAdapter.getInstance().queryStoreBookIdsByClass(className);
			if (bids == null || bids.length == 0)
			{
				APP.showToast(R.string.book_list__general__local_book_can_not_create_book_list);
				return;
			}
		}
		// 显示loading提示框
		APP.showProgressDialog(getResources().getString(R.string.bksh_dialog_processing));
		// A second call while isSubmitting is true returns here without sending anything; only
		// CreateCallback.onCreateError clears the flag.
		if (isSubmitting)
			return;
		// Only typed titles log the submit event; creates from a class do not.
		if (!isBookFolder)
			BEvent.event("hBklist_submit");
		isSubmitting = true;
		// 调用网络请求接口
		BookListService.getInstance().createBookList(1, name, "", bids, new CreateCallback(this, resultCallback, isBookFolder, name));
	}

	private void closePage()
	{
		finish();
	}

	/**
	 * Outcome hook passed into createBookList. CreateSuccessTask calls onSuccess on the main
	 * thread just before it finishes the page.
	 */
	public interface ResultCallback
	{
		void onSuccess();
		void onError(int errorCode, String message);
	}

	/**
	 * Records a new name for the folder row at pos and refreshes the list. id, listIndex and
	 * adapterIndex all take pos, so a later tap on that row finds a match in
	 * FolderItemClickListener and opens the rename dialog. For example, an error at row 3 removes
	 * any entry with id 3 and adds a fresh one named with the error message.
	 */
	void updateFolder(String name, int pos)
	{
		BaseAdapter adapter = (BaseAdapter) folderList.getAdapter();

		FolderItem folderItem = new FolderItem();
		folderItem.name = name;
		folderItem.id = pos;
		folderItem.listIndex = pos;
		folderItem.adapterIndex = pos;
		folderItems.remove(folderItem);
		folderItems.add(folderItem);

		adapter.notifyDataSetChanged();
	}

	/**
	 * Set true just before a create request is sent; CreateCallback.onCreateError resets it.
	 */
	public boolean isSubmitting = false;

	/**
	 * 请求创建书单
	 */
	private void requestBookList(String title, String desc)
	{
		// A request carries no book ids, only a title and a description.
		String[] bids = new String[0];
		// Type 2 is a request; a failure is shown as a toast, while success gives no result and
		// the page stays open.
		BookListService.getInstance().createBookList(2, title, desc, bids, new BookListService.BookListCallback()
		{
			@Override
			public void onCreateSuccess(ApiResult<Integer> result)
			{
			}

			@Override
			public void onCreateError(int code, String message)
			{
				APP.showToast(message);
			}
		});
	}

	/**
	 * Per-row record for a folder. id and the two indexes default to -1, and name defaults to a
	 * prompt string, until a caller sets them.
	 */
	public class FolderItem
	{
		public int adapterIndex = -1;
		public int listIndex = -1;
		public String name = APP.getString(R.string.booklist_detail_filter_prompt);
		public int id = -1;

		/**
		 * Compares id only, so two items for the same row are equal whatever their names. The
		 * argument must be a FolderItem.
		 */
		@Override
		public boolean equals(Object o)
		{
			FolderItem i = (FolderItem) o;
			return id == i.id;
		}
	}


	/**
	 * Shows text in the given prompt view, which is either the page's own or one inside the rename
	 * dialog; a null view is ignored. inputWatcher hides the page prompt again on the next edit.
	 */
	void showPrompt(TextView promptView, String text)
	{
		if (promptView != null)
		{
			promptView.setText(text);
			promptView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets the title and adds a playback trend icon to the toolbar. The icon is sized from
	 * dimension resources, given a themed color filter and registered with FloatingViewManager.
	 */
	@Override
	public void assembleToolbar()
	{
		mToolbar.setTitle(R.string.book_list_add_to_book_list_dialog__create_new);
		trendsView = new PlayTrendsView(this);
		trendsView.setViewCustom(getResources().getDimensionPixelSize(R.dimen.audio_play_trend_long), getResources().getDimensionPixelSize(R.dimen.audio_play_trend_itempad),
				getResources().getDimensionPixelSize(R.dimen.audio_play_trend_item_width_bookshelf));
		trendsView.setApplyTheme(false);
		trendsView.setAnimColor(getResources().getColor(R.color.color_dark_text_secondary));
		trendsView.setColorFilter(ThemeManager.getInstance().getColor(R.color.theme_big_title_color));
		int margin = (int) getResources().getDimension(R.dimen.play_icon_padding);
		trendsView.setPadding(margin, margin, margin, margin);
		mToolbar.addCustomView(trendsView);
		FloatingViewManager.addView(trendsView);
	}

	@Override
	public void onBackPressed()
	{
		closePage();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// With no intent, createType keeps its field default of 0, which is TYPE_CREATE, so the
		// saved state is then not read.
		if (intent != null)
			createType = intent.getIntExtra(CREATE_TYPE_KEY, -1);
		// The saved state is read only when the extra was missing. If the bundle lacks the key,
		// getInt gives 0.
		if ((createType == -1) && (savedInstanceState != null))
			createType = savedInstanceState.getInt(CREATE_TYPE_KEY);

		setContentView(R.layout.book_list__create_book_list_view);

		LinkedList<String> classList = DBAdapter.getInstance().queryAllClassfy();
		if (classList != null && !classList.isEmpty())
			classNames = (String[]) classList.toArray(new String[0]);

		// With no local classes there is nothing to pick, so the keyboard opens at once for typing
		// a title; otherwise it starts hidden.
		if (classNames.length == 0)
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		else
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		createView = findViewById(R.id.book_list__create_book_list_view__create_book_list);
		createInput = (EditText) createView.findViewById(R.id.book_list__create_manipulative__input_view);
		createInput.addTextChangedListener(inputWatcher);
		createInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
			{
				// Only the Done action is handled. Returning true consumes it even when the title
				// is empty; other actions return false so the default handling runs.
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					String title = createInput.getText().toString().trim();
					if (TextUtils.isEmpty(title))
					{
						APP.showToast(R.string.book_list_general__input_null);
						return true;
					}
					UiUtil.hideVirtualKeyboard(ActivityBookListCreater.this, createInput);
					createBookList(title, title, false, new ResultCallback()
					{
						@Override
						public void onSuccess()
						{
						}

						@Override
						public void onError(int errorCode, String message)
						{
							// Codes 31213 to 31220 go to the inline prompt under the input; all
							// other codes become a toast.
							if (errorCode >= 31213 && errorCode <= 31220)
								showPrompt(promptView, message);
							else
								APP.showToast(message);
						}
					});
					return true;
				}
				return false;
			}
		});
		createInput.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				// Page gestures are switched off while a finger is down on the input and back on
				// when it lifts. Returning false keeps the field's normal touch handling.
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					setGuestureEnable(false);
					break;

				case MotionEvent.ACTION_UP:
					setGuestureEnable(true);
					break;
				}
				return false;
			}
		});

		clearView = createView.findViewById(R.id.book_list__create_manipulative__clear_view);
		clearView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				// Clearing fires inputWatcher, which hides this button again along with any prompt
				// that is shown.
				createInput.setText("");
			}
		});

		promptView = (TextView) createView.findViewById(R.id.booklist_filter_prompt_create_booklist);

		submitView = (TextView) createView.findViewById(R.id.book_list__create_manipulative__submit_view);
		submitView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Same trim-and-empty check as the Done action, so a title made only of spaces is
				// rejected.
				String title = createInput.getText().toString().trim();
				if (TextUtils.isEmpty(title))
				{
					APP.showToast(R.string.book_list_general__input_null);
					return;
				}
				UiUtil.hideVirtualKeyboard(ActivityBookListCreater.this, createInput);
				createBookList(title, title, false, new ResultCallback()
				{
					@Override
					public void onSuccess()
					{
					}

					@Override
					public void onError(int errorCode, String message)
					{
						// Same split of error codes as the Done handler.
						if (errorCode >= 31213 && errorCode <= 31220)
							showPrompt(promptView, message);
						else
							APP.showToast(message);
					}
				});
			}
		});

		// 本地书自动创建书单
		autoView = findViewById(R.id.book_list__create_book_list_view__create_auto);
		emptyView = findViewById(R.id.book_list__create_book_list_view__create_auto_empty);

		folderList = createView.findViewById(R.id.book_list__create_book_list_view__folder_list);
		folderList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
			{
				// A net type of -1 is treated as offline and blocks the request.
				if (Device.getNetType() == -1)
				{
					APP.showToast(R.string.tip_net_error);
					return;
				}

				BaseAdapter adapter = (BaseAdapter) folderList.getAdapter();

				// The adapter item is the class name. It serves both as the list name and as the
				// class for the book id lookup.
				String name = (String) adapter.getItem(position);
				if (TextUtils.isEmpty(name))
					return;
				createBookList(name, name, true, new ResultCallback()
				{
					@Override
					public void onSuccess()
					{

					}

					@Override
					public void onError(int errorCode, String message)
					{
						// For codes in this range, updateFolder renames the row to the message
						// instead of showing a prompt.
						if (errorCode >= 31213 && errorCode <= 31220)
							updateFolder(message, position);
						else
							APP.showToast(message);
					}
				});

			}
		});

		FolderAdapter adapter = new FolderAdapter(this);
		folderList.setAdapter(adapter);

		// 请求创建书单
		requestView = findViewById(R.id.book_list__create_book_list_view__request_book_list);
		requestNameInput = (EditText) requestView.findViewById(R.id.book_list__request_book_list_view__name_input_view);
		requestDescInput = (EditText) requestView.findViewById(R.id.book_list__request_book_list_view__description_input_view);
		requestSubmitView = (TextView) requestView.findViewById(R.id.book_list__request_book_list_view__submit);
		requestSubmitView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Request fields are sent as typed, with no trimming or empty check, unlike the
				// create input.
				String title = requestNameInput.getText().toString();
				String desc = requestDescInput.getText().toString();
				requestBookList(title, desc);
			}
		});
		requestView.findViewById(R.id.book_list__request_book_list_view__cancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				finish();
			}
		});

		switch (createType)
		{
		case TYPE_CREATE:
			createView.setVisibility(View.VISIBLE);
			autoView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			// With no classes, the auto-create section is replaced by the empty view.
			if (classNames.length == 0)
			{
				autoView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
			break;

		case TYPE_REQUEST:
			requestView.setVisibility(View.VISIBLE);
			break;

		// Any other type closes the page after every view has already been set up.
		default:
			finish();
			break;
		}
	}

	/**
	 * Only afterTextChanged acts. It shows the clear button for non-empty text and hides a visible
	 * prompt on any edit, so an inline error disappears once the user changes the title.
	 */
	public TextWatcher	inputWatcher = new TextWatcher()
	{
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		public void afterTextChanged(Editable s)
		{
			// Ignores edits made before onCreate has looked up clearView.
			if (clearView == null)
				return;
			if (s.length() == 0)
			{
				clearView.setVisibility(View.GONE);
			} else
			{
				clearView.setVisibility(View.VISIBLE);
			}
			if (promptView != null)
			{
				if (promptView.getVisibility() == View.VISIBLE)
					promptView.setVisibility(View.GONE);
			}
		}
	};

}
