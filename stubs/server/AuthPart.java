// Stands in for the app's servers: another app signing in with this app's account (part
// "account", P3), answered from what it was sent.
package server;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AuthPart implements Part {

    public static final String AUTH = "/account/auth";

    private static volatile AuthPart sCurrent;

    private final Map<String, String> codes = new HashMap<>();

    public static AuthPart current() {
        return sCurrent;
    }

    public synchronized String codeOf(String user, String appId) {
        return codes.get(user + "/" + appId);
    }

    @Override
    public void register() {
        sCurrent = this;
        LocalServer.register(AUTH, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                String user = request.param("usr", "");
                String appId = request.param("appId", "");
                if (user.isEmpty()) {
                    return LocalServer.Answer.json(new JSONObject().put("code", 6).put("msg", "sign in first"));
                }
                if (appId.isEmpty() || request.param("packageName", "").isEmpty()
                        || request.param("packageSign", "").isEmpty()) {
                    return LocalServer.Answer.json(new JSONObject().put("code", 1).put("msg", "unknown app"));
                }
                String code = UUID.randomUUID().toString().replace("-", "");
                synchronized (AuthPart.this) {
                    codes.put(user + "/" + appId, code);
                }
                return LocalServer.Answer.json(new JSONObject().put("code", 0)
                        .put("body", new JSONObject().put("authCode", code)));
            }
        });
    }
}
