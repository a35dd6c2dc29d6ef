// Stands in for the app's servers: the retain popups shown when leaving the reader (part
// "welcome", P3), answered from what they were sent.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class RetainPart implements Part {

    public static final String TASK = "/retain/task";
    public static final String REPORT = "/retain/report";

    private static volatile RetainPart sCurrent;

    private final List<JSONObject> pops = new ArrayList<>();
    private final List<String> reports = new ArrayList<>();

    public static RetainPart current() {
        return sCurrent;
    }

    public synchronized void addPop(int id, int scene, int retainType) throws Exception {
        pops.add(new JSONObject().put("id", id).put("scene", scene).put("retainType", retainType));
    }

    public synchronized List<String> reports() {
        return new ArrayList<>(reports);
    }

    @Override
    public void register() {
        sCurrent = this;
        LocalServer.register(TASK, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                JSONArray list = new JSONArray();
                synchronized (RetainPart.this) {
                    for (JSONObject pop : pops) {
                        list.put(pop);
                    }
                }
                JSONObject groups = new JSONObject().put("exit", new JSONObject().put("activePopList", list));
                return LocalServer.Answer.json(new JSONObject().put("code", 0)
                        .put("body", new JSONObject().put("list", groups)));
            }
        });
        LocalServer.register(REPORT, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                int id = request.intParam("id", -1);
                synchronized (RetainPart.this) {
                    reports.add(request.param("usr", "") + ":" + id);
                    for (JSONObject pop : pops) {
                        if (pop.getInt("id") == id) {
                            return LocalServer.Answer.json(new JSONObject().put("code", 0).put("msg", "success"));
                        }
                    }
                }
                return LocalServer.Answer.json(new JSONObject().put("code", 1).put("msg", "unknown popup"));
            }
        });
    }
}
