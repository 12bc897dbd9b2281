// Stand-in for the chat, contacts, cloud-disk and live servers (https://im.elnoren.com/,
// https://contacts.elnoren.com/, https://disk.example/, https://live.elnoren.com/): the app's
// contacts and friend requests, the conversations of the chat store (sent texts, recalls, calls,
// messages refused for a banned word), chat sessions and each account's group chats with their
// unread counts, the cloud disk's folders, files and contents (saving,
// finding a content by checksum, uploading), and the status of lives. State lives in memory,
// seeded with a few people, a service conversation, two folders and two lives.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class ChatRoutes {
    private static final String[] BANNED_WORDS = {"赌博", "代考"};

    /** People by uid: uid, puid, name. */
    private static final Map<String, Map<String, Object>> persons = new LinkedHashMap<>();
    /** Relation from one puid to another: 1 asked, 2 friends. */
    private static final Map<String, Integer> relations = new ConcurrentHashMap<>();
    private static final Map<String, List<Map<String, Object>>> conversations = new ConcurrentHashMap<>();
    /** Group chats by id: name, members (uids). */
    private static final Map<String, Map<String, Object>> chats = new ConcurrentHashMap<>();
    /** How many messages of a conversation each uid has read ("uid>conversationId"). */
    private static final Map<String, Integer> read = new ConcurrentHashMap<>();
    /** Uids with an open chat session. */
    private static final Set<String> sessions = ConcurrentHashMap.newKeySet();
    /** Cloud entries (folders and files): resid, name, isfile, parent, shareid, objectId, crc. */
    private static final List<Map<String, Object>> cloud = new CopyOnWriteArrayList<>();
    /** Contents by checksum: the object id of each stored content. */
    private static final Map<String, String> contents = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, Object>> lives = new ConcurrentHashMap<>();
    private static final AtomicInteger uploads = new AtomicInteger();

    static void register(StubServer server) {
        addPerson("1001", "2001", "李雷");
        addPerson("1002", "2002", "韩梅梅");
        addPerson("1003", "2003", "张伟");
        addPerson("1004", "2004", "王芳");
        relations.put("2001>2002", 2);
        relations.put("2002>2001", 2);
        relations.put("2001>2003", 2);
        relations.put("2003>2001", 2);
        seedServiceConversation();
        addCloud("f1", "我的文档", false, "0", null, null);
        addCloud("s1", "教研室共享", false, "0", "share-1", null);
        addCloud("s1a", "课件", false, "s1", null, null);
        setLiveStatus("stream-1", 0, 0, 0);
        setLiveStatus("stream-2", 4, 0, 1);

        server.route("/contacts/friends", request -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> person : persons.values()) {
                int relation = relation(request.param("puid"), (String) person.get("puid"));
                if (relation == 2) {
                    list.add(withRelation(person, relation));
                }
            }
            return StubServer.Response.json(list);
        });
        server.route("/contacts/search", request -> {
            String keyword = request.param("keyword") == null ? "" : request.param("keyword");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> person : persons.values()) {
                if (((String) person.get("name")).contains(keyword) && !person.get("puid").equals(request.param("puid"))
                        && MeRoutes.findable((String) person.get("uid"))) {
                    list.add(withRelation(person, relation(request.param("puid"), (String) person.get("puid"))));
                }
            }
            return StubServer.Response.json(list);
        });
        server.route("/contacts/addFriend", request -> {
            String from = request.param("puid");
            String to = request.param("friendPuid");
            Map<String, Object> person = byPuid(to);
            if (person == null || from == null || from.isEmpty()) {
                return new StubServer.Response(404, "text/plain", "no such person");
            }
            if (relation(from, to) == 0) {
                relations.put(from + ">" + to, 1);
            }
            return StubServer.Response.json(withRelation(person, relation(from, to)));
        });

        server.route("/chat/login", request -> {
            if (!persons.containsKey(request.param("uid"))) {
                return new StubServer.Response(404, "text/plain", "no such user");
            }
            sessions.add(request.param("uid"));
            return StubServer.Response.json(Collections.singletonMap("uid", request.param("uid")));
        });
        server.route("/chat/conversations", request -> {
            String uid = request.param("uid");
            if (!sessions.contains(uid)) {
                return new StubServer.Response(401, "text/plain", "not logged in");
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map.Entry<String, Map<String, Object>> chat : chats.entrySet()) {
                if (((List<?>) chat.getValue().get("members")).contains(uid)) {
                    List<Map<String, Object>> messages = conversation(chat.getKey());
                    int unread = 0;
                    for (Map<String, Object> message : messages.subList(read.getOrDefault(uid + ">" + chat.getKey(), 0), messages.size())) {
                        unread += uid.equals(message.get("from")) ? 0 : 1;
                    }
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("id", chat.getKey());
                    item.put("name", chat.getValue().get("name"));
                    item.put("unreadCount", unread);
                    item.put("lastMessage", messages.isEmpty() ? "" : messages.get(messages.size() - 1).get("text"));
                    list.add(item);
                }
            }
            return StubServer.Response.json(list);
        });
        server.route("/chat/messages", request -> {
            List<Map<String, Object>> messages = conversation(request.param("conversationId"));
            read.put(request.param("uid") + ">" + request.param("conversationId"), messages.size());
            return StubServer.Response.json(messages);
        });
        server.route("/chat/send", request -> {
            String text = request.param("text");
            for (String word : BANNED_WORDS) {
                if (text.contains(word)) {
                    Map<String, Object> tip = tip(8, request.param("uid"));
                    tip.put("description", text);
                    return StubServer.Response.json(add(request.param("conversationId"), tipMessage(tip)));
                }
            }
            return StubServer.Response.json(add(request.param("conversationId"), text(request.param("uid"), text)));
        });
        server.route("/chat/recall", request -> {
            List<Map<String, Object>> messages = conversation(request.param("conversationId"));
            for (int i = 0; i < messages.size(); i++) {
                Map<String, Object> message = messages.get(i);
                if (message.get("id").equals(request.param("id")) && message.get("text") != null
                        && message.get("from").equals(request.param("uid"))) {
                    Map<String, Object> tip = tip(6, request.param("uid"));
                    tip.put("description", message.get("text"));
                    Map<String, Object> recalled = tipMessage(tip);
                    messages.set(i, recalled);
                    return StubServer.Response.json(recalled);
                }
            }
            return new StubServer.Response(404, "text/plain", "no such message");
        });
        server.route("/chat/call", request -> StubServer.Response.json(
                add(request.param("conversationId"), text(request.param("uid"), "[语音通话]"))));

        server.route("/pan/token", request -> {
            Map<String, Object> token = new LinkedHashMap<>();
            token.put("_token", UUID.randomUUID().toString());
            return StubServer.Response.json(token);
        });
        server.route("/pan/folders", request -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> entry : cloud) {
                if (entry.get("parent").equals(request.param("fldid"))) {
                    Map<String, Object> item = new LinkedHashMap<>(entry);
                    if (item.get("shareid") != null) {
                        Map<String, Object> share = new LinkedHashMap<>();
                        share.put("shareid", item.get("shareid"));
                        item.put("shareInfo", share);
                    }
                    list.add(item);
                }
            }
            return StubServer.Response.json(list);
        });
        server.route("/pan/file/crc", request -> {
            String crc = request.param("crc");
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("crc", contents.containsKey(crc) ? crc : "");
            answer.put("objectId", contents.containsKey(crc) ? contents.get(crc) : contents.containsValue(crc) ? crc : "");
            return StubServer.Response.json(answer);
        });
        server.route("/pan/file/save", request -> saved(folder(request.param("fldid"), null), request.param("name"), request.param("fileId")));
        server.route("/pan/share/save", request -> saved(folder(request.param("fldid"), request.param("shareid")), null, request.param("fileId")));
        server.route("/pan/file/createByCrc", request -> stored(folder(request.param("fldid"), null), request.param("name"), request.param("crc")));
        server.route("/pan/share/saveByCrc", request -> stored(folder(request.param("fldid"), request.param("shareid")), request.param("name"), request.param("crc")));
        server.route("/pan/file/upload", ChatRoutes::upload);
        server.route("/pan/share/upload", ChatRoutes::upload);

        server.route("/live/status", request -> {
            Map<String, Object> status = lives.get(request.param("streamName"));
            if (status == null) {
                setLiveStatus(request.param("streamName"), 0, 0, 0);
                status = lives.get(request.param("streamName"));
            }
            return StubServer.Response.json(status);
        });
    }

    /** Sets a live's status, as its anchor starting or ending it would. */
    public static void setLiveStatus(String streamName, int livestatus, int ifreview, int reviewCount) {
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("livestatus", livestatus);
        status.put("ifreview", ifreview);
        status.put("reviewCount", reviewCount);
        lives.put(streamName, status);
    }

    /** Opens a group chat of {@code members}; its first message is the first member's {@code text}. */
    public static void openChat(String id, String name, List<String> members, String senderName, String text) {
        Map<String, Object> chat = new LinkedHashMap<>();
        chat.put("name", name);
        chat.put("members", members);
        chats.put(id, chat);
        Map<String, Object> message = text(members.get(0), text);
        message.put("fromName", senderName);
        add(id, message);
    }

    /** The names of the entries of a cloud folder. */
    public static List<String> cloudNames(String folderResid) {
        List<String> names = new ArrayList<>();
        for (Map<String, Object> entry : cloud) {
            if (entry.get("parent").equals(folderResid)) {
                names.add((String) entry.get("name"));
            }
        }
        return names;
    }

    /** How many files have been sent in full (not saved by checksum). */
    public static int uploadedFiles() {
        return uploads.get();
    }

    private static void addPerson(String uid, String puid, String name) {
        Map<String, Object> person = new LinkedHashMap<>();
        person.put("uid", uid);
        person.put("puid", puid);
        person.put("name", name);
        persons.put(uid, person);
    }

    private static Map<String, Object> byPuid(String puid) {
        for (Map<String, Object> person : persons.values()) {
            if (person.get("puid").equals(puid)) {
                return person;
            }
        }
        return null;
    }

    private static int relation(String from, String to) {
        Integer relation = relations.get(from + ">" + to);
        return relation == null ? 0 : relation;
    }

    private static Map<String, Object> withRelation(Map<String, Object> person, int relation) {
        Map<String, Object> copy = new LinkedHashMap<>(person);
        copy.put("relation", relation);
        return copy;
    }

    private static void seedServiceConversation() {
        String id = "199315";
        add(id, text("9001", "您好，这里是在线客服，请问有什么可以帮您？"));
        Map<String, Object> joined = tip(2, "1003");
        joined.put("showDefaultUserName", "张伟");
        add(id, tipMessage(joined));
        Map<String, Object> left = tip(3, "1004");
        left.put("showDefaultUserName", "王芳");
        add(id, tipMessage(left));
        Map<String, Object> group = tip(4, "1002");
        group.put("showDefaultUserName", "韩梅梅");
        List<Map<String, Object>> users = new ArrayList<>();
        users.add(user("1003", "张伟"));
        users.add(user("1004", "王芳"));
        group.put("listUser", users);
        add(id, tipMessage(group));
        add(id, tipMessage(tip(7, null)));
    }

    private static Map<String, Object> user(String uid, String name) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("uid", uid);
        user.put("name", name);
        return user;
    }

    private static List<Map<String, Object>> conversation(String id) {
        return conversations.computeIfAbsent(String.valueOf(id), k -> new CopyOnWriteArrayList<>());
    }

    private static Map<String, Object> add(String conversationId, Map<String, Object> message) {
        conversation(conversationId).add(message);
        return message;
    }

    private static Map<String, Object> text(String uid, String text) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("id", UUID.randomUUID().toString());
        message.put("from", uid);
        Map<String, Object> person = persons.get(uid);
        message.put("fromName", person != null ? person.get("name") : "在线客服");
        message.put("text", text);
        message.put("time", System.currentTimeMillis());
        return message;
    }

    private static Map<String, Object> tip(int type, String showUserId) {
        Map<String, Object> tip = new LinkedHashMap<>();
        tip.put("type", type);
        tip.put("showUserId", showUserId);
        tip.put("time", System.currentTimeMillis());
        return tip;
    }

    private static Map<String, Object> tipMessage(Map<String, Object> tip) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("id", UUID.randomUUID().toString());
        message.put("time", tip.get("time"));
        message.put("tip", tip);
        return message;
    }

    private static void addCloud(String resid, String name, boolean isfile, String parent, String shareid, String objectId) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("resid", resid);
        entry.put("name", name);
        entry.put("isfile", isfile);
        entry.put("parent", parent);
        entry.put("shareid", shareid);
        entry.put("objectId", objectId);
        cloud.add(entry);
    }

    /** The folder with this resid; with a shareid, only a folder of that share (or inside it). */
    private static Map<String, Object> folder(String resid, String shareid) {
        for (Map<String, Object> entry : cloud) {
            if (entry.get("resid").equals(resid) && !(Boolean) entry.get("isfile")) {
                if (shareid == null || shareid.equals(shareOf(entry))) {
                    return entry;
                }
            }
        }
        return null;
    }

    private static String shareOf(Map<String, Object> entry) {
        while (entry != null) {
            if (entry.get("shareid") != null) {
                return (String) entry.get("shareid");
            }
            Map<String, Object> parent = null;
            for (Map<String, Object> e : cloud) {
                if (e.get("resid").equals(entry.get("parent"))) {
                    parent = e;
                }
            }
            entry = parent;
        }
        return null;
    }

    private static StubServer.Response saved(Map<String, Object> folder, String name, String fileId) {
        Map<String, Object> answer = new LinkedHashMap<>();
        if (folder == null || fileId == null || fileId.isEmpty()) {
            answer.put("result", false);
            answer.put("msg", folder == null ? "没有该文件夹的权限" : "文件不存在");
            return StubServer.Response.json(answer);
        }
        String fileName = name;
        if (fileName == null || fileName.isEmpty()) {
            fileName = fileId;
            for (Map<String, Object> entry : cloud) {
                if (fileId.equals(entry.get("objectId")) || fileId.equals(entry.get("resid"))) {
                    fileName = (String) entry.get("name");
                }
            }
        }
        addCloud(UUID.randomUUID().toString(), fileName, true, (String) folder.get("resid"), null, fileId);
        answer.put("result", true);
        answer.put("msg", "保存成功");
        return StubServer.Response.json(answer);
    }

    private static StubServer.Response stored(Map<String, Object> folder, String name, String crc) {
        Map<String, Object> answer = new LinkedHashMap<>();
        boolean ok = folder != null && contents.containsKey(crc);
        if (ok) {
            addCloud(UUID.randomUUID().toString(), name, true, (String) folder.get("resid"), null, contents.get(crc));
        }
        answer.put("result", ok);
        return StubServer.Response.json(answer);
    }

    /** A multipart upload: parts file, fldid, puid, _token and, into a share, shareid. */
    private static StubServer.Response upload(StubServer.Request request) throws Exception {
        String type = request.header("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        Map<String, String> fields = new LinkedHashMap<>();
        String fileName = null;
        String content = null;
        for (String part : request.body.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String value = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            String name = between(headers, "name=\"", "\"");
            if (headers.contains("filename=\"")) {
                fileName = between(headers, "filename=\"", "\"");
                content = value;
            } else {
                fields.put(name, value);
            }
        }
        Map<String, Object> folder = folder(fields.get("fldid"), fields.get("shareid"));
        Map<String, Object> answer = new LinkedHashMap<>();
        if (folder == null || content == null) {
            answer.put("result", false);
            return StubServer.Response.json(answer);
        }
        uploads.incrementAndGet();
        String crc = md5(content);
        String objectId = contents.computeIfAbsent(crc, k -> UUID.randomUUID().toString());
        addCloud(UUID.randomUUID().toString(), fileName, true, (String) folder.get("resid"), null, objectId);
        answer.put("result", true);
        return new StubServer.Response(200, "text/plain", StubServer.GSON.toJson(answer));
    }

    private static String between(String text, String start, String end) {
        int from = text.indexOf(start) + start.length();
        return text.substring(from, text.indexOf(end, from));
    }

    private static String md5(String content) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
