// Stand-in for the servers behind the web pages' bridges: the subject chapter lists
// (https://special.elnoren.com/), the class-group task server (https://task.elnoren.com/), the
// book and subject package files, the classical-course SDK server, the upload server and the
// band's bind files. It keeps what is posted in memory and answers from it.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers HTTP routes on a StubServer from in-memory maps, with no persistence between runs.
 * Resumable uploads build up bytes per tag, and a part is appended only when its offset equals the
 * byte count already held; otherwise the route replies 409 with the current status. Status replies
 * report the bytes received, their MD5 in lowercase hex, and a completion flag. Chapter ids and
 * package file bytes are derived from hashes of the request's key or name, so the same request
 * always gets the same answer. Tasks are saved and read back by key.
 */
class WebAppRoutes {
    /** Saved class-group tasks by key. */
    static final Map<String, String> tasks = new ConcurrentHashMap<>();

    /** What the upload server holds of each upload, by tag. */
    static final Map<String, java.io.ByteArrayOutputStream> uploads = new ConcurrentHashMap<>();

    static void register(StubServer server) {
        server.route("/upload/status", request -> status(request.param("tag"), false));
        // One part of a resumable upload: taken when its "offset" is where the upload stands, else 409.
        server.route("/upload/part", request -> {
            Map<String, byte[]> parts = multipart(request);
            String tag = new String(parts.get("tag"), StandardCharsets.UTF_8);
            long offset = Long.parseLong(new String(parts.get("offset"), StandardCharsets.UTF_8));
            long total = Long.parseLong(new String(parts.get("total"), StandardCharsets.UTF_8));
            java.io.ByteArrayOutputStream held = uploads.computeIfAbsent(tag, k -> new java.io.ByteArrayOutputStream());
            synchronized (held) {
                if (offset != held.size()) {
                    StubServer.Response conflict = status(tag, false);
                    return new StubServer.Response(409, "application/json", conflict.body);
                }
                // the file's part comes last
                held.write(new ArrayList<>(parts.values()).get(parts.size() - 1));
                return status(tag, held.size() == total);
            }
        });
        // A package's chapters follow the "key" it is asked with; without a key (the resource
        // selector) the subject's own four.
        server.route("/chapter/list", request -> {
            String key = request.param("key");
            int base = key == null ? 0 : 200000000 + Math.floorMod(key.hashCode(), 1000000) * 10;
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("ztid", "zt1");
            Map<String, Object> appInfo = new LinkedHashMap<>();
            appInfo.put("appname", "专题一");
            appInfo.put("appurl", "https://special.elnoren.com/zt1");
            appInfo.put("logopath", "https://special.elnoren.com/zt1.png");
            answer.put("appInfo", appInfo);
            List<Object> chapters = new ArrayList<>();
            int[] ids = key == null ? new int[]{100000001, 100000002, 100000017, 100000018}
                    : new int[]{base + 1, base + 2, base + 3};
            for (int i = 0; i < ids.length; i++) {
                Map<String, Object> chapter = new LinkedHashMap<>();
                chapter.put("id", ids[i]);
                chapter.put("name", "第" + (i + 1) + "章");
                chapter.put("downUrl", "https://special.elnoren.com/files/package?name=chapter" + ids[i] + "&size=4096");
                chapter.put("chapterUrl", "https://special.elnoren.com/chapter/" + ids[i]);
                chapters.add(chapter);
            }
            answer.put("chapters", chapters);
            return StubServer.Response.json(answer);
        });
        // A package, book or chapter file: "size" bytes made from its "name".
        server.route("/files/package", request -> {
            int size = Integer.parseInt(request.param("size"));
            byte[] file = new byte[size];
            int seed = String.valueOf(request.param("name")).hashCode();
            for (int i = 0; i < size; i++) {
                file[i] = (byte) (i * 31 + seed);
            }
            return new StubServer.Response(200, "application/octet-stream", file);
        });
        // The classical-course SDK server: answers are {"code":0,...}.
        server.route("/rk/course/lessons", request -> {
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("code", 0);
            List<Object> lessons = new ArrayList<>();
            for (int i = 1; i <= 3; i++) {
                Map<String, Object> lesson = new LinkedHashMap<>();
                lesson.put("id", i);
                lesson.put("name", "课程" + request.param("courseId") + "-第" + i + "讲");
                lesson.put("url", "https://rk.elnoren.com/files/package?name=rk" + request.param("courseId") + "_" + i + "&size=" + 20000 * i);
                lessons.add(lesson);
            }
            answer.put("lessons", lessons);
            return StubServer.Response.json(answer);
        });
        // Waits "ms" milliseconds, then answers.
        server.route("/sdk/slow", request -> {
            Thread.sleep(Long.parseLong(request.param("ms")));
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("code", 0);
            return StubServer.Response.json(answer);
        });
        server.route("/sdk/upload", request -> {
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("code", request.header("Content-Type").startsWith("multipart/form-data") ? 0 : 1);
            answer.put("size", request.body.length());
            return StubServer.Response.json(answer);
        });
        server.route("/task/get", request -> {
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("key", request.param("key"));
            String content = tasks.get(String.valueOf(request.param("key")));
            if (content != null) {
                answer.put("content", content);
            }
            return StubServer.Response.json(answer);
        });
        server.route("/task/save", request -> {
            if (request.param("key") == null || request.param("content") == null) {
                return new StubServer.Response(400, "text/plain", "key and content needed");
            }
            tasks.put(request.param("key"), request.param("content"));
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("result", 1);
            return StubServer.Response.json(answer);
        });
    }

    /** {"received": bytes held, "md5": of them, "complete"}. */
    private static StubServer.Response status(String tag, boolean complete) throws Exception {
        java.io.ByteArrayOutputStream held = uploads.get(String.valueOf(tag));
        byte[] bytes = held == null ? new byte[0] : held.toByteArray();
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            md5.append(String.format("%02x", b & 0xff));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("received", bytes.length);
        answer.put("md5", md5.toString());
        answer.put("complete", complete);
        return StubServer.Response.json(answer);
    }

    /** The parts of a multipart/form-data body by name, as bytes. */
    static Map<String, byte[]> multipart(StubServer.Request request) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        String type = request.header("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String body = new String(request.raw, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (headersEnd < 0 || name < 0 || name > headersEnd) {
                continue;
            }
            String data = part.substring(headersEnd + 4, part.length() - 2);
            parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), data.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }
}
