// Stand-in for the note server http://notes.example/ (com.elnoren.mobile.NoteUrls) and the
// recent-records server http://apps.example/ (com.elnoren.mobile.recent.RecentService). Each
// user (by the "puid" every call carries) has notebooks, notes and recent records in memory:
// uploads store, deletes delete, lists list what is stored. The notebook for a note type or an
// object is found by name, or made (sorts from 2, above the lower bound 1 of a notebook dragged to the
// top). Share targets are the SSO server's users and two seeded groups; student1 has a note with a
// reminder.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every route keys its state by the puid parameter through userMap, which makes a user's map on
 * first use; a missing puid becomes the key "null". Notebooks, notes and recent records therefore
 * persist in these static maps across requests. Replies built by data and fail always carry status
 * 200 and tell success from failure only by result, 1 with optional data or 0 with errorMsg.
 */
class NoteRoutes {
    private static final Map<String, Map<String, JsonObject>> notebooks = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, JsonObject>> notes = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, JsonObject>> recents = new ConcurrentHashMap<>();
    private static final Map<String, List<Map<String, String>>> shares = new ConcurrentHashMap<>();
    private static final List<Map<String, String>> groups = new ArrayList<>();

    static void register(StubServer server) {
        groups.add(group("g1", "b1", "数学兴趣小组"));
        groups.add(group("g2", "b2", "读书会"));
        // student1's note with a reminder (an hour after the start) still to be set on the phone.
        long now = System.currentTimeMillis();
        // The editor keeps it as an annex node in the body, its JSON in the node's name.
        String remind = "{\"attachmentType\":27,\"cid\":\"remind-1-r\",\"att_remind\":{\"creatTime\":" + now + ",\"remindBean\":{\"creatTime\":"
                + now + ",\"title\":\"交实验报告\",\"content\":\"周五前交\",\"remindTime\":" + (now + 3600000) + "}}}";
        String body = "<p>周五前交</p><div class='annex' contenteditable='false' cid='remind-1-r' id='remind-1-r' name='"
                + remind.replace("\"", "&quot;") + "'>交实验报告</div>";
        userMap(notes, "2001").put("remind-1", parse("{\"cid\":\"remind-1\",\"title\":\"交实验报告\",\"content\":\"" + body + "\","
                + "\"isRtf\":1,\"editorId\":\"remind-1\",\"createTime\":" + now + ",\"updateTime\":" + now + ",\"editorData\":{\"id\":\"remind-1\","
                + "\"title\":\"交实验报告\",\"content\":\"" + body + "\",\"attachmentList\":[" + remind + "]}}"));

        server.route("/apis/note/getNoteBook", request -> {
            String type = request.param("type");
            String name = request.param("courseName") != null ? request.param("courseName")
                    : "8".equals(type) ? "附件笔记" : "我的笔记";
            return data(notebookNamed(request.param("puid"), name));
        });
        server.route("/apis/note/fetchNoteBook", request -> {
            String objectName = request.param("objectName");
            if (objectName == null || objectName.isEmpty()) {
                return fail("缺少对象");
            }
            JsonObject answer = new JsonObject();
            answer.add("notebook", notebookNamed(request.param("puid"), objectName));
            answer.add("readingNotebook", notebookNamed(request.param("puid"), "读书笔记"));
            return data(answer);
        });
        server.route("/apis/note/uploadNote", request -> {
            JsonObject note = parse(request.param("note"));
            if (note == null || !note.has("cid")) {
                return fail("笔记为空");
            }
            userMap(notes, request.param("puid")).put(note.get("cid").getAsString(), note);
            return data(null);
        });
        server.route("/apis/note/deleteNote", request ->
                userMap(notes, request.param("puid")).remove(request.param("cid")) == null
                        ? fail("笔记不存在") : data(null));
        server.route("/apis/note/saveNoteBook", request -> {
            JsonObject notebook = parse(request.param("notebook"));
            if (notebook == null || !notebook.has("cid")) {
                return fail("笔记本为空");
            }
            userMap(notebooks, request.param("puid")).put(notebook.get("cid").getAsString(), notebook);
            return data(null);
        });
        server.route("/apis/note/deleteNoteBook", request ->
                userMap(notebooks, request.param("puid")).remove(request.param("cid")) == null
                        ? fail("笔记本不存在") : data(null));
        server.route("/apis/note/getNotes", request -> {
            JsonObject answer = new JsonObject();
            answer.add("notebooks", array(userMap(notebooks, request.param("puid"))));
            answer.add("notes", array(userMap(notes, request.param("puid"))));
            return data(answer);
        });
        server.route("/apis/note/sharePersons", request -> {
            List<Map<String, Object>> persons = new ArrayList<>();
            for (Map<String, Object> account : AccountRoutes.accounts.values()) {
                if (!account.get("puid").equals(request.param("puid"))) {
                    persons.add(account);
                }
            }
            return data(StubServer.GSON.toJsonTree(persons));
        });
        server.route("/apis/note/shareGroups", request -> data(StubServer.GSON.toJsonTree(groups)));
        server.route("/apis/note/shareNote", request -> {
            String cid = request.param("cid");
            if (cid == null || !userMap(notes, request.param("puid")).containsKey(cid)) {
                return fail("笔记不存在");
            }
            Map<String, String> share = new LinkedHashMap<>();
            share.put("cid", cid);
            share.put("persons", request.param("persons"));
            share.put("groups", request.param("groups"));
            shares.computeIfAbsent(request.param("puid"), k -> new ArrayList<>()).add(share);
            return data(null);
        });
        server.route("/apis/note/getShares", request ->
                data(StubServer.GSON.toJsonTree(shares.getOrDefault(request.param("puid"), new ArrayList<>()))));

        server.route("/apis/recent/addRecord.jspx", request -> {
            JsonObject record = new JsonObject();
            record.addProperty("cataid", request.param("cataid"));
            record.addProperty("key", request.param("key"));
            record.addProperty("topsign", Integer.parseInt(request.param("topsign")));
            record.addProperty("content", request.param("content"));
            userMap(recents, request.param("puid")).put(request.param("cataid") + "/" + request.param("key"), record);
            return data(null);
        });
        server.route("/apis/recent/updateTopRecord.jspx", request -> {
            JsonObject record = userMap(recents, request.param("puid")).get(request.param("cataid") + "/" + request.param("key"));
            if (record == null) {
                return fail("记录不存在");
            }
            record.addProperty("topsign", Integer.parseInt(request.param("topsign")));
            return data(null);
        });
        server.route("/apis/recent/delRecord.jspx", request ->
                userMap(recents, request.param("puid")).remove(request.param("cataid") + "/" + request.param("key")) == null
                        ? fail("记录不存在") : data(null));
        server.route("/apis/recent/syncRecord.jspx", request -> {
            JsonElement list = new JsonParser().parse(request.param("channelList"));
            Map<String, JsonObject> records = userMap(recents, request.param("puid"));
            records.clear();
            for (JsonElement record : list.getAsJsonArray()) {
                JsonObject r = record.getAsJsonObject();
                records.put(r.get("cataid").getAsString() + "/" + r.get("key").getAsString(), r);
            }
            return data(null);
        });
        server.route("/apis/recent/getRecord.jspx", request -> data(array(userMap(recents, request.param("puid")))));
    }

