// Stands in for the app's servers: the requests of the part "reader" (the DRM server time the
// reader syncs before opening a paid book, the review of an idea shared on a note card, the
// catalogs of the online books and the books recommended at a chapter's end), answered from what
// they were sent and the online books the server holds.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReaderPart implements Part {

    public static final String DRM_TIME = "/drm/time";
    public static final String SHARE_NOTE_CHECK = "/share/noteCheck";
    public static final String CATALOG = "/book/chapter";
    public static final String REC_BOOK = "/read/recBook";

    private static volatile ReaderPart sCurrent;

    private final Map<Integer, JSONObject> books = new LinkedHashMap<>();

    public static ReaderPart current() {
        return sCurrent;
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
