// Stands in for the native layout engine behind com.torbedor.iReader.JNI (not in this tree).
// It lays out no glyphs and draws nothing: it reads a text book (or an epub's chapters in spine
// order, their markup stripped) into chapters, cuts each chapter
// into pages of as many characters as the page size and font allow, keeps the reading place, and
// reports to the reader as the engine does, through the handler messages the reader listens to
// (APP's current handler) and the callbacks the reader registered, and finds a word in the text.
// Positions are "chapter:offset".
package com.torbedor.iReader.JNI;

import android.icu.text.Transliterator;
import android.text.Html;
import android.text.TextUtils;

import com.torbedor.iReader.JNI.engine.JNIPositionContent;
import com.torbedor.iReader.JNI.engine.JNITwsContent;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.Plug.Tts.LoadDirction;
import com.torbedor.iReader.app.APP;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class core {

    public static final int ERROR_FILE = 1;
    // The book is neither plain text nor a readable epub; the stand-in lays out nothing else.
    public static final int ERROR_FORMAT = 2;
    public static final int ERROR_NO_CATALOG = 601;

    public static final int MSG_BOOK_OPENED = 90001;
    public static final int MSG_SURFACE_READY = 90002;
    public static final int MSG_NAVIGATION_SUCCESS = 90037;
    public static final int MSG_PAGE_RECT = 90036;
    public static final int MSG_NEED_DOWN_CHAP = 90009;
    public static final int MSG_SELECTION = 2000;
    public static final int MSG_LINK = 90026;
    public static final int MSG_TTS_TAP = 90049;
    // a tap on a highlight: arg2 -5 for a keyword, whose index is arg1
    public static final int MSG_HIGHLIGHT_CLICK = 90023;

    private static final Pattern CHAPTER_TITLE = Pattern.compile(
            "^[ \\t\\u3000]*(第[0-9０-９零〇一二两三四五六七八九十百千万]+[章节回卷集部篇][^，。！？,.!?\\n]{0,20})$", Pattern.MULTILINE);

    protected boolean mOpened;
    protected ZLError mOpenError;
    protected ZLError mLastError;
    protected Book_Property mProperty;

    protected final ArrayList<String> mChapterNames = new ArrayList<>();
    protected final ArrayList<String> mChapterTexts = new ArrayList<>();

    protected int mChapIndex;
    protected int mPageInChap;
    /**
     * Characters per page; layoutPages resets this from pageChars, which returns it unchanged, so
     * each page holds 500 characters whatever the screen or font.
     */
    protected int mPageChars = 500;
    // Between startTTS and stopTTS a tap on the page asks for the read-aloud window.
    protected boolean mInTts;

    protected final android.util.SparseArray<JNIAdItem[]> mPageAds = new android.util.SparseArray<>();

    // ------------------------------------------------------------------ static engine settings

    public static String createPosition(int chapIndex, int offset, boolean chapterEnd) {
        if (chapIndex < 0) {
            return null;
        }
        return chapIndex + ":" + (chapterEnd ? Integer.MAX_VALUE : Math.max(0, offset));
    }

    public static int getPositionChapIndex(String position) {
        int[] p = parsePosition(position);
        return p == null ? 0 : p[0];
    }

    public static String convertStrFanJian(String text, int mode) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        try {
            return Transliterator.getInstance(mode == 1 ? "Hans-Hant" : "Hant-Hans").transliterate(text);
        } catch (Throwable e) {
            return text;
        }
    }

    public static int setMemTime(String timeStamp) {
        try {
            Long.parseLong(timeStamp.trim());
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Gives -1 for zero or negative seconds and 0 otherwise; the time itself is not kept.
     */
    public static int setPhoneCurtTime(long seconds) {
        if (seconds <= 0) {
            return -1;
        }
        return 0;
    }

    public static void setInformationTimeStatic(String time) {
    }

    public static void setInformationPowerStatic(float power) {
    }

    public static void setDictPath(String path) {
    }

    /**
     * Gives 0 for any path that names an existing file and -1 otherwise; no version is read from
     * the file.
     */
    public static int getSerialEpubPubResVersion(String path) {
        return path != null && new File(path).isFile() ? 0 : -1;
    }

    protected static int[] parsePosition(String position) {
        if (TextUtils.isEmpty(position)) {
            return null;
        }
        int colon = position.indexOf(':');
        try {
            if (colon < 0) {
                return new int[]{Integer.parseInt(position.trim()), 0};
            }
            return new int[]{Integer.parseInt(position.substring(0, colon).trim()),
                    Integer.parseInt(position.substring(colon + 1).trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ open

    public boolean openBook(String path, String position) {
        close();
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile() || !file.canRead()) {
            mOpenError = mLastError = new ZLError(ERROR_FILE, "cannot read " + path);
        } else {
            try {
                boolean epub = file.getName().toLowerCase().endsWith(".epub");
                String text = epub ? null : readText(file);
                if (epub ? !readEpub(file) : text.indexOf('\0') >= 0) {
                    mOpenError = mLastError = new ZLError(ERROR_FORMAT, (epub ? "not a readable epub: " : "not a text book: ") + path);
                } else {
                    String title = file.getName();
                    int dot = title.lastIndexOf('.');
                    mProperty = new Book_Property();
                    mProperty.mTitle = dot > 0 ? title.substring(0, dot) : title;
                    if (!epub) {
                        splitChapters(text, mProperty.mTitle);
                    }
                    mOpened = true;
                    layoutPages();
                    moveTo(position);
                }
            } catch (IOException e) {
                mOpenError = mLastError = new ZLError(ERROR_FILE, e.toString());
            }
        }
        APP.sendEmptyMessage(MSG_BOOK_OPENED);
        return mOpened;
    }

    public void close() {
        mOpened = false;
        mOpenError = null;
        mProperty = null;
        mChapterNames.clear();
        mChapterTexts.clear();
        mChapIndex = 0;
        mPageInChap = 0;
        mPageAds.clear();
        mFeeHtml.clear();
        mInTts = false;
    }

    public boolean appendChapter(String path, ZLError error) {
        File file = path == null ? null : new File(path);
        if (!mOpened || file == null || !file.isFile()) {
            error.code = ERROR_FILE;
            error.msg = "cannot read " + path;
            return false;
        }
        try {
            String text = readText(file);
            int line = text.indexOf('\n');
            mChapterNames.add((line < 0 ? text : text.substring(0, line)).trim());
            mChapterTexts.add(text);
            return true;
        } catch (IOException e) {
            error.code = ERROR_FILE;
            error.msg = e.toString();
            return false;
        }
    }

    protected static String readText(File file) throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } finally {
            in.close();
        }
        String text;
        try {
            text = Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            text = new String(bytes, "GBK");
        }
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }
        return text.replace("\r\n", "\n").replace('\r', '\n');
    }

    private void splitChapters(String text, String title) {
        Matcher m = CHAPTER_TITLE.matcher(text);
        int start = 0;
        String name = title;
        while (m.find()) {
            String before = text.substring(start, m.start());
            if (start > 0 || before.trim().length() > 0) {
                mChapterNames.add(name);
                mChapterTexts.add(before);
            }
            name = m.group(1).trim();
            start = m.start();
        }
        mChapterNames.add(name);
        mChapterTexts.add(text.substring(start));
    }

    // An epub's chapters as its spine orders them (container.xml names the OPF), each one's text
    // without its markup and named by its first heading or title; false where one of them is missing.
    private boolean readEpub(File file) throws IOException {
        ZipFile zip = new ZipFile(file);
        try {
            String opf = attribute(entryText(zip, "META-INF/container.xml"), "rootfile", "full-path", null, null);
            String manifest = opf == null ? null : entryText(zip, opf);
            if (manifest == null) {
                return false;
            }
            String dir = opf.substring(0, opf.lastIndexOf('/') + 1);
            ArrayList<String> names = new ArrayList<>();
            ArrayList<String> texts = new ArrayList<>();
            Matcher ref = Pattern.compile("<(?:\\w+:)?itemref\\b[^>]*>").matcher(manifest);
            while (ref.find()) {
                String id = attribute(ref.group(), "itemref", "idref", null, null);
                String href = attribute(manifest, "item", "href", "id", id);
                String html = href == null ? null : entryText(zip, new File("/" + dir + URLDecoder.decode(href, "UTF-8"))
                        .toPath().normalize().toString().substring(1));
                if (html == null) {
                    return false;
                }
                String body = html.replaceAll("(?is)<head\\b.*?</head>|<(script|style)\\b.*?</\\1>", "");
                Matcher heading = Pattern.compile("(?is)<(h[1-6])\\b[^>]*>(.*?)</\\1>").matcher(body);
                Matcher title = Pattern.compile("(?is)<title\\b[^>]*>(.*?)</title>").matcher(html);
                String name = Html.fromHtml(heading.find() ? heading.group(2) : title.find() ? title.group(1) : "").toString().trim();
                names.add(name.isEmpty() ? file.getName().substring(0, file.getName().length() - 5) : name);
                texts.add(Html.fromHtml(body).toString().replace("\uFFFC", "").replaceAll("[ \\t]*\n[\\s]*", "\n").trim() + "\n");
            }
            mChapterNames.addAll(names);
            mChapterTexts.addAll(texts);
            return !texts.isEmpty();
        } finally {
            zip.close();
        }
    }

    private static String entryText(ZipFile zip, String name) throws IOException {
        ZipEntry entry = zip.getEntry(name);
        if (entry == null) {
            return null;
        }
        InputStream in = zip.getInputStream(entry);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    // The value of an attribute of the first tag of that name (whose key attribute has a value, where
    // one is given) in an XML text.
    private static String attribute(String xml, String tag, String name, String key, String value) {
        Matcher m = Pattern.compile("<(?:\\w+:)?" + tag + "\\b[^>]*>").matcher(xml == null ? "" : xml);
        while (m.find()) {
            Matcher a = Pattern.compile("\\s" + name + "\\s*=\\s*[\"']([^\"']*)[\"']").matcher(m.group());
            if (a.find() && (key == null || value != null && value.equals(attribute(m.group(), tag, key, null, null)))) {
                return a.group(1);
            }
        }
        return null;
    }

    public boolean isBookOpened() {
        return mOpened;
    }

    public ZLError getOpenError() {
        return mOpenError;
    }

    public Book_Property getBookInfo() {
        return mProperty;
    }

    // The places of a word in the chapters the engine holds, with the text around each.
    public JNIPositionContent[] search(String keyword) {
        List<JNIPositionContent> hits = new ArrayList<>();
        for (int chap = 0; mOpened && !TextUtils.isEmpty(keyword) && chap < mChapterTexts.size(); chap++) {
            String text = mChapterTexts.get(chap);
            for (int at = text.indexOf(keyword); at >= 0; at = text.indexOf(keyword, at + keyword.length())) {
                int end = at + keyword.length();
                hits.add(new JNIPositionContent(createPosition(chap, at, false), createPosition(chap, end, false),
                        text.substring(Math.max(0, at - 12), Math.min(text.length(), end + 12)).replace('\n', ' ')));
            }
        }
        return hits.toArray(new JNIPositionContent[0]);
    }

    // ------------------------------------------------------------------ pages

    protected void layoutPages() {
        int offset = pageStart();
        mPageChars = pageChars();
        if (mOpened) {
            mPageInChap = Math.min(offset / mPageChars, pageCount(mChapIndex) - 1);
        }
    }

    protected int pageChars() {
        return mPageChars;
    }

    protected int pageCount(int chap) {
        if (chap < 0 || chap >= mChapterTexts.size()) {
            return 0;
        }
        int len = mChapterTexts.get(chap).length();
        return Math.max(1, (len + mPageChars - 1) / mPageChars);
    }

    protected int pageStart() {
        return mPageInChap * mPageChars;
    }

    protected int pageEnd() {
        if (!mOpened) {
            return 0;
        }
        return Math.min(mChapterTexts.get(mChapIndex).length(), pageStart() + mPageChars);
    }

    protected int charsBefore(int chap) {
        int count = 0;
        for (int i = 0; i < chap && i < mChapterTexts.size(); i++) {
            count += mChapterTexts.get(i).length();
        }
        return count;
    }

    protected boolean moveTo(String position) {
        if (!mOpened) {
            return false;
        }
        int[] p = parsePosition(position);
        if (p == null) {
            mChapIndex = 0;
            mPageInChap = 0;
            return true;
        }
        mChapIndex = Math.max(0, Math.min(p[0], mChapterTexts.size() - 1));
        int len = mChapterTexts.get(mChapIndex).length();
        int offset = Math.max(0, Math.min(p[1], Math.max(0, len - 1)));
        mPageInChap = Math.min(offset / mPageChars, pageCount(mChapIndex) - 1);
        return true;
    }

    protected void onNavigated() {
        onRefreshPage(false);
        APP.sendMessage(MSG_NAVIGATION_SUCCESS, isBookEnd() ? 1 : 0, 0);
    }

    protected boolean isBookEnd() {
        return mOpened && mChapIndex == mChapterTexts.size() - 1 && mPageInChap == pageCount(mChapIndex) - 1;
    }

    public void onRefreshPage(boolean reload) {
    }

    public void applyConfigChange() {
        layoutPages();
        onRefreshPage(true);
    }

    public void reloadTurnEffect() {
        onRefreshPage(false);
    }

    public int getBookPageCount() {
        int count = 0;
        for (int i = 0; i < mChapterTexts.size(); i++) {
            count += pageCount(i);
        }
        return count;
    }

    public int getPageIndexCur() {
        if (!mOpened) {
            return -1;
        }
        int index = 0;
        for (int i = 0; i < mChapIndex; i++) {
            index += pageCount(i);
        }
        return index + mPageInChap;
    }

    /**
     * Pages are cut as soon as the book opens, so dividing counts as finished whenever a book is
     * open.
     */
    public boolean isDividePageFinished() {
        return mOpened;
    }

    public String getPosition() {
        return mOpened ? createPosition(mChapIndex, pageStart(), false) : null;
    }

    public float getPositionPercent() {
        int total = charsBefore(mChapterTexts.size());
        if (!mOpened || total == 0) {
            return 0F;
        }
        return (charsBefore(mChapIndex) + pageStart()) / (float) total;
    }

    public int getChapIndexCur() {
        return mChapIndex;
    }

    public String getChapterNameCur() {
        return mOpened ? mChapterNames.get(mChapIndex) : null;
    }

    public String getChapterNameByPageIndex(int pageIndex) {
        for (int i = 0; i < mChapterNames.size(); i++) {
            pageIndex -= pageCount(i);
            if (pageIndex < 0) {
                return mChapterNames.get(i);
            }
        }
        return mChapterNames.isEmpty() ? null : mChapterNames.get(mChapterNames.size() - 1);
    }

    public String getChapterNameByPercent(float percent) {
        int target = (int) (percent * charsBefore(mChapterTexts.size()));
        for (int i = 0; i < mChapterNames.size(); i++) {
            if (target < charsBefore(i + 1)) {
                return mChapterNames.get(i);
            }
        }
        return mChapterNames.isEmpty() ? null : mChapterNames.get(mChapterNames.size() - 1);
    }

    public int getCatalogCount() {
        return mChapterNames.size();
    }

    public Object getCatalogItemCur() {
        return mOpened ? new ChapterItem(mChapIndex, mChapterNames.get(mChapIndex)) : null;
    }

    public boolean hasNextChap() {
        return mOpened && mChapIndex < mChapterTexts.size() - 1;
    }

    public boolean hasPrevChap() {
        return mOpened && mChapIndex > 0;
    }

    public void onGotoChap(int chapIndex) {
        if (mOpened && chapIndex >= 0 && chapIndex < mChapterTexts.size()) {
            mChapIndex = chapIndex;
            mPageInChap = 0;
            onNavigated();
        }
    }

    public void onGotoPage(int pageIndex) {
        if (!mOpened) {
            return;
        }
        int chap = 0;
        int page = Math.max(0, pageIndex);
        while (chap < mChapterTexts.size() - 1 && page >= pageCount(chap)) {
            page -= pageCount(chap);
            chap++;
        }
        mChapIndex = chap;
        mPageInChap = Math.min(page, pageCount(chap) - 1);
        onNavigated();
    }

    public void setCatalogUpdated() {
    }

    public void setEnablePreload(boolean enable) {
    }

    public void setInformationPowerParam(float power) {
    }

    public void setInformationTimeParam(String time) {
    }

    // ------------------------------------------------------------------ fee, patch and ad pages

    protected final android.util.SparseArray<CharSequence> mFeeHtml = new android.util.SparseArray<>();

    public boolean isContainFeeHtmlCur() {
        return mOpened && mFeeHtml.get(mChapIndex) != null;
    }

    public boolean isTempChapterCur() {
        return false;
    }

    // Whether the current page is an inserted (patch) page; the stand-in inserts none.
    public boolean isPatchPageCur() {
        return false;
    }

    public void removeCurtPatchPage() {
        mPageAds.remove(getPageIndexCur());
        onRefreshPage(false);
    }

    public void reloadChapterPatchItem(boolean reload) {
        onRefreshPage(reload);
    }

    public JNIAdItem[] getCurtPageAdList() {
        return mPageAds.get(getPageIndexCur());
    }

    // ------------------------------------------------------------------ speech

    public void addTTSMark(String start, String end, boolean scroll) {
        // No mark is drawn. With scroll set and a start that parses, the reading place moves to
        // the page holding start, and a navigation message goes out. Otherwise only a refresh is
        // asked for.
        if (scroll && parsePosition(start) != null && moveTo(start)) {
            onNavigated();
        } else {
            onRefreshPage(false);
        }
    }

    public void clrTTSMark() {
        onRefreshPage(false);
    }

    /**
     * Only sets the flag; no speech is produced.
     */
    public void startTTS() {
        mInTts = true;
    }

    public void stopTTS() {
        mInTts = false;
        clrTTSMark();
    }

    public JNIPositionContent[] getTTSContent(String position, int direction, int count) {
        List<JNIPositionContent> list = paragraphs(position, direction, count, false);
        return list == null ? null : list.toArray(new JNIPositionContent[0]);
    }

    public JNITwsContent[] getTWSContent(String position, int direction, int count) {
        List<JNIPositionContent> list = paragraphs(position, direction, count, true);
        return list == null ? null : list.toArray(new JNITwsContent[0]);
    }

    private List<JNIPositionContent> paragraphs(String position, int direction, int count, boolean tws) {
        if (!mOpened) {
            return null;
        }
        int[] p = parsePosition(position);
        int chap = p == null ? mChapIndex : Math.max(0, Math.min(p[0], mChapterTexts.size() - 1));
        String text = mChapterTexts.get(chap);
        int offset = Math.min(p == null ? pageStart() : Math.max(0, p[1]), text.length());
        // The start of the paragraph that holds offset.
        int start = offset == 0 ? 0 : text.lastIndexOf('\n', offset - 1) + 1;
        List<JNIPositionContent> list = new ArrayList<>();
        if (direction == LoadDirction.pre.ordinal()) {
            // The paragraph before, going back into the chapters before where needed.
            while (true) {
                if (start <= 0) {
                    if (chap == 0) {
                        return list;
                    }
                    text = mChapterTexts.get(--chap);
                    start = text.length();
                }
                int end = start > 0 && text.charAt(start - 1) == '\n' ? start - 1 : start;
                int s = end == 0 ? 0 : text.lastIndexOf('\n', end - 1) + 1;
                if (text.substring(s, end).trim().length() > 0) {
                    list.add(content(chap, s, end, text, tws));
                    return list;
                }
                start = s;
            }
        }
        if (direction == LoadDirction.next.ordinal()) {
            int end = text.indexOf('\n', start);
            start = end < 0 ? text.length() : end + 1;
        }
        while (list.size() < count && chap < mChapterTexts.size()) {
            text = mChapterTexts.get(chap);
            if (start >= text.length()) {
                chap++;
                start = 0;
                continue;
            }
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            if (text.substring(start, end).trim().length() > 0) {
                list.add(content(chap, start, end, text, tws));
            }
            start = end + 1;
        }
        return list;
    }

    private static JNIPositionContent content(int chap, int start, int end, String text, boolean tws) {
        String s = createPosition(chap, start, false);
        String e = createPosition(chap, end, false);
        String t = text.substring(start, end).trim();
        return tws ? new JNITwsContent(s, e, t) : new JNIPositionContent(s, e, t);
    }

    public int getPageTailCharIndexInPosition(String start, String end) {
        int[] s = parsePosition(start);
        int[] e = parsePosition(end);
        if (!mOpened || s == null || e == null || s[0] != mChapIndex) {
            return -1;
        }
        int tail = pageEnd();
        if (tail > s[1] && tail < e[1]) {
            return tail - s[1] - 1;
        }
        return -1;
    }
}
