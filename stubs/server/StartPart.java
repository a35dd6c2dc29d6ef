// Stands in for the app's servers: the requests of the part "start" (the user center's realtime
// behaviour upload, the behaviour batches, the launch and system-init statistics, the push token
// report and the OAID SDK's certificate), answered from what they were sent.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StartPart implements Part {

    public static final String BEHAVIOR_UPLOAD = "/usercenter/behavior";
    public static final String OAID_CERT = "/oaid/cert";
    public static final String OAID_CERT_PEM = "/oaid/cert.pem";
    public static final String PUSH_TOKEN = "/push/token";
    public static final String LOG = "/log";
    public static final String LAUNCH = "/stat/launch";
    public static final String SYS_INIT = "/stat/sysInit";

    private static volatile StartPart sCurrent;

    private final List<JSONObject> events = new ArrayList<>();
    private final Set<String> dataReceived = new HashSet<>();
    private final List<JSONObject> logEvents = new ArrayList<>();

    public static StartPart current() {
        return sCurrent;
    }

    public List<JSONObject> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public synchronized List<JSONObject> logEvents() {
        return new ArrayList<>(logEvents);
    }

    @Override
    public void register() {
        sCurrent = this;
        LocalServer.register(LOG, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                JSONArray batch;
                try {
                    batch = new JSONArray(request.param("data", ""));
                } catch (JSONException e) {
                    return LocalServer.Answer.json(new JSONObject().put("code", 1).put("msg", "data is not a JSON array"));
                }
                synchronized (StartPart.this) {
                    for (int i = 0; i < batch.length(); i++) {
                        logEvents.add(batch.getJSONObject(i));
                    }
                }
                return LocalServer.Answer.json(new JSONObject().put("code", 0));
            }
        });
        LocalServer.register(LAUNCH, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                String datapoint = request.param("datapoint");
                if (datapoint == null) {
                    return LocalServer.Answer.json(new JSONObject().put("code", 1).put("msg", "no datapoint"));
                }
                // the datapoint must be JSON
                new JSONObject(datapoint);
                return LocalServer.Answer.json(new JSONObject().put("code", 0));
            }
        });
        LocalServer.register(SYS_INIT, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                String pkg = request.param("package", "");
                if (pkg.isEmpty()) {
                    return LocalServer.Answer.json(new JSONObject().put("code", 1).put("msg", "no package"));
                }
                return LocalServer.Answer.json(new JSONObject().put("code", 0));
            }
        });
        LocalServer.register(BEHAVIOR_UPLOAD, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                return behaviorUpload(request);
            }
        });
        LocalServer.register(PUSH_TOKEN, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                String token = request.param("token", "");
                if (token.isEmpty()) {
                    return LocalServer.Answer.json(new JSONObject().put("code", 1).put("msg", "no token"));
                }
                return LocalServer.Answer.json(new JSONObject().put("code", 0));
            }
        });
        LocalServer.register(OAID_CERT, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                String pkg = request.param("pkg_name", "");
                if (pkg.isEmpty()) {
                    return LocalServer.Answer.json(new JSONObject().put("code", 1).put("msg", "no pkg_name"));
                }
                String pemUrl = LocalServer.baseUrl() + OAID_CERT_PEM + "?pkg_name=" + pkg;
                return LocalServer.Answer.json(new JSONObject().put("code", 0)
                        .put("body", new JSONObject().put("pemUrl", pemUrl)));
            }
        });
        LocalServer.register(OAID_CERT_PEM, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) {
                String pkg = request.param("pkg_name", "");
                if (pkg.isEmpty()) {
                    return LocalServer.Answer.notFound();
                }
                // The block between the PEM markers holds only the Base64 of the package name's
                // UTF-8 bytes, whereas a CERTIFICATE block under the PEM standard carries a
                // DER-encoded X.509 certificate.
                String pem = "-----BEGIN CERTIFICATE-----\n"
                        + java.util.Base64.getEncoder().encodeToString(LocalServer.utf8(pkg))
                        + "\n-----END CERTIFICATE-----\n";
                return new LocalServer.Answer(200, "application/x-pem-file", LocalServer.utf8(pem));
            }
        });
    }

    private LocalServer.Answer behaviorUpload(LocalServer.Request request) throws JSONException {
        String data = request.param("data");
        if (data == null) {
            return LocalServer.Answer.json(new JSONObject().put("code", 1).put("msg", "no data"));
        }
        if (dataReceived.contains(data)) {
            return LocalServer.Answer.json(new JSONObject().put("code", 34102).put("msg", "already received"));
        }
        JSONArray array;
        try {
            array = new JSONArray(data);
        } catch (JSONException e) {
            return LocalServer.Answer.json(new JSONObject().put("code", 1).put("msg", "data is not a JSON array"));
        }
        dataReceived.add(data);
        synchronized (events) {
            for (int i = 0; i < array.length(); i++) {
                events.add(array.getJSONObject(i));
            }
        }
        return LocalServer.Answer.json(new JSONObject().put("code", 0));
    }
}
