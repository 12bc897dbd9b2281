// Stand-in for the apps portal https://apps.portal.example/ (the invite-code calls of
// com.elnoren.mobile.study.home.InviteCodeApi): each user's list of invite codes (units with their
// home pages), switching to a code, deleting one, completing the info a code asks for. Listing a
// user's codes names that user to the portal (cookie "portal_uid"), which the switch, delete and
// complete calls then act for while the user has a session on the SSO server (AccountRoutes).
// Units, lists and completed info live in memory, seeded for the two accounts of AccountRoutes.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class HomeRoutes {
    static final String HOME = "https://home.portal.example/";
    private static final String USER_COOKIE = "portal_uid";

    /** dwcode -> unit: displayname, weburl and, for codes that cannot simply be switched to, state. */
    private static final Map<String, Map<String, Object>> units = new ConcurrentHashMap<>();
    /** uid -> the user's codes: dwcode, isActive, canDel, isshowcode. */
    private static final Map<String, List<Map<String, Object>>> lists = new ConcurrentHashMap<>();
    /** "uid/dwcode" of each code whose asked-for info the user completed. */
    private static final Set<String> completed = ConcurrentHashMap.newKeySet();

    static void register(StubServer server) {
        addUnit("000000", "应用", HOME + "home/index", null);
        addUnit("100001", "示例一中", HOME + "home/unit?dwcode=100001", null);
        addUnit("100002", "示例大学", HOME + "home/unit?dwcode=100002&customizecolor=0x3366cc", null);
        addUnit("200002", "示例二中", HOME + "home/unit?dwcode=200002", "otherAccount");
        // The unit's own account is student1's: with it the code switches as any other.
        units.get("200002").put("owner", "1001");
        addUnit("300003", "示例三中", HOME + "home/unit?dwcode=300003", "accountClosed");
        addUnit("400004", "示例四中", HOME + "home/unit?dwcode=400004", "disabled");
        addUnit("500005", "示例五中", HOME + "home/unit?dwcode=500005", "completeInfo");
        // A unit whose home page asks for the app's own course list: its "#config" carries the
        // digest the app checks, made here as the unit's server makes it.
        String coursePage = HOME + "home/unit?dwcode=600006";
        addUnit("600006", "示例课程空间", coursePage + "#config={\"model\":\"teacher\",\"enc\":\""
                + md5("URL_SALT_PLACEHOLDER" + coursePage) + "\"}", null);
        lists.put("1001", codes("100001", "100002", "600006"));
        lists.put("1002", codes("100001", "200002", "300003", "500005", "600006"));

        server.route("/apis/invitecode/getInviteCodeList", request -> {
            String uid = request.param("uid");
            List<Map<String, Object>> list = uid == null ? null : lists.get(uid);
            if (list == null) {
                return StubServer.Response.json(fail(0, "用户不存在"));
            } else if (!AccountRoutes.hasSession(uid)) {
                return StubServer.Response.json(fail(0, "请先登录"));
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("hasUnithp", 0);
            List<Map<String, Object>> codes = new ArrayList<>();
            synchronized (list) {
                for (Map<String, Object> item : list) {
                    Map<String, Object> code = new LinkedHashMap<>(units.get(item.get("dwcode")));
                    code.remove("state");
                    code.remove("owner");
                    code.putAll(item);
                    codes.add(code);
                }
            }
            data.put("list", codes);
            Map<String, Object> answer = ok();
            answer.put("data", data);
            return StubServer.Response.json(answer).setCookie(USER_COOKIE + "=" + uid + "; Path=/");
        });
        server.route("/apis/invitecode/checkInviteCode", request -> {
            List<Map<String, Object>> list = listOf(request);
            if (list == null) {
                return result(3, "请先登录", null);
            }
            String dwcode = request.param("dwcode");
            Map<String, Object> unit = dwcode == null ? null : units.get(dwcode);
            if (unit == null) {
                return StubServer.Response.json(fail(-1, "邀请码不存在"));
            }
            String state = (String) unit.get("state");
            String uid = request.cookie(USER_COOKIE);
            if ("otherAccount".equals(state) && !uid.equals(unit.get("owner"))) {
                Map<String, Object> other = new LinkedHashMap<>();
                other.put("newfid", "9" + dwcode);
                other.put("newdxfid", dwcode);
                other.put("newfname", unit.get("displayname"));
                other.put("loginid", 2);
                Map<String, Object> answer = fail(-2, "该邀请码属于其他单位账号");
                answer.put("msg", other);
                return StubServer.Response.json(answer);
            } else if ("accountClosed".equals(state)) {
                return StubServer.Response.json(fail(-3, "账号已在该单位注销，请重新登录"));
            } else if ("disabled".equals(state)) {
                return StubServer.Response.json(fail(-4, "邀请码已停用"));
            } else if ("completeInfo".equals(state) && !completed.contains(uid + "/" + dwcode)) {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("des", "请填写学号");
                data.put("field", "学号");
                data.put("invitecode", dwcode);
                return result(4, null, data);
            }
            // A code of the user's list becomes the active one (2); a new code is added to the
            // list and bound to the account (1).
            boolean known = false;
            synchronized (list) {
                for (Map<String, Object> item : list) {
                    boolean match = dwcode.equals(item.get("dwcode"));
                    known |= match;
                    item.put("isActive", match ? 1 : 0);
                }
                if (!known) {
                    list.add(0, code(dwcode, 1, 1));
                }
            }
            Map<String, Object> homeConfig = new LinkedHashMap<>(unit);
            homeConfig.put("dwcode", dwcode);
            homeConfig.put("isActive", 1);
            homeConfig.put("canDel", 1);
            homeConfig.put("isshowcode", 1);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("homeConfig", homeConfig);
            return result(known ? 2 : 1, known ? "已切换到" + unit.get("displayname") : "邀请码添加成功", data);
        });
        server.route("/apis/invitecode/delHomeConfig", request -> {
            List<Map<String, Object>> list = listOf(request);
            if (list == null) {
                return StubServer.Response.json(fail(0, "请先登录"));
            }
            String dwcode = request.param("dwcode");
            synchronized (list) {
                for (Map<String, Object> item : list) {
                    if (item.get("dwcode").equals(dwcode)) {
                        if (!Integer.valueOf(1).equals(item.get("canDel"))) {
                            return StubServer.Response.json(fail(0, "该邀请码不能删除"));
                        }
                        list.remove(item);
                        Map<String, Object> answer = ok();
                        answer.put("msg", "删除成功");
                        return StubServer.Response.json(answer);
                    }
                }
            }
            return StubServer.Response.json(fail(0, "邀请码不存在"));
        });
        // The info a "complete info" code asks for: once given, the code switches for that user.
        server.route("/apis/invitecode/completeValue", request -> {
            if (listOf(request) == null) {
                return StubServer.Response.json(fail(0, "请先登录"));
            }
            String value = request.param("value");
            if (value == null || value.trim().isEmpty()) {
                return StubServer.Response.json(fail(0, "请填写完整"));
            }
            completed.add(request.cookie(USER_COOKIE) + "/" + request.param("invitecode"));
            Map<String, Object> answer = ok();
            answer.put("msg", "提交成功");
            return StubServer.Response.json(answer);
        });
    }

    /** The codes the user named by the request's cookie has, or null when that user has no session. */
    static List<Map<String, Object>> listOf(StubServer.Request request) {
        String uid = request.cookie(USER_COOKIE);
        return AccountRoutes.hasSession(uid) ? lists.get(uid) : null;
    }

    private static void addUnit(String dwcode, String name, String weburl, String state) {
        Map<String, Object> unit = new LinkedHashMap<>();
        unit.put("displayname", name);
        unit.put("weburl", weburl);
        if (state != null) {
            unit.put("state", state);
        }
        units.put(dwcode, unit);
    }

    /** "000000" (the app's own home, active, not deletable), then {@code dwcodes}. */
    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Map<String, Object>> codes(String... dwcodes) {
        List<Map<String, Object>> list = new ArrayList<>();
        list.add(code("000000", 1, 0));
        for (String dwcode : dwcodes) {
            list.add(code(dwcode, 0, 1));
        }
        return list;
    }

    private static Map<String, Object> code(String dwcode, int active, int canDel) {
        Map<String, Object> code = new LinkedHashMap<>();
        code.put("dwcode", dwcode);
        code.put("isActive", active);
        code.put("canDel", canDel);
        code.put("isshowcode", "000000".equals(dwcode) ? 0 : 1);
        return code;
    }

    private static Map<String, Object> ok() {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", 1);
        return answer;
    }

    private static StubServer.Response result(int result, String msg, Map<String, Object> data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", result);
        answer.put("msg", msg);
        answer.put("data", data);
        return StubServer.Response.json(answer);
    }

    private static Map<String, Object> fail(int errorCode, String errorMsg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", 0);
        answer.put("errorCode", errorCode);
        answer.put("errorMsg", errorMsg);
        return answer;
    }
}
