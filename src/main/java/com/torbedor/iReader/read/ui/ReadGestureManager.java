/*
 * Drives the vertical drag of the reading page: the page view's translationY goes positive on a
 * pull down, which shows add or remove bookmark hints, and negative on a pull up, which shows
 * back-to-bookshelf hints. During a drag the caller feeds moves to onBookViewScrollV. On release,
 * onBookViewAnimation either finishes the reader or animates everything back to zero, while
 * onBookViewGoBack resets only an upward offset. The steps share two pieces of state:
 * HighLighter's bookmark-animating flag, set on the first downward move and cleared on release,
 * and the hint text views, whose current text is used to detect when a threshold is crossed. Views
 * are found once in init from the activity's layout, and every public method returns early once
 * the activity is finishing.
 */
package com.torbedor.iReader.read.ui;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cloud3.CloudUtil;
import com.torbedor.iReader.cloud3.CloudSyncManager;
import com.torbedor.iReader.read.Book.BookMark;
import k8.BookContent;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.DisplayInfo;
import com.torbedor.iReader.tools.StringUtils;
import com.torbedor.iReader.ui.extension.view.ReadCloseAnimView;

import java.util.ArrayList;

import animutil.AnimationUtil;

@TargetApi(14)
public class ReadGestureManager {

    /**
     * Duration in milliseconds of every snap-back translation this class starts.
     */
    public final static int SCROLL_ANIM_TIME = 150;
    /**
     * The pixel thresholds are computed once at class load from the application context, so they
     * keep the density current at that time.
     */
    public final static float SCROLL_TO_BOOKSHELF_ICON_HEIGHT = Util.dipToPixel3(APP
            .getAppContext(), 36);
    public final static float SCROLL_TO_BOOKSHELF_HEIGHT = Util.dipToPixel3(
            APP.getAppContext(), 60);
    /**
     * The downward threshold: releasing past it toggles the bookmark, and onBookViewScrollV
     * ignores moves while scrollY is below it.
     */
    public final static int BOOKMARK_HEIGHT = Util.dipToPixel(
            APP.getAppContext(), 30);
    /**
     * The span between the icon height and the bookshelf threshold, used as the divisor for the
     * close animation rate. For example, at 2 px per dp this is 120 - 72 = 48 px, so the rate
     * reaches 1 when the hint layout has moved 120 px.
     */
    public final static float SCROLL_BACK_PIC_COUNT = SCROLL_TO_BOOKSHELF_HEIGHT
            - SCROLL_TO_BOOKSHELF_ICON_HEIGHT;

    Activity_BookBrowser_TXT mActivityBookBrowser;
    private FrameLayout mBookView;
    // ----------------- 书签相关begin-----------------------
    private View mReadMarkLl;                // 拉书签时整个布局,用于做动画
    /**
     * mRotateC turns the arrow 0 to 180 degrees and mRotateE turns it back. fillAfter keeps the
     * arrow at its final angle between threshold crossings.
     */
    private Animation mRotateE;
    private Animation mRotateC;
    private Drawable mReadMark2Drawable;   // 高亮的书签
    private Drawable mReadMark2DrawableNight;
    private TextView mReadMarkText;                  // "下拉某某"的文字
    private View mReadMarkArrow;             // 箭头
    private ReadCloseAnimView mReadCloseAnimView;   // 回书架的动画图
    ImageView mReadMark2;             // 滑到书签时显示的书签

    View mSloganIv;        // 下拉时出现的标语图片
    View mSloganText;      // 下拉时出现的标语文字

    private View mReadMark1;                 // 书签提示图
    private TextView mBackBookshelfText;             // 回书架的提示文字
    private View mBackBookshelfLl;           // 回书架的整个布局
    // ----------------- 书签相关end-----------------------

    HighLighter mHighLighter;
    LayoutCore mCore;
    BookContent mBook;

