// Stand-in for the SSO server https://sso.study.example/ (the account calls of
// com.elnoren.study.account.AccountApi): log-in with account and password gives a passport
// address; opening it starts a session (cookie "sso_session") and gives the account; the session
// gives the user's account until it ends; a verification code is "sent" to a known account.
// Users live in memory, seeded with two accounts.
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AccountRoutes {
    static final String SSO = "https://sso.study.example/";
    static final String SESSION_COOKIE = "sso_session";

    static final Map<String, String> passwords = new ConcurrentHashMap<>();
    static final Map<String, Map<String, Object>> accounts = new ConcurrentHashMap<>();
    private static final Map<String, String> tickets = new ConcurrentHashMap<>();
    static final Map<String, String> sessions = new ConcurrentHashMap<>();

    static void register(StubServer server) {
        addUser("student1", "123456", "1001", "2001", "301", "李雷");
        addUser("teacher1", "123456", "1002", "2002", "301", "韩梅梅");

        server.route("/sso/login", request -> {
            String uname = request.param("uname");
            if (uname == null || !accounts.containsKey(uname)) {
                return fail("账号不存在");
            }
            if (!passwords.get(uname).equals(request.param("password"))) {
                return fail("用户名或密码错误");
            }
            String ticket = UUID.randomUUID().toString();
            tickets.put(ticket, uname);
            Map<String, Object> answer = ok();
            answer.put("url", SSO + "sso/passport?ticket=" + ticket);
            return StubServer.Response.json(answer);
        });
        server.route("/sso/passport", request -> {
            String uname = request.param("ticket") == null ? null : tickets.remove(request.param("ticket"));
            if (uname == null) {
                return fail("登录已失效，请重新登录");
            }
            String session = UUID.randomUUID().toString();
            sessions.put(session, uname);
            return account(uname).setCookie(SESSION_COOKIE + "=" + session + "; Path=/");
        });
        server.route("/sso/user", request -> {
            String session = request.cookie(SESSION_COOKIE);
            String uname = session == null ? null : sessions.get(session);
            return uname == null ? fail("未登录") : account(uname);
        });
        server.route("/sso/captcha", request -> {
            String uname = request.param("uname");
            if (uname == null || !accounts.containsKey(uname)) {
                return fail("账号不存在");
            }
            Map<String, Object> answer = ok();
            answer.put("msg", "验证码已发送");
            return StubServer.Response.json(answer);
        });
    }

    /** Whether the account of {@code uid} has a session. */
    static boolean hasSession(String uid) {
        for (String uname : sessions.values()) {
            if (accounts.get(uname).get("uid").equals(uid)) {
                return true;
            }
        }
        return false;
    }

    /** Ends the sessions of {@code uname}, as when they expire. */
    public static void endSessions(String uname) {
        sessions.values().removeIf(uname::equals);
    }

    private static void addUser(String uname, String password, String uid, String puid, String fid, String name) {
        Map<String, Object> account = new LinkedHashMap<>();
        account.put("uid", uid);
        account.put("puid", puid);
        account.put("fid", fid);
        account.put("name", name);
        account.put("uname", uname);
        passwords.put(uname, password);
        accounts.put(uname, account);
    }

    private static StubServer.Response account(String uname) {
        Map<String, Object> answer = ok();
        answer.put("data", accounts.get(uname));
        return StubServer.Response.json(answer);
    }

    private static Map<String, Object> ok() {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", true);
        return answer;
    }

    private static StubServer.Response fail(String msg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", false);
        answer.put("msg", msg);
        return StubServer.Response.json(answer);
    }
}
