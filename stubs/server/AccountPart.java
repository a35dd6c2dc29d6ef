// Stands in for the app's servers: the requests of the sign-in and "mine" pages (verification
// codes, phone, one-tap and other platforms' sign-in, binding a phone, password, avatar, the
// user's own data) and of a guest's registration, answered from what they were sent; the mine
// page's web pages (account, level, recharge, vouchers, VIP, help, feedback, satisfaction), the
// unbind page and the statements. Paying on them is refused.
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
    public static final String RECHARGE = "/account/recharge";
    public static final String VOUCHERS = "/account/vouchers";
    public static final String VIP = "/vip/index";
    public static final String AUTO_REGISTER = "/account/autoRegister";
    public static final String ZYEID = "/account/zyeid";
    public static final String FEEDBACK = "/help/feedback";
    public static final String SATISFACTION = "/help/satisfaction";
    public static final String UNBIND = "/account/unbind.html";

    static final class User {
        final String name;
        String phone;
        String password;
        String token;
        byte[] avatar;
        boolean guest;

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
    private final Map<String, List<String>> sent = new HashMap<>();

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
                User user = deviceUser(client);
                JSONObject body = new JSONObject().put("name", user.name).put("reg_type", "0")
                        .put("nick", user.name).put("zyeid", "z" + user.name).put("phone", "");
                return LocalServer.Answer.json(new JSONObject().put("code", 0).put("body", body));
            }
        });
        LocalServer.register(AUTO_REGISTER, request -> {
            String client = request.param("client_id", "");
            if (client.isEmpty()) {
                return LocalServer.Answer.json(new JSONObject().put("Status", "Error").put("msg", "no client_id"));
            }
            User user = deviceUser(client);
            return LocalServer.Answer.json(new JSONObject().put("Status", "OK").put("Data", new JSONObject()
                    .put("UserName", user.name).put("Rgt", "0").put("NickName", user.name).put("zyeid", "z" + user.name)));
        });
        LocalServer.register(ZYEID, request -> {
            User user = userOf(request.param("user_name", ""));
            return LocalServer.Answer.json(user == null ? new JSONObject().put("code", 1).put("msg", "no such user")
                    : new JSONObject().put("code", 0).put("body", new JSONObject().put("zyeid", "z" + user.name)));
        });
        LocalServer.register("/account/index", request -> mine(request, "我的账户", "<p>阅饼：0</p><p>代金券：0</p><p><a href=\""
                + RECHARGE + "?usr=" + StorePart.text(request.param("usr", "")) + "\">充值</a></p><p><a href=\"" + VOUCHERS
                + "?usr=" + StorePart.text(request.param("usr", "")) + "\">代金券</a></p>"));
        LocalServer.register("/account/level", request -> StorePart.page("等级", "<p>Lv1：阅读 0 小时起</p>"
                + "<p>Lv2：阅读 10 小时起</p><p>Lv3：阅读 50 小时起</p>"));
        LocalServer.register(VOUCHERS, request -> mine(request, "代金券", "<p>没有可用的代金券</p>"));
        LocalServer.register(RECHARGE, request -> StorePart.payPage(request, RECHARGE, "充值", "阅饼余额 0，充值 6 元得 600 阅饼"));
        LocalServer.register(VIP, request -> StorePart.payPage(request, VIP, "VIP会员", "未开通，开通 VIP 会员 15 元/月"));
        LocalServer.register("/svip/index", request -> StorePart.payPage(request, "/svip/index", "超级会员", "未开通，开通超级会员 25 元/月"));
        LocalServer.register("/help/index", request -> StorePart.page("帮助与反馈", "<p>书架上的书长按可以删除、移动和分组。</p>"
                + "<form method=\"post\" action=\"" + FEEDBACK + "\">" + StorePart.hidden(request, "usr") + "<textarea name=\"content\"></textarea>"
                + "<button type=\"submit\">提交反馈</button></form><p><a href=\"" + FEEDBACK + "?usr="
                + StorePart.text(request.param("usr", "")) + "\">我的反馈</a></p>"));
        LocalServer.register(FEEDBACK, request -> StorePart.page("我的反馈", StorePart.list(keep(FEEDBACK, request, "content"), "还没有反馈")));
        LocalServer.register(SATISFACTION, request -> StorePart.page("满意度调查", keep(SATISFACTION, request, "score").isEmpty()
                ? "<form method=\"post\" action=\"" + SATISFACTION + "\">" + StorePart.hidden(request, "usr")
                + "<button name=\"score\" value=\"满意\">满意</button>"
                + "<button name=\"score\" value=\"不满意\">不满意</button></form>" : "<p>感谢你的评价</p>"));
        LocalServer.register(UNBIND, this::unbind);
        for (String path : new String[]{"/statement/agreement.html", "/fe3/zybook/other/statement/agreement.html"}) {
            LocalServer.register(path, request -> StorePart.page("用户协议", "<p>本应用的服务器只保存你发给它的内容："
                    + "账号、书架、笔记、书单、评论和反馈，只用来为你提供阅读服务。</p>"));
        }
        LocalServer.register("/statement/privacy.html", request -> StorePart.page("隐私政策",
                "<p>我们只收集提供阅读服务所必需的信息：账号、手机号、设备标识和你的阅读记录，不向他人提供。</p>"));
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
            // a guest's page shows no user, but its account and links
            body = new JSONObject()
                    .put("userInfo", user.guest ? null : new JSONObject().put("nickName", user.name).put("avatar", avatarUrl(user)).put("avatarFrame", ""))
                    .put("account", new JSONObject().put("readCoin", 0).put("voucher", 0))
                    .put("vip", new JSONObject().put("desc", "未开通").put("url", base + VIP))
                    .put("vouchers", new JSONObject().put("desc", "").put("url", base + VOUCHERS))
                    .put("recharge", new JSONObject().put("desc", "").put("url", base + RECHARGE))
                    .put("readData", new JSONObject().put("todayTime", 0).put("totalTime", 0));
        }
        return LocalServer.Answer.json(new JSONObject().put("code", 0).put("body", body));
    }

    private synchronized User userOf(String name) {
        return usersByName.get(name);
    }

    private synchronized User deviceUser(String client) {
        User user = usersByOther.get("device/" + client);
        if (user == null) {
            user = newUser();
            user.guest = true;
            usersByOther.put("device/" + client, user);
        }
        return user;
    }

    private LocalServer.Answer mine(LocalServer.Request request, String title, String body) {
        User user = userOf(request.param("usr", ""));
        return StorePart.page(title, user == null ? "<p>请先登录</p>" : "<p>" + user.name + "</p>" + body);
    }

    // keeps the field a form sent (with the user who sent it) and answers what the user sent so far
    private synchronized List<String> keep(String path, LocalServer.Request request, String field) {
        String key = path + request.param("usr", "");
        if (!sent.containsKey(key)) {
            sent.put(key, new ArrayList<String>());
        }
        if (!request.param(field, "").trim().isEmpty()) {
            sent.get(key).add(request.param(field).trim());
        }
        return sent.get(key);
    }

    // a phone's unbinding from its account, proved by the code sent to the phone
    private synchronized LocalServer.Answer unbind(LocalServer.Request request) {
        String phone = request.param("phone", "");
        User user = usersByPhone.get(phone);
        if (user != null && request.param("pcode", "").equals(codes.get(phone))) {
            codes.remove(phone);
            usersByPhone.remove(phone);
            user.phone = null;
            return StorePart.page("解绑手机号", "<p>" + phone + " 已解绑</p>");
        }
        return StorePart.page("解绑手机号", (phone.isEmpty() ? "" : "<p>手机号或验证码不对</p>") + "<form method=\"post\" action=\""
                + UNBIND + "\"><input name=\"phone\"><input name=\"pcode\"><button type=\"submit\">解绑</button></form>");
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

    /**
     * Unlike a real verification-code service, nothing is delivered to the phone. The four-digit
     * code (0000 to 9999, zero-padded, so 7 gives "0007") is only kept in codes, where loginPhone
     * and unbind compare it and codeOf hands it out. Every request, including one with a malformed
     * phone, is first logged in pcodeRequests.
     */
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
