// Stand-in for the app-centre server (https://mobile.elnoren.com/apis/app/...) and the office
// clock-in server (https://support.office.elnoren.com/office/clockin/...). Each unit (fid) has its
// app list and its clock-in places: Wi-Fi access points (MAC and name) and a circle around a
// point. Clock-in requests are checked against their signature (MD5 of the "[name=value]" fields
// in name order, then the key; the key is the setting "elnoren.punch.key"); records are stored per
// user and day.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class AppRoutes {
    public static final String KEY_PROPERTY = "elnoren.punch.key";
    private static final String DEFAULT_KEY = "elnoren-office-punch";
    private static final String[] LIST_FIELDS = {"clockinDate", "datetime", "deptId", "uid"};
    private static final String[] CHECK_FIELDS = {"datetime", "deptId", "latLng", "wifiMac"};
    private static final String[] SUBMIT_FIELDS = {"address", "datetime", "deptId", "duty", "locationCode",
            "locationDescription", "locationName", "punchId", "uid", "wifiMac", "wifiName"};

    private static final Map<String, List<Map<String, Object>>> apps = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, String>> wifis = new ConcurrentHashMap<>();
    private static final Map<String, double[]> places = new ConcurrentHashMap<>();
    private static final Map<String, List<Map<String, Object>>> records = new ConcurrentHashMap<>();
    private static int nextId = 1;

    static void register(StubServer server) {
        addApp("301", "a1", "通知", 1, 0);
        addApp("301", "a2", "笔记", 2, 0);
        addApp("301", "a3", "课程", 3, 0);
        addApp("301", "a4", "档案", 4, 1);
        wifis.put("301", new ConcurrentHashMap<>());
        wifis.get("301").put("a4:56:02:11:22:33", "Elnoren-Office");
        // longitude, latitude, radius in metres
        places.put("301", new double[]{116.3975, 39.9087, 500});

        server.route("/apis/app/getAppList", request -> {
            // each unit has one app group, bspIndex 0; any other is an error (-1)
            List<Map<String, Object>> list = "0".equals(request.param("bspIndex"))
                    ? apps.get(String.valueOf(request.param("fid"))) : null;
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("result", list == null ? -1 : 1);
            answer.put("msg", list == null ? "没有这个应用分组" : list);
            return StubServer.Response.json(answer);
        });
        server.route("/office/clockin/list", request -> {
            if (!signed(request, LIST_FIELDS)) {
                return fail("签名错误");
            }
            List<Map<String, Object>> list = records.get(request.param("uid") + "/" + request.param("clockinDate"));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("clockinList", list == null ? new ArrayList<>() : list);
            return ok(data);
        });
        server.route("/office/clockin/check", request -> {
            if (!signed(request, CHECK_FIELDS)) {
                return fail("签名错误");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            // 1: at a known Wi-Fi; 3: inside the unit's circle; 2: neither
            String fid = request.param("deptId");
            data.put("result", knownWifi(fid, request.param("wifiMac")) != null ? 1
                    : inside(fid, request.param("latLng")) ? 3 : 2);
            return ok(data);
        });
        server.route("/office/clockin/submit", request -> {
            if (!signed(request, SUBMIT_FIELDS)) {
                return fail("签名错误");
            }
            String fid = request.param("deptId");
            String wifiMac = request.param("wifiMac");
            String wifiName = knownWifi(fid, wifiMac);
            boolean byWifi = wifiName != null && wifiName.equals(request.param("wifiName"));
            if (!byWifi && !inside(fid, request.param("locationDescription"))) {
                return fail("不在签到范围内");
            }
            String day = request.param("datetime").substring(0, 10);
            long now = System.currentTimeMillis();
            Map<String, Object> record = new LinkedHashMap<>();
            synchronized (AppRoutes.class) {
                List<Map<String, Object>> list = records.computeIfAbsent(request.param("uid") + "/" + day, k -> new ArrayList<>());
                record.put("id", nextId++);
                record.put("clockinAddress", request.param("address"));
                record.put("clockinDate", now);
                record.put("clockinLngLat", request.param("locationDescription"));
                record.put("deptId", fid);
                record.put("inserttime", now);
                record.put("updatetime", now);
                record.put("wifiMac", byWifi ? wifiMac : "");
                record.put("wifiName", byWifi ? wifiName : "");
                record.put("rate", list.size() + 1);
                record.put("duty", Integer.parseInt(request.param("duty")));
                list.add(record);
            }
            Map<String, Object> punch = new LinkedHashMap<>();
            punch.put("clockinDate", record.get("clockinDate"));
            punch.put("id", record.get("id"));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("punch", punch);
            return ok(data);
        });
    }

    /** The records stored for a user (puid) on a day (yyyy-MM-dd). */
    public static List<Map<String, Object>> records(String uid, String day) {
        List<Map<String, Object>> list = records.get(uid + "/" + day);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** The unit takes an app off its list. */
    public static void removeApp(String fid, String aid) {
        apps.get(fid).removeIf(app -> aid.equals(app.get("aid")));
    }

    private static void addApp(String fid, String aid, String name, int order, int hidden) {
        Map<String, Object> app = new LinkedHashMap<>();
        app.put("aid", aid);
        app.put("appname", name);
        app.put("appurl", "https://mobile.elnoren.com/app/" + aid);
        app.put("logopath", "https://photo.elnoren.com/app/" + aid + ".png");
        app.put("focus", 0);
        app.put("order", order);
        app.put("hidden", hidden);
        apps.computeIfAbsent(fid, k -> new ArrayList<>()).add(app);
    }

    private static String knownWifi(String fid, String mac) {
        Map<String, String> known = wifis.get(fid);
        return known == null || mac == null ? null : known.get(mac);
    }

    /** Whether "longitude,latitude" lies inside the unit's circle. */
    private static boolean inside(String fid, String lngLat) {
        double[] place = places.get(fid);
        String[] parts = lngLat == null ? new String[0] : lngLat.split(",");
        if (place == null || parts.length != 2) {
            return false;
        }
        try {
            double lng = Double.parseDouble(parts[0]);
            double lat = Double.parseDouble(parts[1]);
            double dy = (lat - place[1]) * 111320;
            double dx = (lng - place[0]) * 111320 * Math.cos(Math.toRadians(place[1]));
            return Math.sqrt(dx * dx + dy * dy) <= place[2];
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static boolean signed(StubServer.Request request, String[] fields) throws Exception {
        Map<String, String> sorted = new TreeMap<>();
        for (String field : fields) {
            String value = request.param(field);
            sorted.put(field, value == null ? "" : value);
        }
        sorted.put("sign", "officeApp");
        StringBuilder data = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            data.append('[').append(entry.getKey()).append('=').append(entry.getValue()).append(']');
        }
        data.append(System.getProperty(KEY_PROPERTY, DEFAULT_KEY));
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString().equals(request.param("sign"));
    }

    private static StubServer.Response ok(Map<String, Object> data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", true);
        answer.put("data", data);
        return StubServer.Response.json(answer);
    }

    private static StubServer.Response fail(String msg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", false);
        answer.put("msg", msg);
        return StubServer.Response.json(answer);
    }
}
