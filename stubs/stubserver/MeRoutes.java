// Stand-in for the app's servers behind the Me page (https://mobile.elnoren.com/ and the SSO
// server's password call and portraits): users' profiles with their invite codes and QR switch,
// whether others find them by phone number, the red dot of the version row and the newest
// version, the flowers users have been given, setting a password, and each account's portrait (a
// picture of one colour). State lives in memory, seeded for the accounts of AccountRoutes.
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The routes kept here read and change the static profiles and flowers maps, so changes last from
 * one request to the next for as long as the process runs. register walks AccountRoutes.accounts
 * only once, so it must run after those accounts are filled. An account added later gets no
 * profile, portrait route or flower count, and findable still reports such an account as findable.
 */
class MeRoutes {
    static final String LATEST_VERSION = "4.2.0";
    private static final long INVITE_CODE_LIFETIME = 30L * 24 * 3600 * 1000;

    private static final Map<String, Map<String, Object>> profiles = new ConcurrentHashMap<>();
    private static final Map<String, Integer> flowers = new ConcurrentHashMap<>();
    private static final Random random = new Random();

    static void register(StubServer server) {
        for (Map<String, Object> account : AccountRoutes.accounts.values()) {
            String uid = (String) account.get("uid");
            account.put("pic", AccountRoutes.SSO + "avatar/" + uid + ".png");
            // Each portrait one colour, told apart by the uid.
            int colour = uid.hashCode() * 0x9e3779 & 0xffffff;
            server.route("/avatar/" + uid + ".png", request -> StubServer.Response.bytes("image/png",
                    ReaderRoutes.preview(64, 64, colour)));
            Map<String, Object> profile = new LinkedHashMap<>();
            profile.put("uid", uid);
            profile.put("name", account.get("name"));
            profile.put("findByPhone", 1);
            profiles.put(uid, profile);
            showQrcode(profile);
            flowers.put(uid, uid.hashCode() % 20);
        }

        server.route("/api/user/profile", request -> {
            Map<String, Object> profile = profiles.get(String.valueOf(request.param("uid")));
            if (profile == null) {
                return fail("用户不存在");
            }
            Map<String, Object> answer = ok();
            answer.put("msg", profile);
            return StubServer.Response.json(answer);
        });
        server.route("/api/user/qrcode", request -> {
            Map<String, Object> profile = profiles.get(String.valueOf(request.param("uid")));
            if (profile == null) {
                return fail("用户不存在");
            }
            Map<String, Object> answer = ok();
            if ("1".equals(request.param("operate"))) {
                showQrcode(profile);
                answer.put("msg", "邀请码已开启");
            } else {
                profile.put("showQrcode", 0);
                answer.put("msg", "邀请码已关闭");
            }
            answer.put("data", profile);
            return StubServer.Response.json(answer);
        });
        server.route("/api/user/privacy", request -> {
            Map<String, Object> profile = profiles.get(String.valueOf(request.param("uid")));
            if (profile == null) {
                return fail("用户不存在");
            }
            if (request.param("findByPhone") != null) {
                profile.put("findByPhone", "1".equals(request.param("findByPhone")) ? 1 : 0);
            }
            Map<String, Object> answer = ok();
            answer.put("data", profile.get("findByPhone"));
            return StubServer.Response.json(answer);
        });
        server.route("/api/redtag", request -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("show", compareVersions(LATEST_VERSION, String.valueOf(request.param("version"))) > 0);
            data.put("value", LATEST_VERSION);
            Map<String, Object> answer = ok();
            answer.put("data", data);
            return StubServer.Response.json(answer);
        });
        server.route("/api/app/version", request -> {
            Map<String, Object> msg = new LinkedHashMap<>();
            msg.put("version", LATEST_VERSION);
            msg.put("info", "更快的通知列表；笔记支持图片");
            Map<String, Object> answer = ok();
            answer.put("msg", msg);
            return StubServer.Response.json(answer);
        });
        server.route("/api/flower/kinds", request -> {
            Map<String, Object> answer = ok();
            answer.put("msg", Arrays.asList("玫瑰", "康乃馨", "向日葵"));
            return StubServer.Response.json(answer);
        });
        server.route("/api/flower/user", request -> {
            String toUid = String.valueOf(request.param("touid"));
            List<Map<String, Object>> list = new ArrayList<>();
            if (flowers.containsKey(toUid)) {
                Map<String, Object> count = new LinkedHashMap<>();
                count.put("count", flowers.get(toUid));
                Map<String, Object> flower = new LinkedHashMap<>();
                flower.put("uid", toUid);
                flower.put("count", count);
                list.add(flower);
            }
            Map<String, Object> answer = ok();
            answer.put("msg", list);
            return StubServer.Response.json(answer);
        });
        server.route("/sso/password", request -> {
            String session = request.cookie(AccountRoutes.SESSION_COOKIE);
            String uname = session == null ? null : AccountRoutes.sessions.get(session);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("result", false);
            String password = request.param("password");
            if (uname == null) {
                answer.put("msg", "未登录");
            } else if (request.param("oldpassword") != null
                    && !request.param("oldpassword").equals(AccountRoutes.passwords.get(uname))) {
                answer.put("msg", "旧密码错误");
            } else if (password == null || password.length() < 6) {
                answer.put("msg", "新密码至少 6 位");
            } else {
                AccountRoutes.passwords.put(uname, password);
                answer.put("result", true);
                answer.put("msg", "密码已修改");
            }
            return StubServer.Response.json(answer);
        });
    }

    /** Whether others' person search finds the user {@code uid} (on unless the user turned it off). */
    static boolean findable(String uid) {
        Map<String, Object> profile = profiles.get(uid);
        return profile == null || profile.get("findByPhone").equals(1);
    }

    /** Turns the invite code of {@code profile} on, with a new code and expiry. */
    private static void showQrcode(Map<String, Object> profile) {
        profile.put("showQrcode", 1);
        profile.put("inviteCode", String.format("%06d", random.nextInt(1000000)));
        profile.put("expireTime", System.currentTimeMillis() + INVITE_CODE_LIFETIME);
    }

    /** Compares dotted version numbers part by part. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i]) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, Object> ok() {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", 1);
        return answer;
    }

    private static StubServer.Response fail(String errorMsg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", 0);
        answer.put("errorMsg", errorMsg);
        return StubServer.Response.json(answer);
    }
}
