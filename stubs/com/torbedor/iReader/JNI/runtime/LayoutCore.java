// Stands in for the native layout engine behind com.torbedor.iReader.JNI (not in this tree):
// the engine as the reader's page view drives it. It keeps the page settings the reader hands it
// and counts the characters a page holds from them, reports the page's text rectangle, turns
// pages on taps, flings and keys, and shows the current page's text in its MainView. A tap on a
// link of the page (a fee page's buttons), on a keyword of the chapter that keyword mode marks (the
// reader hands the keywords in) or, while reading aloud, on the page, and a long press
// that selects the sentence under the finger are told to the reader. An online
// book opens from its folder with the catalog the reader handed in; a chapter without its file
// shows the reader's fee page, if any, and is asked for. It draws no glyphs, no page effects and no
// pictures. The page's text takes the typeface of the font family it is handed.
package com.torbedor.iReader.JNI.runtime;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;

import com.torbedor.iReader.JNI.controler.MainView;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.reflect.TypefaceManager;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIAdItemCallback;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIHtmlItem;
import com.torbedor.iReader.JNI.ui.JNIMessageInts;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Core.Class.TwoPointF;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LayoutCore extends core {

    public boolean mIsAutoScrolling;

    private JNIEventCallback mEventCallback;
    private JNITokenLoader mTokenLoader;
    private JNIChapterGraphKeywordCallback mGraphKeywordCallback;
    private JNIAdItemCallback mAdItemCallback;
    private MainView mMainView;

    private int mSurfaceWidth = 1080;
    private int mSurfaceHeight = 1920;
    private int mFontSize = 48;
    private int mDefFontSize = 48;
    private float mLineSpace = 0.5F;
    private final int[] mMargin = new int[4];
    private final int[] mPadding = new int[4];
    private int mInfobarTop;
    private int mInfobarBottom;
    private int mEffectMode;
    private int mBgColor;
    private boolean mEnableKeyTouchEvent = true;
    private int mTouchMinMoveDistance;
    private final ArrayList<String> mCatalogNames = new ArrayList<>();
    private final android.util.SparseArray<String> mCatalogFiles = new android.util.SparseArray<>();
    private final ArrayList<String> mChapFiles = new ArrayList<>();

    private int mSelChap = -1;
    private int mSelStart;
    private int mSelEnd;
    private int mSelParagraph;
    private boolean mGraphKeywordMode;
    private final android.util.SparseArray<List<String>> mGraphKeywords = new android.util.SparseArray<>();

    public LayoutCore() {
    }

    // ------------------------------------------------------------------ the reader's callbacks

    public void setEventCallback(JNIEventCallback callback) {
        mEventCallback = callback;
    }

    public void setTokenLoader(JNITokenLoader loader) {
        mTokenLoader = loader;
    }

    public void setChapterGraphKeywordCallback(JNIChapterGraphKeywordCallback callback) {
        mGraphKeywordCallback = callback;
    }

    public void setChapterTWSDataCallback(com.torbedor.iReader.JNI.engine.JNIChapterTWSDataCallback callback) {
    }

    public void setAdItemCallback(JNIAdItemCallback callback) {
        mAdItemCallback = callback;
    }

    public void setCoreDrawCallback(HighLighter highLighter) {
    }

    public MainView createMainView(Context context) {
        mMainView = new MainView(context);
        return mMainView;
    }

    public static Book_Property getFileBookProperty(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        Book_Property property = new Book_Property();
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        property.mTitle = dot > 0 ? name.substring(0, dot) : name;
        return property;
    }

    public Book_Property getBookProperty() {
        return getBookInfo();
    }

    public void cancelOpen() {
        close();
    }

    @Override
    public void close() {
        if (mAdItemCallback != null) {
            for (int i = 0; i < mPageAds.size(); i++) {
                for (JNIAdItem item : mPageAds.valueAt(i)) {
                    mAdItemCallback.onDestory(item);
                }
            }
        }
        super.close();
        mChapFiles.clear();
        mGraphKeywords.clear();
        mSelChap = -1;
        mIsAutoScrolling = false;
    }

    @Override
    public boolean openBook(String path, String position) {
        File folder = path == null ? null : new File(path);
        if (folder == null || !folder.isDirectory()) {
            return super.openBook(path, position);
        }
        close();
        if (mCatalogNames.isEmpty()) {
            mOpenError = mLastError = new ZLError(ERROR_NO_CATALOG, "no catalog for " + path);
        } else {
            mProperty = new Book_Property();
            mProperty.mTitle = folder.getName();
            try {
                mProperty.mBookID = Integer.parseInt(folder.getName());
            } catch (NumberFormatException e) {
                mProperty.mBookID = 0;
            }
            for (int i = 0; i < mCatalogNames.size(); i++) {
                mChapterNames.add(mCatalogNames.get(i));
                mChapterTexts.add("");
                mChapFiles.add(mCatalogFiles.get(i));
            }
            readDownloadedChapters();
            mOpened = true;
            layoutPages();
            moveTo(position);
        }
        APP.sendEmptyMessage(MSG_BOOK_OPENED);
        requestChapter();
        return mOpened;
    }

    private void readDownloadedChapters() {
        for (int i = 0; i < mChapFiles.size(); i++) {
            String file = mChapFiles.get(i);
            if (file != null && mChapterTexts.get(i).isEmpty() && new File(file).isFile()) {
                try {
                    mChapterTexts.set(i, readText(new File(file)));
                } catch (java.io.IOException e) {
                    mLastError = new ZLError(ERROR_FILE, e.toString());
                }
            }
        }
    }

    private void requestChapter() {
        if (!isMissingChap(mChapIndex) || mFeeHtml.get(mChapIndex) != null || mEventCallback == null) {
            return;
        }
        JNIHtmlItem fee = mEventCallback.onLoadFeeHtml(mChapIndex);
        if (fee != null && fee.htmlData != null) {
            mFeeHtml.put(mChapIndex, htmlText(fee));
            onRefreshPage(true);
        }
        APP.sendMessage(MSG_NEED_DOWN_CHAP, mProperty.mBookID, mChapIndex);
    }

    @Override
    protected void onNavigated() {
        if (mOpened && mPageInChap == 0 && mEventCallback != null && mPageAds.get(getPageIndexCur()) == null) {
            JNIAdItem[] items = mEventCallback.onLoadPagePatchAdItem(mChapIndex, mChapIndex, getPageIndexCur(), 0, true, false);
            if (items != null && items.length > 0) {
                mPageAds.put(getPageIndexCur(), items);
            }
        }
        super.onNavigated();
        requestChapter();
    }

    public ZLError getLastError() {
        return mLastError;
    }

    // ------------------------------------------------------------------ page settings

    public void setConfigBg(int color, String imgPath, boolean useImg) {
        mBgColor = color;
    }

    public void setConfigFontColor(int color) {
        if (mMainView != null) {
            mMainView.mTextView.setTextColor(color);
        }
    }

    public void setConfigFontSize(int size) {
        mFontSize = size;
    }

    public void setConfigDefFontSize(int size) {
        mDefFontSize = size;
    }

    public void setConfigFontFamily(String family) {
        if (mMainView != null) {
            mMainView.mTextView.setTypeface(TypefaceManager.getInstance().getTypeface(family));
        }
    }

    public void setConfigFontEnFamily(String family) {
    }

    public void setConfigLineSpacePer(float space) {
        mLineSpace = space;
    }

    public void setConfigLineSpaceInnerPer(float space) {
    }

    public void setConfigSectSpacePer(float space) {
    }

    public void setConfigSectSpaceInnerPer(float space) {
    }

    public void setConfigMargin(int left, int top, int right, int bottom) {
        mMargin[0] = left;
        mMargin[1] = top;
        mMargin[2] = right;
        mMargin[3] = bottom;
    }

    public void setConfigPadding(int left, int top, int right, int bottom) {
        mPadding[0] = left;
        mPadding[1] = top;
        mPadding[2] = right;
        mPadding[3] = bottom;
    }

    public void setConfigInfobarH(int top, int bottom) {
        mInfobarTop = top;
        mInfobarBottom = bottom;
    }

    public void setConfigInfobarFontSize(int size) {
    }

    public void setConfigEnableFlag(int flag) {
    }

    public void setConfigIsVerticalLayout(boolean vertical) {
    }

    public void setConfigLowMemory(boolean lowMemory) {
    }

    public void setConfigEffectMode(int mode) {
        mEffectMode = mode;
    }

    public int getcurrentEffectMode() {
        return mEffectMode;
    }

    public void setConfigScrollMode(int mode) {
    }

    public void setConfigScrollSpeed(int speed) {
    }

    public void setConfigEnableKeyTouchEvent(boolean enable) {
        mEnableKeyTouchEvent = enable;
    }

    public void setConfigActiveImageBorder(float border) {
    }

    public void setConfigMiddleRidge(int width) {
    }

    public void setNetMaxChapterIndex(int index) {
    }

    public void setIsMainTextUseSystemFont(boolean system) {
    }

    public void setFineBook(boolean fineBook) {
    }

    public void setEnableSerialFullProgress(boolean enable) {
    }

    public void setEnableAdMode(boolean enable) {
    }

    public void setEnableBgDivide(boolean enable) {
    }

    public void setForceFullscreenBgContainLayout(boolean force) {
    }

    public void setInformationIdeaRectParam(RectF rect) {
    }

    public void setTouchMinMoveDistance(int distance) {
        mTouchMinMoveDistance = distance;
    }

    public void reloadScrollEffect() {
        onRefreshPage(false);
    }

    public void onSurfaceChange(int width, int height) {
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        applyConfigChange();
        JNIMessageInts bottomRight = new JNIMessageInts();
        bottomRight.x = width - mMargin[2] - mPadding[2];
        bottomRight.y = height - mMargin[3] - mPadding[3] - mInfobarBottom;
        android.os.Message rect = android.os.Message.obtain();
        rect.what = MSG_PAGE_RECT;
        rect.arg1 = mMargin[0] + mPadding[0];
        rect.arg2 = mMargin[1] + mPadding[1] + mInfobarTop;
        rect.obj = bottomRight;
        APP.sendMessage(rect);
        if (!mOpened) {
            APP.sendEmptyMessage(MSG_SURFACE_READY);
        }
    }

    @Override
    protected int pageChars() {
        int height = mSurfaceHeight - mMargin[1] - mMargin[3] - mPadding[1] - mPadding[3] - mInfobarTop - mInfobarBottom;
        int lines = Math.max(1, (int) (height / lineHeight()));
        return Math.max(50, columns() * lines);
    }

    private int fontSize() {
        return Math.max(1, mFontSize > 0 ? mFontSize : mDefFontSize);
    }

    private int columns() {
        return Math.max(1, (mSurfaceWidth - mMargin[0] - mMargin[2] - mPadding[0] - mPadding[2]) / fontSize());
    }

    private float lineHeight() {
        return fontSize() * (1F + Math.max(0F, mLineSpace));
    }

    // Where each character of the current page stands as the page lays it out (a paragraph starts a
    // line, a line holds columns() characters): its line * columns() + its column.
    private int[] cells(String page) {
        int[] cells = new int[page.length()];
        for (int i = 0, cell = 0; i < page.length(); i++) {
            cells[i] = cell;
            cell = page.charAt(i) == '\n' ? (cell / columns() + 1) * columns() : cell + 1;
        }
        return cells;
    }

    // The offset in the current page of the character at (x, y), or -1 where none is.
    private int offsetAt(int x, int y) {
        String page = mOpened ? getPageContent() : null;
        int left = mMargin[0] + mPadding[0];
        int top = mMargin[1] + mPadding[1] + mInfobarTop;
        if (page == null || x < left || y < top || (x - left) / fontSize() >= columns()) {
            return -1;
        }
        int cell = (int) ((y - top) / lineHeight()) * columns() + (x - left) / fontSize();
        int[] cells = cells(page);
        for (int i = 0; i < cells.length; i++) {
            if (cells[i] == cell && page.charAt(i) != '\n') {
                return i;
            }
        }
        return -1;
    }

    // The top left (or the bottom right) of the character at an offset of the current page.
    public PointF pointOf(int offset, boolean topLeft) {
        String page = getPageContent();
        int cell = cells(page)[Math.max(0, Math.min(offset, page.length() - 1))];
        int x = mMargin[0] + mPadding[0] + (cell % columns() + (topLeft ? 0 : 1)) * fontSize();
        return new PointF(x, mMargin[1] + mPadding[1] + mInfobarTop + (cell / columns() + (topLeft ? 0 : 1)) * lineHeight());
    }

    @Override
    public void onRefreshPage(boolean reload) {
        if (mMainView == null) {
            return;
        }
        mMainView.mPageIndex = getPageIndexCur();
        CharSequence fee = mOpened ? mFeeHtml.get(mChapIndex) : null;
        mMainView.showPage(fee != null ? fee : mOpened ? markGraphKeywords(getPageContent()) : "");
        JNIAdItem[] ads = getCurtPageAdList();
        if (ads != null && mEventCallback != null) {
            for (JNIAdItem item : ads) {
                mEventCallback.onDrawPageAdItem(mMainView, item);
            }
        }
    }

    public void onRefreshInfobar() {
        onRefreshPage(false);
    }

    public Bitmap getBgBitmap() {
        return pageBitmap(mBgColor);
    }

    public Bitmap getFontBitmap() {
        return pageBitmap(0);
    }

    private Bitmap pageBitmap(int color) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, mSurfaceWidth), Math.max(1, mSurfaceHeight), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    public String[] getUnSupportFonts() {
        return null;
    }

    public int getLanguageMode() {
        return 0;
    }

    public boolean isTwoPage() {
        return false;
    }

    // ------------------------------------------------------------------ the current page

    public String getPageContent() {
        if (!mOpened) {
            return null;
        }
        CharSequence html = mFeeHtml.get(mChapIndex);
        if (html != null) {
            return html.toString();
        }
        return mChapterTexts.get(mChapIndex).substring(pageStart(), pageEnd());
    }

    public int getChapSubPageIndexCur() {
        return mPageInChap;
    }

    public int getPageMinChapterIndex() {
        return mChapIndex;
    }

    public int getPageMaxChapterIndex() {
        return mChapIndex;
    }

    public float getPageMinPercentInChapter() {
        int len = mOpened ? mChapterTexts.get(mChapIndex).length() : 0;
        return len == 0 ? 0F : pageStart() / (float) len;
    }

    public float getPageMaxPercentInChapter() {
        int len = mOpened ? mChapterTexts.get(mChapIndex).length() : 0;
        return len == 0 ? 0F : pageEnd() / (float) len;
    }

    public String getPageMinPosition() {
        return getPosition();
    }

    public String getPageMaxPosition() {
        return mOpened ? createPosition(mChapIndex, pageEnd(), false) : null;
    }

    public boolean hasNextPageThisChap() {
        return mOpened && mPageInChap < pageCount(mChapIndex) - 1;
    }

    public boolean hasPrevPage() {
        return mOpened && (mPageInChap > 0 || mChapIndex > 0);
    }

    public boolean isChapTailPageCur() {
        return mOpened && mPageInChap == pageCount(mChapIndex) - 1;
    }

    public boolean isCurtPageSupportWriteIdea() {
        return mOpened && !isHtmlFeePageCur();
    }

    public boolean isHtmlFeePageCur() {
        return isContainFeeHtmlCur();
    }

    public boolean isOnlyContainChapterPatchCur() {
        return false;
    }

    public boolean isMissingChap(int chapIndex) {
        return mOpened && (chapIndex < 0 || chapIndex >= mChapterTexts.size()
                || chapIndex < mChapFiles.size() && mChapFiles.get(chapIndex) != null && mChapterTexts.get(chapIndex).isEmpty());
    }

    public boolean isStringParticiple(String text) {
        return text != null && (text.trim().indexOf(' ') > 0 || text.trim().length() > 2);
    }

    // ------------------------------------------------------------------ moving in the book

    public void onNextPage(int x, int y) {
        if (hasNextPageThisChap()) {
            mPageInChap++;
        } else if (hasNextChap()) {
            mChapIndex++;
            mPageInChap = 0;
        }
        onNavigated();
    }

    public void onPrevPage(int x, int y) {
        if (mPageInChap > 0) {
            mPageInChap--;
        } else if (hasPrevChap()) {
            mChapIndex--;
            mPageInChap = pageCount(mChapIndex) - 1;
        }
        onNavigated();
    }

    public void onGotoPosition(String position) {
        if (moveTo(position)) {
            onNavigated();
        }
    }

    public boolean appendChap(String path, int bookType, ZLError error) {
        return appendChapter(path, error);
    }

    public boolean isPositionInCurPage(String position) {
        int[] p = parsePosition(position);
        if (!mOpened || p == null || p[0] != mChapIndex) {
            return false;
        }
        return p[1] >= pageStart() && p[1] < Math.max(pageEnd(), pageStart() + 1);
    }

    public void notifyDownLoadChapFinish(boolean success) {
        if (success) {
            readDownloadedChapters();
            layoutPages();
            onRefreshPage(true);
        }
    }

    public boolean onSingleTap(int x, int y) {
        if (!mOpened || !mEnableKeyTouchEvent) {
            return false;
        }
        if (mInTts) {
            APP.sendEmptyMessage(MSG_TTS_TAP);
            return true;
        }
        CharSequence fee = mFeeHtml.get(mChapIndex);
        int at = fee instanceof Spanned ? offsetAt(x, y) : -1;
        URLSpan[] links = at < 0 ? new URLSpan[0] : ((Spanned) fee).getSpans(at, at + 1, URLSpan.class);
        if (links.length > 0) {
            JNIMessageStrs strs = new JNIMessageStrs();
            strs.str1 = links[0].getURL();
            APP.sendMessage(MSG_LINK, strs);
            return true;
        }
        CharSequence page = fee == null ? markGraphKeywords(getPageContent()) : null;
        at = page instanceof Spanned ? offsetAt(x, y) : -1;
        GraphKeywordSpan[] words = at < 0 ? new GraphKeywordSpan[0] : ((Spanned) page).getSpans(at, at + 1, GraphKeywordSpan.class);
        if (words.length > 0) {
            APP.sendMessage(MSG_HIGHLIGHT_CLICK, words[0].mIndex, -5);
            return true;
        }
        if (x < mSurfaceWidth / 3) {
            onPrevPage(x, y);
            return true;
        }
        if (x > mSurfaceWidth * 2 / 3) {
            onNextPage(x, y);
            return true;
        }
        return false;
    }

    public boolean onFliping(int x1, int y1, int x2, int y2, float velocityX, float velocityY) {
        if (!mOpened || Math.abs(x2 - x1) < Math.max(1, mTouchMinMoveDistance)) {
            return false;
        }
        if (x2 < x1) {
            onNextPage(x2, y2);
        } else {
            onPrevPage(x2, y2);
        }
        return true;
    }

    public boolean onScroll(int x1, int y1, int x2, int y2, float distanceX, float distanceY) {
        return false;
    }

    // Selects the sentence under the finger and tells the reader where it lies on the page.
    public boolean onLongPress(int x, int y) {
        int offset = isHtmlFeePageCur() ? -1 : offsetAt(x, y);
        if (offset < 0) {
            return false;
        }
        String text = mChapterTexts.get(mChapIndex);
        int at = pageStart() + offset;
        mSelStart = at;
        while (mSelStart > 0 && "\n。！？!?".indexOf(text.charAt(mSelStart - 1)) < 0) {
            mSelStart--;
        }
        mSelEnd = at;
        while (mSelEnd < text.length() && text.charAt(mSelEnd) != '\n') {
            if ("。！？!?".indexOf(text.charAt(mSelEnd++)) >= 0) {
                break;
            }
        }
        mSelChap = mChapIndex;
        mSelParagraph = 0;
        for (int i = text.indexOf('\n'); i >= 0 && i < mSelStart; i = text.indexOf('\n', i + 1)) {
            mSelParagraph++;
        }
        TwoPointF rect = new TwoPointF();
        rect.mPoint1 = pointOf(mSelStart - pageStart(), true);
        rect.mPoint2 = pointOf(mSelEnd - 1 - pageStart(), false);
        APP.sendMessage(MSG_SELECTION, rect);
        return true;
    }

    public boolean onTwoFingerPress(int x1, int y1, int x2, int y2) {
        return false;
    }

    public boolean onTouchEventBeforeGST(int x, int y, int xStatus, int yStatus, int action) {
        return false;
    }

    public void onTouchEventAfterGST(int x, int y, int xStatus, int yStatus, int action) {
    }

    public boolean onKey(int keyCode, int action) {
        if (!mOpened || !mEnableKeyTouchEvent || action != KeyEvent.ACTION_DOWN) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_PAGE_DOWN) {
            onNextPage(0, 0);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_PAGE_UP) {
            onPrevPage(0, 0);
            return true;
        }
        return false;
    }

    // ------------------------------------------------------------------ auto scroll

    public void onTryStartAutoScroll() {
        mIsAutoScrolling = mOpened;
    }

    public void onStopAutoScroll() {
        mIsAutoScrolling = false;
    }

    public void onSuspendAutoScroll() {
    }

    public void onResumeAutoScroll() {
    }

    // ------------------------------------------------------------------ catalog

    public void clearCatalogList() {
        mCatalogNames.clear();
        mCatalogFiles.clear();
    }

    public void addCatalogStart(int startId, int startPos) {
    }

    public void addCatalogItem(String name, int wordCount, int chapIndex, int editVersion, boolean deleted) {
        mCatalogNames.add(name);
    }

    public void addCatalogData(int chapIndex, int level, String[] files, int[] words, int[] sizes) {
        if (files != null && files.length > 0 && files[0].length() > 0) {
            mCatalogFiles.put(chapIndex, files[0]);
        }
    }

    public void addCatalogOver() {
        if (mCatalogNames.size() == mChapterNames.size()) {
            for (int i = 0; i < mCatalogNames.size(); i++) {
                mChapterNames.set(i, mCatalogNames.get(i));
            }
        }
    }

    public void setCatalogStatus(boolean complete) {
    }

    public Object getCatalogItemByPositon(int position) {
        if (position < 0 || position >= mChapterNames.size()) {
            return null;
        }
        return new ChapterItem(position, mChapterNames.get(position));
    }

    public int getChapterCountByCatalogIndexThreadSafety(int catalogIndex) {
        return mChapterNames.size();
    }

    public int getChapterSubIndexThreadSafety(int catalogIndex, int chapterIndex) {
        return chapterIndex == mChapIndex ? mPageInChap : 0;
    }

    // ------------------------------------------------------------------ selection and highlights

    public void highlightParagraph(int id) {
        if (!mOpened) {
            return;
        }
        String text = mChapterTexts.get(mChapIndex);
        int start = 0;
        for (int i = 0; i < id && start >= 0; i++) {
            int next = text.indexOf('\n', start);
            start = next < 0 ? -1 : next + 1;
        }
        if (start < 0) {
            return;
        }
        int end = text.indexOf('\n', start);
        mSelChap = mChapIndex;
        mSelStart = start;
        mSelEnd = end < 0 ? text.length() : end;
        mSelParagraph = id;
        onRefreshPage(false);
    }

    public String getHighlightContent(int from, int length) {
        if (mSelChap < 0 || mSelChap >= mChapterTexts.size()) {
            return null;
        }
        return mChapterTexts.get(mSelChap).substring(mSelStart, mSelEnd);
    }

    public String getHighlightPosition(boolean start) {
        return mSelChap < 0 ? null : createPosition(mSelChap, start ? mSelStart : mSelEnd, false);
    }

    public int getHighlightParagraphChapterIndex() {
        return mSelChap < 0 ? mChapIndex : mSelChap;
    }

    public int getHighlightParagraphID() {
        return mSelParagraph;
    }

    public int getHighlightParagraphSrcOff() {
        return mSelChap < 0 ? 0 : mSelStart;
    }

    public boolean isHighlightOverlap(int side) {
        return false;
    }

    public void exitHighlight() {
        mSelChap = -1;
        onRefreshPage(false);
    }

    public void editHighlightItem(long id, int oldType, int newType) {
        onRefreshPage(false);
    }

    public void clearHighlightItems() {
        onRefreshPage(false);
    }

    public void enterSearchHighlight(String keyword) {
        onRefreshPage(false);
    }

    public void exitSearchHighlight() {
    }

    public void setOpenGraphKeywordMode(boolean open) {
        mGraphKeywordMode = open;
        mGraphKeywords.clear();
        onRefreshPage(false);
    }

    public void refreshGraphKeywordHighLight() {
        mGraphKeywords.clear();
        onRefreshPage(false);
    }

    private static class GraphKeywordSpan extends UnderlineSpan {

        final int mIndex;

        GraphKeywordSpan(int index) {
            mIndex = index;
        }
    }

    // In keyword mode, the page with the chapter's keywords marked where it names them. The reader is
    // asked for a chapter's keywords once, off the UI thread, and the page shows again with them.
    private CharSequence markGraphKeywords(String page) {
        List<String> words = mGraphKeywordMode ? mGraphKeywords.get(mChapIndex) : null;
        if (mGraphKeywordMode && words == null && mGraphKeywordCallback != null) {
            final int chapIndex = mChapIndex;
            final JNIChapterGraphKeywordCallback callback = mGraphKeywordCallback;
            mGraphKeywords.put(chapIndex, new ArrayList<String>());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final List<String> loaded = callback.loadChapterGraphKeyword(chapIndex);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (loaded != null && mGraphKeywords.get(chapIndex) != null) {
                                mGraphKeywords.put(chapIndex, loaded);
                                onRefreshPage(false);
                            }
                        }
                    });
                }
            }).start();
        }
        if (words == null || words.isEmpty()) {
            return page;
        }
        SpannableString marked = new SpannableString(page);
        for (int i = 0; i < words.size(); i++) {
            for (int at = page.indexOf(words.get(i)); at >= 0; at = page.indexOf(words.get(i), at + 1)) {
                marked.setSpan(new GraphKeywordSpan(i), at, at + words.get(i).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return marked;
    }

    public String getGraphKeywordContent(int graphId) {
        if (mGraphKeywordCallback == null) {
            return null;
        }
        java.util.List<String> keywords = mGraphKeywordCallback.loadChapterGraphKeyword(mChapIndex);
        return keywords == null || graphId < 0 || graphId >= keywords.size() ? null : keywords.get(graphId);
    }

    // ------------------------------------------------------------------ fee pages, tokens and ads

    public void reloadFeeHtml(int[] indexes) {
        if (indexes == null || mEventCallback == null) {
            return;
        }
        for (int index : indexes) {
            JNIHtmlItem item = mEventCallback.onLoadFeeHtml(index);
            if (item == null || item.htmlData == null) {
                mFeeHtml.remove(index);
            } else {
                mFeeHtml.put(index, htmlText(item));
            }
        }
        onRefreshPage(true);
    }

    private static CharSequence htmlText(JNIHtmlItem item) {
        try {
            String html = new String(item.htmlData, "UTF-8").replaceAll("(?s)<(div|p)[^>]*display:\\s*none[^>]*>.*?</\\1>", "");
            return android.text.Html.fromHtml(html);
        } catch (java.io.UnsupportedEncodingException e) {
            return "";
        }
    }

    public String extractHtmlContentAbove(JNIHtmlItem item, float height) {
        if (item == null || item.htmlData == null) {
            return null;
        }
        String text = htmlText(item).toString();
        int fontSize = Math.max(1, mFontSize);
        int columns = Math.max(1, (mSurfaceWidth - mMargin[0] - mMargin[2]) / fontSize);
        int lines = Math.max(0, (int) (height / (fontSize * (1F + Math.max(0F, mLineSpace)))));
        return text.substring(0, Math.min(text.length(), columns * lines));
    }

    public long getTokenExpireTime(int chapIndex) {
        if (mTokenLoader == null || getBookInfo() == null) {
            return -1L;
        }
        byte[] token = mTokenLoader.loadToken(getBookInfo().mBookID, chapIndex);
        return token == null || token.length == 0 ? -1L : 0L;
    }

    public String getTwsParaPosition(int cid, long offset, int eid) {
        return createPosition(cid - 1, (int) offset, false);
    }

    public void insertAdItemInCurtPage(JNIAdItem[] items) {
        if (!mOpened) {
            return;
        }
        mPageAds.put(getPageIndexCur(), items);
        if (items != null && mAdItemCallback != null) {
            for (JNIAdItem item : items) {
                mAdItemCallback.onShow(item);
            }
        }
        onRefreshPage(false);
    }

    public JNIAdItem[] getPageAdList(int pageIndex) {
        return mPageAds.get(pageIndex);
    }

    public void removePatchPage(int adId) {
        for (int i = mPageAds.size() - 1; i >= 0; i--) {
            for (JNIAdItem item : mPageAds.valueAt(i)) {
                if (item != null && item.adId == adId) {
                    if (mAdItemCallback != null) {
                        mAdItemCallback.onDestory(item);
                    }
                    mPageAds.removeAt(i);
                    break;
                }
            }
        }
        onRefreshPage(false);
    }

    public int getLashAdTypeCur() {
        JNIAdItem[] items = getCurtPageAdList();
        return items == null || items.length == 0 || items[items.length - 1] == null ? -1 : items[items.length - 1].adType;
    }
}
