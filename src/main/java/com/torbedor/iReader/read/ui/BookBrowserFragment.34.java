package com.torbedor.iReader.read.ui;

import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bookpage.BookPageListener;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.module.idriver.ad.IAdPosManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.AnimateCircleImageView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import ad.AdCallbackHolder;
import idea.IdeaImageLoader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;

import app.fee.BookBrowserPresenter;
import chapter.ChapterBanner;
import download.ChapDownloadTasks;
import highlight.HighlightItem;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements BookPageListener,
        JNIEventCallback, JNITokenLoader, GlobalObserver.EpubFontSwitchObserver, JNIChapterGraphKeywordCallback {
    public String adReadStartKey = "ad_read_start";
    public String adInsertPageKey = "ad_insert_page_new";
    public LayoutCore layoutCore;
    public BookView bookView;
    public IAdPosManager adPosManager;
    public IAdPosManager adPosManager2;
    public AdCallbackHolder adCallbackHolder;
    public IAdView adView;
    public LinearLayout adLayout;
    public AdProxy adProxy;
    public int pageCount;
    public JNINavigationCallback navigationCallback;
    public float brightness;
    public boolean isNightMode;
    public boolean isBrightnessChanged;
    public boolean isFullScreen;
    public MotionEvent lastMotionEvent = null;

    /**
     * 章节摘要项，显示对应评论的控制器
     */
    public class IdeaAdapter extends BaseAdapter {
        public ArrayList<HighlightItem> ideas;
        public boolean isDarkTheme;
        public boolean showDetails;

        public EmptyClickListener clickListener = new EmptyClickListener();

        @Override
        public int getCount() {
            if (ideas == null) {
                return 0;
            } else {
                return ideas.size();
            }
        }

        /**
         * Returns the position itself, not the HighlightItem. Callers must look the item up in
         * ideas.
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
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // Assumes ideas is non-null whenever the list asks for a view. getCount reports 0 for
            // a null list, so no positions are requested then.
            final HighlightItem item = ideas.get(position);
            IdeaViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new IdeaViewHolder();
                convertView = View.inflate(getActivity(), R.layout.list_item_idea, null);
                bindViewHolder(viewHolder, convertView);
            } else {
                viewHolder = (IdeaViewHolder) convertView.getTag();
            }
            if (isDarkTheme) {
                IdeaImageLoader.setNicknameStyle(viewHolder.nicknameView, item.userVipStatus, APP.getResources().getColor(R.color.color_dark_text_tertiary));
                viewHolder.remarkView.setTextColor(APP.getResources().getColor(R.color.color_dark_text_secondary));
            } else {
                IdeaImageLoader.setNicknameStyle(viewHolder.nicknameView, item.userVipStatus, APP.getResources().getColor(R.color.color_common_text_tertiary));
                viewHolder.remarkView.setTextColor(APP.getResources().getColor(R.color.color_common_text_primary));
            }
            viewHolder.privateIcon.setVisibility(item.isPrivate() ? View.VISIBLE : View.INVISIBLE);
            if (!item.isPrivate() && showDetails) { // 私有书摘隐藏点赞
                viewHolder.vipIcon.setVisibility(View.VISIBLE);
                viewHolder.levelView.setVisibility(item.level > 0 ? View.VISIBLE : View.INVISIBLE);
                // Views are recycled, so every branch below resets visibility, margins and images
                // explicitly. Otherwise a row would keep state from the item it showed before.
                RelativeLayout.LayoutParams vipParams = (RelativeLayout.LayoutParams) viewHolder.vipIcon.getLayoutParams();
                // A VIP status of "1", or an empty one, shows no VIP badge and removes the 5dp
                // gap. Any other non-empty status loads its icon with that gap.
                if (!TextUtils.isEmpty(item.userVipStatus)) {
                    if (!item.userVipStatus.equals("1")) {
                        IdeaImageLoader.setVipIcon(viewHolder.vipIcon, item.userVipStatus);
                        vipParams.rightMargin = Util.dipToPixel2(getActivity(), 5);
                    } else {
                        viewHolder.vipIcon.setImageDrawable(null);
                        vipParams.rightMargin = 0;
                    }
                } else {
                    viewHolder.vipIcon.setImageDrawable(null);
                    vipParams.rightMargin = 0;
                }
                viewHolder.levelView.setText("LV" + item.level);
                // Likes are only shown when the item has both a cycle id and a topic id. Without
                // them the like icon and count stay hidden.
                if (TextUtils.isEmpty(item.getCycleId()) || TextUtils.isEmpty(item.getTopicId())) {
                    viewHolder.likeIcon.setVisibility(View.INVISIBLE);
                    viewHolder.likeCountView.setVisibility(View.INVISIBLE);
                    // 作者标记显示
                    if (item.isAuthor) {
                        viewHolder.authorIcon.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) viewHolder.authorIcon.getLayoutParams();
                        // With no like icon, the author mark pins to the right edge of the row.
                        layoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    } else {
                        viewHolder.authorIcon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    viewHolder.likeIcon.setVisibility(View.VISIBLE);
                    viewHolder.likeCountView.setVisibility(View.VISIBLE);
                    // 作者标记显示
                    if (item.isAuthor) {
                        viewHolder.authorIcon.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) viewHolder.authorIcon.getLayoutParams();
                        // Passing 0 clears the right-edge rule a recycled view may still carry, so
                        // the author mark sits left of the like icon instead.
                        layoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                        layoutParam.addRule(RelativeLayout.LEFT_OF, viewHolder.likeIcon.getId());
                    } else {
                        viewHolder.authorIcon.setVisibility(View.INVISIBLE);
                    }

                    if (item.liked) {
                        viewHolder.likeIcon.setImageResource(R.drawable.up_press);
                        viewHolder.likeCountView.setTextColor(getResources().getColor(R.color.color_common_text_accent));
                    } else {
                        viewHolder.likeIcon.setImageResource(R.drawable.up_default);
                        viewHolder.likeCountView.setTextColor(getResources().getColor(R.color.color_common_text_secondary));
                    }
                    viewHolder.likeIcon.setClickable(true);
                    updateLikeState(viewHolder.likeIcon, viewHolder.likeCountView, viewHolder.replyView, item, position);
                    viewHolder.likeCountView.setText(Util.getFormatNum(item.likeNum));

                    // The tag carries the item, so the shared click listener can tell which row's
                    // badge was tapped.
                    viewHolder.levelView.setTag(item);
                    viewHolder.vipIcon.setTag(item);

                    viewHolder.levelView.setOnClickListener(clickListener);
                    viewHolder.vipIcon.setOnClickListener(clickListener);
                }
            } else {
                // Private ideas, or rows without details, hide all social decorations: likes,
                // author mark, VIP and level.
                viewHolder.likeIcon.setVisibility(View.INVISIBLE);
                viewHolder.likeCountView.setVisibility(View.INVISIBLE);
                viewHolder.authorIcon.setVisibility(View.INVISIBLE);
                viewHolder.vipIcon.setVisibility(View.INVISIBLE);
                viewHolder.levelView.setVisibility(View.INVISIBLE);
            }
            viewHolder.nicknameView.setText(item.getNickName());
            // The formatted remark is preferred. The plain remark is the fallback when no
            // formatted text exists.
            viewHolder.remarkView.setText(item.getRemarkFormat() == null ? item.getRemark() : item.getRemarkFormat());
            // The last row hides its divider only when the list has fewer than 15 items. This
            // matches the 15-item threshold used to show the "loading end" footer. When that
            // footer is present, the last divider separates the row from it.
            viewHolder.divider.setVisibility(position == getCount() - 1 && getCount() < 15 ? View.INVISIBLE : View.VISIBLE);
            bindIdeaDetails(viewHolder, item);

            viewHolder.nicknameView.setTag(item);
            viewHolder.avatarView.setTag(item);
            viewHolder.nicknameView.setOnClickListener(clickListener);
            viewHolder.avatarView.setOnClickListener(clickListener);

            // A new listener per bind captures this row's item and position. A recycled view would
            // otherwise report the previous row.
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IdeaAdapter.onIdeaClick(IdeaAdapter.this, item, position);
                }
            });
            return convertView;
        }

        public class EmptyClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {

            }
        }
    }

    /**
     * 想法列表项的视图
     */
    public static class IdeaViewHolder {
        public TextView levelView;
        public TextView nicknameView;
        public TextView remarkView;
        public ImageView privateIcon;
        public ImageView vipIcon;
        public ImageView likeIcon;
        public TextView likeCountView;
        public View divider;
        public TextView replyView;
        public ImageView authorIcon;// 作者标记
        public AnimateCircleImageView avatarView;
        public String topicKey;
        public ViewGroup container;
    }

    /**
     *章节摘要加载
     */
    public class IdeaListLoadHandler implements ChapterBanner.IdeaLoadObserver {
        public WeakReference<ListView> listViewRef;
        public WeakReference<TextView> tipViewRef;
        public WeakReference<Resources> resourcesRef;
        public WeakReference<View> footerRef;
        public boolean isAuthorList;

        public IdeaListLoadHandler(ListView list, TextView tip, Resources resources, View footer, boolean authorList) {
            listViewRef = new WeakReference<ListView>(list);
            tipViewRef = new WeakReference<TextView>(tip);
            resourcesRef = new WeakReference<Resources>(resources);
            footerRef = new WeakReference<View>(footer);
            isAuthorList = authorList;
        }

        @Override
        public void onIdeasLoaded(boolean isSuccess, ArrayList<HighlightItem> books, int pageNum, int curChapter, boolean over) {
            // The views and resources are held weakly, so a late network result cannot keep a
            // closed screen alive. If any of them has been collected, the result is dropped.
            if ((listViewRef == null) || (listViewRef.get() == null)) {
                return;
            }
            if ((tipViewRef == null)
                    || (tipViewRef.get() == null)) {
                return;
            }
            if ((resourcesRef == null)
                    || (resourcesRef.get() == null)) {
                return;
            }
            IdeaAdapter adapter;
            if (isSuccess) {
                adapter = createReadAdapter(BookBrowserFragment.this, listViewRef.get(), isAuthorList);
                if (adapter != null && null != books && books.size() > 0) {
                    // Emptiness is checked before appending, so the first-page callback fires only
                    // when page 1 fills an empty adapter. A reloaded page 1 on a populated list
                    // does not fire it again.
                    boolean isBookEmpty = (adapter.getCount() == 0);
                    adapter.appendIdeas(books, pageNum);
                    if (isBookEmpty && (pageNum == 1)) {
                        callback.onFirstPageLoaded(listViewRef.get(), books);
                    }
                }

                // A first page that is not the last one triggers onListItemClick, which sets up
                // the footer for paging.
                if (!over && (pageNum == 1)) {
                    onListItemClick(BookBrowserFragment.this, listViewRef.get(), footerRef.get());
                }

                // When the list is over, scroll-driven paging stops. Lists of 15 or more items
                // keep the footer with an end message. Shorter lists drop the footer entirely.
                if (over) {
                    setHighlighting(BookBrowserFragment.this, true);
                    listViewRef.get().setOnScrollListener(null);
                    if (adapter.getCount() >= 15) {
                        handleListItemMenu(BookBrowserFragment.this, listViewRef.get(),
                                footerRef.get(), APP.getResources().getString(R.string.idea_loading_end));
                    } else {
                        if (listViewRef.get().getFooterViewsCount() > 0) {
                            // 移除失败时仅隐藏底部视图
                            try {
                                listViewRef.get().removeFooterView(footerRef.get());
                            } catch (Throwable e) {
                                if (footerRef.get() != null) {
                                    footerRef.get().setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                } else {
                    setHighlighting(BookBrowserFragment.this, false);
                }

                // The "all deleted" tip shows only when the first page came back empty and nothing
                // is already in the adapter. The list is made invisible so the tip stands alone.
                if ((null == books || books.size() == 0) && pageNum <= 1
                        && adapter.getCount() == 0) {
                    listViewRef.get().setVisibility(View.INVISIBLE);
                    tipViewRef.get().setText(resourcesRef.get().getString(R.string.idea_delete_all));
                } else {
                    tipViewRef.get().setText("");
                }
                // After a successful load, the tip is disabled so it no longer acts as a retry
                // target.
                tipViewRef.get().setEnabled(false);
            } else {
                setHighlighting(BookBrowserFragment.this, true);
                if (listViewRef.get().getFooterViewsCount() > 0) {
                    removeFooter(BookBrowserFragment.this, listViewRef.get(), footerRef.get(), callback);
                }
                // 第一页加载的时候出错, 显示对应报错信息
                if (pageNum <= 1) {
                    if (listViewRef.get().getAdapter().getCount() > 0) {
                        tipViewRef.get().setEnabled(false);
                        tipViewRef.get().setText("");
                    } else {
                        tipViewRef.get().setEnabled(true);
                        tipViewRef.get().setText(resourcesRef.get().getString(
                                R.string.idea_loading_error));
                    }
                }
            }
        }

        public void setCallback(IdeaListCallback cb) {
            callback = cb;
        }

        public IdeaListCallback callback;
    }

    public interface IdeaListCallback {
        public void onRetry();

        public void onFirstPageLoaded(ListView list, ArrayList<HighlightItem> ideas);
    }

    public boolean isLoading2;

    public boolean isPaused;

    /**
     * 通过反射设置 WindowManager.LayoutParams 的 buttonBrightness
     */
    public static class ScreenBrightnessHelper {
        public static Field buttonBrightnessField;

        /**
         * The reflective lookup runs once and the Field is cached in a static. This returns false,
         * and logs, when the platform has no public buttonBrightness field. Callers must check it
         * before relying on setButtonBrightness.
         */
        public static boolean ensureBrightnessField() {
            if (buttonBrightnessField != null) {
                return true;
            } else {
                try {
                    Class clazz = Class.forName("android.view.WindowManager$LayoutParams");
                    buttonBrightnessField = clazz.getField("buttonBrightness");
                    return true;
                } catch (ClassNotFoundException ex) {
                    LOG.e(ex);
                } catch (NoSuchFieldException ex) {
                    LOG.e(ex);
                }
                return false;
            }
        }

        /**
         * Does nothing unless ensureBrightnessField has succeeded earlier. Reflection failures are
         * logged, not thrown, so brightness changes never crash the reader.
         */
        public static void setButtonBrightness(WindowManager.LayoutParams lp, float brightness) {
            if (buttonBrightnessField != null) {
                try {
                    buttonBrightnessField.setFloat(lp, brightness);
                } catch (IllegalArgumentException ex) {
                    LOG.e(ex);
                } catch (IllegalAccessException ex) {
                    LOG.e(ex);
                }
            }
        }
    }

    public class DownloadCancelListener implements APP.CancelCallback {
        @Override
        public void onCancel(Object obj) {
            // The cancel payload must be the chapter file path as a String. The task for that path
            // is cancelled, auto scroll stops, and the core is told the chapter download did not
            // finish.
            final String filePath = (String) obj;
            ChapDownloadTasks.getInstance().cancel(filePath);
            layoutCore.onStopAutoScroll();
            layoutCore.notifyDownLoadChapFinish(false);
        }
    }

    public Rect visibleRect;
    public int edgePadding = Util.dipToPixel2(6);

    public BookHighLight bookHighLight;

    /**
     * 按键监听
     */
    public class BookKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // While a window is shown, volume keys return false so the system handles them. At
            // other times they go to the core, for example for page turning.
            if (mControl.hasShowWindow() && (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
                return false;
            }
            // Key events are translated into the core's own code and action values before
            // dispatch. The core's return value decides whether the key counts as consumed.
            final int jniKeyEventCode = Util.getJNIKeyEventCode(event);
            final int jniKeyEventAction = Util.getJNIKeyEventAction(event);
            return layoutCore.onKey(jniKeyEventCode, jniKeyEventAction);
        }
    }

    public class ExitCancelListener implements APP.CancelCallback {
        @Override
        public void onCancel(Object obj) {
            // Exit is reported with reason 2 before the activity finishes.
            onReaderExit(BookBrowserFragment.this, 2);
            getActivity().finish();
        }
    }

    /**
     * 在事件分发部分做出的处理
     */
    public class ReaderGestureDetector extends GestureDetector {
        public ReaderGestureDetector(OnGestureListener listener) {
            super(getActivity(), listener);
        }

        /**
         * Touch handling runs in a fixed order. An open guide overlay is dismissed and swallows
         * the event. Then the layout core may claim the event before gesture detection. Then the
         * standard detector runs. The core sees the event again only if no gesture consumed it.
         */
        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (ev == null) {
                return false;
            }
            // Tapping anywhere only dismisses the guide. The touch never reaches the page, so a
            // tap meant to close the guide cannot also turn a page.
            if (getGuideUi(BookBrowserFragment.this) != null && getGuideUi(BookBrowserFragment.this).isShowing()) {
                getGuideUi(BookBrowserFragment.this).dismiss();
                return true;
            }

            int action = Util.getJNIMotionEventAction(ev);

            int xDown = (int) ev.getX();
            int yDown = (int) ev.getY();

            // The core gets two coordinate pairs: raw view coordinates, and the same point shifted
            // by the status offset. On releases before ICE_CREAM_SANDWICH both pairs are
            // identical.
            int xStatus = xDown;
            int yStatus = yDown;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                xStatus += getStatusOffset(BookBrowserFragment.this, bookView, true);
                yStatus += getStatusOffset(BookBrowserFragment.this, bookView, false);

            }

            // A true result means the core has fully handled the event. Returning true here keeps
            // the gesture detector from also seeing it.
            boolean continueProcessing = layoutCore.onTouchEventBeforeGST(xDown, yDown, xStatus, yStatus, action);
            if (continueProcessing) return true;

            boolean result = false;
            // Any exception from the framework detector is logged and treated as "not consumed",
            // so the core still gets its after-gesture pass.
            try {
                result = super.onTouchEvent(ev);
            } catch (Exception e) {
                LOG.e(e);
            }
            if (result) return true;

            layoutCore.onTouchEventAfterGST(xDown, yDown, xStatus, yStatus, action);
            return false;
        }
    }

    /**
     * 所有手势监听
     */
    public class ReaderGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Framework gesture callbacks can deliver null events; those are ignored rather than
            // forwarded to the core.
            if (e == null) return false;
            if (layoutCore.onSingleTap((int) e.getX(), (int) e.getY())) {
                return true;
            }

            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean ret = false;
            if (e1 == null || e2 == null) return false;
            try {
                // Exceptions from the core during a fling or scroll are logged and treated as
                // unhandled. The default listener behaviour then applies.
                ret = layoutCore.onFliping((int) e1.getX(), (int) e1.getY(), (int) e2.getX(), (int) e2.getY(), velocityX, velocityY);
            } catch (Throwable e) {
                LOG.e(e);
            }
            if (ret) {
                return true;
            }

            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (e == null) return;
            // Long press is ignored entirely while blocked, so neither the core nor the default
            // handler sees it.
            if (isLongPressBlocked(BookBrowserFragment.this)) return;
            if (!layoutCore.onLongPress((int) e.getX(), (int) e.getY())) {
                // The default long-press handler runs only when the core declines the event.
                super.onLongPress(e);
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            boolean ret = false;
            if (e1 == null || e2 == null) return false;
            try {
                ret = layoutCore.onScroll((int) e1.getX(), (int) e1.getY(), (int) e2.getX(), (int) e2.getY(), distanceX, distanceY);
            } catch (Throwable e) {
                LOG.e(e);
            }
            if (ret) {
                return true;
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    public class DelayedEnableRunnable implements Runnable {
        @Override
        public void run() {
            // Run later to re-enable showing the chapter tail after a delay.
            setChapterTailShown(BookBrowserFragment.this, true);
        }
    }
}