    /**
     * The activity's layout must already be set, because init looks up all the hint views from it;
     * if the activity is finishing, init returns early and every view field stays null.
     */
    public ReadGestureManager(Activity_BookBrowser_TXT Activity_bookBrowser, FrameLayout bookView, HighLighter highLighter,
                              LayoutCore core, BookContent book) {
        mActivityBookBrowser = Activity_bookBrowser;
        mBookView = bookView;
        mHighLighter = highLighter;
        mCore = core;
        mBook = book;

        init();
    }

    private void init() {
        if (mActivityBookBrowser == null || mActivityBookBrowser.isFinishing()) {
            return;
        }

        mReadMarkArrow = mActivityBookBrowser.findViewById(R.id.read_mark_arrow);
        mReadMarkLl = mActivityBookBrowser.findViewById(R.id.read_mark_ll);
        mReadMark1 = mActivityBookBrowser.findViewById(R.id.read_mark1);
        mReadMark2 = (ImageView) mActivityBookBrowser.findViewById(R.id.read_mark2);
        mSloganText = mActivityBookBrowser.findViewById(R.id.book_read_slogan_text);
        mSloganIv = mActivityBookBrowser.findViewById(R.id.book_read_slogan);
        mReadMarkText = (TextView) mActivityBookBrowser.findViewById(R.id.read_mark_text);
        mBackBookshelfLl = mActivityBookBrowser.findViewById(R.id.read_back_bookshelf_ll);
        mBackBookshelfText = (TextView) mActivityBookBrowser.findViewById(R.id.read_back_bookshelf_text);
        mReadCloseAnimView = (ReadCloseAnimView) mActivityBookBrowser.findViewById(R.id.read_back_anim_view);

        // Both rotations pivot on the same point, given in pixels converted from dp, so the arrow
        // turns in place.
        mRotateC = new RotateAnimation(0, 180, Util.dipToPixel(mActivityBookBrowser, 3.75f), Util.dipToPixel(mActivityBookBrowser, 5.25f));
        mRotateE = new RotateAnimation(180, 0, Util.dipToPixel(mActivityBookBrowser, 3.75f), Util.dipToPixel(mActivityBookBrowser, 5.25f));
        mRotateC.setDuration(200);
        mRotateC.setFillAfter(true);
        mRotateE.setDuration(200);
        mRotateE.setFillAfter(true);

        mReadMark2Drawable = mActivityBookBrowser.getResources().getDrawable(R.drawable.bookmark2);
        mReadMark2DrawableNight = mActivityBookBrowser.getResources().getDrawable(R.drawable.bookmark2_night);

        // In tablet mode, only the left margin of the bookmark hint image changes.
        if (DisplayInfo.isTabletMode) {
            ((LinearLayout.LayoutParams) mReadMark1.getLayoutParams()).leftMargin = Util.dipToPixel2(5);
        }
    }

    /**
     * Night mode is read from the general config on each call, so the highlighted bookmark follows
     * the current theme.
     */
    private void setBookMark2Visible() {
        mReadMark2.setVisibility(View.VISIBLE);
        mReadMark2.setImageResource(ConfigMgr.getInstance().getGeneralConfig().mEnableNight ? R.drawable.bookmark2_night : R.drawable.bookmark2);
    }

    /**
     * Book items of type 3 or 4, and books without a cloud resource id, are skipped. Otherwise one
     * mark id is built from each bookmark's position, and a null list still sends a sync call with
     * an empty id list.
     */
    final void tryDeleteCloudMarks(ArrayList<BookMark> books) {
        if (mActivityBookBrowser == null || mActivityBookBrowser.isFinishing()) {
            return;
        }
        if (mBook.getBookItem().mType == 3 || mBook.getBookItem().mType == 4) {
            return;
        }
        String resourceId = CloudUtil.getResourceId(mBook.getBookItem());
        if (!StringUtils.isEmpty(resourceId)) {
            ArrayList<String> ids = new ArrayList<String>();
            int i, len = (books == null) ? 0 : books.size();
            for (i = 0; i < len; i++) {
                BookMark item = books.get(i);
                ids.add(CloudUtil.getMarkId(resourceId, item.mPositon));
            }
            CloudSyncManager.getInstance().syncMarks(1, resourceId, ids);
        }
    }

