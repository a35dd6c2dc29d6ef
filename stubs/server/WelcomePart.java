// Stands in for the app's servers: the requests of the welcome screen and the reading-preference
// picker (part "knot", K1), answered from what they were sent.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

public class WelcomePart implements Part {

    public static final String PREFER_UPLOAD = "/prefer/upload";
    public static final String PREFER_CLASSIFY = "/prefer/classify";
    public static final String DEEPLINK = "/launch/deeplink";
    public static final String NEW_USER_TASK = "/welfare/newUserTask";

    private static volatile WelcomePart sCurrent;

    private final Set<String> usersSeen = new HashSet<>();

    public static WelcomePart current() {
        return sCurrent;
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
                return LocalServer.Answer.json(new JSONObject().put("code", 0));
            }
        });
        LocalServer.register(PREFER_CLASSIFY, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                JSONObject body = new JSONObject().put("categories", request.param("categories", ""))
                        .put("books", new JSONArray());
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
