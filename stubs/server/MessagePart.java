// Stands in for the app's servers: the user's notifications (part "pages", P3) and their unread
// count, answered from what was sent to each user.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessagePart implements Part {

    public static final String NOTIFY = "/message/notify";
    public static final String NUM = "/msg/num";

    private static volatile MessagePart sCurrent;

    private final Map<String, List<JSONObject>> messages = new HashMap<>();

    public static MessagePart current() {
        return sCurrent;
    }

    public synchronized void send(String user, String title, String content) throws Exception {
        List<JSONObject> list = messages.get(user);
        if (list == null) {
            list = new ArrayList<>();
            messages.put(user, list);
        }
        list.add(0, new JSONObject().put("id", String.valueOf(list.size() + 1)).put("title", title)
                .put("content", content).put("publishTime", "").put("isRead", 0));
    }

    @Override
    public void register() {
        sCurrent = this;
        LocalServer.register(NOTIFY, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                String user = request.param("usr", "");
                if (user.isEmpty()) {
                    return LocalServer.Answer.json(new JSONObject().put("code", 50000).put("msg", "signed out"));
                }
                int start = Math.max(0, request.intParam("start", 0));
                int size = Math.max(1, request.intParam("size", 20));
                JSONArray page = new JSONArray();
                int total;
                synchronized (MessagePart.this) {
                    List<JSONObject> list = messages.get(user);
                    total = list == null ? 0 : list.size();
                    // the user has read what is listed to them
                    for (int i = start; i < Math.min(total, start + size); i++) {
                        page.put(new JSONObject(list.get(i).toString()));
                        list.get(i).put("isRead", 1);
                    }
                }
                int next = start + size < total ? start + size : -1;
                return LocalServer.Answer.json(new JSONObject().put("code", 0)
                        .put("body", new JSONObject().put("list", page).put("nextPageIndex", next)));
            }
        });
        LocalServer.register(NUM, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                int unread = 0;
                synchronized (MessagePart.this) {
                    List<JSONObject> list = messages.get(request.param("usr", ""));
                    for (int i = 0; list != null && i < list.size(); i++) {
                        unread += list.get(i).getInt("isRead") == 0 ? 1 : 0;
                    }
                }
                return LocalServer.Answer.json(new JSONObject().put("code", 0).put("body", new JSONObject().put("num", unread)));
            }
        });
    }
}
