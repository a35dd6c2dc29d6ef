/*
 * Runs a one-time book selection screen that ends by seeding the bookshelf and closing itself. On
 * create it shows a loading fragment and waits up to 3000 ms for a device OAID, then requests a
 * book content result with a 5000 ms timeout. A complete result is dispatched straight to a
 * browser page, a shelf book or the main page; otherwise the category picker is shown. Each picked
 * category bitmask becomes a comma list sent to the book classification endpoint, and handler
 * message 180 then 920042 drive the close. The last step parses the returned books against an XML
 * list of internal ids, then deletes, inserts or downloads shelf books.
 */
package com.vellelor.iReader.ui.activity.SelectBook;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import c5.BookOfflineHelper;
import download.ChapterDownloadManager;

import com.vellelor.iReader.ui.activity.toufang.TouFangLoadingFragment;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.MiitHelper;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookLibrary.model.ChannelManager;
import com.torbedor.iReader.core.serializedEpub.bean.BookCatalog;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;

import app.analytics.SensorsTracker;
import app.misc.ShelfManager;
import app.misc.StartupStatistics;

import web.Browser;

import http.HttpEvent;
import http.HttpEventListener;
import http.HttpEventListener2;
import hc.HttpRequestImpl;

import shelf.BookShelfHelper;

import util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import category.BookPresenter;
import category.CategoryItem;

import book.BookManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import preference.CategoryInfo;
import preference.CategoryStore;

import deeplink.BookContent;
import deeplink.BookResult;

import s3.RequestSigner;

import version.VersionHelper;

import c6.DownloadManager2;

public class SelectBookOldActivity extends ActivityBase {

    /**
     * JSON keys and form keys used by uploadCategories, both for the payload stored offline and
     * for the live POST.
     */
    public static class UploadParams {
        public static final String USER_NAME = "user_name";
        public static final String ZYEID = "zyeid";
        public static final String VERSION_ID = "version_id";
        public static final String CHANNEL_ID = "channel_id";
        public static final String CHANNEL = "channel";
        public static final String GENDER = "gender";
    }

    /**
     * Ids read from the raw internal_books XML by loadInternalBooks; finishSelection compares them
     * with the server's books to decide which shelf entries to delete.
     */
    ArrayList<Integer> bookIds;

    public static final String TAG = "SelectBookOldActivity";
    /**
     * Milliseconds the loading screen must stay up before message 180 may fire; timingListener
     * delays 180 so that the request time plus the wait adds up to this value.
     */
    public static final int MIN_LOADING_TIME = 1190;
    /**
     * The comma list most recently sent by fetchBookClass; parseCategoryJson drops any response
     * whose categories field differs from it, so a late reply to an earlier choice cannot fill
     * categoryItems.
     */
    private String categories;
    /**
     * Set only by timeoutRunnable; a success callback that arrives after the 5000 ms timeout sees
     * it and returns without dispatching, since the picker is already shown.
     */
    private boolean timedOut;
    /**
     * Taken right after the classification request is issued; timingListener subtracts it from the
     * reply time.
     */
    private long requestStartTime;
    private SelectCategoryOldFragment categoryFragment;
    private SelectLoadingFragment loadingFragment;
    private TouFangLoadingFragment touFangFragment;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private List<CategoryItem> categoryItems;
    private boolean isNewUser;

