/*
 * Shows a recommendation block at the end of a chapter: a title, three reusable book rows, a
 * button that rotates through the book list, and a link to the main page. setBooks stores the list
 * and the book and chapter ids, then bindBooks fills the rows starting at currentIndex, refreshes
 * each row's shelf state from the database, recolors everything through applyTheme, and logs
 * exposure. showNextBooks advances currentIndex by one page and rebinds. Theme changes arrive
 * through onThemeChanged and reuse applyTheme. All analytics events share the one pageJson object
 * passed to the constructor.
 */
package com.torbedor.iReader.chaprec;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.ColorUtils;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.glide.ZyImageLoader;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import app.reader.popup.ReadStatLogger;

import util.StringUtil;

import app.analytics.SensorsTracker;

import java.util.HashMap;
import java.util.List;

import footer.recommend.ChapterFooterRec;

import e8.BookOpener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The public view fields are assigned once in initViews. books, currentIndex, bookId and chapterId
 * stay unset until setBooks is called.
 */
public class ChapterRecLayout extends RelativeLayout implements OnThemeChangedListener {
    public LinearLayout contentLayout;
    public TextView titleView;
    public LinearLayout bookListLayout;
    public TextView findMoreButton;

    public ChapterFooterRec.ChapterRecCallback callback;
    public TextView changeButton;
    public ViewGroup moreContainer;
    public String bookId;
    public String chapterId;
    public JSONObject pageJson;

    /**
     * Position in books of the first visible row; each row i shows books[(currentIndex + i) %
     * size], so the list wraps around.
     */
    public int currentIndex;
    public List<ChapterRec.LocalBookRecommendBean.BooksBean> books;

    /**
     * pageJson is kept, not copied, and trackBlock writes into it on every tracked event.
     */
    public ChapterRecLayout(Context context, ChapterFooterRec.ChapterRecCallback callback, JSONObject pageJson) {
        super(context, null, 0);
        this.callback = callback;
        this.pageJson = pageJson;
        initViews(context);
    }

