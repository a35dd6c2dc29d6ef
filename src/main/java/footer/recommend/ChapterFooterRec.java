/*
 * Fetches, caches and serves per-book recommendation data and a chapter-reward configuration for
 * the reader, and turns them into page-footer views and ad slots. loadRecBook either reads a
 * cached JSON file or calls requestRecBook, and both paths download cover images and fill
 * recommendBean. shouldShowChapterAd, createRecLayout and buildBookItemMap then use recommendBean
 * to place and render recommendation cards. requestInsertPage fills recResult, which canShowRecAd,
 * createRewardView and the listener status use. The claim flow goes claimChapterGift, then an
 * optional login, then requestChapterGift. Footer action URLs carry marker-delimited parameters
 * that extractParam and the parse helpers read back.
 */
package footer.recommend;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchItem;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.chaprec.ChapterRec;
import com.torbedor.iReader.chaprec.ChapterRecLayout;
import com.torbedor.iReader.chaprec.ChapterRewardPageLayout;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.module.idriver.ad.AdIdSpec;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.idriver.ad.LifecycleAdItem;
import com.torbedor.iReader.module.idriver.ad.VideoDrawingCacheEntity;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;

import d3.PrefsHelper;

import thread.ThreadPoolHelper;

import http.HttpEventListener2;
import http.HttpEvent;

import k8.BookContent;

import app.readtime.ReaderPanel;

