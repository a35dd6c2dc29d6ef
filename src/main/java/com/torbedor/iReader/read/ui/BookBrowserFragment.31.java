package com.torbedor.iReader.read.ui;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.MotionEvent;

import a7.AppStats;
import b9.BookLoader;
import b9.BookNoteMenu;
import b9.BookPageListener;
import b9.ViewTranslationHelper;
import c6.ReadRefreshState;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdIdSpec;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdPosManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;

import d9.BookmarkView;

import app.reader.popup.ThemeHelper;

import ia.StringUtil;

import app.analytics.SensorsTracker;

import k8.BookContent;

import footer.recommend.ChapterFooterRec;
import o5.BookshelfAdHelper;
import org.json.JSONObject;

import app.tts.TtsController;
import tc.BookReporter;
import v7.VipStatus;

import app.fee.BookBrowserPresenter;

import x6.IdeaDialog;
import y5.BookSwitchState;
import z5.ChapterFeeState;
import app.readtime.ReaderPanel;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, BookPageListener, JNIChapterGraphKeywordCallback
{
	public boolean readyFlag;
	public LayoutCore layoutCore;
	public ViewTranslationHelper translationHelper;
	public ConfigChanger configChanger;
	public BookContent bookController;
	public Searcher searcher;
	public TtsController ttsController;
	public ReadDuration readDuration;
	public BookLoader bookLoader;
	public BookNoteMenu bookNoteMenu;
	public IAdView readerAdView;
	public IAdPosManager insertPageAdManager;
	public IAdPosManager primaryInsertAdManager;
	public boolean bookOpened;
	public IAdPosManager secondaryInsertAdManager;
	/** 正文 视图 */
	public BookView bookView;
	public ReadMenu_Bar readMenuBar;
	public ChapterFooterRec footer;
	public boolean viewActive;
	public BookmarkView bookmarkView;
	public boolean isPaused;
	public IdeaDialog ideaDialog;
	public BookshelfAdHelper bookshelfAdHelper;
	public boolean firstLoad;
	public ReaderPanel readerPanel;
	public boolean saveOnFinish;
	public boolean needRefresh;
	public int pageIndex;
	public float lastTouchY;
	public boolean touchHandled;
	public boolean pendingUnlock;
	public Rect touchRect;
	public BookHighLight highLight;
	public long lastClickTime;
	public String authorName;
	public String bookPath;
	public String bookId;
	public boolean menuVisible;
	public Bundle savedState;
	public boolean scrolling;
	public RectF adImageRect;
	public boolean layoutChanged;
	public Activity_BookBrowser_TXT browserActivity;
	public String adInsertPageKey = "ad_insert_page_new";
	public int lastChapterIndex = -1;
	public Time time = new Time();
	public MotionEvent downEvent = null;
	public MotionEvent upEvent = null;
	public String bookType = "";
	public boolean showUnlockFloat = false;
	public int unlockChapterIndex = -1;

	@Override
	public void onPause()
	{
		super.onPause();
		try
		{
			// The read event is sent only when the final read duration exceeds 30; the exit event
			// below is sent on every pause regardless of duration.
			if (readDuration.getFinalReadDuration() > 30L)
			{//超过30秒，上报阅读数据
				JSONObject o = new JSONObject();
				o.put("book_id", getBookIdString());
				o.put("book_name", getBookName());
				// Chapter id and name are added only when both this fragment's flag and the layout
				// core agree the book is open, so a half-opened book still reports book id and
				// name without chapter fields.
				if (bookOpened && layoutCore.isBookOpened())
				{//阅读器以及sdk正常打开情况下才需要上报
					o.put("chapter_id", getCurrentChapterIndex());
					o.put("chapter_name", getCurrentChapterName());
				}
				o.put("machine_bright", String.valueOf((int) (ConfigMgr.getInstance().getReadConfig().mBrightness * 100.0F)));
				o.put("machine_font", String.valueOf(Util.inToPixel(APP.getAppContext(), ConfigMgr.getInstance().getReadConfig().mFontSize)));
				String font = configChanger.getRenderConfig().getFontFamily();
				// A null or empty font family is reported as the system default label instead of
				// an empty value.
				o.put("machine_format", font == null || font.equals("") ? "系统默认" : font);
				o.put("machine_space", ConfigMgr.getInstance().getReadConfig().mUseStyle);
				o.put("machine_background", ThemeHelper.getTheme());
				SensorsTracker.trackEvent("read_book", o);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		//退出阅读器仅上报
		try
		{
			JSONObject o = new JSONObject();
			o.put("book_id", getBookIdString());
			o.put("book_name", getBookName());
			// The duration is divided by 1000 before reporting, e.g. 95000 becomes "95".
			o.put("read_time", String.valueOf(readDuration.getFinalReadDuration() / 1000L));
			SensorsTracker.trackEvent("dropout_read_machine", o);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		isPaused = true;
		viewActive = false;
		pauseReading();
		if (layoutCore != null)
		{
			layoutCore.onSuspendAutoScroll();
			layoutCore.exitHighlight();
		}

		if (mControl != null)
		{
			mControl.dissmiss(900000003);
		}

		if (bookController != null)
		{
			bookController.updateMovePercent(0.0F, 0.0F);
		}

		unregisterTimeBatteryReceiver();
		resetScreenTimeout();
		if (ttsController != null && ttsController.isStatus(TTSStatus.Play))
		{
			BEvent.event("bkmu1304");
		}

		readDuration.pause();
		if (ideaDialog != null && ideaDialog.isShowing())
		{
			ideaDialog.pauseDialog();
		}

		AppStats.getInstance().update();
		readDuration.event(false);

		// When TTS is still reading, the reader panel and the presenter event are skipped so
		// listening continues in the background.
		if (!(ttsController != null && ttsController.isReading()))
		{
			if (this.readerPanel != null)
			{
				this.readerPanel.pause();
			}

			if (mPresenter != null)
			{
				((BookBrowserPresenter) mPresenter).handleEvent(3, null);
			}
		}
		// A mark stays 0 when no between-page ad of that kind is on the current page. With several
		// of one kind, the last one in the list wins.
		int aMark = 0;
		int eMark = 0;
		int mMark = 0;
		if (layoutCore.getCurtPageAdList() != null && layoutCore.getCurtPageAdList().length > 0)
		{
			for (JNIAdItem item : layoutCore.getCurtPageAdList())
			{
				if (item.adType == JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value)
				{
					// Each between-page ad is routed by its type from AdIdSpec to the manager that
					// owns that type. Any type not matched here goes to the insert-page manager.
					if (AdIdSpec.getAdType(item.adId) == 50331648)
					{
						aMark = item.adId;
					}
					else if (AdIdSpec.getAdType(item.adId) == 67108864)
					{
						mMark = item.adId;
					}
					else
					{
						eMark = item.adId;
					}
				}
			}
		}

		AdUtil.notifyAdPause(primaryInsertAdManager, aMark);
		AdUtil.notifyAdPause(insertPageAdManager, eMark);
		AdUtil.notifyAdPause(secondaryInsertAdManager, mMark);
		AdUtil.notifyAdPause(readerAdView);
		// Reading state is saved last, after timers, TTS state and ads have been paused.
		saveReadingState();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if (isFinishing())
		{
			return;
		}

		// Page info is built once from the arguments and reused on later resumes. The page key
		// falls back to "none" when no book item is loaded yet.
		if (this.savedState == null)
		{
			this.savedState = getArguments();
			this.savedState.putString("page", "阅读器");
			this.savedState.putString("page_type", "reading");
			savedState.putString("page_key", bookController != null && bookController.getBookItem() != null ? String.valueOf(bookController.getBookItem().mBookID) : "none");
			PluginRely.setPageInfo(this.savedState);
		}
		isPaused = false;
		syncAutoOrder();
		initDictPlugin();
		// If this check reports a problem, the rest of resume is skipped.
		if (checkSdcardAndExit())
		{
			return;
		}

		// After a VIP status change, finishing no longer saves. When the status is invalid, the
		// book item is released and the status is reset after finish is requested.
		if (VipStatus.getInstance().isChanged())
		{
			saveOnFinish = false;
			if (!VipStatus.getInstance().isValid())
			{
				BookContent.release(bookController.getBookItem());
				finish();
				VipStatus.getInstance().reset();
				return;
			}
		}

		if (ChapterFeeState.getInstance().isPending())
		{
			this.needRefresh = true;

			if (ChapterFeeState.getInstance().isAutoOrder())
			{
				if (bookController.getBookItem() != null)
				{
					bookController.getBookItem().mAutoOrder = 1;
				}
			}

			boolean downLoading = ChapterFeeState.getInstance().isDownloading();
			String filePath = ChapterFeeState.getInstance().getFilePath();
			// With the unlock float pending, fee state is cleared and the reader jumps to chapter
			// -9527 of the same book; otherwise fee state is only reset.
			if (showUnlockFloat)
			{
				ChapterFeeState.getInstance().clear();
				BookReporter.getInstance().reset();
				BookReporter.getInstance().record("chapFee,onResume,bookId=" + bookController.getBookItem().mBookID + ",chapter=-9527");
				gotoPage(bookController.getBookItem().mBookID, -9527);
			}
			else
			{
				if (downLoading)
				{
					// Download fields are copied only for non-type-1 resources, or for type-1
					// resources whose file matches the pending file path.
					if (bookController.getBookItem().mResourceType != 1 || bookController.getBookItem().mFile.equals(filePath))
					{
						bookController.getBookItem().mDownStatus = 3;
						bookController.getBookItem().mDownUrl = ChapterFeeState.getInstance().getDownloadUrl();
					}
				}

				ChapterFeeState.getInstance().reset();
			}

			// A type-1 resource with a different file is reloaded in place. Otherwise, without the
			// unlock float, the reader finishes and resume stops here.
			if (downLoading)
			{
				if (bookController.getBookItem().mResourceType == 1 && !bookController.getBookItem().mFile.equals(filePath))
				{
					if (bookLoader != null)
					{
						bookLoader.refresh();
					}
				}
				else if (!showUnlockFloat)
				{
					finish();
					return;
				}
			}

			// The flag is cleared only inside the pending-fee branch, so it stays set until a fee
			// state is pending.
			showUnlockFloat = false;
		}
		else if (BookSwitchState.getInstance().isPending())
		{
			saveOnFinish = false;
			BookSwitchState.getInstance().setPending(false);
			finish();
			return;
		}

		// The global refresh request is consumed here, moving it into this fragment's own flag.
		if (ReadRefreshState.getInstance().needRefresh())
		{
			this.needRefresh = true;
			ReadRefreshState.getInstance().setNeedRefresh(false);
		}
		refreshEyeProtect();
		updateSystemBar();
		registerTimeBatteryReceiver();
		restoreScreenTimeout();
		bookView.setEnabled(true);
		closeNavigationBarIfNeeded();
		browserActivity.setBrightnessToConfig();
		if (bookLoader != null)
		{
			bookLoader.refresh();
		}

		if (bookLoader != null)
		{
			if (bookLoader.actionButton != null)
			{
				bookLoader.actionButton.setEnabled(true);
			}
		}

		// Auto scroll resumes only while the menu dialog with this id is not showing.
		if (layoutCore != null && mControl != null && !mControl.isShowing(900000001))
		{
			layoutCore.onResumeAutoScroll();
		}

		// The translation is restored only when no 910038 message is queued and the view is still
		// offset.
		if (Build.VERSION.SDK_INT >= 14 && translationHelper != null && !getHandler().hasMessages(910038))
		{
			if (bookView != null && bookView.getTranslationY() != 0.0F)
			{
				translationHelper.restore(1);
			}
		}

		if (!(ttsController != null && ttsController.isReading()))
		{
			// An empty bookId field falls back to the loaded book item's id.
			String bookId = TextUtils.isEmpty(this.bookId) ? String.valueOf(bookController.getBookItem().mBookID) : this.bookId;
			readDuration.setBookId(bookId)
			.setBookType(this.bookType)
			.setBookSrc(bookController.getBookItem().mBookSrc)
			.setMoreJson(this.authorName);

			readDuration.start();
		}

		// The unlock runs before its flag and index are reset, so unlockChapter still sees them.
		if (pendingUnlock)
		{
			unlockChapter();
			pendingUnlock = false;
			unlockChapterIndex = -1;
		}
		checkSerialNotify();

		if (ideaDialog != null && ideaDialog.isShowing())
		{
			ideaDialog.resumeDialog();
		}

		if (this.readMenuBar != null && this.readMenuBar.isShown())
		{
			this.readMenuBar.refreshChapUI();
		}

		// The static flag is cleared at once, so the delayed layout reset runs only once per
		// command.
		if (BookBrowserPresenter.commandRunning)
		{
			BookBrowserPresenter.commandRunning = false;

			getHandler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					setLayoutMode(bookController.getLayoutMode());
				}
			}, 1000);
		}
		AppStats.getInstance().update();
		// Failures while reloading patch items are swallowed so the rest of resume still runs.
		if (!isFreeAdMode())
		{
			try
			{
				layoutCore.reloadChapterPatchItem(false);
				refreshBookView();
				clearCache();
			}
			catch (Exception e)
			{

			}
		}

		if (this.bookshelfAdHelper != null && layoutCore != null)
		{
			boolean adShowing = this.bookshelfAdHelper.isShowing();
			boolean tempChapterCur = layoutCore.isTempChapterCur();
			if (adShowing && tempChapterCur)
			{
				this.bookshelfAdHelper.setAtBookStart(false);
				this.bookshelfAdHelper.refresh();
			}
		}

		if (!(ttsController != null && ttsController.isReading()))
		{
			if (this.readerPanel != null)
			{
				this.readerPanel.resume();
			}
		}

		int aMark = 0;
		int eMark = 0;
		int mMark = 0;
		int fMark = 0;
		// Same routing as in pause, with one more type for the chapter footer. The footer is
		// resumed only when one of its ads is on the current page.
		if (layoutCore.getCurtPageAdList() != null && layoutCore.getCurtPageAdList().length > 0)
		{
			for (JNIAdItem item : layoutCore.getCurtPageAdList())
			{
				if (item.adType == JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value)
				{
					if (AdIdSpec.getAdType(item.adId) == 50331648)
					{
						aMark = item.adId;
					}
					else if (AdIdSpec.getAdType(item.adId) == 67108864)
					{
						mMark = item.adId;
					}
					else if (AdIdSpec.getAdType(item.adId) == 150994944)
					{
						fMark = item.adId;
					}
					else
					{
						eMark = item.adId;
					}
				}
			}
		}
		LOG.E("JTY", "onResume");
		AdUtil.notifyAdResume(primaryInsertAdManager, aMark, new Callback()
		{
			@Override
			public void onReply(Bundle bundle, Object... objects)
			{
				BookBrowserFragment.dispatchTransact(BookBrowserFragment.this, bundle, objects);
			}
		});
		AdUtil.notifyAdResume(insertPageAdManager, eMark, new Callback()
		{
			@Override
			public void onReply(Bundle bundle, Object... objects)
			{
				BookBrowserFragment.dispatchTransact(BookBrowserFragment.this, bundle, objects);
			}
		});
		AdUtil.notifyAdResume(secondaryInsertAdManager, mMark, new Callback()
		{
			@Override
			public void onReply(Bundle bundle, Object... objects)
			{
				BookBrowserFragment.dispatchTransact(BookBrowserFragment.this, bundle, objects);
			}
		});
		AdUtil.notifyAdResume(readerAdView);
		if (footer != null && fMark != 0)
		{
			footer.onAdResume();
		}

		setKeyTouchEnabled(true);

		if (this.readMenuBar != null && this.readMenuBar.isShown())
		{
			this.readMenuBar.onResume();
		}

		showNewUserTask();
		getHandler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				BookBrowserFragment.refreshFragment(BookBrowserFragment.this);
			}
		}, 1000 * 2);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		try
		{
			initBookView();
			initHighLighter();
		}
		catch (Throwable e)
		{
			// If the book view or highlighter fails to initialise, the host activity is closed
			// instead of showing a broken reader.
			getActivity().finish();
		}
	}

	public ReaderPanel getAdController()
	{
		return readerPanel;
	}

	/** 返回章末视频广告的位置标识 */
	public String getChapterEndAdPosition()
	{
		boolean currentFreeMode = FreeControl.getInstance().isCurrentFreeMode();
		String position = "VIDEO_CHAPTEREND";
		if (currentFreeMode)
		{
			position = "VIDEO_CHAPTEREND_FREE";
		}
		else if (!isOnlineBook())
		{
			if (!StringUtil.isEmpty(getBookSourceType()))
			{
				if ("0".equals(getBookSourceType()))
				{
					position = "LOCALBOOK_CHAPTEREND";
				}
			}
			else
			{
				position = "";
			}
		}
		return position;
	}

	/**
	 * Builds a key in the form chapter#offset, e.g. chapter 12, offset 3 gives "12#3".
	 */
	public String makeChapterKey(int chapterIndex, int pageOffset)
	{
		StringBuilder builder = new StringBuilder();

		builder.append(chapterIndex);
		builder.append("#");
		builder.append(pageOffset);
		return builder.toString();
	}

	@Override
	public void activeAdImageRect(RectF rect)
	{
		LOG.E("activeAdImageRect: ", "activeAdImageRect");
		// The rect is copied, so later changes to the caller's rect do not move the stored ad
		// area.
		if (rect != null)
		{
			adImageRect = new RectF(rect);
		}
		else
		{
			adImageRect = null;
		}
	}

	@Override
	public void setSensorPageInfo()
	{
		super.setSensorPageInfo("阅读器", "reading", getBookIdString());
	}

	@Override
	public void startActivity(Intent intent)
	{
		// Landscape launches ask the target to skip its exit animation.
		int orientation = getResources().getConfiguration().orientation;
		intent.putExtra("disable_exit_anim", orientation == Configuration.ORIENTATION_LANDSCAPE);
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode)
	{
		int orientation = getResources().getConfiguration().orientation;
		intent.putExtra("disable_exit_anim", orientation == Configuration.ORIENTATION_LANDSCAPE);
		super.startActivityForResult(intent, requestCode);
		// Unlike startActivity, this variant also records a read-duration event.
		readDuration.event(false);
	}

	/** 取高亮内容，按设置转换繁简 */
	public String getHighlightSummary()
	{
		LocalIdeaBean idea = highLight;
		String summary;
		if (idea != null)
		{
			summary = idea.summary;
		}
		else
		{
			// Without a stored highlight, the content is read from the layout core with arguments
			// -1 and 0.
			summary = layoutCore.getHighlightContent(-1, 0);
		}
		// When the language setting is on, the text goes through the core's traditional/simplified
		// conversion with mode 1.
		return ConfigMgr.getInstance().getReadConfig().mLanguage ? core.convertStrFanJian(summary, 1) : summary;
	}
}