    /**
     * Fires when the device OAID becomes available before the 3000 ms fallback: it cancels the
     * pending netRequestRunnable and runs it at once, so the content request goes out only once.
     */
    private MiitHelper.OaidListener oaidListener = new MiitHelper.OaidListener() {

        @Override
        public void oaid(@NonNull String oaid) {
            LOG.D(TAG, "OnIdsAvalid -> oaid=" + oaid);
            if (netRequestRunnable != null) {
                LOG.D(TAG, "removeCallbacks -> netRequestRunnable");
                IreaderApplication.getInstance().getHandler()
                        .removeCallbacks(netRequestRunnable);
                netRequestRunnable.run();
            }
        }
    };
    /**
     * Starts the content request exactly once per page: it detaches the OAID updater and nulls the
     * listener so a later OAID event cannot start it again, resets timedOut, and arms a 5000 ms
     * timeout that both callbacks cancel.
     */
    private final Runnable netRequestRunnable = new Runnable() {
        @Override
        public void run() {
            LOG.D(TAG, "netRequestRunnable -> run");
            oaidListener = null;
            timedOut = false;
            DeviceInfor.setOAIdsUpdater(null);
            new BookContent().request(categoryCallback);
            IreaderApplication.getInstance().getHandler()
                    .postDelayed(timeoutRunnable, 5000);
        }
    };
    /**
     * Fallback when the content request takes over 5000 ms: marks the page as timed out and swaps
     * in the category picker. State loss is allowed because the runnable may fire after the
     * activity has saved its state.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            timedOut = true;
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, categoryFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    };
    /**
     * Milliseconds after a category choice at which message 180 is sent anyway; timingListener
     * removes this pending message when the reply comes earlier, e.g. a reply at 400 ms
     * reschedules 180 to 790 ms later.
     */
    public static final int MAX_LOADING_TIME = 2650;
    /**
     * Both callbacks repost onto the application's main handler, so fragment work runs on that
     * handler's thread, and each first cancels the timeout.
     */
    private final BookContent.Callback categoryCallback = new BookContent.Callback() {
        @Override
        public void onSuccess(BookResult result) {
            IreaderApplication.getInstance().getHandler()
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            IreaderApplication.getInstance().getHandler()
                                    .removeCallbacks(timeoutRunnable);
                            // The picker was already shown by the timeout, so a late result is
                            // ignored.
                            if (timedOut)
                                return;
                            // A result missing its action, type or data cannot be dispatched, so
                            // the user picks categories by hand.
                            if (result == null || result.getAction() == null
                                    || result.getAction().getType() == null
                                    || result.getAction().getData() == null) {
                                fragmentTransaction = fragmentManager
                                        .beginTransaction();
                                fragmentTransaction
                                        .replace(R.id.fragment_container,
                                                categoryFragment);
                                fragmentTransaction.commitAllowingStateLoss();
                            } else {
                                dispatchAction(result.getAction());
                            }
                        }
                    });
        }

        @Override
        public void onFailed() {
            IreaderApplication.getInstance().getHandler()
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            IreaderApplication.getInstance().getHandler()
                                    .removeCallbacks(timeoutRunnable);
                            fragmentTransaction = fragmentManager
                                    .beginTransaction();
                            fragmentTransaction.replace(
                                    R.id.fragment_container, categoryFragment);
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                    });
        }
    };

    /**
     * Listener for requests started from a category choice: it fills categoryItems, then
     * reschedules message 180 so the loading screen lasts between MIN_LOADING_TIME and
     * MAX_LOADING_TIME.
     */
    private HttpEventListener2 timingListener = new HttpEventListener2() {
        @Override
        public void onHttpEvent(HttpEvent event, int eventType, Object result) {
            switch (eventType) {
                // Event type 5 carries the response body as a String; other event types are
                // ignored.
                case 5:
                    String content = (String) result;
                    LOG.I("LOG", "result:" + content);
                    parseResponse(content);

                    long finishTime = System.currentTimeMillis();
                    long cost = finishTime - requestStartTime;
                    // Example: cost 400 gives a 790 ms delay; cost 1500 sends 180 now; cost 3000
                    // or a non-positive cost leaves the already pending 180, if any, as it is.
                    if (cost > 0 && cost < MIN_LOADING_TIME) {
                        getHandler().removeMessages(180);
                        getHandler().sendEmptyMessageDelayed(180, MIN_LOADING_TIME - cost);
                    } else if (cost >= MIN_LOADING_TIME && cost < MAX_LOADING_TIME) {
                        getHandler().removeMessages(180);
                        getHandler().sendEmptyMessage(180);
                    }
                    break;
            }

        }
    };

    /**
     * Listener for requests started through saveCategory: no timing is applied, the page fills
     * categoryItems and finishes selection as soon as the reply arrives.
     */
    private HttpEventListener2 categoryListener = new HttpEventListener2() {

        @Override
        public void onHttpEvent(HttpEvent event, int eventType, Object result) {
            switch (eventType) {
                case 5:
                    String content = (String) result;
                    LOG.I("LOG", "result:" + content);
                    parseResponse(content);
                    finishSelection();
                    break;
            }
        }
    };

    /**
     * Synchronized because it clears and refills the shared categoryItems list; the list is
     * cleared before the stale check, so a stale reply still empties it.
     */
    private synchronized void parseCategoryJson(String jsonStr) {
        try {
            categoryItems.clear();
            JSONObject json = new JSONObject(jsonStr);
            String categories = json.getString("categories");
            // Only a reply for the most recent request is kept; a null current value rejects every
            // reply.
            if (this.categories == null || !this.categories.equals(categories)) {
                return;
            }

            JSONArray books = json.getJSONArray("books");
            parseBooks(books, categoryItems);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Brings the shelf in line with the server's books. Books already in the internal list are
     * removed from the download list, internal ids the server no longer returns are deleted from
     * the shelf, and each remaining book is added in one of three ways. A failure on one book is
     * printed and the loop moves on to the next.
     */
    private void syncBooks(List<Integer> fromBooks,
                           List<BookPresenter> toBooks,
                           List<BookPresenter> BookPresenters) {
        // Removal relies on BookPresenter equality, and the entries in toBooks are the same
        // objects as in BookPresenters, so identity matches are enough.
        if (toBooks != null && toBooks.size() > 0) {
            for (int i = 0; i < toBooks.size(); i++) {
                BookPresenters.remove(toBooks.get(i));
            }
        }
        // Only ids present on the shelf are deleted; an id the shelf lacks is skipped, and a null
        // shelf list deletes nothing.
        if (fromBooks != null && fromBooks.size() > 0) {
            List<Integer> shelfBookIds = ShelfManager.getInstance().getBookIds();
            for (int i = 0; i < fromBooks.size(); i++) {
                int delBookId = fromBooks.get(i);
                if (shelfBookIds != null && shelfBookIds.contains(delBookId)) {
                    DBAdapter.getInstance().deleteBookByBookId(delBookId);
                }
            }
        }
        for (int i = 0; i < BookPresenters.size(); i++) {
            BookPresenter BookPresenter = BookPresenters.get(i);
            // Catalog type 2 books are inserted through the offline helper by id and file name
            // without a download; the file name check below does not apply to them.
            if (BookPresenter.catalogType == 2) {
                BookOfflineHelper.insert(String.valueOf(BookPresenter.bookId),
                        1, 1, FILE.getNameNoPostfix(BookPresenter.fileName),
                        1, false, null);
            } else if (!TextUtils.isEmpty(BookPresenter.fileName)) {
                try {
                    // Type 1 books are fetched chapter by chapter from index 1; endIndex -1 is
                    // passed as the open end of the range.
                    if (BookPresenter.bookType == 1) {
                        ChapPackFeeInfo chapPackFeeInfo = new ChapPackFeeInfo();
                        chapPackFeeInfo.bookName = BookPresenter.fileName;
                        chapPackFeeInfo.bookId = BookPresenter.bookId;
                        chapPackFeeInfo.downloadURL = BookPresenter.downloadUrl;
                        chapPackFeeInfo.startIndex = 1;
                        chapPackFeeInfo.endIndex = -1;

                        BookCatalog detailBookCatalog = new BookCatalog();
                        detailBookCatalog.bookId = BookPresenter.bookId;
                        detailBookCatalog.bookType = BookPresenter.bookType;

                        ChapterDownloadManager.getInstance().downloadChapters(
                                detailBookCatalog,
                                5,
                                chapPackFeeInfo);
                    } else {
                        String bookDir = PATH.getBookDir();
                        // The stored file name is URL-decoded, so an encoded name such as one with
                        // %2F can hold path separators; that is why the containment check follows.
                        String bookFileName = bookDir
                                + URLDecoder.decode(BookPresenter.fileName,
                                "utf-8");
                        // A name that resolves outside the book directory, for example one
                        // decoding to ../x.epub, is skipped without download or tracking.
                        if (!isInsideDir(bookDir, bookFileName)) {
                            continue;
                        }
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("getDRMAuth", false);
                        params.put("bookVersion", 0);
                        params.put("resourceName", BookPresenter.genreName);
                        params.put("resourceId", BookPresenter.genreId);
                        params.put("resourceType", BookPresenter.catalogType);
                        params.put("resourceVersion", BookPresenter.orderId);
                        params.put("notShowToast", true);
                        DownloadManager2.getInstance().startDownload(BookPresenter.bookId,
                                bookFileName, 
                                0, 
                                "",
                                BookPresenter.downloadUrl, params);
                    }
                    // Tracks each book that reached a download path under a fixed source label;
                    // books skipped above or failing before this line are not tracked.
                    SensorsTracker.trackAddBookShelf(String.valueOf(BookPresenter.bookId), BookPresenter.fileName, "内置书");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Compares canonical paths, so dot segments and links are resolved first; the base always gets
     * a trailing separator so that a sibling such as /books2/a is not accepted for a base /books.
     * Throws IOException if either path cannot be resolved.
     */
    private static boolean isInsideDir(String baseDir, String path) throws IOException {
        String base = new File(baseDir == null ? "" : baseDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    /**
     * Sends the loading event with sex fixed at "0"; the isNewUser argument is not read.
     */
    private void reportLoadingEvent(boolean isNewUser) {
        ArrayMap<String, String> args = new ArrayMap<>();
        args.put("sex", "0");
        BEvent.event("loading_sexuality", args);
    }

    /**
     * Posts one of two messages to the current handler, depending on whether welfare is shown and
     * the account is logged in, then stores today's day of month in preferences.
     */
    private void sendWelfareMessage() {
        Message msg = APP.getCurrHandler().obtainMessage();
        if (FreeControl.getInstance().isShowWelfare() && Account.getInstance().isLogin()) {
            msg.what = 8000001;
        } else {
            msg.what = 910041;
            msg.arg2 = 1;
        }
        APP.sendMessage(msg);
        SPHelper.getInstance().setInt(
                "key_to_store_day_of_month",
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
    }

    /**
     * True only once a classification reply has filled the list; fetchBookClass uses it to skip
     * repeat requests.
     */
    private boolean hasCategories() {
        return (categoryItems != null && categoryItems.size() > 0);
    }

    /**
     * bookIds must exist before finishSelection runs; the listener is bound after initFragments
     * because that call creates categoryFragment.
     */
    private void initPage() {
        bookIds = new ArrayList<>();
        initFragments();
        bindCategoryListener();
        BEvent.event("loading_new");
    }

    /**
     * The loading fragment shown while the OAID wait and the content request are pending.
     */
    private void showTouFangFragment() {
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, touFangFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Reads the bundled XML and appends each BookId element's first attribute to bookIds; a parse
     * error is printed and leaves whatever ids were already read.
     */
    private void loadInternalBooks() {
        InputStream in = null;
        try {
            in = APP.getAppContext().getResources()
                    .openRawResource(R.raw.internal_books);
            SAXParserFactory sax = SAXParserFactory.newInstance();
            SAXParser saxParser = sax.newSAXParser();
            saxParser.parse(in, new DefaultHandler() {
                @Override
                public void startDocument() throws SAXException {
                    super.startDocument();
                }

                @Override
                public void endDocument() throws SAXException {
                    super.endDocument();
                }

                @Override
                public void startPrefixMapping(String s, String s1)
                        throws SAXException {
                    super.startPrefixMapping(s, s1);
                }

                @Override
                public void startElement(String uri, String localName,
                                         String qName, Attributes attributes)
                        throws SAXException {
                    super.startElement(uri, localName, qName, attributes);
                    // The first attribute is read for every element, but only BookId elements use
                    // it; a non-numeric value throws and stops the parse.
                    String value = attributes.getValue(0);
                    if (localName.equals("BookId")) {
                        bookIds.add(Integer.parseInt(value));
                    }
                }

                @Override
                public void endElement(String uri, String localName, String qName)
                        throws SAXException {
                    super.endElement(uri, localName, qName);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e2) {
                }
            }
        }
    }

    /**
     * Turns each server book object into a CategoryItem that wraps a BookPresenter. Missing keys
     * fall back to the opt defaults, 0 or an empty string, and a null array yields no items. Null
     * entries are skipped.
     */
    private void parseBooks(JSONArray localBookShelfJsons,
                            List<CategoryItem> localBookShelfBeans) throws JSONException {
        int booksCount = localBookShelfJsons == null ? 0 : localBookShelfJsons
                .length();
        for (int i = 0; i < booksCount; i++) {
            JSONObject book = localBookShelfJsons.getJSONObject(i);
            if (book != null) {
                CategoryItem catagoryBean = new CategoryItem();
                BookPresenter BookPresenter = new BookPresenter();

                // category 书籍所属的分类
                String category = book
                        .optString("category_name");
                catagoryBean.categoryName = category;

                // book 书籍的基本信息
                BookPresenter.bookId = book.optInt("bk_id");
                BookPresenter.bookType = book
                        .optInt("bk_type");
                BookPresenter.downloadUrl = book.optString("bk_url");
                BookPresenter.fileName = book.optString("file_name");
                // 书籍是否为连载 epub
                BookPresenter.isEpubSerial = book
                        .optInt("is_epub_serial") == 1 ? true : false;

                // 书籍的目录信息
                JSONObject bk_catalog = book.optJSONObject("bk_catalog");
                // Catalog type comes from the outer object while genre name, id and order come
                // from its nested data object; without data those stay at their defaults.
                if (bk_catalog != null) {
                    JSONObject bk_catalog_data = bk_catalog.optJSONObject("data");
                    BookPresenter.catalogType = bk_catalog.optInt("type");
                    if (bk_catalog_data != null) {
                        BookPresenter.genreName = bk_catalog_data.optString("genreName");
                        BookPresenter.genreId = bk_catalog_data.optInt("genreId");
                        BookPresenter.orderId = bk_catalog_data.optInt("orderId");
                    }
                }

                catagoryBean.book = BookPresenter;
                localBookShelfBeans.add(catagoryBean);
            }
        }
    }

    /**
     * Joins all five category labels into one comma list and uploads it as the user's choice.
     */
    public static void uploadAllCategories() {
        String categories = TextUtils.join(",", new String[]{
                APP.getString(R.string.splash_upload_category_boy_text),
                APP.getString(R.string.splash_upload_category_girl_text),
                APP.getString(R.string.splash_upload_category_publish_text),
                APP.getString(R.string.splash_upload_category_cartoon_text),
                APP.getString(R.string.splash_upload_category_media_text)});
        uploadCategories(categories);
    }

    /**
     * Stores the payload as JSON under a preference key when the network type is -1 or the user
     * name is empty, and otherwise posts it with zyeid and records a loading_category event. The
     * stored JSON has no zyeid field.
     */
    public static void uploadCategories(String categories) {
        if (Device.getNetType() == -1 || StringUtil.isEmpty(Account.getInstance().getUserName())) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(UploadParams.USER_NAME, Account.getInstance().getUserName());
                jsonObject.put(UploadParams.VERSION_ID, Device.APP_UPDATE_VERSION);
                jsonObject.put(UploadParams.CHANNEL_ID, Device.channelId);
                jsonObject.put(UploadParams.CHANNEL, categories);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SPHelperTemp.getInstance().setString("uploadSendBookDataV5400",
                    jsonObject.toString());
        } else {
            Map<String, String> params = new HashMap<>();
            params.put(UploadParams.USER_NAME, Account.getInstance().getUserName());
            params.put(UploadParams.ZYEID, Account.getInstance().getZyeid());
            params.put(UploadParams.VERSION_ID, Device.APP_UPDATE_VERSION);
            params.put(UploadParams.CHANNEL_ID, Device.channelId);
            params.put(UploadParams.CHANNEL, categories);
            new HttpRequestImpl(null).post(
                    URL.URL_UPLOAD_BOOK_CLASSFY_V6700, params);
            ArrayMap<String, String> args = new ArrayMap<>();
            args.put("prefer", categories);
            BEvent.event("loading_category", args);
        }
    }

    /**
     * Maps bits 0 to 4 of the picker's selection state to the five category labels in order; e.g.
     * state 5 gives the boy and publish labels. A state of 0 uploads an empty string.
     */
    private void uploadSelectedCategories() {
        StringBuilder builder = new StringBuilder();
        try {
            if ((categoryFragment.getSelectedState() & (1 << 0)) == 1) {
                builder.append(APP
                        .getString(R.string.splash_upload_category_boy_text)
                        + ",");
            }
            // Each test compares the masked value to the bit's own value, so it is true exactly
            // when that bit is set.
            if ((categoryFragment.getSelectedState() & (1 << 1)) == 2) {
                builder.append(APP
                        .getString(R.string.splash_upload_category_girl_text)
                        + ",");
            }
            if ((categoryFragment.getSelectedState() & (1 << 2)) == 4) {
                builder.append(APP
                        .getString(R.string.splash_upload_category_publish_text)
                        + ",");
            }
            if ((categoryFragment.getSelectedState() & (1 << 3)) == 8) {
                builder.append(APP
                        .getString(R.string.splash_upload_category_cartoon_text)
                        + ",");
            }
            if ((categoryFragment.getSelectedState() & (1 << 4)) == 16) {
                builder.append(APP
                        .getString(R.string.splash_upload_category_media_text)
                        + ",");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Drops the trailing comma left by the last appended label.
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        uploadCategories(builder.toString());
    }

    private void requestCategories(String categories) {
        fetchBookClass(categories, true);
    }

    /**
     * Only code 0 is parsed; a missing code reads as -1 and the body string is then ignored,
     * leaving categoryItems unchanged.
     */
    private void parseResponse(String body) {
        try {
            JSONObject responseJson = new JSONObject(body);
            int code = responseJson.optInt("code", -1);
            if (code == 0) {
                String data = responseJson.optString("body");
                parseCategoryJson(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts on a deep-link style action and always closes the page afterwards. An incomplete action
     * just closes the page with no launch report. The three known types each save a category
     * choice and set the report type. Any other type is reported with a null type.
     */
    private void dispatchAction(BookResult.Action action) {
        if (action == null || action.getType() == null || action.getData() == null) {
            finish();
            return;
        }
        LOG.D(TAG, "switch -> " + action.getType());
        String reportType = null;
        JSONObject reportParams = null;
        switch (action.getType()) {
            case "act":
                final String url = action.getData();
                LOG.D(TAG, "startActivityOrFragment -> " + url);
                // The browser opens 2000 ms later on the application handler, after this activity
                // has already been finished below.
                IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Browser.open(SelectBookOldActivity.this, url, false);
                    }
                }, 2000L);
                // 31 sets bits 0 to 4, so selectCategories requests all five categories,
                // "1,2,3,4,5".
                saveCategory(31);
                reportType = "活动";
                break;
            case "bk":
                String data = action.getData();
                APP.mGoToBookStoreTab = action.getGoToBookStoreTab();
                try {
                    // Expects the data JSON to hold Data.DownloadInfo.FileId; a missing path
                    // throws, clears reportParams, and the book is neither added nor tracked,
                    // though the data is still handed to the JavaScript action below.
                    JSONObject downloadInfo = new JSONObject(data).getJSONObject("Data")
                            .getJSONObject("DownloadInfo");
                    int fileId = downloadInfo.getInt("FileId");
                    BookShelfHelper.addToShelf(fileId, false);
                    String fileName = Util.getLegalFileName(downloadInfo.optString("FileName"));
                    SensorsTracker.trackAddBookShelf(String.valueOf(fileId), fileName, "定向推广添加");
                    int categoryType = action.getCategoryType();
                    // Only types 1 and 3 save a choice, and type 3 is stored as category 2; other
                    // types save nothing.
                    if (categoryType == 1 || categoryType == 3) {
                        // 类型 3 按 2 保存
                        saveCategory(categoryType != 3 ? categoryType : 2);
                    }
                    reportType = "书籍";
                    reportParams = new JSONObject();
                    reportParams.put("bookid", "" + fileId);
                } catch (Exception e) {
                    e.printStackTrace();
                    reportParams = null;
                }
                LOG.D(TAG, "invokeJavascriptActionDoCommend");
                PluginRely.invokeJavascriptActionDoCommend(data);
                LOG.D(TAG, "invokeJavascriptActionDoCommend end");
                break;
            case "free":
                LOG.D(TAG, "isFree " + FreeControl.getInstance().isCurrentFreeMode()
                        + ", currentMode=" + FreeControl.getInstance().getCurrentMode());
                // The jump to the main page happens only in free mode, but the category save and
                // the auto-download switch-off below run in either mode.
                if (FreeControl.getInstance().isCurrentFreeMode()) {
                    PluginRely.jumpToMainPage(this, 2);
                }
                saveCategory(31);
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        ChapterDownloadManager.getInstance().setAutoDownload(false);
                    }
                });
                reportType = "福利页";
                break;
            default:
                break;
        }
        // Sent for every action that passed the null check, with null params for the free and act
        // cases.
        StartupStatistics.sendLaunchStat(URL.URL_LAUNCH_REPORT, null, "cold", "深度链接", reportType, reportParams);
        finish();
    }

    /**
     * Requests book classification for a comma list of 1-based category numbers. It skips the
     * request when the list matches the last one and either books are already loaded or a version
     * has been stored. The shouldFetchBooks flag picks the timed listener used after a manual
     * choice, or the listener that finishes at once.
     */
    private void fetchBookClass(String categories, boolean shouldFetchBooks) {
        if (categories != null && categories.equals(this.categories)
                && (hasCategories() || !TextUtils.isEmpty(SPHelper.getInstance().getString("iReader_version", "")))) {
            return;
        }

        this.categories = categories;
        // Cleared before the reply so a stale item list is not used if this request fails.
        categoryItems.clear();
        HttpChannel httpChannel = new HttpChannel();
        Map<String, String> params = new HashMap<String, String>();
        params.put("categories", categories);
        params.put("usr", Account.getInstance().getUserName());
        // sex is added after the signing call, so the signing step sees only categories and usr.
        RequestSigner.sign(params);
        params.put("sex", String.valueOf(1));
        LOG.I("LOG", "categories:" + categories);
        if (shouldFetchBooks) {
            httpChannel.setOnHttpEventListener(timingListener);
        } else {
            httpChannel.setOnHttpEventListener(categoryListener);
        }
        httpChannel.getUrlString(URL.appendURLParam(URL.URL_GET_BOOK_CLASSFY_V721
                + Util.getUrledParamStr(params)));
        // Taken after the request call returns, and used by timingListener as the start of the
        // wait.
        requestStartTime = System.currentTimeMillis();
    }

    /**
     * Passes the same comma list to the channel manager as a query fragment.
     */
    private void fetchChannel(String categories) {
        ChannelManager.getInstance().fetchChannelData("&categories="
                + categories);
    }

    /**
     * Creates the shared fragments and the item list before anything can reach them. It then
     * either starts the content request at once or waits for the OAID. The wait is skipped when an
     * OAID is known, or when the OAID error code is neither -1 nor 1008614.
     */
    public void initFragments() {
        categoryItems = new CopyOnWriteArrayList<>();
        categoryFragment = new SelectCategoryOldFragment();
        loadingFragment = new SelectLoadingFragment();
        touFangFragment = new TouFangLoadingFragment();
        fragmentManager = getSupportFragmentManager();
        showTouFangFragment();
        if (!StringUtil.isEmptyNull(DeviceInfor.getOaid())
                || (DeviceInfor.getOAIDErrCode() != -1
                && DeviceInfor.getOAIDErrCode() != 1008614)) {
            LOG.D(TAG, "netRequestRunnable -> run");
            this.oaidListener = null;
            netRequestRunnable.run();
        } else {
            // Otherwise it waits for the OAID listener, with a 3000 ms fallback that runs the
            // request anyway.
            DeviceInfor.setOAIdsUpdater(oaidListener);
            IreaderApplication.getInstance().getHandler().postDelayed(netRequestRunnable, 3000);
        }
    }

    /**
     * Closes the selection and seeds the shelf. It stores the current version, splits the internal
     * ids into those the server still returns and those it dropped, and lets syncBooks apply the
     * result before finishing the activity.
     */
    private void finishSelection() {
        SPHelper.getInstance().setString("iReader_version",
                Device.APP_UPDATE_VERSION);
        VersionHelper.save(
                2, Device.APP_UPDATE_VERSION);
        loadInternalBooks();
        List<Integer> fromBookIds = new ArrayList<>();
        List<BookPresenter> toBooks = new ArrayList<>();
        List<BookPresenter> books = new ArrayList<>();
        if (categoryItems.size() > 0) {
            for (CategoryItem item : categoryItems) {
                books.add(item.book);
            }
        }

        // With no server books every internal id counts as found, so an empty or failed reply
        // never deletes internal books from the shelf. Example: internal ids 10 and 11, server
        // returns 10 and 12; 10 goes to toBooks, 11 is deleted if shelved, and 12 is downloaded.
        if (bookIds.size() > 0) {
            for (int knownBookId : bookIds) {
                boolean find = books.size() == 0;
                for (BookPresenter book : books) {
                    if (book.bookId == knownBookId) {
                        toBooks.add(book);
                        find = true;
                        break;
                    }
                }
                if (!find) {
                    fromBookIds.add(knownBookId);
                }
            }
        }

        syncBooks(fromBookIds, toBooks, books);
        reportLoadingEvent(isNewUser);
        finish();
    }

    /**
     * Entry from message 920020: a choice made this way is fetched with the timed listener.
     */
    public void onCategorySelected(int state) {
        selectCategories(state, true);
    }

    /**
     * Turns a bitmask into a 1-based comma list of set bits and shows the loading fragment.
     * Example: state 5, binary 101, gives "1,3", and state 0 gives an empty list with no request.
     * The fetch flag chooses the listener, and only a true flag arms message 180 after
     * MAX_LOADING_TIME.
     */
    public void selectCategories(int state, boolean shouldFetchBooks) {
        StringBuilder builder = new StringBuilder();
        int i = 1;
        int status = state;
        while (status > 0) {
            if ((status & 1) == 1) {
                builder.append(i);
                builder.append(",");
            }
            i++;
            status >>= 1;
        }

        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, loadingFragment);
        fragmentTransaction.commitAllowingStateLoss();
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
            fetchBookClass(builder.toString(), shouldFetchBooks);
            fetchChannel(builder.toString());
        }

        if (shouldFetchBooks) {
            getHandler().sendEmptyMessageDelayed(180, MAX_LOADING_TIME);
        }
    }

    /**
     * Marks only the stored category whose type equals the argument as selected, syncs the list,
     * and on event 5 refreshes the book manager 500 ms later. It then requests classification for
     * the bits of the same value without timing, so categoryListener finishes selection.
     */
    public void saveCategory(int type) {
        ArrayList<CategoryInfo> list = CategoryStore.getCategories();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getType() == type) {
                list.get(i).setSelected(true);
            }else{
                list.get(i).setSelected(false);
            }
        }
        //同步
        CategoryStore.sync(list,new HttpEventListener(){

            @Override
            public void onHttpEvent(int eventType, Object result) {
                if (eventType == 5){
                    if (IreaderApplication.getInstance().getHandler() != null){
                        IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BookManager.getInstance().refresh(true);
                            }
                        },500);
                    }
                }
            }
        });
        selectCategories(type, false);
    }

    /**
     * Handles picks from the category fragment the same way as selectCategories with the timed
     * path. Message 180 is armed even when the state is 0 and nothing is requested, so the page
     * still closes.
     */
    public void bindCategoryListener() {
        categoryFragment
                .setOnCategorySelectedListener(new SelectCategoryOldFragment.OnCategorySelectedListener() {
                    @Override
                    public void onSelected(int state) {
                        StringBuilder builder = new StringBuilder();
                        int i = 1;
                        int status = state;
                        while (status > 0) {
                            if ((status & 1) == 1) {
                                builder.append(i);
                                builder.append(",");
                            }
                            i++;
                            status >>= 1;
                        }

                        fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.fragment_container,
                                loadingFragment);
                        fragmentTransaction.commitAllowingStateLoss();
                        if (builder.length() > 0) {
                            builder.deleteCharAt(builder.length() - 1);
                            requestCategories(builder.toString());
                            fetchChannel(builder.toString());
                        }

                        getHandler().sendEmptyMessageDelayed(180, MAX_LOADING_TIME);
                    }
                });
    }

    @Override
    public boolean isEnableGuesture() {
        return false;
    }

    @Override
    public boolean isSupportStartShowAd() {
        return false;
    }

    /**
     * Stops the loading fragment's animation before the page closes; the null check covers a
     * message arriving before initFragments.
     */
    private void hideLoading() {
        if (loadingFragment != null) {
            loadingFragment.stopLoading();
        }
    }

    /**
     * Stores the current version on every close, which makes fetchBookClass skip a repeat of the
     * same categories on later runs.
     */
    @Override
    public void finish() {
        SPHelper.getInstance().setString("iReader_version",
                Device.APP_UPDATE_VERSION);
        VersionHelper.save(
                2, Device.APP_UPDATE_VERSION);
        super.finish();
    }

    @Override
    public void setCurrAcvitity() {
    }

    @Override
    public boolean handleMessage(Message message) {
        boolean ret = false;
        switch (message.what) {
            // A choice delivered by message; a null payload is consumed without action.
            case 920020:
                if (message.obj != null) {
                    onCategorySelected((int) message.obj);
                }
                ret = true;
                break;
            // Sent by the timing logic: posts the welfare message, then closes the page 500 ms
            // later through 920042.
            case 180:
                sendWelfareMessage();
                getHandler().sendEmptyMessageDelayed(920042, 500L);
                ret = true;
                break;
            case 920042:
                hideLoading();
                finishSelection();
                ret = true;
                break;
        }
        if (!ret) {
            ret = super.handleMessage(message);
        }
        return ret;
    }

    // 重写返回键，去除返回到这个界面的逻辑
    @Override
    public void onBackPressed() {
        // Back only closes a covering fragment when one is on top; otherwise it does nothing, so
        // this screen cannot be left with the back key.
        if (getCoverFragmentManager().getTopFragment() != null) {
            getCoverFragmentManager().onBackPress();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_book);
        // Clears both the window and decor backgrounds so the fragments draw over a transparent
        // window.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().getDecorView().setBackgroundDrawable(null);
        initPage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the OAID callback and removes the pending request and timeout runnables from
        // the shared application handler, so they cannot touch this activity's fragments after it
        // is destroyed.
        oaidListener = null;
        DeviceInfor.setOAIdsUpdater(null);
        IreaderApplication.getInstance().getHandler().removeCallbacks(netRequestRunnable);
        IreaderApplication.getInstance().getHandler().removeCallbacks(timeoutRunnable);
    }
}
