// Stands in for the app's servers: the requests of the shared data classes (free mode switch and the
// free mode's welfare page, task upload, chapter download, order and token, the shelf's sign bar and
// albums), the sign-in and welfare pages, answered from what they were sent.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DataPart implements Part {

    public static final String FREE_MODE_SET = "/free/setMode";
    public static final String TASK_UPLOAD = "/task/upload";
    public static final String CHAPTER_DOWNLOAD = "/chapter/download";
    public static final String CHAPTER_ORDER = "/chapter/order";
    public static final String CHAPTER_TOKEN = "/chapter/token";
    public static final String CHAPTER_FILE = "/chapter/file";
    public static final String SHELF_SIGN = "/shelf/sign";
    public static final String SHELF_ALBUM = "/shelf/album";
    public static final String CHAPTER_REPAIR = "/book/chapDownload";
    public static final String SIGN_PAGE = "/zyuc/sign/index";
    public static final String WELFARE = "/welfare/index";
    public static final String WELFARE_SIGN = "/welfare/sign";
    public static final String WELFARE_SIGN_JUMP = "/welfare/signJump";

    private static volatile DataPart sCurrent;

    private final Map<String, String> freeChapters = new HashMap<>();
    private final Map<String, String> paidChapters = new HashMap<>();
    private final Set<String> signs = new HashSet<>();
    private final JSONArray albums = new JSONArray();

    public static DataPart current() {
        return sCurrent;
    }

    public synchronized void putFreeChapter(int bookId, int chapterId, String content) {
        freeChapters.put(bookId + "_" + chapterId, content);
    }

    public synchronized void putPaidChapter(int bookId, int chapterId, String content) {
        paidChapters.put(bookId + "_" + chapterId, content);
    }

    // a chapter's text, bought or not; null past the book's last chapter
    public synchronized String chapter(int bookId, int chapterId) {
        String key = bookId + "_" + chapterId;
        return freeChapters.containsKey(key) ? freeChapters.get(key) : paidChapters.get(key);
    }

    private static LocalServer.Answer code(int code, String msg) throws Exception {
        return LocalServer.Answer.json(new JSONObject().put("code", code).put("msg", msg));
    }

    private LocalServer.Answer chapterFile(String key) {
        String content = freeChapters.get(key);
        if (content == null) {
            return LocalServer.Answer.notFound();
        }
        return new LocalServer.Answer(200, "application/octet-stream", LocalServer.utf8(content));
    }

    private static LocalServer.Answer body(JSONObject body) throws Exception {
        return LocalServer.Answer.json(new JSONObject().put("code", 0).put("body", body));
    }

    private interface Body {
        LocalServer.Answer answer(LocalServer.Request request) throws Exception;
    }

    private void on(String path, final Body body) {
        LocalServer.register(path, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                synchronized (DataPart.this) {
                    return body.answer(request);
                }
            }
        });
    }

    @Override
    public void register() {
        sCurrent = this;
        on(FREE_MODE_SET, new Body() {
            @Override
            public LocalServer.Answer answer(LocalServer.Request request) throws Exception {
                int mode = request.intParam("mode", -1);
                if (mode < 0) {
                    return code(1, "no mode");
                }
                return body(new JSONObject().put("mode", mode));
            }
        });
        on(TASK_UPLOAD, new Body() {
            @Override
            public LocalServer.Answer answer(LocalServer.Request request) throws Exception {
                JSONArray array = new JSONArray(request.param("tasks", "[]"));
                for (int i = 0; i < array.length(); i++) {
                    // each task must be a JSON object; a duration is kept as the user's read time
                    JSONObject task = array.getJSONObject(i);
                    if (task.has("duration")) {
                        ShelfPart.current().addReadTime(request.param("usr", ""), task);
                    }
                }
                return code(0, "");
            }
        });
        on(CHAPTER_ORDER, new Body() {
            @Override
            public LocalServer.Answer answer(LocalServer.Request request) throws Exception {
                return code(402, "unpaid");
            }
        });
        on(CHAPTER_DOWNLOAD, new Body() {
            @Override
            public LocalServer.Answer answer(LocalServer.Request request) throws Exception {
                String key = request.param("bid", "") + "_" + request.param("cid", "");
                if (paidChapters.containsKey(key)) {
                    int coins = (paidChapters.get(key).length() + 999) / 1000 * 5;
                    JSONObject buy = new JSONObject().put("name", "购买本章").put("type", "api_command").put("light", true)
                            .put("url", LocalServer.baseUrl() + CHAPTER_ORDER + "?bid=" + request.param("bid", "") + "&cid=" + request.param("cid", ""));
                    return LocalServer.Answer.json(new JSONObject().put("code", 402).put("msg", "unpaid").put("body", new JSONObject()
                            .put("action", "download").put("chargingInfo", new JSONObject().put("price", coins / 100.0).put("feeType", 2))
                            .put("downloadInfo", new JSONObject().put("feeUnit", 20))
                            .put("feePreInfo", new JSONObject().put("price", coins + " 金币").put("amount", "0 金币")
                                    .put("buttons", new JSONArray().put(buy).put(new JSONObject().put("name", "批量购买").put("type", "half_h5")
                                            .put("url", LocalServer.baseUrl() + ReadPagesPart.PACK_ORDER + "?act=buy&bid=" + request.param("bid", "")
                                                    + "&cid=" + request.param("cid", "")))))));
                }
                if (!freeChapters.containsKey(key)) {
                    return code(402, "unpaid");
                }
                return body(new JSONObject().put("url", LocalServer.baseUrl() + CHAPTER_FILE + "?key=" + key));
            }
        });
        on(CHAPTER_FILE, new Body() {
            @Override
            public LocalServer.Answer answer(LocalServer.Request request) throws Exception {
                return chapterFile(request.param("key", ""));
            }
        });
        on(CHAPTER_REPAIR, request -> chapterFile(request.param("bid", "") + "_" + request.param("cid", "")));
        on(SIGN_PAGE, request -> {
            String usr = request.param("usr", "");
            if ("sign".equals(request.param("act"))) {
                signs.add(usr);
            }
            return StorePart.page("签到", signs.contains(usr) ? "<p>今日已签到</p>" : "<form method=\"post\" action=\"" + SIGN_PAGE
                    + "\">" + StorePart.hidden(request, "usr") + "<input type=\"hidden\" name=\"act\" value=\"sign\">"
                    + "<button type=\"submit\">签到</button></form>");
        });
        on(WELFARE, request -> StorePart.page("福利", "<p><a href=\"" + SIGN_PAGE + "?usr=" + StorePart.text(request.param("usr", ""))
                + "\">每日签到</a></p><p>金币：" + ShelfPart.current().coins() + "</p>"));
        on(WELFARE_SIGN, request -> request.param("usr", "").isEmpty() ? code(1, "no user")
                : LocalServer.Answer.json(new JSONObject().put("code", 0).put("body", request.param("usr"))));
        on(CHAPTER_TOKEN, new Body() {
            @Override
            public LocalServer.Answer answer(LocalServer.Request request) throws Exception {
                String key = request.param("bid", "") + "_" + request.param("cid", "");
                if (!freeChapters.containsKey(key)) {
                    return code(402, "unpaid");
                }
                return body(new JSONObject().put("token", Integer.toHexString(key.hashCode())));
            }
        });
        on(SHELF_SIGN, new Body() {
            @Override
            public LocalServer.Answer answer(LocalServer.Request request) throws Exception {
                String usr = request.param("usr", "");
                signs.add(usr);
                return body(new JSONObject().put("id", usr).put("url", "").put("jumpUrl", "")
                        .put("signInfo", String.valueOf(signs.size())));
            }
        });
        on(WELFARE_SIGN_JUMP, new Body() {
            @Override
            public LocalServer.Answer answer(LocalServer.Request request) throws Exception {
                return StorePart.page("福利", "<p>" + (signs.contains(request.param("usr", "")) ? "今日已签到" : "今日还没有签到") + "</p>");
            }
        });
        on(SHELF_ALBUM, new Body() {
            @Override
            public LocalServer.Answer answer(LocalServer.Request request) throws Exception {
                return body(new JSONObject().put("albums", new JSONArray(albums.toString())));
            }
        });
    }
}