import s3.RequestSigner;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ChapterFooterRec {

    /**
     * Set from the reward config's chapter activity info each time requestInsertPage's response
     * carries one; it is not cleared when a later response lacks it.
     */
    public String lastChapterId;

    /**
     * tag 类型
     */
    public static final String TYPE_KEY = "type";

    /**
     * 位置
     */
    public static final String CHAPTER_KEY = "chapter";
    /**
     * 标签位置
     */
    public static final String TAG_NUM_KEY = "tag_num";

    /**
     * Sentinel index value kept as a mutable static.
     */
    public static int DEFAULT_INDEX = -1;

    public static final String BOOK_ID_PREFIX = "book_id_";
    public static final String BOOK_NAME_PREFIX = "book_name_";

    /**
     * Marker placed before the footer parameters in every action URL, so trimParamStart can cut
     * the URL back to its server part and substringFromParamStart can keep only the appended
     * parameters.
     */
    public static final String PARAM_START = "&paramStart=paramStart";

    /**
     * Each appended parameter is written as start token, then value, then end token, with no
     * separator after the value; extractParam finds the value by locating both tokens.
     */
    public static final String CHAPTER_INDEX_PARAM = "&chapterIndex=";
    public static final String CHAPTER_INDEX_END = "chapterIndexEnd";

    public static final String FOOTER_TYPE_PARAM = "&bookFooterType=";
    public static final String FOOTER_TYPE_END = "bookFooterTypeEnd";

    public static final String TAG_NUM_PARAM = "&tagNum=";
    public static final String TAG_NUM_END = "tagNumEnd";
    /**
     * more 类型
     */
    public static final String TYPE_MORE = "type_more";
    /**
     * tag标签类型
     */
    public static final String TYPE_TAG = "type_tag";
    /**
     * detial 类型
     */
    public static final String TYPE_DETAIL = "type_detial";
    /**
     * 推荐理由 类型
     */
    public static final String TYPE_REC_REASON = "type_rec_reason";

    /**
     * Recommendation data for the open book, filled from the cache file or the network; most
     * rendering and ad-slot checks return early while it is null.
     */
    public ChapterRec.LocalBookRecommendBean recommendBean;

    /**
     * Reward activity config from the insert-page request; it is replaced on the main handler
     * thread each time a response with a body arrives.
     */
    public RewardConfig recResult;

    /**
     * Page index adjusted for reading direction by createChapterAd; createRecLayout uses it to
     * choose the first book shown.
     */
    public int pageIndex;

    public int bookIndex;


    /**
     * Reward page built by createRewardView and reused until releaseRewardAd clears it; while it
     * is set, canShowRecAd returns false.
     */
    public ChapterRewardPageLayout rewardLayout;

    public ChapterRecLayout recLayout;

    /**
     * Ad view attached to the reward page, kept so it can be resumed and destroyed together with
     * that page.
     */
    public IAdView adView;

    public String bookName;
    public String bookId;

    /**
     * Number of reward pages built so far; passed to shouldShowTask so the config can limit how
     * often the task page appears.
     */
    public int showCount;
    /**
     * Holds the user name captured before a login started by claimChapterGift; while it is
     * non-null, onUserChanged does not refresh the reward config.
     */
    public String pendingUserName = null;
    public ChapterRecListener listener;

    /**
     * Covers are stored in an img subfolder of the chapter-recommend book directory.
     */
    public static String getImgDir() {
        return PATH.getChapRecBookDir() + "img" + File.separator;
    }

    /**
     * The file name is the MD5 of the cover URL, so the same URL always maps to the same cached
     * file; an empty URL gives an empty path.
     */
    public static String getCoverPath(String cover) {
        if (!TextUtils.isEmpty(cover)) {
            String fileName = MD5.md5(cover);
            return getImgDir() + fileName;
        } else {
            return "";
        }
    }

    /**
     * The cache key, an MD5 of prefix plus book id or name, is used directly as the file name in
     * the chapter-recommend directory.
     */
    public static String getChapRecFilePath(String key) {
        if (!TextUtils.isEmpty(key)) {
            return PATH.getChapRecBookDir() + key;
        } else {
            return "";
        }
    }

    /**
     * Reads one value from an action URL by taking the text between the start and end tokens of
     * the chosen key. For example, with "&chapterIndex=3chapterIndexEnd" and CHAPTER_KEY, it
     * returns "3". It returns null for an empty input, an unknown key, or when the end token is
     * missing or comes before the start token.
     */
    public static String extractParam(String str, String type) {

        if (TextUtils.isEmpty(str)) {
            return null;
        }

        String pShortStart = "";
        String pLongStart = "";
        String pLongEnd = "";

        if (TYPE_KEY.equals(type)) {
            pShortStart = FOOTER_TYPE_PARAM;
            pLongEnd = FOOTER_TYPE_END;
        } else if (TAG_NUM_KEY.equals(type)) {
            pShortStart = TAG_NUM_PARAM;
            pLongEnd = TAG_NUM_END;
        } else if (CHAPTER_KEY.equals(type)) {
            pShortStart = CHAPTER_INDEX_PARAM;
            pLongEnd = CHAPTER_INDEX_END;
        } else {
            return null;
        }

        int indexFinish = -1;
        int indexStart = -1;

        // Only the first occurrence of each token is used.
        indexStart = str.indexOf(pShortStart);
        pLongStart = pShortStart;
        indexFinish = str.indexOf(pLongEnd);

        if (indexFinish > indexStart && pLongEnd.length() + indexFinish <= str.length()) {
            str = str.substring(indexStart + pLongStart.length(), indexFinish).replace(pLongStart, "");
            str = str.replace(pShortStart, "");
            return str;
        } else {
            return null;
        }

    }

    /**
     * The marker must be present: indexOf then gives -1, and substring(-1) throws.
     */
    public static String substringFromParamStart(String str) {
        return str.substring(str.indexOf(PARAM_START));
    }

    /**
     * A marker at position 0 also leaves the string unchanged, because only a positive index
     * triggers the cut.
     */
    public static String trimParamStart(String str) {
        int index = str.indexOf(PARAM_START);
        if (index <= 0) {
            return str;
        } else {
            return str.substring(0, index);
        }
    }

    /**
     * Returns -1 when the tag-number parameter is missing, empty or not an integer.
     */
    public static int parseTagNum(String str) {

        String result = extractParam(str, TAG_NUM_KEY);


        if (TextUtils.isEmpty(result)) {
            return -1;
        }

        try {
            return Integer.valueOf(result);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Returns -1 when the chapter parameter is missing, empty or not an integer, so callers can
     * test for a negative value.
     */
    public static int parseChapterIndex(String str) {
        String result = extractParam(str, CHAPTER_KEY);

        if (TextUtils.isEmpty(result)) {
            return -1;
        }

        try {
            return Integer.valueOf(result);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * 将输入流写入指定路径的文件
     */
    public static File writeStreamToFile(String path, InputStream inputStream) {
        File file = null;
        FileOutputStream outputStream = null;
        try {
            if (path.endsWith("/")) {
                path.substring(0, path.length() - 1);
            }
            file = new File(path);
            // The parent directory is everything before the last '/', and it is created when
            // missing before the file is opened.
            String dir = path.substring(0, path.lastIndexOf("/"));
            if (!FILE.isDirExist(dir)) {
                FILE.createDir(dir);
            }
            if (file.exists()) {
                file.delete();
            } else {
                file.createNewFile();
            }
            outputStream = new FileOutputStream(file);
            // Copies the stream in chunks of 4096 bytes until read returns -1.
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            outputStream.flush();
        } catch (Exception e) {
            if (file != null && file.exists()) {
                file.delete();
            }
            LOG.E("log", "写数据异常：" + e.getMessage(), e.getCause());
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
            }
        }
        return file;
    }

    /**
     * Writes the whole byte array in one buffered write; it returns false if any step throws and
     * true otherwise.
     */
    public static boolean saveBytesToFile(byte[] data, String path) {
        OutputStream outputStream = null;
        try {
            if (path.endsWith("/")) {
                path.substring(0, path.length() - 1);
            }
            File file = new File(path);
            String dir = path.substring(0, path.lastIndexOf("/"));
            if (!FILE.isDirExist(dir)) {
                FILE.createDir(dir);
            }
            if (file.exists()) {
                file.delete();
            } else {
                file.createNewFile();
            }
            outputStream = new BufferedOutputStream(new FileOutputStream(path));
            outputStream.write(data);
            outputStream.flush();
        } catch (Exception e) {
            return false;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    LOG.e(e);
                }
            }
        }
        return true;
    }

    /**
     * 封面不存在时下载
     *
     * @return 1 已存在，0 下载成功，-1 失败
     */
    public static int downloadCoverIfMissing(String url, String path) {
        // The stream is opened in the argument of writeStreamToFile, outside that method's own
        // try, so a connection failure lands in the catch here and gives -1.
        File file;
        try {
            // An existing file at the MD5-based path counts as already cached, and nothing is
            // downloaded.
            if (FILE.isExist(path)) {
                return 1;
            }
            file = writeStreamToFile(path, openUrlStream(url));
        } catch (Exception e) {
            LOG.E("log", "读写数据异常:" + e.getMessage(), e.getCause());
            return -1;
        }
        if (file == null) {
            return -1;
        }
        return 0;
    }

    /**
     * Opens a plain HTTP connection and returns its response stream directly; the caller reads it
     * to the end.
     */
    public static InputStream openUrlStream(String url) throws IOException {
        return ((HttpURLConnection) new java.net.URL(url).openConnection()).getInputStream();
    }

    /**
     * Picks the book to recommend at a chapter: a book appears on the last chapter of each block
     * of chapterInterval chapters, and books rotate in list order. With an interval of 5 and 3
     * books, index 4 gives book 0, 9 gives book 1, 14 gives book 2 and 19 gives book 0 again.
     * Other indices, a null bean, a negative index or an interval of 0 or less give null.
     */
    public static ChapterRec.LocalBookRecommendBean.BooksBean findBookForChapter(int chapterIndex, ChapterRec.LocalBookRecommendBean bean) {
        ChapterRec.LocalBookRecommendBean.BooksBean book = null;
        if (bean != null && chapterIndex >= 0) {
            int chapterInterval = bean.getChapterInterval();
            List<ChapterRec.LocalBookRecommendBean.BooksBean> books = bean.getBooks();
            if (chapterInterval <= 0) {
                return null;
            }
            if (chapterIndex % chapterInterval == chapterInterval - 1) {
                book = books.get(chapterIndex / chapterInterval % books.size());
                if (book != null) {
                    // Tags the chosen book with the owning book id; buildBookItemMap reads this to
                    // pick the card title.
                    book.setParentBookId(bean.getBookId());
                }
            }
        }
        return book;
    }

    /**
     * Same rotation as findBookForChapter, but the chapter index comes as a string. A non-numeric
     * string, a null bean or an index of 0 or less gives null, and the chosen book's parent id is
     * left unchanged.
     */
    public static ChapterRec.LocalBookRecommendBean.BooksBean parseBookForChapter(String chapterIndex, ChapterRec.LocalBookRecommendBean bean) {
        ChapterRec.LocalBookRecommendBean.BooksBean book = null;
        int index;
        try {
            index = Integer.valueOf(chapterIndex);
            if (bean == null) {
                return null;
            }
            if (index <= 0) {
                return null;
            }
        } catch (NumberFormatException e) {
            return book;
        }
        int chapterInterval = bean.getChapterInterval();
        List<ChapterRec.LocalBookRecommendBean.BooksBean> books = bean.getBooks();
        if (chapterInterval <= 0) {
            return null;
        }
        if (index % chapterInterval == chapterInterval - 1) {
            book = books.get(index / chapterInterval % books.size());
        }
        return book;
    }

    @NonNull
    private ArrayMap<String, String> buildBookItemMap(int position, ChapterRec.LocalBookRecommendBean.BooksBean item, RenderConfig config) {
        ArrayMap<String, String> parma = new ArrayMap<>();
        String title = "", desc = "", category = "", author = "", recReason = "";
        if (!TextUtils.isEmpty(item.getTitle())) {
            title = item.getTitle();
            // Titles longer than 13 characters keep 12 and get "..."; for example, a 20-character
            // title becomes 12 characters plus the ellipsis.
            title = title.length() > 13 ? (title.substring(0, 12) + "...") : title;
        }

        // Estimates how many characters of the description fit in two lines. It takes the display
        // width, subtracts padding and a cover allowance scaled from the default font size,
        // divides by a per-character width, and doubles the result. For example, with a width of
        // 1080, font size 48 and real-book mode off, (1080 − 126 − 180) / 30 = 25, and 25 × 2
        // gives 50. With real-book mode on, the cover allowance is 252, giving 23 × 2 = 46.
        int count = (ConfigMgr.getInstance().getReadConfig().mEnableRealBook ? (PluginRely.getDisplayWidth() - ((config.getDefFontSize() / 16) * 14 * 3) - (((config.getDefFontSize()) * 7 * 12) / 16))
                / ((config.getDefFontSize() / 14) * 10)
                : (
                (PluginRely.getDisplayWidth() - ((config.getDefFontSize() / 16) * 14 * 3) - (((config.getDefFontSize()) * 5 * 12) / 16)) / ((config.getDefFontSize() / 14) * 10)
        )) * 2;

        if (!TextUtils.isEmpty(item.getDesc())) {
            // A status is shown as a "[status]" prefix; without one, the limit drops by one
            // character.
            if (!TextUtils.isEmpty(item.getStatus())) {
                desc = "[" + item.getStatus() + "]" + item.getDesc();
            } else {
                desc = item.getDesc();
                count = count - 1;
            }
            // A description over the limit keeps count − 1 characters plus "..."; with a count of
            // 50, a 60-character description keeps 49.
            desc = desc.length() > count ? (desc.substring(0, count - 1) + "...") : desc;
        }
        int count2 = 5;
        if (!TextUtils.isEmpty(item.getAuthor())) {
            // Narrow layouts, where count / 2 is under 13, allow 3 author characters instead of 5.
            // For example, a 7-character author with the limit of 5 becomes 4 characters plus
            // "...".
            count2 = (count / 2) < 13 ? 3 : 5;
            author = item.getAuthor().length() > count2 ? (item.getAuthor().substring(0, count2 - 1) + "...") : item.getAuthor();
        }
        if (!TextUtils.isEmpty(item.getClassX())) {
            // Categories over 4 characters keep 3 plus "...".
            category = item.getClassX().length() > 4 ? (
                    item.getClassX().substring(0, 3) + "..."
            ) : item.getClassX();
        }
        if (!TextUtils.isEmpty(item.getRecReason())) {
            recReason = item.getRecReason();
        }

        // Carries the card position into every action URL so the click handler can recover it with
        // parseChapterIndex.
        String chapterParam = CHAPTER_INDEX_PARAM + position + CHAPTER_INDEX_END;

        // A parent id of 0 gets the similar-books title; findBookForChapter copies the owning
        // book's id here, and requestRecBook sets that id from mBookID, which is 0 for local
        // books.
        if (item.getParentBookId() == 0) {
            //相似
            parma.put("RecCardTitle", "相似免费书");
        } else {
            //相关
            parma.put("RecCardTitle", "猜你爱看的书");
        }

        parma.put("bookName", title);
        parma.put("bookAccout", desc);
        parma.put("bookAuthor", author);
        if (TextUtils.isEmpty(category)) {
            parma.put("categoryStyle", "\"bodytext-author\"");
        } else {
            parma.put("categoryStyle", "\"bodytext-bq\"");
        }
        parma.put("bookCategory", category);
        if (!TextUtils.isEmpty(recReason)) {

            parma.put("bookRecHeight", "2em");
            parma.put("bookRecMarginTop", "-2em");
            parma.put("bookRecReason", recReason);
        } else {
            parma.put("bookRecHeight", "0");
            parma.put("bookRecMarginTop", "0");
            parma.put("bookRecReason", "");
        }
        boolean isExist = false;

        // A book counts as already shelved if its own id or, when present, its related book id is
        // in the local database.
        if (item.getRelationBookId() == 0) {
            isExist = DBAdapter.getInstance().queryBookIDIsExist(item.getId());
        } else {
            isExist = DBAdapter.getInstance().queryBookIDIsExist(item.getRelationBookId())
                    || DBAdapter.getInstance().queryBookIDIsExist(item.getId());
        }


        // A book not yet shelved gets an add action that carries its position; a shelved book ends
        // with the -1 form, and the item's add-shelf flag is updated to match.
        if (!isExist) {
            parma.put("bookShelfState", "加书架");
            parma.put("bookShelfColor", "#CC60A6F8");
            parma.put("bookAddShelfAction", "iReaderAddShelf://" + position);
            item.setAddShelf(false);
        } else {
            parma.put("bookShelfState", "已加入");
            parma.put("bookShelfColor", "#59222222");
            parma.put("bookAddShelfAction", "");
            parma.put("bookAddShelfAction", "iReaderAddShelf://-1");
            item.setAddShelf(true);
        }

        String coverPath = getCoverPath(item.getUrlCover());
        // No cover key is written when the book has no cover URL. When the URL exists but the file
        // has not downloaded yet, a bundled default image is used.
        if (!TextUtils.isEmpty(coverPath)) {
            File file = new File(coverPath);
            if (file.exists()) {
                parma.put("bookCoverPath", getCoverPath(item.getUrlCover()));
            } else {
                parma.put("bookCoverPath", PATH.getCoverDir() + "img_chap_footer_cover_default.png");
            }
        }

        // Every action URL follows the same layout: scheme, server URL and ids, then PARAM_START,
        // the chapter marker and the footer type marker. The click handler can therefore strip or
        // parse the appended part with the static helpers above.
        parma.put("recommendBookMoreAction", "iReaderChapRec://" + item.getUrlMore() +
                "&bookId=" + item.getId()
                + PARAM_START
                + chapterParam
                + FOOTER_TYPE_PARAM + TYPE_MORE + FOOTER_TYPE_END
        );
        parma.put("jumpBookMoreImage", PATH.getCoverDir() + "ic_rec_more.png");

        parma.put("bookDetailAction", "iReaderChapRec://" + item.getUrlDetail()
                + PARAM_START
                + chapterParam
                + FOOTER_TYPE_PARAM + TYPE_DETAIL + FOOTER_TYPE_END
        );

        parma.put("translate_btn_bg", PATH.getCoverDir() + "bg_shadow_footer_rec_book.9.png");

        parma.put("bookListAction", "iReaderChapRec://" + item.getUrlRecReason()
                + "bookId=" + item.getId()
                + "&recReasonId=" + Uri.encode(item.getRecReasonId())
                + PARAM_START
                + chapterParam
                + FOOTER_TYPE_PARAM + TYPE_REC_REASON + FOOTER_TYPE_END
        );


        parma.put("bookFont1", "12px");
        parma.put("bookFont2", "10px");
        parma.put("bookFont3", "8px");


        // Tag chips are shown only when the book has at least three tags; otherwise all ten slots
        // are blanked.
        if (item.getTags() != null && item.getTags().size() >= 3) {

            // Available row width is the display width minus a side margin of two font sizes per
            // side in real-book mode, or one font size per side otherwise.
            int rWidth = ConfigMgr.getInstance().getReadConfig().mEnableRealBook
                    ? PluginRely.getDisplayWidth() - (config.getDefFontSize() * 3 * 2)
                    : PluginRely.getDisplayWidth() - (config.getDefFontSize() * 2 * 2);
            int tCount = item.getTags().size();
            int dis2 = (config.getDefFontSize() / 14) * 10;
            int widths1 = 0;
            int index = 0;
            // Fits tags into one row: each chip takes (length + 1.6) × dis2 pixels plus a 0.6 ×
            // dis2 gap, and counting stops at the first chip that would reach the row width. For
            // example, with font 48, dis2 is 30 and the row is 888. A 2-character tag adds 108,
            // then an 18-pixel gap, for a total of 126.
            for (int i = 0; i < tCount; i++) {

                String tag = item.getTags().get(i).getTitle();
                double widths2 = tag.length() + 1.6;//两边padding
                widths2 = widths2 * dis2;

                widths1 = (int) (widths1 + widths2);
                if (widths1 < rWidth) {

                    index = index + 1;
                    widths1 = (int) (widths1 + (dis2 * 0.6));//之间margin 0.6em

                } else {
                    break;
                }

            }
            // The template has exactly ten tag slots; slots from index onward are blanked, and
            // filled slots carry a tag action URL that includes the tag's position through the
            // tagNum markers.
            for (int i = 0; i < 10; i++) {


                if (i >= index) {
                    parma.put("bookMarkAction" + (i + 1), "");
                    parma.put("bookMarkStr" + (i + 1), "");
                    parma.put("padding" + (i + 1), "0");
                } else {
                    parma.put("bookMarkAction" + (i + 1), "iReaderChapRec://" + item.getTags().get(i).getUrl()
                            + "&bookId=" + item.getId()
                            + PARAM_START
                            + chapterParam
                            + FOOTER_TYPE_PARAM + TYPE_TAG + FOOTER_TYPE_END
                            + TAG_NUM_PARAM + i + TAG_NUM_END);
                    parma.put("bookMarkStr" + (i + 1), item.getTags().get(i).getTitle());
                    parma.put("padding" + (i + 1), "0.4em 1.1em");
                }
            }


        } else {
            for (int i = 0; i < 10; i++) {
                parma.put("bookMarkAction" + (i + 1), "");
                parma.put("bookMarkStr" + (i + 1), "");
                parma.put("padding" + (i + 1), "0");
            }
        }
        return parma;
    }

    public void onChapterChanged(int index) {
    }

    /**
     * Loads recommendations for the opened book and stores them in recommendBean. The cached copy
     * is used when it is less than a day old and the plugin API version has not grown; otherwise,
     * or when the cache file is empty, it calls requestRecBook. Local books, which have a book id
     * of 0, are keyed by name, and store books by id.
     */
    public void loadRecBook(final BookContent content, final LayoutCore lc) {

        if (content == null) {
            return;
        }

        // Outside mode 5, local books are skipped; in lite mode, store books are skipped.
        if (FreeControl.getInstance().getCurrentMode() != 5) {
            if (content.getBook().mBookID == 0) {
                return;
            }
        }


        if (FreeControl.getInstance().isCurrentLiteMode()) {
            if (content.getBook().mBookID != 0) {
                return;
            }
        }

        String id = "";
        String prefix = "";

        if (content.getBook().mBookID == 0) {
            id = content.getBook().mName;
            prefix = BOOK_NAME_PREFIX;
        } else {
            id = String.valueOf(content.getBook().mBookID);
            prefix = BOOK_ID_PREFIX;
        }
        final String finalId = id;
        final String finalPrefix = prefix;


        // The same MD5 key names both the preference that holds the last update time and the
        // cached JSON file.
        final String cacheKey = MD5.md5(prefix + id);
        long update_time = PrefsHelper.getInstance().getLong(cacheKey, 0L);
        boolean needUpdate = false;

        final int oldVersion = PluginRely.getAPIVersion();

        final int newVersion = PrefsHelper.getInstance().getInt("iReader_version", 0);


        // Refreshes when no time is stored, when more than 86,400,000 ms (24 hours) have passed
        // since the stored time, or when the running API version is newer than the one recorded at
        // the last fetch.
        if (update_time == 0 || (System.currentTimeMillis() - update_time) > 86400000L
                || oldVersion > newVersion) {
            needUpdate = true;
        }

        if (needUpdate) {
            requestRecBook(finalPrefix, finalId, content, lc);
        } else {

            // Reads the cache file and downloads missing covers on a pool thread, so disk and
            // network work stay off the calling thread.
            ThreadPoolHelper.execute(new Runnable() {
                @Override
                public void run() {
                    String jsonCache = FILE.read(getChapRecFilePath(cacheKey));
                    if (TextUtils.isEmpty(jsonCache)) {
                        requestRecBook(finalPrefix, finalId, content, lc);
                    } else {

                        try {
                            recommendBean = JSON.parseObject(jsonCache, ChapterRec.LocalBookRecommendBean.class);
                            cacheCoverImages(recommendBean);
                            onChapterChanged(lc.getChapIndexCur());
                        } catch (Exception e) {
                            // A cache file that cannot be parsed leaves recommendBean null, which
                            // turns off recommendation cards and chapter ads.
                            recommendBean = null;
                        }

                    }
                }
            });

        }
    }

    /**
     * Posts a signed request for recommendations. On a valid response it records the fetch time
     * and API version, downloads covers, writes the localBookRecommend object to the cache file,
     * and then publishes recommendBean. The book title or id is added to the parameters after
     * signing.
     */
    private void requestRecBook(final String prefix, final String id, final BookContent content, final LayoutCore lc) {

        try {
            final String cacheKey;
            cacheKey = MD5.md5(prefix + id);
            String url = URL.URL_REC_BOOK;
            Map<String, String> parma = new ArrayMap<>();
            parma.put("usr", Account.getInstance().getUserName());
            parma.put("p2", Device.getP2());
            if (BOOK_NAME_PREFIX.equals(prefix)) {
                parma.put("type", "local");
            } else {
                parma.put("type", "store");
            }
            RequestSigner.sign(parma);
            if (BOOK_NAME_PREFIX.equals(prefix)) {
                parma.put("bookTitle", id);
            } else {
                parma.put("bookId", id);
            }
            PluginRely.postUrlString(false, PluginRely.appendURLParam(url), new PluginRely.IPluginHttpListener() {
                @Override
                public <T> void onHttpEvent(int type, Object msg, Object... objects) {
                    // Only event type 5 is handled, with msg holding the response text; a null
                    // message, a non-"0" code or a missing body or localBookRecommend leaves the
                    // state unchanged.
                    if (type == 5) {

                        try {
                            if (msg == null) {
                                return;
                            }
                            JSONObject jsonObject = new JSONObject((String) msg);
                            if (!"0".equals(jsonObject.getString("code"))) {
                                return;
                            }
                            JSONObject body = jsonObject.optJSONObject("body");
                            if (body == null) {
                                return;
                            }
                            JSONObject bookRec = body.optJSONObject("localBookRecommend");
                            if (bookRec == null) {
                                return;
                            }
                            ChapterRec chapterFooterRecBean = JSON.parseObject(body.toString(), ChapterRec.class);

                            // The book id is written both into the JSON that is cached and into
                            // the parsed bean, so a later cache read restores the same parent id.
                            bookRec.put("bookId", content.getBook().mBookID);
                            chapterFooterRecBean.getLocalBookRecommend().setBookId(content.getBook().mBookID);
                            // 在当前设备时区这一时间戳对应的时间是 00:00:00。换算方法 = 上一个整点的时间戳减去时区偏移量。
                            long date_key = System.currentTimeMillis() / 86400000L * 86400000L - TimeZone.getDefault().getRawOffset();

                            // The stored time is the rounded value computed above, not the moment
                            // of the fetch, so loadRecBook measures the 24-hour limit from that
                            // value.
                            PrefsHelper.getInstance().putLong(cacheKey, date_key);

                            if (PluginRely.getAPIVersion() > PrefsHelper.getInstance().getInt("iReader_version", 0)) {
                                PrefsHelper.getInstance().putInt("iReader_version", PluginRely.getAPIVersion());
                            }

                            List<ChapterRec.LocalBookRecommendBean.BooksBean> books
                                    = chapterFooterRecBean.getLocalBookRecommend().getBooks();

                            // Covers are downloaded one by one on this callback thread before
                            // recommendBean is set, so cards shown afterwards can find their image
                            // files.
                            if (books != null) {
                                for (int i = 0; i < books.size(); i++) {
                                    downloadCoverIfMissing(books.get(i).getUrlCover(), getCoverPath(books.get(i).getUrlCover()));
                                }
                            }

                            saveBytesToFile(bookRec.toString().getBytes(), getChapRecFilePath(cacheKey));

                            recommendBean = chapterFooterRecBean.getLocalBookRecommend();

                            onChapterChanged(lc.getChapIndexCur());
                        } catch (Exception e) {
                            LOG.E("rec_book", e.toString());
                        }
                    }
                }
            }, null, Util.getUrledParamStr(parma, ""), "");
        } catch (Exception e) {
            LOG.e(e.toString());
        }
    }

    /**
     * Returns one between-page ad item when canShowRecAd allows a reward task page at this
     * position, and otherwise returns null. When paging backward, the index is reduced by one so
     * both directions test the same page boundary.
     */
    public JNIAdItem[] createBetweenPageAd(
            int pageIndex
            , boolean isVIP
            , boolean isForward
            , int chapCount) {
        int pageIndexCalc = isForward
                ? pageIndex
                : pageIndex - 1;
        if (canShowRecAd(pageIndexCalc, isVIP, isForward, chapCount)) {
            JNIAdItem adItem = new LifecycleAdItem();
            adItem.adId = AdIdSpec.makeAdIdSpec(150994944, 0);
            adItem.adType = JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value;
            return new JNIAdItem[]{adItem};
        }

        return null;
    }

    /**
     * Builds the chapter-end reward page once and returns the same view until releaseRewardAd
     * clears it; it returns null when no reward config has arrived or when building fails. When an
     * ad proxy exists and the screen is portrait, the ad is added only if it fits in the height
     * left below the measured reward content.
     */
    public View createRewardView(final Activity activity, String bookName, String url, int chapterIndex, final ReaderPanel panel) {
        try {
            if (recResult == null) {
                return null;
            }
            if (rewardLayout != null) {
                return rewardLayout;
            }
            final RewardConfig data = recResult;
            // This local variable shadows the field; the field is assigned only after setData
            // succeeds.
            ChapterRewardPageLayout rewardLayout = new ChapterRewardPageLayout(activity);

            final AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
            if (proxy != null && APP.isScreenPortrait) {
                final IAdView adView = proxy.getAdView("END_TASK", activity);
                if (adView != null) {
                    DisplayMetrics dm = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);


                    // Measures the reward layout bounded by the screen size, so its height can be
                    // subtracted from the screen height.
                    rewardLayout.measure(
                            View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.AT_MOST),
                            View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.AT_MOST));
                    int outVertical = 0;
                    if (rewardLayout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rewardLayout.getLayoutParams();

                        outVertical = params.topMargin + params.bottomMargin;
                    }
                    int height = rewardLayout.getMeasuredHeight() + outVertical;
                    // Remaining height is the screen height minus the layout height, its margins
                    // and a 12 dp gap. For example, with a 2340-pixel screen, a 1500-pixel layout
                    // and 12 dp equal to 36 pixels, 804 pixels remain.
                    int leftH = dm.heightPixels - height - Util.dipToPixel2(12);
                    LOG.I("章尾奖励", "屏幕高:" + dm.heightPixels + " ,已使用高度:" + height + ", 剩余高度：" + leftH);
                    Bundle bundle = new Bundle();
                    bundle.putString("transact_command", "is_show_ad");
                    bundle.putInt("height", leftH);
                    Bundle result = adView.transact(bundle, null);
                    // The ad view decides from the offered height whether to show; a null reply
                    // defaults to showing it.
                    boolean isShow = result != null ? result.getBoolean("param_result", true) : true;
                    if (isShow && adView instanceof View) {
                        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        p.gravity = Gravity.CENTER_HORIZONTAL;
                        p.topMargin = Util.dipToPixel2(12);
                        rewardLayout.addExtraView((View) adView, p);
                        this.adView = adView;
                    }
                }
            }
            rewardLayout.setData(data);
            this.rewardLayout = rewardLayout;
            // Counted only when a new page is built, because the cached return above exits
            // earlier.
            showCount = showCount + 1;
            return rewardLayout;
        } catch (Throwable e) {
            LOG.E("章尾奖励", "获取view  ", e);
        }
        return null;
    }

    /**
     * Returns one between-page ad item when shouldShowChapterAd selects this position, and
     * otherwise returns null. It also stores the direction-adjusted page index in pageIndex for
     * createRecLayout, while shouldShowChapterAd receives the unadjusted value and applies its own
     * direction handling.
     */
    public JNIAdItem[] createChapterAd(int pageIndex
            , boolean isVIP
            , boolean isForward
            , int chapCount) {
        this.pageIndex = isForward
                ? pageIndex
                : pageIndex - 1;

        if (shouldShowChapterAd(pageIndex, isVIP, isForward, chapCount)) {
            JNIAdItem adItem = new LifecycleAdItem();
            adItem.adId = AdIdSpec.makeAdIdSpec(117440512, 0);
            adItem.adType = JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value;
            return new JNIAdItem[]{adItem};
        }

        return null;
    }

    /**
     * Requests the reward config for store books only; local books, with an id of 0, get none.
     */
    public void onChapterOpened(BookContent content, LayoutCore lc) {
        if (content == null || content.getBook() == null) {
            return;
        }

        if (content.getBook().mBookID == 0) {
            return;
        }
        requestInsertPage("" + content.getBook().mBookID, "1");
    }

    /**
     * Decides whether a recommendation page goes at this chapter boundary. This requires
     * recommendBean, the isVIP flag and at least one book. Listed target chapters always match;
     * after them, slots repeat every interval chapters, starting from the later of a computed
     * start chapter and a point measured back from the last chapter. When moving forward the check
     * uses the next chapter number, and when moving backward it uses the current one.
     */
    public boolean shouldShowChapterAd(int chapId,
                                       boolean isVIP,
                                       boolean isForward,
                                       int chapCount) {

        if (recommendBean == null) {

            return false;
        }

        if (!isVIP) {
            return false;
        }


        if (!(recommendBean.getBooks() != null && recommendBean.getBooks().size() != 0)) {
            return false;
        }

        /**
         * 默认起始章节
         */
        int start = 30;

        /**
         * 指定章节
         */
        if (recommendBean.getChapterTarget() != null) {
            for (int i = 0; i < recommendBean.getChapterTarget().size(); i++) {

                // Forward paging matches when the next chapter is a target, and backward paging
                // when the current one is. For example, with targets [5, 10, 20], moving forward
                // from 9 or backward at 10 both match target 10.
                if ((chapId + 1) == recommendBean.getChapterTarget().get(i) && isForward) {
                    return true;
                } else if (chapId == recommendBean.getChapterTarget().get(i) && !isForward) {
                    return true;
                }
            }
            //基于指定目标计算后续
            if (recommendBean.getChapterTarget().size() > 0) {
                int lastTarget = recommendBean.getChapterTarget().get(recommendBean.getChapterTarget().size() - 1);

                //有配置从指定最后开始
                if (recommendBean.getChapterLastTarget() != null
                        && recommendBean.getChapterLastTarget().interval > 0) {
                    // Moves the start to the first multiple of the interval strictly above the
                    // last target. For example, with a last target of 20 and an interval of 7, 20
                    // + 7 − 6 = 21; with a last target of 21, the start is 28. Without targets,
                    // the start stays at the default of 30.
                    start = lastTarget + recommendBean.getChapterLastTarget().interval - (lastTarget % recommendBean.getChapterLastTarget().interval);
                }
            }
        }


        // This gate compares the unadjusted chapter id, before the forward shift below is applied.
        if (chapId > start
                && recommendBean.getChapterLastTarget() != null) {

            /**
             * 显示位置 = 结尾序号 - 配置 last
             */
            int lastIndex = chapCount - 1 - recommendBean.getChapterLastTarget().last;

            start = start > lastIndex
                    ? start
                    : lastIndex;

            int interval = recommendBean.getChapterLastTarget().interval;

            chapId = isForward
                    ? chapId + 1
                    : chapId;

            // Matches every interval chapters after the start, excluding the start itself. For
            // example, with a start of 21 and an interval of 7, moving forward from chapter 27
            // gives 28 − 21 = 7, which matches; chapters 34 and 41 behave the same way.
            int diff = chapId - start;

            if (diff > 0
                    && interval != 0
                    && (diff % interval) == 0) {
                return true;
            }

        }

        return false;
    }

    /**
     * Downloads each missing cover one at a time on the calling thread; in loadRecBook this runs
     * on the pool thread.
     */
    private void cacheCoverImages(ChapterRec.LocalBookRecommendBean item) {
        if (item == null) {
            return;
        }
        List<ChapterRec.LocalBookRecommendBean.BooksBean> books = item.getBooks();
        if (books == null) {
            return;
        }
        for (int i = 0; i < books.size(); i++) {
            downloadCoverIfMissing(books.get(i).getUrlCover(), getCoverPath(books.get(i).getUrlCover()));
        }
    }

    public JNIChapterPatchItem createChapterPatchItem(int chapId, ChapterRec.LocalBookRecommendBean.BooksBean item, RenderConfig config, boolean isNightModel) {
        return null;
    }

    /**
     * Reward task page gate, checked in this order: the isVIP flag, a non-negative chapter, no
     * reward page already built, and then the config's own shouldShowTask rule using showCount.
     * With no config it returns false.
     */
    public boolean canShowRecAd(int chapIndex, boolean isVIP, boolean isNextBtn
            , int chapCount) {

        if (!isVIP) {
            return false;
        }

        if (chapIndex < 0) {
            return false;
        }

        if (rewardLayout != null) {
            return false;
        }
        if (recResult != null) {
            return recResult.shouldShowTask(chapIndex, showCount);
        }
        return false;
    }

    /**
     * Fetches the reward activity config for a book over GET with signed parameters. Results are
     * applied on the main handler: recResult, lastChapterId and any existing reward page are
     * updated, and the listener gets a status. Status 1 means gifts can be claimed now, 0 means
     * claiming is allowed but none are due, and 2 means claiming is not allowed, there is no gift
     * list, or the request failed.
     */
    public void requestInsertPage(String bookId, final String type) {

        Map<String, String> params = new HashMap<>();
        params.put("usr", Account.getInstance().getUserName());
        params.put("bookId", bookId);
        RequestSigner.sign(params);
        params.put("actRule", "0");
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener2() {
            @Override
            public void onHttpEvent(HttpEvent httpManager, int cmd, Object param) {
                switch (cmd) {
                    // Event 0 and a non-string event 5 both report status 2 to the listener; a
                    // non-"0" code or a missing body returns without notifying it.
                    case 0:
                        notifyListener();
                        break;
                    case 5:
                        if (!(param instanceof String)) {
                            notifyListener();
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject((String) param);
                            if (!"0".equals(jsonObject.getString("code"))) {


                                break;
                            }
                            final JSONObject body = jsonObject.optJSONObject("body");
                            if (body == null) {
                                break;
                            }
                            // Parsing and field updates happen on the handler thread, so reads of
                            // recResult and rewardLayout on that thread see consistent values.
                            APP.getCurrHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    recResult = JSON.parseObject(body.toString(), RewardConfig.class);
                                    if (recResult != null
                                            && recResult.getChapterActInfo() != null
                                            && recResult.getChapterActInfo().getLastChapterId() != null) {
                                        lastChapterId = recResult.getChapterActInfo().getLastChapterId();
                                    }

                                    if (rewardLayout != null
                                            && recResult != null
                                            && recResult.getChapterActInfo() != null) {
                                        rewardLayout.setData(recResult);
                                    }

                                    if (listener != null) {


                                        if (recResult != null
                                                && recResult.getChapterActInfo() != null
                                                && recResult.getChapterActInfo().getChapterGifts() != null) {
                                            int status;
                                            // Status 1 requires both the all-books and this-book
                                            // draw flags plus at least one gift between the
                                            // received and read chapters.
                                            if (recResult.getChapterActInfo().isCanAllBookDraw()
                                                    && recResult.getChapterActInfo().isCanThisBookDraw()) {

                                                if (countVisibleItems(recResult.getChapterActInfo().getChapterGifts()
                                                        , recResult.getChapterActInfo().getReadChapter(), recResult.getChapterActInfo().getReceivedChapter()) > 0) {
                                                    status = 1;
                                                } else {
                                                    status = 0;
                                                }
                                            } else {
                                                status = 2;
                                            }
                                            // This count is the number of gifts beyond the last
                                            // received chapter, whether or not they are reachable
                                            // yet.
                                            int showCount = countItemsAbove(recResult.getChapterActInfo().getChapterGifts(), recResult.getChapterActInfo().getReceivedChapter());
                                            listener.onRecStatus(status, showCount);

                                        } else {
                                            listener.onRecStatus(2, 0);
                                        }
                                    }
                                }
                            });


                        } catch (JSONException ex) {
                            LOG.e(ex);
                            notifyListener();
                        }
                        break;
                }
            }
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_INSERT_PAGE + Util.getUrledParamStr(params, "usr")));

    }

    /**
     * Reports status 2 with a count of 0 on the main handler when a request fails.
     */
    private void notifyListener() {
        APP.getCurrHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRecStatus(2, 0);
                }
            }
        });
    }

    /**
     * Counts gifts whose chapter is above the given chapter. For example, with gifts at [10, 20,
     * 30] and a given chapter of 10, it returns 2.
     */
    private int countItemsAbove(ArrayList<RewardConfig.ChapterGift> chapterGifts, int chapterId) {
        if (chapterGifts == null) {
            return 0;
        }
        int num = 0;
        for (int i = 0; i < chapterGifts.size(); i++) {
            if (chapterGifts.get(i).getChapter() > chapterId) {
                num = num + 1;
            }
        }
        return num;
    }

    /**
     * Counts gifts past cur and up to chapterId, stopping at the first gift beyond chapterId, so
     * it expects gifts in ascending chapter order. For example, with gifts at [10, 20, 30], cur 10
     * and chapterId 25, only gift 20 counts, giving 1.
     */
    private int countVisibleItems(ArrayList<RewardConfig.ChapterGift> chapterGifts, int chapterId, int cur) {


        if (chapterGifts == null) {
            return 0;
        }
        int num = 0;
        for (int i = 0; i < chapterGifts.size(); i++) {
            if (chapterGifts.get(i).getChapter() > cur) {
                if (chapterGifts.get(i).getChapter() > chapterId) {
                    break;
                }
                num = num + 1;
            }
        }
        return num;
    }

    /**
     * Forwards the chapter to the existing recommendation layout, and only while recommendation
     * data is loaded.
     */
    public void updateRecLayout(int chapId) {
        if (recommendBean == null) {
            return;
        }
        if (recLayout != null) {
            recLayout.updateChapter(chapId);
        }
    }

    /**
     * Dropping the cached layout makes the next createRecLayout build a new one with a fresh book
     * index.
     */
    public void clearRecLayout() {
        recLayout = null;
    }

    /**
     * Clears the reward page so the next createRewardView rebuilds it and canShowRecAd can pass
     * again; it also destroys the attached ad.
     */
    public void releaseRewardAd() {
        this.rewardLayout = null;
        if (adView != null) {
            adView.onDestroy();
            adView = null;
        }
    }

    public void resumeRewardAd() {
        if (adView != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "on_resume");
            adView.transact(bundle, null);
        }
    }

    /**
     * Skipped while a claim login is pending, because claimChapterGift handles the user switch
     * itself.
     */
    public void onUserChanged(String bookId) {
        if (pendingUserName == null) {
            requestInsertPage("" + bookId, "1");
        }
    }

    public void onThemeChanged() {
        if (recLayout != null) {
            recLayout.onThemeChanged(true);
        }
    }

    /**
     * Reports the current chapter's read action unless the reward activity has no more gifts to
     * earn. That is the case when the read chapter has reached the last gift's chapter or this
     * book cannot be drawn. The panel's chapter index is read on a pool thread before the report
     * is sent.
     */
    public void showRecCardAsync(ReaderPanel panel, String markActId, int actType) {
        if (panel == null) {
            return;
        }

        if (recResult == null) {
            return;
        }
        boolean isUnShow = recResult.getChapterActInfo() != null
                && recResult.getChapterActInfo().getChapterGifts() != null
                && recResult.getChapterActInfo().getChapterGifts().size() != 0
                && (recResult.getChapterActInfo().getReadChapter() >= recResult.getChapterActInfo().getChapterGifts()
                .get(recResult.getChapterActInfo().getChapterGifts().size() - 1).getChapter()
                || !recResult.getChapterActInfo().isCanThisBookDraw()
                || !recResult.getChapterActInfo().isCanThisBookDraw());
        if (isUnShow) {
            return;
        }

        ThreadPoolHelper.execute(new Runnable() {
            @Override
            public void run() {
                int chapterIndex = panel.getChapterIndex();
                reportReadStatus(chapterIndex, markActId, actType);
            }
        });
    }

    /**
     * Posts a JSON object of the form {markActId: "actType"} for the user; on event 5, it
     * re-requests the insert-page config with markActId as the book id and type "0", which
     * refreshes recResult.
     */
    private void reportReadStatus(int chapterIndex, String markActId, int actType) {

        JSONObject data_json = new JSONObject();
        String data_json_string = null;
        try {
            data_json.put(markActId, String.valueOf(actType));
            data_json_string = data_json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSON error leaves the string null, and nothing is sent.
        if (data_json_string == null) {
            return;
        }

        PluginRely.IPluginHttpListener ipl = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int type, Object msg, Object... objects) {

                switch (type) {
                    case 5:
                        requestInsertPage(markActId, "0");
                        break;
                }
            }
        };
        String url = URL.appendURLParam(URL.URL_READ_REPORT);

        Map<String, String> parma = new HashMap<>();
        parma.put("user_name", Account.getInstance().getUserName());
        parma.put("data", data_json_string);

        try {
            PluginRely.postUrlString(false, url, ipl, null, Util.getUrledParamStr(parma), "");
        } catch (Throwable ignored) {
        }
    }

    public void setListener(ChapterRecListener listener) {
        this.listener = listener;
    }

    /**
     * Asks the reward page's ad view, through the "command_get_tag" command, to set its tag, then
     * returns that tag if it is a video cache entity; otherwise it returns null.
     */
    public VideoDrawingCacheEntity getRewardAdEntity(final int chapterIndex) {

        ChapterRewardPageLayout layout = rewardLayout;
        VideoDrawingCacheEntity cacheEntity = null;
        if (layout != null) {
            View adView = layout.getExtraView();
            if (adView instanceof IAdView) {
                Bundle bundle = new Bundle();
                bundle.putString("transact_command", "command_get_tag");
                ((IAdView) adView).transact(bundle, null);
                if (adView.getTag() instanceof VideoDrawingCacheEntity) {
                    cacheEntity = (VideoDrawingCacheEntity) adView.getTag();
                }
            }
        }
        return cacheEntity;
    }


    /**
     * Passed to ChapterRecLayout as its completion callback.
     */
    public interface ChapterRecCallback {

        void onComplete();
    }

    /**
     * Receives the reward status computed in requestInsertPage (0, 1 or 2) and the number of gifts
     * above the received chapter.
     */
    public interface ChapterRecListener {

        void onRecStatus(int status, int count);
    }

    /**
     * Builds the recommendation card layout once and reuses it until clearRecLayout. The first
     * book shown is pageIndex modulo the number of books; for example, page 7 with 3 books starts
     * at book 1. It returns null without data, with no books, or if building throws.
     */
    public View createRecLayout(final Activity activity, String imgPath, String defaultPath, final ChapterRecCallback callback, JSONObject object) {

        if (recommendBean == null) {
            return null;
        }
        if (!(recommendBean.getBooks().size() != 0)) {
            return null;
        }
        try {
            if (recLayout == null) {
                bookIndex = pageIndex % recommendBean.getBooks().size();


                recLayout = new ChapterRecLayout(activity, callback, object);

                recLayout.setBooks(recommendBean.getBooks(), bookIndex, imgPath, defaultPath);
            }


        } catch (Exception e) {
            LOG.e(e);
            return null;
        }
        return recLayout;
    }

    /**
     * Claims the chapter gift for the current activity, logging in first when needed. The config
     * is captured before login, and the claim is cancelled if the logged-in user differs from the
     * one recorded at the start. pendingUserName is cleared on every exit except an empty activity
     * id.
     */
    public void claimChapterGift(final Activity activity, final String bookId) {
        final RewardConfig config = recResult;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {


                if (config == null
                        || config.getChapterActInfo() == null) {
                    pendingUserName = null;

                    return;
                }

                String actId = config.getChapterActInfo().getActId();


                if (TextUtils.isEmpty(actId)) {
                    return;
                }

                if (!(pendingUserName == null
                        || (pendingUserName.equals(Account.getInstance().getUserName())))) {
                    pendingUserName = null;
                    return;
                }
                pendingUserName = null;

                requestChapterGift(activity, bookId, actId);
            }
        };
        // When not logged in, the current user name is recorded first so the runnable can detect
        // an account switch after login completes.
        if (!PluginRely.isLoginSuccess()) {
            pendingUserName = Account.getInstance().getUserName();
            PluginRely.login(activity, runnable);
        } else {
            runnable.run();
        }


    }

    /**
     * Posts a signed claim request with the activity and book ids as a UTF-8 body; the response is
     * handled by ChapterActCallback, which receives this instance, the activity and the book id.
     */
    public void requestChapterGift(
            final Activity activity,
            final String bookId,
            final String id) {


        if (Device.getNetType() == -1) {// 无网络
            APP.showToast(R.string.tip_net_error);
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("actId", id);
        params.put("bookId", bookId);
        params.put("usr", Account.getInstance().getUserName());
        RequestSigner.sign(params);

        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new ChapterActCallback(this, activity, bookId));
        try {
            String s = URL.appendURLParam(URL.URL_CHAPTER_GIFT);
            channel.post(s, Util.getUrledParamStr(params, "usr").getBytes("UTF-8"));
        } catch (Throwable e) {

        }
    }
}
