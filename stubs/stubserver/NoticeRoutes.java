// Stand-in for the notice server https://notice.elnoren.com/ (the calls of
// com.elnoren.mobile.NoteUrls): each user (query "puid") has an inbox of the notices he received
// and sent, and folders. Lists page by the "lastId" cursor (20 a page, newest first) and leave
// recalled received copies out; reading marks read, pin, recall, delete, move, folders (create,
// rename, pin, order, delete), sending to contacts or classes (with the photos' addresses), replies,
// sub-notices and approval steps all work on this state. Seeded with notices from teacher1
// (puid 2002) to student1 (puid 2001).
package stubserver;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps each user's notices and folders only in static in-memory maps that every route reads and
 * changes under the class lock, so the state lasts as long as the process and reset() puts the
 * seed back. A sender and each receiver hold separate copies of a notice that are linked only by
 * its id, so recall and read counts walk every inbox to reach the other copies.
 */
public class NoticeRoutes {
    static final int PAGE_SIZE = 20;

    static class Notice {
        int id;
        int sourceType;
        String sourceUrl;
        int folderId;
        int isread;
        int send_sign;
        long insertTime;
        String title;
        String content;
        List<String> imgs;
        String createrPuid;
        String createrName;
        int status;
        int count_read;
        int count_all;
        List<String> toNames = new ArrayList<>();
        String logo;
        int top;
        int isProcess;
        String idCode;
        List<Notice> reply;

        Notice copy() {
            Notice n = StubServer.GSON.fromJson(StubServer.GSON.toJson(this), Notice.class);
            return n;
        }
    }

    static class Folder {
        int id;
        String uuid;
        String folderName;
        int noticeCount;
        int noReadCount;
        int top;
        int order;
    }

    static class Person {
        String puid;
        String name;

        Person(String puid, String name) {
            this.puid = puid;
            this.name = name;
        }
    }

    /** The notices each user holds (received and sent copies share the notice's id). */
    static final Map<String, List<Notice>> notices = new LinkedHashMap<>();
    static final Map<String, List<Folder>> folders = new LinkedHashMap<>();
    static final Map<String, List<String[]>> replies = new LinkedHashMap<>();
    static final List<Person> persons = Arrays.asList(new Person("2001", "李雷"), new Person("2002", "韩梅梅"),
            new Person("2003", "张伟"), new Person("2004", "王芳"));
    /** Class id to its members' puids. */
    static final Map<String, List<String>> clazzMembers = new LinkedHashMap<>();
    private static int nextId = 1;

    static synchronized void register(StubServer server) {
        seed();
        server.route("/apis/notice/list", r -> list(r, false));
        server.route("/apis/notice/search", r -> list(r, true));
        server.route("/apis/notice/top", r -> setTop(r, 1));
        server.route("/apis/notice/canceltop", r -> setTop(r, 0));
        server.route("/apis/notice/recall", NoticeRoutes::recall);
        server.route("/apis/notice/delete", NoticeRoutes::delete);
        server.route("/apis/notice/detail", NoticeRoutes::detail);
        server.route("/apis/notice/replies", NoticeRoutes::replyList);
        server.route("/apis/notice/approveflow", NoticeRoutes::approveFlow);
        server.route("/apis/notice/move", NoticeRoutes::move);
        server.route("/apis/notice/send", NoticeRoutes::send);
        server.route("/apis/notice/folderlist", NoticeRoutes::folderList);
        server.route("/apis/notice/batchdelete", NoticeRoutes::batchDelete);
        // The folder list reads only the puid parameter, and it sends back the folders in the same
        // bare result-and-data answer that the other routes use.
        server.route("/apis/folder/list", r -> ok(folders(r.param("puid"))));
        server.route("/apis/folder/top", NoticeRoutes::folderTop);
        server.route("/apis/folder/edit", NoticeRoutes::folderEdit);
        server.route("/apis/folder/delete", NoticeRoutes::folderDelete);
        server.route("/apis/folder/sort", NoticeRoutes::folderSort);
        server.route("/apis/course/list", NoticeRoutes::courses);
    }

