// Stands in for the app's servers: the requests of the welcome screen and the reading-preference
// picker (part "knot", K1), answered from what they were sent; the preference each user chose
// (in the picker, the store's dialog or the mine page's 阅读偏好 page) is kept.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Answers the welcome-screen and reading-preference requests from their parameters alone, keeping
 * one preference string per user in a map guarded by this object's lock. /prefer/upload,
 * /prefer/set and /prefer/classify write that string, and /prefer/check and /prefer/index read it.
 * A classify request that picks no known category still stores an empty string, so check then
 * answers show 0. register must run first: it publishes this instance through current() and
 * installs the handlers. /welfare/newUserTask reports "new" only the first time it sees a user, a
 * fact that saw() also reads.
 */
public class WelcomePart implements Part {

    public static final String PREFER_UPLOAD = "/prefer/upload";
    public static final String PREFER_CLASSIFY = "/prefer/classify";
    public static final String DEEPLINK = "/launch/deeplink";
    public static final String NEW_USER_TASK = "/welfare/newUserTask";
    public static final String PREFER_PAGE = "/prefer/index";
    public static final String PREFER_CHECK = "/prefer/check";
    public static final String PREFER_SET = "/prefer/set";
    private static final String[][] PREFERENCES = {{"1", "male", "男生"}, {"2", "female", "女生"}};

    private static volatile WelcomePart sCurrent;

    private final Set<String> usersSeen = new HashSet<>();
    private final Map<String, String> preferences = new HashMap<>();

    public static WelcomePart current() {
        return sCurrent;
    }

    private synchronized String preferenceOf(String user) {
        return preferences.get(user);
    }

    public synchronized boolean saw(String user) {
        return usersSeen.contains(user);
    }

    @Override
    public void register() {
        sCurrent = this;
        LocalServer.register(PREFER_UPLOAD, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                String user = request.param("user_name", "");
                if (user.isEmpty()) {
                    return LocalServer.Answer.json(new JSONObject().put("code", 1).put("msg", "no user"));
                }
                synchronized (WelcomePart.this) {
                    preferences.put(user, request.param("channel", ""));
                }
                return LocalServer.Answer.json(new JSONObject().put("code", 0));
            }
        });
        LocalServer.register(PREFER_CHECK, request -> LocalServer.Answer.json(new JSONObject().put("code", 0)
                .put("body", new JSONObject().put("show", preferenceOf(request.param("usr", "")) == null ? 1 : 0))));
        LocalServer.register(PREFER_SET, request -> {
            for (String[] preference : PREFERENCES) {
                if (preference[0].equals(request.param("flag"))) {
                    synchronized (WelcomePart.this) {
                        preferences.put(request.param("usr", ""), preference[2]);
                    }
                    return LocalServer.Answer.json(new JSONObject().put("code", 0).put("body", new JSONObject().put("key", preference[1])));
                }
            }
            return LocalServer.Answer.json(new JSONObject().put("code", 1).put("msg", "no such preference"));
        });
        LocalServer.register(PREFER_PAGE, request -> {
            String user = StorePart.text(request.param("usr", ""));
            String chosen = preferenceOf(request.param("usr", ""));
            StringBuilder page = new StringBuilder("<p>").append(chosen == null ? "还没有选择" : "当前：" + StorePart.text(chosen))
                    .append("</p><form method=\"post\" action=\"").append(PREFER_UPLOAD).append("\"><input type=\"hidden\" name=\"user_name\" value=\"")
                    .append(user).append("\">");
            for (String[] preference : PREFERENCES) {
                page.append("<button name=\"channel\" value=\"").append(preference[2]).append("\">").append(preference[2]).append("</button>");
            }
            return StorePart.page("阅读偏好", page.append("</form>").toString());
        });
        LocalServer.register(PREFER_CLASSIFY, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                // the store's books of the picked categories (1 男生, 2 女生), each an online book that the
                // app reads chapter by chapter
                List<String> picked = Arrays.asList(request.param("categories", "").split(","));
                // the pick is the user's reading preference, so the store's dialog (/prefer/check) asks no more
                synchronized (WelcomePart.this) {
                    preferences.put(request.param("usr", ""), Arrays.stream(PREFERENCES).filter(preference -> picked.contains(preference[0]))
                            .map(preference -> preference[2]).collect(Collectors.joining(",")));
                }
                JSONArray books = new JSONArray();
                for (JSONObject book : ShelfPart.current().catalogue()) {
                    for (String[] preference : PREFERENCES) {
                        if (picked.contains(preference[0]) && preference[2].equals(book.optString("category"))) {
                            books.put(new JSONObject().put("category_name", preference[2]).put("bk_id", book.getInt("id"))
                                    .put("bk_type", 1).put("file_name", book.getString("name"))
                                    .put("bk_url", LocalServer.baseUrl() + DataPart.CHAPTER_DOWNLOAD + "?bid=" + book.getInt("id"))
                                    .put("bk_catalog", new JSONObject().put("type", 2)));
                        }
                    }
                }
                JSONObject body = new JSONObject().put("categories", request.param("categories", ""))
                        .put("books", books);
                return LocalServer.Answer.json(new JSONObject().put("code", 0).put("body", body.toString()));
            }
        });
        LocalServer.register(DEEPLINK, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                return LocalServer.Answer.json(new JSONObject().put("code", 0).put("body", new JSONObject()));
            }
        });
        LocalServer.register(NEW_USER_TASK, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                boolean isNew;
                synchronized (WelcomePart.this) {
                    isNew = usersSeen.add(request.param("usr", ""));
                }
                JSONObject body = new JSONObject().put("interface_status", 1)
                        .put("user_type", isNew ? "new" : "old").put("task_info", new JSONArray());
                return LocalServer.Answer.json(new JSONObject().put("code", 0).put("body", body));
            }
        });
    }
}