    /**
     * 位置恢复为正常状态
     *
     * @param event
     */
    public void onBookViewAnimation(int event) {
        if (mActivityBookBrowser == null || mActivityBookBrowser.isFinishing()) {
            return;
        }
        // The release is classified by the page offset at that moment: beyond
        // -SCROLL_TO_BOOKSHELF_HEIGHT it closes the reader, between that and 0 it animates back
        // from a pull up, and at 0 or above it animates back from a pull down.
        float bookViewY = mBookView.getTranslationY();
        if (bookViewY < -SCROLL_TO_BOOKSHELF_HEIGHT) {  // 滑到释放回书架的状态时释放了
            // finish() is posted to the handler so that it runs after the current touch handling
            // completes, not inside it.
            mActivityBookBrowser.mHandler.post(new Runnable() {
                public void run() {
                    mActivityBookBrowser.finish();
                }
            });
        } else if (bookViewY < 0) { // 上拉未达到回书架阈值时释放了
            if (mHighLighter.getBookMarkAniming()) {
                mHighLighter.setBookMarkAniming(false);
            }
            AnimationUtil.translateY(mBookView, bookViewY, 0, SCROLL_ANIM_TIME, false, null);
            AnimationUtil.translateY(mBackBookshelfLl, mBackBookshelfLl.getTranslationY(),
                    0, SCROLL_ANIM_TIME, false, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The page is refreshed after the hint layout settles, and the
                            // bookmark and slogan views are hidden 100 ms later on a second post,
                            // after that refresh.
                            mActivityBookBrowser.mHandler.post(new Runnable() {
                                public void run() {
                                    mCore.onRefreshPage(false);
                                    mActivityBookBrowser.mHandler.postDelayed(new Runnable() {
                                        public void run() {
                                            if (mReadMark2 != null) {
                                                mReadMark2.setVisibility(View.INVISIBLE);
                                                mSloganText.setVisibility(View.INVISIBLE);
                                                mSloganIv.setVisibility(View.INVISIBLE);
                                            }
                                        }
                                    }, 100);
                                }
                            });
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
        } else {  // 下拉添加/删除书签时释放了
            AnimationUtil.translateY(mBookView, bookViewY, 0, SCROLL_ANIM_TIME, false, null);
            AnimationUtil.translateY(mReadMarkLl, mReadMarkLl.getTranslationY(),
                    0, SCROLL_ANIM_TIME, false, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // At animation end, the highlighted bookmark and hint image are shown
                            // only if the page is back at 0 and the current page has a bookmark;
                            // otherwise the pull-down decorations are hidden.
                            if (mBookView.getTranslationY() == 0
                                    && mHighLighter != null && mHighLighter.currPageIsHasBookMark()) {
                                setBookMark2Visible();
                                mReadMark1.setVisibility(View.VISIBLE);
                            } else {
                                mReadMark2.setVisibility(View.INVISIBLE);
                                mSloganText.setVisibility(View.INVISIBLE);
                                mSloganIv.setVisibility(View.INVISIBLE);
                            }

                            // bookViewY is the offset captured before the animation, so the flag
                            // is cleared and the page refreshed only after a real pull down; a
                            // release at exactly 0 does neither.
                            if (Float.compare(bookViewY, 0) > 0) { // 此时是往下拉,松开回到原来的状态
                                if (mHighLighter != null && mHighLighter.getBookMarkAniming()) {
                                    mHighLighter.setBookMarkAniming(false);
                                }
                                mCore.onRefreshPage(true);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
        }
    }

    /**
     * 恢复正常状态
     */
    public void onBookViewGoBack() {
        if (mActivityBookBrowser == null || mActivityBookBrowser.isFinishing()) {
            return;
        }

        float bookViewY = mBookView.getTranslationY();
        // Only an upward offset is reset. A positive offset and the bookmark hint layout are left
        // where they are, and only mReadMark2, not the slogan views, is hidden afterwards.
        if (bookViewY < 0) { // 往上
            if (mHighLighter.getBookMarkAniming()) {
                mHighLighter.setBookMarkAniming(false);
            }

            AnimationUtil.translateY(mBookView, bookViewY, 0, SCROLL_ANIM_TIME, false, null);
            AnimationUtil.translateY(mBackBookshelfLl, mBackBookshelfLl.getTranslationY(), 0, SCROLL_ANIM_TIME, false,
                    new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mActivityBookBrowser.mHandler.post(new Runnable() {
                                public void run() {
                                    // 刷新页面
                                    mCore.onRefreshPage(false);
                                    mActivityBookBrowser.mHandler.postDelayed(new Runnable() {
                                        public void run() {
                                            if (mReadMark2 != null) {
                                                mReadMark2.setVisibility(View.INVISIBLE);
                                            }
                                        }
                                    }, 100);
                                }
                            });
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
        }
    }

    /**
     * 处理阅读页的竖向拖动: 下拉添加/删除书签, 上拉回书架
     */
    public void onBookViewScrollV(int event, int offsetV, float scrollY) {
        if (mActivityBookBrowser == null || mActivityBookBrowser.isFinishing()) {
            return;
        }

        if (scrollY < BOOKMARK_HEIGHT) {
            return;
        }

        // The translation is truncated to int on every move, so any fractional offset is dropped
        // before the next step is added.
        int headHeight = (int) mBookView.getTranslationY();

        // 超出书签高度或回书架阈值时移动速度为1/4
        if (Float.compare(headHeight, BOOKMARK_HEIGHT) > 0
                || Float.compare(headHeight, -SCROLL_TO_BOOKSHELF_HEIGHT) < 0) {
            // The offset uses integer division, so a move of 1 to 3 px adds nothing at 1/4 speed.
            mBookView.setTranslationY(headHeight + offsetV / 4);

        } else { // 阈值之内移动速度为1/2
            // Inside the thresholds, a 10 px move shifts the page 5 px, and a 1 px move adds
            // nothing.
            mBookView.setTranslationY(headHeight + offsetV / 2);
        }
        // The translation is read again so that all the following state checks use the new
        // value.
        headHeight = (int) mBookView.getTranslationY();

        // The bookmark state is read once per move, and every branch below uses that same value.
        boolean bookMark = mHighLighter.currPageIsHasBookMark();

        // The flag makes the first downward move refresh the page once and pick the bookmark
        // image; later moves skip this until a release clears the flag.
        if (headHeight > 0) {
            if ((mHighLighter != null)) {
                if (!mHighLighter.getBookMarkAniming()) {
                    mHighLighter.setBookMarkAniming(true);
                    if (bookMark) {
                        setBookMark2Visible();
                    } else {
                        mReadMark2.setVisibility(View.INVISIBLE);
                    }
                    mCore.onRefreshPage(false);
                }
            }
        }
        // Each branch compares the hint text first, so the arrow animation and view changes run
        // once per threshold crossing, not on every move event.
        if (headHeight > BOOKMARK_HEIGHT) {
            if (!bookMark) {// 释放添加书签
                if (!APP.getString(R.string.book_release_add_bookmark).equals(
                        mReadMarkText.getText().toString())) {
                    mReadMarkText.setText(APP.getString(R.string.book_release_add_bookmark));
                    mReadMarkArrow.startAnimation(mRotateC);
                    // Past the threshold, the bookmark hint layout is pinned at BOOKMARK_HEIGHT
                    // and no longer follows the finger.
                    mReadMarkLl.setTranslationY(BOOKMARK_HEIGHT);
                    setBookMark2Visible();
                    mReadMark1.setVisibility(View.INVISIBLE);
                }
            }
            if (bookMark) {// 释放删除书签
                if (!APP.getString(R.string.book_release_remove_bookmark).equals(
                        mReadMarkText.getText().toString())) {
                    mReadMarkText.setText(APP.getString(R.string.book_release_remove_bookmark));
                    mReadMarkArrow.startAnimation(mRotateC);
                    mReadMarkLl.setTranslationY(BOOKMARK_HEIGHT);
                    mReadMark1.setVisibility(View.VISIBLE);
                    mReadMark2.setVisibility(View.INVISIBLE);
                }
            }
        } else if (headHeight > 0 && headHeight <= BOOKMARK_HEIGHT) {

            if (!bookMark) {// 下拉添加书签
                if (!APP.getString(R.string.book_pull_down_add_bookmark).equals(
                        mReadMarkText.getText().toString())) {
                    mReadMarkText.setText(APP.getString(R.string.book_pull_down_add_bookmark));
                    mReadMarkArrow.startAnimation(mRotateE);
                    mReadMark2.setVisibility(View.INVISIBLE);
                    mReadMark1.setVisibility(View.VISIBLE);
                    mSloganText.setVisibility(View.VISIBLE);
                    mSloganIv.setVisibility(View.VISIBLE);
                }
            }
            if (bookMark) {// 下拉删除书签
                if (!APP.getString(R.string.book_pull_down_remove_bookmark).equals(
                        mReadMarkText.getText().toString())) {
                    mReadMarkText.setText(APP.getString(R.string.book_pull_down_remove_bookmark));
                    mReadMarkArrow.startAnimation(mRotateE);
                    mReadMark1.setVisibility(View.INVISIBLE);
                    setBookMark2Visible();
                    mSloganText.setVisibility(View.VISIBLE);
                    mSloganIv.setVisibility(View.VISIBLE);
                }
            }

            // Within the pull-down range, the hint layout moves by half the finger offset, the
            // same rate as the page, so the two stay aligned.
            int scrollOffset = (int) mReadMarkLl.getTranslationY();
            mReadMarkLl.setTranslationY(
                    (scrollOffset + offsetV / 2));
        }


        // 超过 SCROLL_TO_BOOKSHELF_HEIGHT 时提示释放回书架, 阈值之内提示上拉回书架
        if (Float.compare(headHeight, -SCROLL_TO_BOOKSHELF_HEIGHT) < 0) {
            if (!APP.getString(R.string.book_release_back).equals(
                    mBackBookshelfText.getText().toString())) {
                mBackBookshelfText.setText(APP.getString(R.string.book_release_back));
                // Past the bookshelf threshold, the close animation is set to its full rate and
                // the layout is pinned at -SCROLL_TO_BOOKSHELF_HEIGHT.
                mReadCloseAnimView.setRate(1);
                mBackBookshelfLl.setTranslationY(-SCROLL_TO_BOOKSHELF_HEIGHT);
            }
        } else if (Float.compare(headHeight, 0) < 0
                && Float.compare(headHeight, -SCROLL_TO_BOOKSHELF_HEIGHT) >= 0) {

            if (!APP.getString(R.string.book_pull_up_back).equals(mBackBookshelfText.getText().toString())) {
                mBackBookshelfText.setText(APP.getString(R.string.book_pull_up_back));
            }

            float scroll = mBackBookshelfLl.getTranslationY();
            // The rate stays 0 until the layout has moved past the icon height and then grows
            // linearly. With 72 px and 48 px spans, an offset of -96 gives (96 - 72) / 48 = 0.5.
            if (Math.abs(scroll) > SCROLL_TO_BOOKSHELF_ICON_HEIGHT) {
                mReadCloseAnimView.setRate((Math.abs(scroll) - SCROLL_TO_BOOKSHELF_ICON_HEIGHT) / SCROLL_BACK_PIC_COUNT);
            } else {
                mReadCloseAnimView.setRate(0);
            }
            // The bookshelf hint layout follows the finger at half speed, matching the page inside
            // the thresholds.
            mBackBookshelfLl.setTranslationY(scroll + offsetV / 2);
        }
    }

}
