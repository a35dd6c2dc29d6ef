// Stands in for the app's servers: the task wall's requests (the user's token, the track events,
// the credits the finished tasks earned, the feedback page's messages) and its pages (the task
// centre and the feedback page), answered from what they were sent.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TasksPart implements Part {

    public static final String TOKENS = "/api/v1/tokens";
    public static final String EVENTS = "/api/v1/taskwall/events";
    public static final String CREDIT_EVENTS = "/api/v1/taskwall/credit/events";
    public static final String FEEDBACK = "/api/v1/taskwall/feedback";
    public static final String PAGE = "/motivate-task-h5/page/index.html";

    private static volatile TasksPart sCurrent;

    private final List<JSONObject> events = new ArrayList<>();
    private final Map<String, String[]> catalogue = new HashMap<>();
    private final List<String> feedback = new ArrayList<>();
    private int credited;

    public static TasksPart current() {
        return sCurrent;
    }

    public synchronized void addTask(String taskId, String name, int credit) {
        catalogue.put(taskId, new String[]{name, String.valueOf(credit)});
    }

    public synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    public synchronized List<String> feedback() {
        return new ArrayList<>(feedback);
    }

    @Override
    public void register() {
        sCurrent = this;
        LocalServer.register(TOKENS, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                JSONObject body = new JSONObject(request.body);
                String uid = body.optString("uid");
                String token = uid.isEmpty() ? "" : "jwt." + body.optString("pid") + "." + uid;
                return LocalServer.Answer.json(new JSONObject().put("token", token));
            }
        });
        LocalServer.register(EVENTS, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                return track(request.body);
            }
        });
        LocalServer.register(CREDIT_EVENTS, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                return credits();
            }
        });
        LocalServer.register(PAGE, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) {
                return page();
            }
        });
        LocalServer.register(FEEDBACK, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                String content = new JSONObject(request.body).optString("content").trim();
                if (content.isEmpty()) {
                    return LocalServer.Answer.json(new JSONObject().put("code", 1).put("msg", "empty message"));
                }
                synchronized (TasksPart.this) {
                    feedback.add(content);
                }
                return LocalServer.Answer.json(new JSONObject().put("code", 0));
            }
        });
    }

    // the task centre, and the feedback page at its address's #/feedback
    private synchronized LocalServer.Answer page() {
        StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>任务中心</title></head><body>")
                .append("<div id=\"tasks\"><h1>任务中心</h1>");
        for (String[] task : catalogue.values()) {
            page.append("<p>").append(task[0]).append(" +").append(task[1]).append("金币</p>");
        }
        page.append("</div><div id=\"feedback\" style=\"display:none\"><h1>意见反馈</h1><textarea id=\"content\"></textarea>")
                .append("<button onclick=\"send()\">提交</button><p id=\"result\"></p></div><script>")
                .append("if (location.hash == '#/feedback') { tasks.style.display = 'none'; feedback.style.display = 'block'; }")
                .append("function send() { aggregatetask_api.postHttpData(JSON.stringify({url: location.origin + '").append(FEEDBACK)
                .append("', data: JSON.stringify({content: content.value})}), 'onSent'); }")
                .append("function onSent(answer) { result.innerText = JSON.parse(answer).code == 0 ? '已提交' : '请写下反馈内容'; }")
                .append("</script></body></html>");
        return new LocalServer.Answer(200, "text/html; charset=utf-8", LocalServer.utf8(page.toString()));
    }

    private synchronized LocalServer.Answer track(String body) throws JSONException {
        JSONArray received;
        try {
            received = new JSONObject(body).getJSONArray("events");
        } catch (JSONException e) {
            return LocalServer.Answer.json(new JSONObject().put("result", "error"));
        }
        for (int i = 0; i < received.length(); i++) {
            events.add(received.getJSONObject(i));
        }
        return LocalServer.Answer.json(new JSONObject().put("result", "ok"));
    }

    private synchronized LocalServer.Answer credits() throws JSONException {
        JSONArray answer = new JSONArray();
        for (; credited < events.size(); credited++) {
            JSONObject event = events.get(credited);
            if (!"finish_task".equals(event.optString("action"))) {
                continue;
            }
            String taskId = event.optString("trace_id");
            String[] task = catalogue.get(taskId);
            answer.put(new JSONObject()
                    .put("timestamp", event.optLong("timestamp"))
                    .put("type", "finish_task")
                    .put("credit", task == null ? 0 : Integer.parseInt(task[1]))
                    .put("summary", task == null ? taskId : task[0])
                    .put("extra", new JSONObject().put("TaskID", taskId)));
        }
        return LocalServer.Answer.json(new JSONObject().put("events", answer));
    }
}