    private static JsonObject notebookNamed(String puid, String name) {
        Map<String, JsonObject> books = userMap(notebooks, puid);
        for (JsonObject book : books.values()) {
            if (name.equals(book.get("name").getAsString())) {
                return book;
            }
        }
        JsonObject book = new JsonObject();
        book.addProperty("cid", UUID.randomUUID().toString());
        book.addProperty("name", name);
        book.addProperty("openedState", 0);
        book.addProperty("sort", books.size() + 2);
        book.addProperty("createTime", System.currentTimeMillis());
        books.put(book.get("cid").getAsString(), book);
        return book;
    }

    private static Map<String, JsonObject> userMap(Map<String, Map<String, JsonObject>> all, String puid) {
        return all.computeIfAbsent(String.valueOf(puid), k -> new ConcurrentHashMap<>());
    }

    private static JsonArray array(Map<String, JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items.values()) {
            array.add(item);
        }
        return array;
    }

    private static JsonObject parse(String json) {
        try {
            return json == null ? null : new JsonParser().parse(json).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, String> group(String id, String bbsid, String name) {
        Map<String, String> group = new LinkedHashMap<>();
        group.put("id", id);
        group.put("bbsid", bbsid);
        group.put("name", name);
        return group;
    }

    private static StubServer.Response data(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", 1);
        if (data != null) {
            answer.add("data", data);
        }
        return new StubServer.Response(200, "application/json", answer.toString());
    }

    private static StubServer.Response fail(String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", 0);
        answer.addProperty("errorMsg", msg);
        return new StubServer.Response(200, "application/json", answer.toString());
    }
}
