package com.torbedor.iReader.bookshelf.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Entrance.EntranceHelper;
import com.torbedor.iReader.Permission.PermissionUtils;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorScreenSize;
import com.torbedor.iReader.ad.help.VideoBookShelfMgr;
import com.torbedor.iReader.adThird.ThirdPartyTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.BookCoverInfo;
import com.torbedor.iReader.bookshelf.item.BookItemHolder;
import com.torbedor.iReader.bookshelf.manager.BookCoverManager;
import com.torbedor.iReader.bookshelf.presenter.BookShelfPresener;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.listener.ITTSStatusListener;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.task.gold.task.BaseGoldTask;
import com.torbedor.iReader.task.gold.task.GoldHelper;
import com.torbedor.iReader.task.gold.task.GoldTask;
import com.torbedor.iReader.task.gold.task.GoldTaskListener;
import com.torbedor.iReader.task.read.ReadTaskProgressNotifier;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYKeyListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.window.BookShelfMenuHelper;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.SimplePlayStateListener;

import shelfui.BookShelfView;

import shelfevent.IBottomClickListener;
import shelfevent.ShelfActionListener;

public class BaseFAVFragment extends BaseFragment<BookShelfPresener> implements BookShelfView, ShelfActionListener, ITTSStatusListener {
    /**
     * 显示书架Recycler列表的Adapter
     */
    protected AdapterRecyclerList mAdapterRecyclerList;
    /**
     * 显示书架Grid列表的Adapter
     */
    protected BookShelfGridAdapter mAdapterGridList;
    /**
     * 书架Grid列表
     */
    protected ViewGridBookShelf mViewGridShelf;
    /**
     * 书架的头部父View
     */
    private ViewShelfHeadParent mViewShelfHeadParent; // 头部父VIew
    /**
     * 右上角切换menu
     */
    protected ZYDialog mAddDialog;
    private BookShelfMenuHelper mWindowMenu;

    /** 书架Recycler列表 */
    private RecyclerViewBookSelf recyclerViewBookSelf;