    /** Forgets all notices and folders and seeds them again (for tests). */
    public static synchronized void reset() {
        notices.clear();
        folders.clear();
        replies.clear();
        clazzMembers.clear();
        nextId = 1;
        seed();
    }

    private static void seed() {
        clazzMembers.put("c1", Arrays.asList("2001", "2003"));
        clazzMembers.put("c2", Arrays.asList("2004"));
        Folder course = addFolder("2001", "课程通知");
        addFolder("2001", "班级事务");
        long time = 1765670400000L;
        for (int i = 1; i <= 25; i++) {
            // Every seeded notice comes from the same sender with fixed times one minute apart, so
            // ids and times rise together and newest-first by id matches newest-first by time.
            Notice n = deliver("2002", "韩梅梅", "通知" + i, "第" + i + "条通知的内容", null, 0, time + i * 60000L,
                    Arrays.asList("2001"));
            if (i <= 2) {
                received("2001", n.id).folderId = course.id;
            }
        }
        deliver("2002", "韩梅梅", "一封信", "信件内容", null, 1000, time + 30 * 60000L, Arrays.asList("2001"));
        deliver("2002", "韩梅梅", "请假审批", "请审批", null, 4001, time + 31 * 60000L, Arrays.asList("2001"));
        Notice web = deliver("2002", "韩梅梅", "网页通知", "", null, 0, time + 32 * 60000L, Arrays.asList("2001"));
        received("2001", web.id).sourceUrl = "https://www.elnoren.com/notice/page";
        received("2001", 25).top = 1;
        List<String[]> seeded = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            seeded.add(new String[]{i % 2 == 1 ? "李雷" : "张伟", "回复" + i});
        }
        replies.put("25", seeded);
        Notice withSubs = received("2001", 25);
        List<Notice> subs = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            Notice sub = withSubs.copy();
            sub.id = nextId++;
            sub.title = "补充通知" + i;
            subs.add(sub);
        }
        withSubs.reply = subs;
    }

    private static Folder addFolder(String puid, String name) {
        Folder f = new Folder();
        f.id = nextId++;
        f.uuid = UUID.randomUUID().toString();
        f.folderName = name;
        f.order = 1000 - f.id;
        folders.computeIfAbsent(puid, k -> new ArrayList<>()).add(f);
        return f;
    }

    /** Sends a notice: the sender keeps a sent copy, each receiver an unread one. */
    private static Notice deliver(String from, String fromName, String title, String content, List<String> imgs,
                                  int sourceType, long time, List<String> to) {
        Notice n = new Notice();
        n.id = nextId++;
        n.title = title;
        n.content = content;
        n.imgs = imgs;
        n.sourceType = sourceType;
        n.insertTime = time;
        n.createrPuid = from;
        n.createrName = fromName;
        n.idCode = "c" + n.id;
        n.count_all = to.size();
        for (String puid : to) {
            n.toNames.add(name(puid));
        }
        Notice sent = n.copy();
        sent.send_sign = 1;
        sent.isread = 1;
        inbox(from).add(sent);
        for (String puid : to) {
            inbox(puid).add(n.copy());
        }
        return sent;
    }

    private static String name(String puid) {
        for (Person p : persons) {
            if (p.puid.equals(puid)) {
                return p.name;
            }
        }
        return puid;
    }

    private static List<Notice> inbox(String puid) {
        return notices.computeIfAbsent(puid, k -> new ArrayList<>());
    }

    private static Notice received(String puid, int id) {
        for (Notice n : inbox(puid)) {
            if (n.id == id && n.send_sign == 0) {
                return n;
            }
        }
        return null;
    }

    private static Notice find(String puid, int id) {
        for (Notice n : inbox(puid)) {
            if (n.id == id) {
                return n;
            }
        }
        return null;
    }

    private static Folder folder(String puid, String uuid, int id) {
        for (Folder f : folders(puid)) {
            if (f.uuid.equals(uuid) || f.id == id) {
                return f;
            }
        }
        return null;
    }

    /** The user's folders with their counts, pinned first, then by order (highest first). */
    private static List<Folder> folders(String puid) {
        List<Folder> list = folders.computeIfAbsent(puid, k -> new ArrayList<>());
        for (Folder f : list) {
            f.noticeCount = 0;
            f.noReadCount = 0;
            for (Notice n : inbox(puid)) {
                if (n.folderId == f.id && n.send_sign == 0) {
                    f.noticeCount++;
                    f.noReadCount += n.isread == 0 ? 1 : 0;
                }
            }
        }
        list.sort(Comparator.comparingInt((Folder f) -> -f.top).thenComparingInt(f -> -f.order)
                .thenComparingInt(f -> f.id));
        return list;
    }

    private static int intParam(StubServer.Request r, String name) {
        String v = r.param(name);
        return v == null || v.isEmpty() ? 0 : Integer.parseInt(v);
    }

    private static synchronized StubServer.Response list(StubServer.Request r, boolean search) {
        String puid = r.param("puid");
        String lastId = r.param("lastId");
        boolean firstPage = lastId == null || lastId.isEmpty();
        String sourceType = r.param("sourceType");
        String readFilter = r.param("readFilter");
        String keyword = r.param("kw");
        List<Notice> matching = new ArrayList<>();
        List<Notice> tops = new ArrayList<>();
        for (Notice n : inbox(puid)) {
            // Sent copies and recalled received copies are both kept in the inbox; only the
            // received ones are left out here, so a sender still sees a notice after recalling it.
            if (!search && n.folderId != 0 || n.send_sign == 0 && n.status == 1) {
                continue;
            }
            if (sourceType != null && !(sourceType.equals("4000") ? n.sourceType >= 4000 && n.sourceType < 5000
                    : sourceType.equals("" + n.sourceType))) {
                continue;
            }
            if ("0".equals(readFilter) && n.isread != 0) {
                continue;
            }
            if (search && keyword != null && !(contains(n.title, keyword) || contains(n.content, keyword))) {
                continue;
            }
            if (n.top == 1 && !search) {
                tops.add(n);
            } else if (firstPage || n.id < Integer.parseInt(lastId)) {
                matching.add(n);
            }
        }
        matching.sort(Comparator.comparingInt((Notice n) -> -n.id));
        List<Notice> page = new ArrayList<>(matching.subList(0, Math.min(PAGE_SIZE, matching.size())));
        Map<String, Object> pageData = new LinkedHashMap<>();
        pageData.put("list", page);
        // Gives 0 when this page holds everything left, so the client cannot tell "no more" from a
        // cursor; a full page of exactly 20 with nothing after it also gives 0.
        pageData.put("lastGetId", matching.size() > PAGE_SIZE ? page.get(page.size() - 1).id : 0);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("notices", pageData);
        if (firstPage) {
            data.put("topNotices", tops);
            if (!search && sourceType == null && readFilter == null) {
                data.put("folders", folders(puid));
            }
            Notice lastSent = null;
            for (Notice n : inbox(puid)) {
                if (n.send_sign == 1 && (lastSent == null || n.insertTime > lastSent.insertTime)) {
                    lastSent = n;
                }
            }
            data.put("mySendNotice", lastSent);
        }
        Map<String, Object> answer = answer(1, null);
        answer.put("msg", page.isEmpty() && tops.isEmpty() ? "暂无内容" : "");
        answer.put("data", data);
        return StubServer.Response.json(answer);
    }

    private static boolean contains(String text, String keyword) {
        return text != null && text.contains(keyword);
    }

    private static synchronized StubServer.Response setTop(StubServer.Request r, int top) {
        Notice n = find(r.param("puid"), intParam(r, "noticeId"));
        if (n == null) {
            return fail("通知不存在");
        }
        n.top = top;
        return ok(n);
    }

    private static synchronized StubServer.Response recall(StubServer.Request r) {
        String puid = r.param("puid");
        Notice n = find(puid, intParam(r, "noticeId"));
        if (n == null || n.send_sign != 1) {
            return fail("只能撤回自己发出的通知");
        }
        for (List<Notice> list : notices.values()) {
            for (Notice copy : list) {
                if (copy.id == n.id) {
                    copy.status = 1;
                }
            }
        }
        Map<String, Object> answer = answer(1, null);
        answer.put("msg", "撤回成功");
        answer.put("data", n);
        return StubServer.Response.json(answer);
    }

    private static synchronized StubServer.Response delete(StubServer.Request r) {
        Notice n = find(r.param("puid"), intParam(r, "noticeId"));
        if (n == null) {
            return fail("通知不存在");
        }
        inbox(r.param("puid")).remove(n);
        Map<String, Object> answer = answer(1, null);
        answer.put("msg", "");
        return StubServer.Response.json(answer);
    }

    private static synchronized StubServer.Response detail(StubServer.Request r) {
        String puid = r.param("puid");
        Notice n = find(puid, intParam(r, "noticeId"));
        if (n == null) {
            return fail("通知不存在");
        }
        if (n.send_sign == 0 && n.isread == 0) {
            n.isread = 1;
            for (Notice sent : inbox(n.createrPuid)) {
                if (sent.id == n.id && sent.send_sign == 1) {
                    sent.count_read++;
                }
            }
        }
        return ok(n);
    }

    private static synchronized StubServer.Response replyList(StubServer.Request r) {
        List<Map<String, Object>> list = new ArrayList<>();
        // Replies are looked up by the raw noticeId string and all of them come back at once, with
        // no paging and no cursor. Only notice 25 gets replies from the seed, and no route here
        // ever adds one.
        for (String[] reply : replies.getOrDefault(r.param("noticeId"), new ArrayList<>())) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("createrName", reply[0]);
            m.put("content", reply[1]);
            list.add(m);
        }
        return ok(list);
    }

    /**
     * The approval flow always has the same two steps: the creator with status 1, then the caller
     * with the notice's isProcess. No route here sets isProcess, so the second step always shows
     * 0.
     */
    private static synchronized StubServer.Response approveFlow(StubServer.Request r) {
        Notice n = find(r.param("puid"), intParam(r, "noticeId"));
        if (n == null) {
            return fail("通知不存在");
        }
        List<Map<String, Object>> flows = new ArrayList<>();
        Map<String, Object> step = new LinkedHashMap<>();
        step.put("name", n.createrName);
        step.put("status", 1);
        flows.add(step);
        Map<String, Object> next = new LinkedHashMap<>();
        next.put("name", name(r.param("puid")));
        next.put("status", n.isProcess);
        flows.add(next);
        return ok(flows);
    }

    private static synchronized StubServer.Response move(StubServer.Request r) {
        String puid = r.param("puid");
        int folderId = intParam(r, "folderId");
        Folder target = folder(puid, "", folderId);
        if (folderId != 0 && target == null) {
            return fail("文件夹不存在");
        }
        for (String id : r.param("noticeIds").split(",")) {
            Notice n = id.isEmpty() ? null : received(puid, Integer.parseInt(id));
            if (n != null) {
                n.folderId = folderId;
            }
        }
        folders(puid);
        return ok(target);
    }

    private static synchronized StubServer.Response send(StubServer.Request r) {
        String puid = r.param("puid");
        Map<String, Object> notice = StubServer.GSON.fromJson(r.param("notice"),
                new TypeToken<Map<String, Object>>() {
                }.getType());
        List<String> to = new ArrayList<>();
        for (Object receiver : (List<?>) notice.get("receivers")) {
            to.add((String) receiver);
        }
        for (Object clazz : (List<?>) notice.get("clazzIds")) {
            for (String member : clazzMembers.getOrDefault((String) clazz, new ArrayList<>())) {
                if (!to.contains(member)) {
                    to.add(member);
                }
            }
        }
        if (to.isEmpty()) {
            return fail("请选择接收人");
        }
        Notice sent = deliver(puid, name(puid), (String) notice.get("title"), (String) notice.get("content"),
                (List<String>) notice.get("imgs"), 0, System.currentTimeMillis(), to);
        return ok(sent);
    }

    private static synchronized StubServer.Response folderList(StubServer.Request r) {
        String puid = r.param("puid");
        int folderId = intParam(r, "folderId");
        List<Notice> list = new ArrayList<>();
        for (Notice n : inbox(puid)) {
            if (folderId != 0 ? n.folderId == folderId && n.send_sign == 0 : n.send_sign == 1) {
                list.add(n);
            }
        }
        list.sort(Comparator.comparingInt((Notice n) -> -n.id));
        return ok(list);
    }

    private static synchronized StubServer.Response batchDelete(StubServer.Request r) {
        String puid = r.param("puid");
        String folderUuids = r.param("folderUuids");
        String noticeIds = r.param("noticeIds");
        if (folderUuids != null) {
            for (String uuid : folderUuids.split(",")) {
                Folder f = uuid.isEmpty() ? null : folder(puid, uuid, -1);
                if (f != null) {
                    deleteFolder(puid, f);
                }
            }
        }
        if (noticeIds != null) {
            for (String id : noticeIds.split(",")) {
                Notice n = id.isEmpty() ? null : find(puid, Integer.parseInt(id));
                if (n != null) {
                    inbox(puid).remove(n);
                }
            }
        }
        Map<String, Object> answer = answer(1, null);
        answer.put("msg", "删除成功");
        return StubServer.Response.json(answer);
    }

    private static synchronized StubServer.Response folderTop(StubServer.Request r) {
        Folder f = folder(r.param("puid"), r.param("uuid"), -1);
        if (f == null) {
            return fail("文件夹不存在");
        }
        f.top = intParam(r, "top");
        return ok(f);
    }

    private static synchronized StubServer.Response folderEdit(StubServer.Request r) {
        String puid = r.param("puid");
        String name = r.param("folderName");
        if (name == null || name.trim().isEmpty()) {
            return fail("请输入文件夹名称");
        }
        String uuid = r.param("uuid");
        Folder f = uuid == null ? addFolder(puid, name) : folder(puid, uuid, -1);
        if (f == null) {
            return fail("文件夹不存在");
        }
        f.folderName = name;
        folders(puid);
        return ok(f);
    }

    private static synchronized StubServer.Response folderDelete(StubServer.Request r) {
        String puid = r.param("puid");
        Folder f = folder(puid, r.param("uuid"), -1);
        if (f == null) {
            return fail("文件夹不存在");
        }
        deleteFolder(puid, f);
        return ok(f);
    }

    /** Deletes the folder and the notices in it. */
    private static void deleteFolder(String puid, Folder f) {
        folders.get(puid).remove(f);
        for (Iterator<Notice> it = inbox(puid).iterator(); it.hasNext(); ) {
            if (it.next().folderId == f.id) {
                it.remove();
            }
        }
    }

    private static synchronized StubServer.Response folderSort(StubServer.Request r) {
        String puid = r.param("puid");
        Map<String, List<Map<String, Object>>> json = StubServer.GSON.fromJson(r.param("json"),
                new TypeToken<Map<String, List<Map<String, Object>>>>() {
                }.getType());
        for (List<Map<String, Object>> group : json.values()) {
            for (Map<String, Object> item : group) {
                Folder f = folder(puid, (String) item.get("uuid"), -1);
                if (f != null) {
                    f.order = ((Number) item.get("order")).intValue();
                }
            }
        }
        folders(puid);
        return StubServer.Response.json(answer(1, null));
    }

    /** The courses: one, "软件工程", whose classes c1 and c2 the seed fills. */
    private static StubServer.Response courses(StubServer.Request r) {
        List<Map<String, Object>> clazzes = new ArrayList<>();
        for (Map.Entry<String, List<String>> clazz : clazzMembers.entrySet()) {
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("id", clazz.getKey());
            c.put("name", "软件工程" + clazz.getKey().substring(1) + "班");
            c.put("studentcount", clazz.getValue().size());
            c.put("state", 1);
            clazzes.add(c);
        }
        Map<String, Object> course = new LinkedHashMap<>();
        course.put("id", "k1");
        course.put("name", "软件工程");
        course.put("teacherfactor", "韩梅梅");
        course.put("clazzList", clazzes);
        return ok(Arrays.asList(course));
    }

    private static Map<String, Object> answer(int result, String errorMsg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", result);
        if (errorMsg != null) {
            answer.put("errorMsg", errorMsg);
        }
        return answer;
    }

    private static StubServer.Response ok(Object data) {
        Map<String, Object> answer = answer(1, null);
        answer.put("data", data);
        return StubServer.Response.json(answer);
    }

    private static StubServer.Response fail(String msg) {
        return StubServer.Response.json(answer(0, msg));
    }
}