    /**
     * Builds the view tree once; its layout depends on APP.isScreenPortrait read at this moment,
     * so an orientation change needs a new instance.
     */
    private void initViews(Context context) {
        // Landscape only: 80dp of padding on both sides narrows the block.
        if (!APP.isScreenPortrait) {
            setPadding(Util.dipToPixel2(80), 0, Util.dipToPixel2(80), 0);
        }
        contentLayout = new LinearLayout(context);
        // The id is needed because the portrait branch below places findMoreButton BELOW
        // contentLayout by id.
        contentLayout.setId(com.huawei.updatesdk.R.id.content_layout);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -2);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout titleLayout = new LinearLayout(context);
        titleView = new TextView(context);
        titleView.setText("提前囤书，告别书荒");
        titleView.setId(R.id.id_tv_title);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextSize(16);
        titleView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);

        titleLayout.addView(titleView);

        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-2, -2);
        titleParams.leftMargin = Util.dipToPixel2(25);
        contentLayout.addView(titleLayout, titleParams);

        bookListLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams1.topMargin = APP.isScreenPortrait ? Util.dipToPixel2(14) : Util.dipToPixel2(28);
        bookListLayout.setOrientation(LinearLayout.VERTICAL);
        // Exactly three rows are created and reused for every page; bindBooks and onBookAdded cast
        // every child to ChapterRecBookLayout, so nothing else may be added here.
        for (int i = 0; i < 3; i++) {
            ChapterRecBookLayout bookItem = new ChapterRecBookLayout(getContext());
            bookListLayout.addView(bookItem);
        }
        contentLayout.addView(bookListLayout, layoutParams1);
        moreContainer = new FrameLayout(context);
        // Portrait uses a fixed 200dp wide pill; landscape stretches it to the full width. It is
        // 38dp tall in both cases.
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                APP.isScreenPortrait ? Util.dipToPixel2(200) : -1,
                Util.dipToPixel2(38));
        layoutParams2.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams2.topMargin = APP.isScreenPortrait ? Util.dipToPixel2(14) : Util.dipToPixel2(28);
        // The whole container is clickable, not only the label text inside it.
        moreContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextBooks();
            }
        });
        contentLayout.addView(moreContainer, layoutParams2);

        changeButton = new TextView(context);
        changeButton.setText("换一换");
        changeButton.setId(R.id.id_chapter_item_title_more);
        changeButton.setMaxLines(1);
        changeButton.setEllipsize(TextUtils.TruncateAt.END);
        changeButton.setTextSize(14);
        changeButton.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams changeParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        changeParams.gravity = Gravity.CENTER;
        moreContainer.addView(changeButton, changeParams);

        addView(contentLayout, layoutParams);

        findMoreButton = new TextView(context);
        findMoreButton.setText("找更多免费小说");
        findMoreButton.setId(R.id.id_chapter_item_title_more);
        findMoreButton.setMaxLines(1);
        findMoreButton.setEllipsize(TextUtils.TruncateAt.END);
        findMoreButton.setTextSize(14);
        findMoreButton.setGravity(Gravity.CENTER);
        findMoreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a current activity the click does nothing at all: no callback, no
                // navigation, no logging.
                if (APP.getCurrActivity() != null) {
                    // The callback is notified before leaving the reader, and the shelf animation
                    // flag is cleared before the main page is opened.
                    callback.onComplete();
                    BookShelfFragment.animationEnabled = false;
                    PluginRely.jumpToMainPage(APP.getCurrActivity(), 1);
                    ReadStatLogger.logFindMoreClick(bookId, chapterId);
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("content", "readMachineClickFindMoreBook");
                        SensorsTracker.trackEvent("buttonClick", jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        // Portrait puts the link at the bottom center under the content. Landscape places it at
        // the right end of the title row, pushed there by a weight-1 spacer.
        if (APP.isScreenPortrait) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.BELOW, contentLayout.getId());
            params.topMargin = Util.dipToPixel2(10);
            params.bottomMargin = Util.dipToPixel2(10);
            addView(findMoreButton, params);
        } else {
            titleLayout.addView(new View(getContext()), new LinearLayout.LayoutParams(0, 1, 1));
            titleLayout.addView(findMoreButton);
        }
    }

    /**
     * Steps one page forward and wraps. With 7 books in portrait (3 columns), currentIndex goes 0,
     * 3, 6, then (6 + 3) % 7 = 2. bindBooks then rebinds the rows and stores the new index again.
     */
    private void showNextBooks() {
        currentIndex = (currentIndex + getColumnCount()) % books.size();
        bindBooks(bookListLayout, books, currentIndex);
        ReadStatLogger.logChangeClick(bookId, chapterId);
        trackBlock("click_Readpage_Chaptertail_Content", null, "换一换");
    }

    /**
     * Picks text colors from the render config and the button styling from the page background's
     * lightness. Called from onThemeChanged and at the end of every bindBooks.
     */
    private void applyTheme() {
        RenderConfig renderConfig = PluginRely.getRenderConfig();
        int backgroundColor = renderConfig.getBgColor();
        // When a background image is in use and VolleyLoader returns its bitmap, that image's
        // average color replaces the plain background color for the lightness test.
        if (((renderConfig.isUseBgImgPath()) && (!TextUtils.isEmpty(renderConfig.getBgImgPath())))) {
            Bitmap bitmap = VolleyLoader.getInstance().get(getContext(), renderConfig.getBgImgPath());
            if (bitmap != null) {
                backgroundColor = Util.getAverageColor(bitmap);
            }
        }
        // The background is converted to Lab and passed through Util.upperLuminanceColor. The L
        // component of the result (0 to 100) decides darkness: below 50 counts as dark.
        double Lab[] = new double[3];
        ColorUtils.colorToLAB(backgroundColor, Lab);
        double lab[] = Util.upperLuminanceColor(Lab);
        boolean isDark = lab[0] < 50;

        titleView.setTextColor(renderConfig.getFontColor());
        // Both buttons and their icons use the font color at 0.65 alpha. The title keeps the full
        // font color.
        changeButton.setTextColor(Util.getAlphaColor(0.65f, renderConfig.getFontColor()));

        Drawable drawable = getResources().getDrawable(R.drawable.ic_refresh);
        drawable.setColorFilter(Util.getAlphaColor(0.65f, renderConfig.getFontColor()), PorterDuff.Mode.SRC_IN);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        changeButton.setCompoundDrawablePadding(Util.dipToPixel2(7));
        changeButton.setCompoundDrawables(drawable, null, null, null);

        findMoreButton.setTextColor(Util.getAlphaColor(0.65f, renderConfig.getFontColor()));
        drawable = getResources().getDrawable(R.drawable.arrow_next);
        drawable.setColorFilter(Util.getAlphaColor(0.65f, renderConfig.getFontColor()), PorterDuff.Mode.SRC_IN);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        findMoreButton.setCompoundDrawablePadding(Util.dipToPixel2(6));
        findMoreButton.setCompoundDrawables(null, null, drawable, null);


        float alpha;
        // Three bands. L below 15 gives alpha 0.35, below 50 gives 0.65, otherwise 1.0. Both dark
        // bands use the same white-based translucent rounded background; light pages get a
        // black-based one. For example, L = 30 is dark but not very dark, so alpha is 0.65.
        if (lab[0] < 15) {
            alpha = 0.35f;
            moreContainer.setBackgroundDrawable(Util.getShapeRoundBg(
                    1, Color.parseColor("#0DFFFFFF"),
                    Util.dipToPixel2(19),
                    Color.parseColor("#08FFFFFF")));
        } else if (isDark) {
            alpha = 0.65f;
            moreContainer.setBackgroundDrawable(Util.getShapeRoundBg(
                    1, Color.parseColor("#0DFFFFFF"),
                    Util.dipToPixel2(19),
                    Color.parseColor("#08FFFFFF")));
        } else {
            alpha = 1.0f;
            moreContainer.setBackgroundDrawable(Util.getShapeRoundBg(
                    1, Color.parseColor("#0D000000"),
                    Util.dipToPixel2(19),
                    Color.parseColor("#05000000")));
        }
        // Each row, including hidden ones, gets the dark flag, the alpha band and the font color.
        for (int i = 0; i < bookListLayout.getChildCount(); i++) {
            ChapterRecBookLayout b = (ChapterRecBookLayout) bookListLayout.getChildAt(i);
            b.updateTheme(isDark, alpha, renderConfig.getFontColor());
        }
    }

    private void addBookToShelf(int bookID, final ChapterRecBookLayout bookLayout) {
        // A net type of -1 is handled as no connection: a toast is shown and nothing is added. The
        // success toast comes through onBookAdded once the book is on the shelf.
        if (Device.getNetType() == -1) {
            APP.showToast(R.string.online_net_error_add_shelf);
        } else {
            // The row's displayed title is sent as the book name. onBookAdded runs right after the
            // request, not on a later confirmation.
            PluginRely.addToBookShelf(bookID, String.valueOf(bookLayout.titleView.getText()), true);
            onBookAdded(bookID);
        }

    }

    /**
     * Public entry point: scans the three rows and, for any row whose current book has this id,
     * rereads its shelf state from the database and shows the success toast. If the book is not on
     * the current page, nothing visible happens.
     */
    public void onBookAdded(int bookID) {
        for (int i = 0; i < bookListLayout.getChildCount(); i++) {
            ChapterRecBookLayout bookLayout = (ChapterRecBookLayout) bookListLayout.getChildAt(i);
            final ChapterRec.LocalBookRecommendBean.BooksBean book = books.get((currentIndex + i) %
                    books.size());
            if (book.getId() == bookID) {
                refreshAddShelfState(bookLayout, book);
                APP.showToast(R.string.toast_add_bookshelf_success);
            }
        }
    }

    @Override
    public void onThemeChanged(boolean isDark) {
        applyTheme();
    }

    /**
     * Only changes the chapter id attached to later log and tracking calls. The bound books stay
     * as they are.
     */
    public void updateChapter(int chapId) {
        this.chapterId = String.valueOf(chapId);
    }

    /**
     * The ids are stored before bindBooks so the exposure logs it writes carry the new book and
     * chapter. currentIndex is applied inside bindBooks, and only when the list is non-empty.
     */
    public void setBooks(List<ChapterRec.LocalBookRecommendBean.BooksBean> books, int currentIndex, String bookId, String chapterId) {
        this.books = books;
        this.bookId = bookId;
        this.chapterId = chapterId;
        bindBooks(bookListLayout, books, currentIndex);
        ReadStatLogger.logBlockShow(bookId, chapterId);
    }

    /**
     * A book counts as shelved when its own id exists in the database. When relationBookId is
     * non-zero, the related id existing is enough too. The result is written to the bean, so the
     * add-shelf click handler sees it, and to the row's label.
     */
    private void refreshAddShelfState(ChapterRecBookLayout bookItem, ChapterRec.LocalBookRecommendBean.BooksBean book) {
        boolean addShelf;
        if (book.getRelationBookId() == 0) {
            addShelf = DBAdapter.getInstance().queryBookIDIsExist(book.getId());
        } else {
            addShelf = (DBAdapter.getInstance().queryBookIDIsExist(book.getRelationBookId()) || DBAdapter.getInstance().queryBookIDIsExist(book.getId()));
        }
        book.setAddShelf(addShelf);
        Resources res = getResources();
        bookItem.setAddShelf(addShelf);
        bookItem.addShelfView.setText(addShelf ? res.getString(R.string.toast_add_bookshelf_success) : res.getText(R.string.add_to_bookshelf));
    }

    /**
     * Books per page: 3 in portrait, 1 in landscape. This matches the rows bindBooks leaves
     * visible.
     */
    private int getColumnCount() {
        return APP.isScreenPortrait ? 3 : 1;
    }

    /**
     * Returns early on a null or empty list, leaving the rows and currentIndex unchanged.
     */
    private void bindBooks(ViewGroup parentLayout, List<ChapterRec.LocalBookRecommendBean.BooksBean> books, int currentIndex) {
        if (books == null || books.size() == 0) {
            return;
        }
        this.currentIndex = currentIndex;
        com.alibaba.fastjson.JSONArray resIds = new com.alibaba.fastjson.JSONArray();
        JSONArray bookInfo = new JSONArray();
        for (int i = 0; i < parentLayout.getChildCount(); i++) {
            ChapterRecBookLayout bookItem = (ChapterRecBookLayout) parentLayout.getChildAt(i);
            // The tag is cleared first. Once set to the book id, it lets image callbacks detect
            // that this row has since been rebound.
            bookItem.setTag(null);
            // Rows beyond the list size are hidden. With 2 books, the third row is GONE and no
            // wrap-around repeat is shown.
            if (i >= books.size()) {
                bookItem.setVisibility(GONE);
                continue;
            }
            final ChapterRec.LocalBookRecommendBean.BooksBean book = books.get((currentIndex + i) % books.size());
            if (book == null) {
                bookItem.setVisibility(GONE);
                continue;
            }
            resIds.add(book.getId());
            bookItem.setVisibility(VISIBLE);
            final String title = book.getTitle();
            String status = book.getStatus();
            String desc = book.getDesc();
            List<ChapterRec.LocalBookRecommendBean.BooksBean.TagsBean> tags = book.getTags();
            final String urlDetail = book.getUrlDetail();
            String urlCover = book.getUrlCover();
            bookItem.setTag(book.getId());
            bookItem.titleView.setText(title);
            bookItem.descView.setText(desc);
            bookItem.scoreView.setText(book.getScore());

            // A new listener is set on every bind. It captures this pass's book, so clicks always
            // refer to the book currently shown.
            bookItem.addShelfView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReadStatLogger.logAddShelfClick(bookId, chapterId, "" + book.getId());
                    if (!book.isAddShelf()) {
                        addBookToShelf(book.getId(), bookItem);
                        SensorsTracker.trackAddBookShelf(String.valueOf(book.getId()), title, "章节末添加");
                        trackBlock("click_Readpage_Chaptertail_Content", null, "加入书架");
                    } else {
                        APP.showToast(getResources().getString(R.string.toast_add_bookshelf_success));
                    }

                }
            });

            String left;
            String right;
            // left prefixes the status shown on screen, and right is the tag value sent to
            // analytics. For tags A and B with status S, the row shows "A·B·S" and tracking gets
            // "A,B". With no tags, the row shows just S and tracking gets "none".
            if (tags != null && tags.size() >= 2) {
                left = tags.get(0).getTitle() + "·" + tags.get(1).getTitle() + "·";
                right = tags.get(0).getTitle() + "," + tags.get(1).getTitle();
            } else if (tags != null && tags.size() >= 1) {
                left = tags.get(0).getTitle() + "·";
                right = tags.get(0).getTitle();
            } else {
                left = "";
                right = "none";
            }
            bookItem.tagStatusView.setText(left + status);

            refreshAddShelfState(bookItem, book);

            bookItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Util.isGoToReadDetail gets the first chance to handle the detail url;
                    // BookOpener opens it only when that returns false.
                    if (!Util.isGoToReadDetail(urlDetail, APP.getCurrActivity(), Util.getMoreJson("章末推荐"))) {
                        BookOpener.open(APP.getCurrActivity(), urlDetail, null, -1, true);
                    }
                    ReadStatLogger.logBookClick(bookId, chapterId, "" + book.getId());
                    trackBlock("get_Readpage_Chaptertail_Block", bookInfo, null);
                    Util.bookClick2SensorData(null, "" + book.getId(), book.getTitle(), null, null, null, null, book.getAuthor(), "章末推荐");
                }
            });
            // The default cover is set right away so a recycled row never keeps the previous
            // book's image while the new one loads.
            bookItem.coverView.setImageBitmap(VolleyLoader.getInstance().get(bookItem.getContext(),
                    R.drawable.cover_default_2), false);
            if (!StringUtil.isEmpty(urlCover)) {
                ZyImageLoader.getInstance().get(urlCover, new ZyImageLoaderListener() {
                            @Override
                            public void onError(Exception e, String imageUri, Drawable defaultDrawable) {
                                // Ignores the late failure if the row now shows another book: its
                                // tag no longer equals this book's id.
                                if (!Integer.valueOf(book.getId()).equals(bookItem.getTag())) {
                                    return;
                                }
                                bookItem.coverView.setImageBitmap(VolleyLoader.getInstance().get(bookItem.getContext(),
                                        R.drawable.cover_default_2), false);
                            }

                            @Override
                            public void onResponse(Bitmap bitmap, String imageUri, boolean isCache) {
                                // Same staleness check. Recycled bitmaps are skipped, and the
                                // second argument is true only when the image did not come from
                                // cache.
                                if (bitmap != null && !bitmap.isRecycled()
                                        && Integer.valueOf(book.getId()).equals(bookItem.getTag())) {
                                    bookItem.coverView.setImageBitmap(bitmap, !isCache);
                                }
                            }
                        },
                        0, 0);
            }
            // In landscape, rows after the first are hidden after being fully bound, so only one
            // book shows per page.
            if (!APP.isScreenPortrait) {
                if (i > 0) {
                    bookItem.setVisibility(GONE);
                }
            }
            Util.bookShow2SensorData(null, "" + book.getId(), book.getTitle(), null, null, null, null, book.getAuthor(), "章末推荐", null, null);
            // bookInfo collects one entry per bound book, with book_number counted from 1. The
            // same array is sent by the block event below and again by each row's click listener.
            JSONObject obj = new JSONObject();
            try {
                obj.put("book_number", String.valueOf(i + 1));
                obj.put("book_name", title);
                obj.put("book_id", book.getId());
                obj.put("grade", book.getScore());
                obj.put("tag", right);
                obj.put("state", status);
                obj.put("writer", book.getAuthor());
                bookInfo.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Theme is reapplied after binding so newly shown rows get the current colors.
        applyTheme();
        HashMap map = new HashMap();
        map.put("res_id", resIds);
        ReadStatLogger.logBooksExposure(bookId, chapterId, map);
        trackBlock("get_Readpage_Chaptertail_Block", bookInfo, null);
    }

    /**
     * Does nothing unless tracking is enabled and pageJson is non-null. The fixed page fields are
     * rewritten on each call. Keys such as bookInfo and button stay in the shared object from
     * earlier calls when a later call passes null for them.
     */
    private void trackBlock(String event, JSONArray bookInfo, String button) {
        if (SensorsTracker.ENABLED) {
            if (pageJson == null) {
                return;
            }
            try {
                pageJson.put("page", "阅读器");
                pageJson.put("page_type", "popup_window");
                pageJson.put("page_key", "none");
                pageJson.put("block", "章尾");
                pageJson.put("position", "none");
                if (bookInfo != null) {
                    pageJson.put("bookInfo", bookInfo.toString());
                }
                if (button != null) {
                    pageJson.put("button", button);
                }
                SensorsTracker.trackEvent(event, pageJson);
            } catch (JSONException e) {
                LOG.e(e);
            }
        }
    }
}