    // 书架更多菜单
    @SuppressLint("RtlHardcoded")
    private void showBookShelfMenu(boolean highlightSubscribe) {
        // The menu is sized from the current shelf item count, so it is rebuilt on every call
        // rather than reused.
        int size = BookCoverManager.getInstance().getShelfItems().size();
        mWindowMenu = new BookShelfMenuHelper(getActivity(), isListShelf(), size);
        mWindowMenu.setIBottomClickListener(new IBottomClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // A quick repeat click is ignored, but the click is still reported to the tracker
                // before returning.
                if (Util.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Stays null for tags with no deferred action (21 and unknown tags);
                // hideBookShelfMenu then receives null.
                Runnable runnable = null;
                // The tag must be an Integer; a view without one throws here.
                switch ((Integer) v.getTag()) {
                    // import book from wifi
                    case 8:
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (PermissionUtils.checkSDCardPermission(getActivity())) {
                                    ThirdPartyTracker.trackClick("bookshelf_click","书架菜单","WIFI传书");
                                    showWifiSendBookActivity();
                                }
                            }
                        };
                        break;
                    // pick up local book
                    case 9:
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                // Runs onMenuOpenLocal only once both storage permissions are
                                // held; the second runnable opens the app's settings page so the
                                // user can grant them.
                                PluginRely.checkPermissionIfNotRequest(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, "需要使用文件存储权限才能使用本机导入功能，是否现在设置?", new Runnable() {
                                    @Override
                                    public void run() {
                                        ThirdPartyTracker.trackClick("bookshelf_click","书架菜单","本地传书");
                                        onMenuOpenLocal();
                                    }
                                }, null, new Runnable() {
                                    @Override
                                    public void run() {
                                        PermissionUtils.showInstalledAppDetails(APP.getCurrActivity(), APP.getPackageName());
                                    }
                                }, null);
                            }
                        };
                        break;
                    case 13:
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                // Switching to the grid swaps the child view under the head
                                // parent, then persists the choice as false so the next launch
                                // also opens the grid.
                                mViewGridShelf.resetLayout();
                                mViewShelfHeadParent.removeView(recyclerViewBookSelf);
                                mViewShelfHeadParent.addView(mViewGridShelf);
                                // The layout swap must happen before this call, because
                                // isListShelf is read here to report the new shelf type.
                                BehaviorScreenSize.updateShelfType(isListShelf());
                                mAdapterGridList.notifyDataSetChanged();
                                SPHelper.getInstance().setBoolean("bookshelf_show_type_is_recycler", false);
                                BehaviorScreenSize.trackMenuClick("squared_style");
                                ThirdPartyTracker.setUserProperty("bookstore_display_type", "0");
                                ThirdPartyTracker.trackClick("bookshelf_click","书架菜单", "书封样式");
                                VideoBookShelfMgr.resetAndReportEntrance();
                            }
                        };
                        break;
                    case 14:
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                changeStatus(ShelfMode.Edit_Normal, new BookImageView(getContext()), null);
                                BehaviorScreenSize.trackMenuClick("batch_manage");
                                ThirdPartyTracker.trackClick("bookshelf_click","书架菜单", "批量管理");
                            }
                        };
                        break;
                    case 15:
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                BehaviorScreenSize.trackMenuClick("cloud_ bookshelf");
                                ThirdPartyTracker.trackClick("bookshelf_click","书架菜单", "云书架");
                                EntranceHelper.openCloudShelf(getActivity());
                            }
                        };
                        break;
                    case 17:
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                // Only the real bookshelf may switch to the list layout;
                                // subclasses returning false from isBookShelf keep their current
                                // view.
                                if (!isBookShelf()) {
                                    return;
                                }
                                recyclerViewBookSelf.resetLayout();
                                mViewShelfHeadParent.removeView(mViewGridShelf);
                                mViewShelfHeadParent.addView(recyclerViewBookSelf);
                                BehaviorScreenSize.updateShelfType(isListShelf());
                                mAdapterRecyclerList.notifyDataSetChanged();
                                SPHelper.getInstance().setBoolean("bookshelf_show_type_is_recycler", true);
                                ThirdPartyTracker.setUserProperty("bookstore_display_type", "1");
                                BehaviorScreenSize.trackMenuClick("list_style");
                                ThirdPartyTracker.trackClick("bookshelf_click","书架菜单", "列表样式");
                                VideoBookShelfMgr.resetAndReportEntrance();
                            }
                        };
                        break;
                    case 18:
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                // Sort codes: 1 sorts by name and 4 by time, matching the tracked
                                // labels.
                                toChangeSort(1);
                                ThirdPartyTracker.trackClick("bookshelf_click","书架菜单", "名称排序");
                            }
                        };
                        break;
                    case 19:
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                toChangeSort(4);
                                ThirdPartyTracker.trackClick("bookshelf_click","书架菜单", "时间排序");
                            }
                        };
                        break;
                    // Opens the subscription manager right away instead of after the menu hides,
                    // so runnable stays null for this tag.
                    case 21:
                        ThirdPartyTracker.trackClick("bookshelf_click","书架菜单", "追更提醒管理");
                        getCoverFragmentManager().startFragment(SubscribeMgrFragment.newInstance());
                        break;
                    default:
                        break;
                }
                // The chosen action is handed to hideBookShelfMenu rather than run directly, so it
                // runs as the menu closes.
                hideBookShelfMenu(runnable);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // The dialog and its dismiss listener are built only once per showing; dismissing clears
        // both fields, so the next call rebuilds the dialog around the new menu root view.
        if (mAddDialog == null) {
            mAddDialog = ZYDialog.newDialog(getActivity()).setTheme(R.style.dialog_no_bg).setWindowFormat(PixelFormat.TRANSLUCENT).setAnimationId(R.style.Animation_bookshelfAddAnim).setGravity(Gravity.TOP | Gravity.RIGHT).setTransparent(true).setDimAmount(0.45f).setWindowWidth(ViewGroup.LayoutParams.WRAP_CONTENT).setRootView(mWindowMenu.getRootView()).setOffsetX(Util.dipToPixel2(getActivity(), 2)).setOffsetY(Util.dipToPixel2(getActivity(), 33)).setOnZYKeyCallbackListener(new OnZYKeyListener() {
                @Override
                public boolean onKeyCallback(ZYDialog dialog, int keycode, KeyEvent event) {
                    // Only the MENU key release closes the menu; other keys are left to default
                    // handling.
                    if (mAddDialog != null && event.getKeyCode() == KeyEvent.KEYCODE_MENU && KeyEvent.ACTION_UP == event.getAction()) {
                        mAddDialog.dismiss();
                        return true;
                    }
                    return false;
                }
            }).create();
            mAddDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mWindowMenu = null;
                    mAddDialog = null;
                }
            });
        }
        // Must run after mWindowMenu is reassigned above, so the highlight applies to the menu now
        // being shown.
        if (highlightSubscribe) {
            mWindowMenu.highLightSubscribeMgr();
        }
        mAddDialog.show();
        BehaviorScreenSize.trackShelfClick("button", "功能区", isListShelf(), true);
        ThirdPartyTracker.trackClick("bookshelf_click","书架","更多按钮");
        mPresenter.onClickEvent("更多按钮");
    }

    public void updateAlbumUi() {
    }
    
    /**
     * Any failure while refreshing is caught and logged so a bad shelf state cannot crash the
     * caller.
     */
    public void changeCursor(boolean isHardware) {
        try {
            initCheckAll();
            notifyAdapter(isHardware);
        } catch (Throwable e) {
            e.printStackTrace();
            LOG.I("LOG", " book shelf changeCursor Exception");
        }
    }

    /**
     * 作用：对显示书架列表的adapter做刷新
     *
     * @param forceUpdate 是否先重新加载书架数据再刷新列表；否则仅在数据变化时于后台线程重新加载
     */
    protected void notifyAdapter(boolean forceUpdate) {
        // A null grid means the views are not built yet, so there is nothing to refresh.
        if (mViewGridShelf == null) {
            return;
        }
        if (!isListShelf()) {
            if (forceUpdate) {
                // A forced update reloads synchronously on the calling thread before notifying.
                BookCoverManager.getInstance().reloadShelf(isBookShelf());
                mAdapterGridList.notifyDataSetChanged();
            } else if (dataChange()) {
                // When the data changed, the reload runs on a background thread and the adapter is
                // notified only after it finishes, through the handler on the UI thread.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        BookCoverManager.getInstance().reloadShelf(isBookShelf());
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                mAdapterGridList.notifyDataSetChanged();
                            }
                        });
                    }
                }.start();
            } else if (mAdapterGridList != null) {
                mAdapterGridList.notifyDataSetChanged();
            }
        } else {
            if (forceUpdate) {
                BookCoverManager.getInstance().reloadShelf(isBookShelf());
                mAdapterRecyclerList.notifyDataSetChanged();
            } else if (dataChange()) {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        BookCoverManager.getInstance().reloadShelf(isBookShelf());
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                mAdapterRecyclerList.notifyDataSetChanged();
                            }
                        });
                    }
                }.start();
            } else if (mAdapterRecyclerList != null) {
                mAdapterRecyclerList.notifyDataSetChanged();
            }
        }
    }

    /**
     * 作用：标记的文件夹刷新封面
     *
     * @param bookSHUrl   标记的bookSHUrl
     * @param isAllRefrsh 是否同时标记封面需要重绘
     * @param index       该本书在文件夹的index
     */
    private boolean refreshCover(BookImageView view, String bookSHUrl, boolean isAllRefrsh, int index) {
        // Returns true only when the holder at index shows exactly bookSHUrl; a null holder, empty
        // path or other book means nothing is refreshed.
        BookItemHolder bookItemHolder = view.getChildHolderAt(index);
        // bookshelfUrl不一样，代表不需要刷新
        if (bookItemHolder == null || TextUtils.isEmpty(bookItemHolder.bookPath) || !bookItemHolder.bookPath.equals(bookSHUrl)) {
            return false;
        }
        // Progress and status are copied from a fresh database read into the holder's existing
        // cover info, so the cover shows the current state.
        BookCoverInfo item = DBAdapter.getInstance().initState(bookItemHolder.bookPath);
        BookCoverInfo coverInfo = bookItemHolder.coverInfo;
        coverInfo.progress = item.progress;
        coverInfo.status = item.status;
        BookCoverDrawable bitmapDrawable = view.getPostionDrawable(index);
        // If the drawable at index is missing, the one at position 10 is used instead, so a
        // refresh can still be flagged.
        if (bitmapDrawable == null) {
            // 以防有时候加载不进来
            bitmapDrawable = view.getPostionDrawable(10);
        }
        if (bitmapDrawable != null && isAllRefrsh) {
            bitmapDrawable.setNeedRefresh(true);
        }
        // The view is invalidated even when isAllRefrsh is false, so the progress and status
        // changes are drawn.
        view.postInvalidate();
        return true;
    }

    public void changeBannerTurningStatus(boolean isTurn) {
    }

    /**
     * Subclasses override this to return false; it then governs reloadShelf and blocks the switch
     * to the list layout.
     */
    protected boolean isBookShelf() {
        return true;
    }

    /**
     * 获得页面
     */
    @Override
    public String getPage() {
        return "书架";
    }

    /**
     * 获得页面属性
     */
    @Override
    public String getPageType() {
        return "书架";
    }

    /**
     * 是否显示视频书
     */
    protected boolean isShowVideoBook() {
        return true;
    }

    @Override
    public boolean showUpdateOnlyForce() {
        return false;
    }

    private void addBlurImage() {
    }

    private void changeBlurImageStatus(boolean b) {
    }

    private void adjustTitleBarVertical(float r) {

    }

    private void initFloatingView() {


    }

    private void recycleBlurBmp() {
    }

    /**
     * 语音播放状态监听，驱动听书的阅读时长与金币任务
     */
    protected class VoiceTaskListener extends SimplePlayStateListener {
        GoldTask goldTask;
        ReadDuration readTask;

        public VoiceTaskListener() {
            this.readTask = ReadDuration.create();
        }

        private void stopReadTask(ChapterBean chapterBean) {
            this.readTask.finish(false);
        }

        public void pauseReadProgress() {
            ReadTaskProgressNotifier.getInstance().pauseReadTask();
        }

        /**
         * The gold task is created only once and then reused, but it gets a new listener, its
         * listening flag and the book id on every start.
         */
        public void startGoldTask(int i2) {
            GoldTask task = this.goldTask;
            if (task == null) {
                this.goldTask = GoldTask.create("2");
            }
            this.goldTask.setListener(new GoldTaskListener());
            this.goldTask.setListening(true);
            this.goldTask.setBookId(i2);
            this.goldTask.start();
        }

        @Override
        public void cancel(int i2, int i3) {
            super.cancel(i2, i3);
            BaseFAVFragment.this.cancelPlayVoiceIcon(i2, false);
        }

        public void startReadTaskForChapter(ChapterBean chapterBean) {
            int i2 = chapterBean.mBookId;
            // Book id 0 is reported as an empty string rather than "0".
            String str = i2 == 0 ? "" : String.valueOf(i2);
            String valueOf = String.valueOf(chapterBean.mChapterId);
            // Type 27 is reported as "club", and every other type as "listen".
            String str2 = chapterBean.mType == 27 ? "club" : "listen";
            // The chapter counts as "local" when its file exists on disk, otherwise as "online".
            this.readTask.setReadType(str2).setBookId(str).setSourceType("abk").setChapter(FILE.isExist(chapterBean.mFilePath) ? "local" : "online", valueOf);
            this.readTask.start();
        }

        /**
         * The notifier is given this listener's read task before starting, so progress is tracked
         * against this read task.
         */
        public void resumeReadTask() {
            ReadTaskProgressNotifier.getInstance().setReadTaskReadDuration(this.readTask);
            ReadTaskProgressNotifier.getInstance().startReadTask();
        }

        @Override
        public void onMediaError(int i2, int i3, Exception exc) {
            super.onMediaError(i2, i3, exc);
            BaseFAVFragment.this.cancelPlayVoiceIcon(i2, false);
        }

        @Override
        public void onPlayerStateChanged(ChapterBean chapterBean, String str, int i2) {
            super.onPlayerStateChanged(chapterBean, str, i2);
            if (chapterBean == null) {
                return;
            }

            // State 0 stops everything and clears the pushed gold task, 3 starts the read and gold
            // tasks, and 4 pauses the gold task.
            switch (i2) {

                case 0:
                    BaseGoldTask task = this.goldTask;
                    if (task != null) {
                        task.stop();
                    }
                    GoldHelper.getInstance().pushTask(null);
                    stopReadTask(chapterBean);
                    pauseReadProgress();
                    break;
                case 3:
                    startReadTaskForChapter(chapterBean);
                    startGoldTask(chapterBean.mBookId);
                    resumeReadTask();
                    break;
                case 4:
                    BaseGoldTask pausedTask = this.goldTask;
                    if (pausedTask != null) {
                        pausedTask.pause();
                        // In state 4 the read task is finished only when a gold task exists; with
                        // no gold task, state 4 does nothing.
                        stopReadTask(chapterBean);
                        break;
                    }
                    break;
            }
            if (chapterBean == null) {
                return;
            }
            // The icon is marked as playing only for state 3 and cleared for every other state.
            cancelPlayVoiceIcon(chapterBean.mBookId, i2 == 3);
        }
    }
}
