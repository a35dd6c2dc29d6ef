// Stands in for the app's servers: the requests of the sign-in and "mine" pages (verification
// codes, phone, one-tap and other platforms' sign-in, binding a phone, password, avatar, the
// user's own data) and of a guest's registration, answered from what they were sent.
package server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class AccountPart implements Part {

    public static final String PCODE = "/account/pcode";
    public static final String LOGIN_PHONE = "/account/login/phone";
    public static final String LOGIN_FAST = "/account/login/fast";
    public static final String PASSWORD = "/account/password";
    public static final String ME = "/account/me";
    public static final String INFO = "/account/info";
    public static final String ONE_TAP_TOKEN = "/umverify/token";
    public static final String THIRD_LOGIN = "/account/thirdLogin";
    public static final String REGISTER = "/account/register";
    public static final String AVATAR_UPLOAD = "/account/avatar/upload";
    public static final String AVATAR = "/account/avatar";

    static final class User {
        final String name;
        String phone;
        String password;
        String token;
        byte[] avatar;

        User(String name) {
            this.name = name;
        }
    }

    private static volatile AccountPart sCurrent;

    private final Random random = new Random();
    private final Map<String, String> codes = new HashMap<>();
    private final List<String> pcodeRequests = new ArrayList<>();
    final Map<String, User> usersByName = new HashMap<>();
    private final Map<String, User> usersByPhone = new HashMap<>();
    private final Map<String, String> oneTapTokens = new HashMap<>();
    private final Map<String, User> usersByOther = new HashMap<>();
    private final List<String> codesUsed = new ArrayList<>();

    public static AccountPart current() {
        return sCurrent;
    }

    public synchronized List<String> pcodeRequests() {
        return new ArrayList<>(pcodeRequests);
    }

    public synchronized String codeOf(String phone) {
        return codes.get(phone);
    }

    public synchronized String userOfPhone(String phone) {
        User user = usersByPhone.get(phone);
        return user == null ? null : user.name;
    }

    @Override
    public void register() {
        sCurrent = this;
        LocalServer.register(PCODE, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                return pcode(request.param("phone", ""));
            }
        });
        LocalServer.register(LOGIN_PHONE, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                return loginPhone(request);
            }
        });
        LocalServer.register(ONE_TAP_TOKEN, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                String phone = request.param("phone", "");
                if (!isPhone(phone)) {
                    return LocalServer.Answer.json(new JSONObject().put("code", 20002).put("msg", "手机号格式不正确"));
                }
                String token = UUID.randomUUID().toString();
                synchronized (AccountPart.this) {
                    oneTapTokens.put(token, phone);
                }
                return LocalServer.Answer.json(new JSONObject().put("code", 0).put("token", token));
            }
        });
        LocalServer.register(LOGIN_FAST, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                synchronized (AccountPart.this) {
                    String phone = oneTapTokens.remove(request.param("token", ""));
                    if (phone == null) {
                        return LocalServer.Answer.json(new JSONObject().put("code", 30233).put("msg", "unknown token"));
                    }
                    User user = usersByPhone.get(phone);
                    if (user == null) {
                        user = newUser();
                        user.phone = phone;
                        usersByPhone.put(phone, user);
                    }
                    return signedIn(user);
                }
            }
        });
        LocalServer.register(THIRD_LOGIN, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                String code = request.param("code", "");
                String uid = request.param("uid", "");
                synchronized (AccountPart.this) {
                    if (code.isEmpty() || codesUsed.contains(code)) {
                        return LocalServer.Answer.json(new JSONObject().put("code", 1).put("msg", "unknown account"));
                    }
                    codesUsed.add(code);
                    String key = request.param("platform", "") + "/" + (uid.isEmpty() ? code : uid);
                    User user = usersByOther.get(key);
                    if (user == null) {
                        user = newUser();
                        usersByOther.put(key, user);
                    }
                    return signedIn(user);
                }
            }
        });
        LocalServer.register(REGISTER, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                String client = request.param("client_id", "");
                if (client.isEmpty()) {
                    return LocalServer.Answer.json(new JSONObject().put("code", 1).put("msg", "no client_id"));
                }
                synchronized (AccountPart.this) {
                    User user = usersByOther.get("device/" + client);
                    if (user == null) {
                        user = newUser();
                        usersByOther.put("device/" + client, user);
                    }
                    JSONObject body = new JSONObject().put("name", user.name).put("reg_type", "0")
                            .put("nick", user.name).put("zyeid", "z" + user.name).put("phone", "");
                    return LocalServer.Answer.json(new JSONObject().put("code", 0).put("body", body));
                }
            }
        });
        LocalServer.register(AVATAR_UPLOAD, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                synchronized (AccountPart.this) {
                    User user = usersByName.get(request.param("usr", ""));
                    if (user == null || request.bytes.length == 0) {
                        return LocalServer.Answer.json(new JSONObject().put("code", 50000).put("msg", "账号已下线，请重新登录"));
                    }
                    user.avatar = request.bytes;
                    return LocalServer.Answer.json(new JSONObject().put("code", 0)
                            .put("body", new JSONObject().put("avatar", avatarUrl(user))));
                }
            }
        });
        LocalServer.register(AVATAR, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) {
                synchronized (AccountPart.this) {
                    User user = usersByName.get(request.param("usr", ""));
                    if (user == null || user.avatar == null) {
                        return LocalServer.Answer.notFound();
                    }
                    return new LocalServer.Answer(200, "image/jpeg", user.avatar);
                }
            }
        });
        LocalServer.register(ME, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                return me(request, true);
            }
        });
        LocalServer.register(INFO, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                return me(request, false);
            }
        });
        LocalServer.register(PASSWORD, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                synchronized (AccountPart.this) {
                    User user = usersByName.get(request.param("usr", ""));
                    String password = request.param("pwd", "");
                    if (user == null || password.isEmpty()) {
                        return LocalServer.Answer.json(new JSONObject().put("code", 1).put("msg", "no such user"));
                    }
                    user.password = password;
                    return LocalServer.Answer.json(new JSONObject().put("code", 0));
                }
            }
        });
    }

    private synchronized LocalServer.Answer me(LocalServer.Request request, boolean full) throws Exception {
        User user = usersByName.get(request.param("usr", ""));
        if (user == null) {
            return LocalServer.Answer.json(new JSONObject().put("code", 50000).put("msg", "账号已下线，请重新登录"));
        }
        JSONObject body = new JSONObject().put("userName", user.name).put("nickName", user.name)
                .put("phone", user.phone == null ? "" : user.phone);
        if (full) {
            String base = LocalServer.baseUrl();
            body = new JSONObject()
                    .put("userInfo", new JSONObject().put("nickName", user.name).put("avatar", avatarUrl(user)).put("avatarFrame", ""))
                    .put("account", new JSONObject().put("readCoin", 0).put("voucher", 0))
                    .put("vip", new JSONObject().put("desc", "未开通").put("url", base + "/vip/index"))
                    .put("vouchers", new JSONObject().put("desc", "").put("url", base + "/account/vouchers"))
                    .put("recharge", new JSONObject().put("desc", "").put("url", base + "/account/recharge"))
                    .put("readData", new JSONObject().put("todayTime", 0).put("totalTime", 0));
        }
        return LocalServer.Answer.json(new JSONObject().put("code", 0).put("body", body));
    }

    private User newUser() {
        User user = new User("u" + (10001 + usersByName.size()));
        usersByName.put(user.name, user);
        return user;
    }

    private static String avatarUrl(User user) {
        // each picture has its own address, so a new one is fetched again
        return user.avatar == null ? "" : LocalServer.baseUrl() + AVATAR + "?usr=" + user.name
                + "&v=" + Integer.toHexString(Arrays.hashCode(user.avatar));
    }

    private static LocalServer.Answer signedIn(User user) throws Exception {
        user.token = UUID.randomUUID().toString();
        JSONObject body = new JSONObject().put("userName", user.name).put("nickName", user.name)
                .put("phone", user.phone == null ? "" : user.phone).put("token", user.token).put("rgt", "1")
                .put("hasPassword", user.password != null);
        return LocalServer.Answer.json(new JSONObject().put("code", 0).put("body", body));
    }

    private static boolean isPhone(String phone) {
        return phone.matches("1\\d{10}");
    }

    private synchronized LocalServer.Answer pcode(String phone) throws Exception {
        pcodeRequests.add(phone);
        if (!isPhone(phone)) {
            return LocalServer.Answer.json(new JSONObject().put("code", 20002).put("msg", "手机号格式不正确"));
        }
        codes.put(phone, String.format("%04d", random.nextInt(10000)));
        return LocalServer.Answer.json(new JSONObject().put("code", 0).put("msg", "验证码已发送"));
    }

    private synchronized LocalServer.Answer loginPhone(LocalServer.Request request) throws Exception {
        String phone = request.param("phone", "");
        String code = codes.get(phone);
        if (!isPhone(phone)) {
            return LocalServer.Answer.json(new JSONObject().put("code", 20002).put("msg", "手机号格式不正确"));
        }
        if (code == null || !code.equals(request.param("pcode", ""))) {
            return LocalServer.Answer.json(new JSONObject().put("code", 20103).put("msg", "验证码错误"));
        }
        codes.remove(phone);
        User user;
        if ("Phone".equals(request.param("type", "Phone"))) {
            user = usersByPhone.get(phone);
            if (user == null) {
                user = newUser();
            }
        } else {
            String name = request.param("usr", "");
            user = usersByName.get(name);
            if (user == null) {
                user = new User(name);
                usersByName.put(name, user);
            }
        }
        user.phone = phone;
        usersByPhone.put(phone, user);
        return signedIn(user);
    }
}
