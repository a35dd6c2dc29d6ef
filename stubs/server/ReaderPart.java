// Stands in for the app's servers: the requests of the part "reader" (the DRM server time the
// reader syncs before opening a paid book, the review of an idea shared on a note card, the
// catalogs of the online books and the books recommended at a chapter's end; the reader's and the
// comic reader's pages: 举报, 打赏, 书友圈, ideas, more books, orders, dictionary, share; their
// reports, book states, recommendations and read-aloud chapters), answered from what they were
// sent and the online books the server holds. Paying, gifts, keys and VIP answer none or refused.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReaderPart implements Part {

    public static final String DRM_TIME = "/drm/time";
    public static final String SHARE_NOTE_CHECK = "/share/noteCheck";
    public static final String CATALOG = "/book/chapter";
    public static final String REC_BOOK = "/read/recBook";
    public static final String REPORT_PAGE = "/book/report";
    public static final String REWARD = "/book/reward";
    public static final String CIRCLE = "/circle/book";

    private static volatile ReaderPart sCurrent;

    private final Map<Integer, JSONObject> books = new LinkedHashMap<>();
    private final List<JSONObject> reports = new ArrayList<>();
    private final Map<String, List<String>> posts = new HashMap<>();

    public static ReaderPart current() {
        return sCurrent;
    }

    public synchronized List<JSONObject> reports() {
        return new ArrayList<>(reports);
    }

    public synchronized void addBook(int id, String name, String author, int feeFrom, String... chapters) {
        try {
            JSONArray list = new JSONArray();
            for (int c = 1; c <= chapters.length; c++) {
                boolean fee = feeFrom > 0 && c >= feeFrom;
                list.put(new JSONObject().put("id", c).put("name", chapters[c - 1].split("\n", 2)[0].trim()).put("feeType", fee ? 1 : 0));
                if (fee) {
                    DataPart.current().putPaidChapter(id, c, chapters[c - 1]);
                } else {
                    DataPart.current().putFreeChapter(id, c, chapters[c - 1]);
                }
            }
            books.put(id, new JSONObject().put("id", id).put("name", name).put("author", author).put("list", list));
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public void register() {
        sCurrent = this;
        LocalServer.register(DRM_TIME, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                String seconds = String.valueOf(System.currentTimeMillis() / 1000L);
                return LocalServer.Answer.json(new JSONObject().put("code", 0)
                        .put("body", new JSONObject().put("timeStamp", seconds)));
            }
        });
        LocalServer.register(CATALOG, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                synchronized (ReaderPart.this) {
                    JSONObject book = books.get(request.intParam("bid", 0));
                    if (book == null) {
                        return LocalServer.Answer.json(new JSONObject().put("code", 404).put("msg", "no such book"));
                    }
                    JSONArray all = book.getJSONArray("list");
                    int size = request.intParam("size", all.length());
                    int from = (Math.max(1, request.intParam("page", 1)) - 1) * size;
                    JSONArray list = new JSONArray();
                    for (int i = from; i < Math.min(all.length(), from + size); i++) {
                        list.put(all.get(i));
                    }
                    return LocalServer.Answer.json(new JSONObject().put("code", 0)
                            .put("body", new JSONObject().put("bookId", book.get("id")).put("list", list)));
                }
            }
        });
        LocalServer.register(REC_BOOK, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                synchronized (ReaderPart.this) {
                    String asked = request.param("bookId");
                    if (asked == null) {
                        asked = fieldOf(request.body, "bookId");
                    }
                    JSONArray recommended = new JSONArray();
                    for (JSONObject book : books.values()) {
                        if (!String.valueOf(book.get("id")).equals(asked)) {
                            recommended.put(new JSONObject().put("id", book.get("id")).put("title", book.get("name"))
                                    .put("author", book.get("author")).put("desc", book.get("name") + "，" + book.get("author"))
                                    .put("status", "连载").put("score", "9.0").put("urlCover", "").put("urlDetail", ""));
                        }
                    }
                    return LocalServer.Answer.json(new JSONObject().put("code", 0).put("body", new JSONObject()
                            .put("localBookRecommend", new JSONObject().put("chapterTarget", new JSONArray().put(1))
                                    .put("recType", "same_reader").put("books", recommended))));
                }
            }
        });
        LocalServer.register(REPORT_PAGE, this::reportPage);
        LocalServer.register(REWARD, request -> StorePart.payPage(request, REWARD, "打赏", "打赏《" + name(request) + "》100 阅饼"));
        LocalServer.register(CIRCLE, this::circle);
        LocalServer.register("/circle/recentCount", request -> {
            JSONArray discussion = new JSONArray();
            for (String post : postsOf(request.param("bid", ""))) {
                discussion.put(new JSONObject().put("text", post));
            }
            return LocalServer.Answer.json(new JSONObject().put("code", 0).put("recentCount", discussion.length())
                    .put("chapterDiscussion", discussion));
        });
        for (String path : new String[]{"/idea/list", "/idea/other", "/idea/owner"}) {
            LocalServer.register(path, request -> StorePart.page("想法", "<p>《" + StorePart.text(name(request)) + "》还没有公开的想法</p>"));
        }
        for (String path : new String[]{"/book/more", "/book/moreNew"}) {
            LocalServer.register(path, request -> StorePart.page("更多好书", StorePart.books(catalogue(), request.intParam("bid", 0))));
        }
        LocalServer.register("/share", request -> StorePart.page("分享", StorePart.books(catalogue(), 0)));
        LocalServer.register("/dict/search", request -> StorePart.page("词典", "<p>没有「" + StorePart.text(request.param("q", "")) + "」的释义</p>"));
        // the server keeps no dictionary, no audio book, no related book, no chapter gift, no key
        // of a paid book and no VIP: each answers that there is none
        LocalServer.register("/dict/translate", request -> CartoonPart.answer(1, "没有释义", null));
        for (String path : new String[]{"/voice/playInfo", "/voice/tws/readData", "/voice/tws/audioData"}) {
            LocalServer.register(path, request -> CartoonPart.answer(1, "没有有声书", null));
        }
        LocalServer.register("/book/relation", request -> CartoonPart.answer(0, "", new JSONObject().put("relatedId", 0)));
        LocalServer.register("/chapter/gift", request -> CartoonPart.answer(1, "没有可领取的礼物", null));
        LocalServer.register("/book/key", request -> CartoonPart.answer(1, "没有密钥", null));
        LocalServer.register("/vip/bookState", request -> CartoonPart.answer(0, "", new JSONObject()
                .put("isVipUser", false).put("isVipBook", false).put("vBuy", 0)));
        LocalServer.register("/read/pendant", request -> CartoonPart.answer(0, "", new JSONObject().put("pendants", new JSONArray())));
        LocalServer.register("/read/insertPage", request -> CartoonPart.answer(0, "", new JSONObject()));
        LocalServer.register("/read/recommendRedPacket", request -> CartoonPart.answer(0, "", new JSONArray()));
        LocalServer.register("/book/freeStatus", request -> CartoonPart.answer(0, "", new JSONObject()
                .put("isExist", book(request.intParam("bookId", 0)) != null).put("isAsset", false).put("isTimeFree", false)));
        LocalServer.register("/book/epubRes", request -> book(request.intParam("bookId", 0)) == null ? LocalServer.Answer.notFound()
                : new LocalServer.Answer(200, "application/octet-stream", new byte[0]));
        LocalServer.register("/read/recommend", request -> {
            JSONArray list = new JSONArray();
            for (JSONObject book : catalogue()) {
                list.put(new JSONObject().put("bookId", book.get("id")).put("bookName", book.get("name")).put("bookType", 1)
                        .put("completeState", "连载").put("desc", book.get("name") + "，" + book.get("author"))
                        .put("tagList", new JSONArray()).put("wordCount", "").put("url", "")
                        .put("picUrl", LocalServer.baseUrl() + ShelfPart.BOOK_COVER + "?bid=" + book.get("id")));
            }
            return CartoonPart.answer(0, "", new JSONObject().put("books", list));
        });
        LocalServer.register("/voice/chapterList", this::voiceChapters);
        for (String path : new String[]{"/book/findError", "/report", "/read/report", "/voice/tws/report"}) {
            LocalServer.register(path, request -> {
                keep(path, request);
                return CartoonPart.answer(0, "ok", null);
            });
        }
        LocalServer.register(SHARE_NOTE_CHECK, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                String content = request.param("content");
                if (content == null) {
                    content = fieldOf(request.body, "content");
                }
                content = content == null ? "" : content.trim();
                return LocalServer.Answer.json(new JSONObject().put("code", 0).put("body", content.isEmpty() ? 0 : 1));
            }
        });
    }

    synchronized JSONObject book(int id) {
        return books.get(id);
    }

    private synchronized List<JSONObject> catalogue() {
        return new ArrayList<>(books.values());
    }

    // the name of the book or comic asked for, as the server holds it or as the request names it
    private String name(LocalServer.Request request) throws Exception {
        List<JSONObject> all = catalogue();
        all.addAll(ShelfPart.current().catalogue());
        for (JSONObject book : all) {
            if (book.getInt("id") == request.intParam("bid", 0)) {
                return book.getString("name");
            }
        }
        String comic = CartoonPart.current().nameOf(request.param("bid", ""));
        return comic != null ? comic : request.param("bname", "");
    }

    private synchronized List<String> postsOf(String bid) {
        if (!posts.containsKey(bid)) {
            posts.put(bid, new ArrayList<String>());
        }
        return posts.get(bid);
    }

    // keeps what a report sent: its form fields, or the fields of a body that is not a form
    private synchronized JSONObject keep(String path, LocalServer.Request request) throws Exception {
        JSONObject report = new JSONObject(request.params).put("path", path);
        for (String pair : request.body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && !report.has(pair.substring(0, eq))) {
                report.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        reports.add(report);
        return report;
    }

    // 举报: the page a book's report opens on (its book and chapter posted to it); a reason sent from
    // its form is kept
    private LocalServer.Answer reportPage(LocalServer.Request request) throws Exception {
        String title = "《" + StorePart.text(name(request)) + "》" + StorePart.text(request.param("cname", ""));
        if (!request.param("reason", "").isEmpty()) {
            keep(REPORT_PAGE, request);
            return StorePart.page("举报", "<p>" + title + "</p><p>举报已提交，感谢你的反馈</p>");
        }
        StringBuilder form = new StringBuilder("<p>").append(title).append("</p><form method=\"post\" action=\"").append(REPORT_PAGE)
                .append("\">").append(StorePart.hidden(request, "usr", "bid", "bname", "btype", "cid", "cname"));
        for (String reason : new String[]{"色情低俗", "政治敏感", "抄袭侵权", "其他"}) {
            form.append("<button name=\"reason\" value=\"").append(reason).append("\">").append(reason).append("</button>");
        }
        return StorePart.page("举报", form.append("</form>").toString());
    }

    // 书友圈: a book's posts, newest last, and a form that adds one
    private LocalServer.Answer circle(LocalServer.Request request) throws Exception {
        List<String> list = postsOf(request.param("bid", ""));
        synchronized (this) {
            if (!request.param("content", "").trim().isEmpty()) {
                list.add(request.param("content").trim());
            }
        }
        StringBuilder page = new StringBuilder("<p>《").append(StorePart.text(name(request))).append("》</p>")
                .append(StorePart.list(list, "还没有书友发言"));
        page.append("<form method=\"post\" action=\"").append(CIRCLE).append("\">").append(StorePart.hidden(request, "usr", "bid", "cid"))
                .append("<textarea name=\"content\"></textarea><button type=\"submit\">发表</button></form>");
        return StorePart.page("书友圈", page.toString());
    }

    // the chapters a book's read-aloud lists, and that none of them is bought
    private synchronized LocalServer.Answer voiceChapters(LocalServer.Request request) throws Exception {
        JSONObject book = books.get(request.intParam("id", 0));
        if (book == null) {
            return CartoonPart.answer(1, "no such book", null);
        }
        JSONArray chapters = new JSONArray();
        boolean free = true;
        for (int i = 0; i < book.getJSONArray("list").length(); i++) {
            JSONObject chapter = book.getJSONArray("list").getJSONObject(i);
            chapters.put(new JSONObject().put("id", chapter.get("id")).put("name", chapter.get("name")).put("duration", 0));
            free &= chapter.getInt("feeType") == 0;
        }
        return CartoonPart.answer(0, "", new JSONObject().put("bookName", book.get("name")).put("chapters", chapters)
                .put("commonHeader", new JSONObject().put("id", String.valueOf(book.get("id"))).put("chapterCount", chapters.length())
                        .put("isWholeFree", free ? 1 : 0).put("assetStatus", 0))
                .put("detail", new JSONObject().put("buttonInfo", new JSONObject().put("discount", 0).put("discountDesc", ""))));
    }

    private static String fieldOf(String body, String name) throws Exception {
        if (body == null) {
            return null;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && name.equals(pair.substring(0, eq))) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }
}
