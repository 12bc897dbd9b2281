// Stand-in for the course servers (fanya.example/gas/..., logs.example, media.example): the
// user's courses, a course's missions and what was viewed, class members paged and sorted,
// flowers, class management with groups, micro-course log upload and save, voice live start,
// push, play (a stopped stream plays its recording), stop and logs; each class has a chat id
// and its conversation (ChatRoutes). All state is in memory; seed: one course taught by teacher1
// (puid 2002) to a class of 25 students with student1 (puid 2001) among them.
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class CourseRoutes {
    /** Logs uploaded per puid, micro courses saved per course, voice live logs. */
    public static final Map<String, List<String>> uploadedLogs = new ConcurrentHashMap<>();
    public static final Map<String, List<String>> savedMicroCourses = new ConcurrentHashMap<>();
    public static final List<String> liveLogs = new CopyOnWriteArrayList<>();
    /** Streams being pushed, and how often each was asked to play. */
    public static final Set<String> pushing = ConcurrentHashMap.newKeySet();
    public static final Map<String, AtomicInteger> plays = new ConcurrentHashMap<>();
    /** Streams that were pushed: a stopped one's pull address serves its recording. */
    private static final Set<String> recorded = ConcurrentHashMap.newKeySet();
    /** How many of the next log uploads fail (HTTP 500), as an unreachable log server would. */
    public static final AtomicInteger failingUploads = new AtomicInteger();

    private static final Set<String> viewed = ConcurrentHashMap.newKeySet();
    private static final List<Map<String, Object>> students = new ArrayList<>();
    private static final Map<String, List<Map<String, Object>>> groups = new ConcurrentHashMap<>();
    private static final AtomicLong groupIds = new AtomicLong(3000000000L);

    static void register(StubServer server) {
        for (int i = 1; i <= 25; i++) {
            String uid = i == 1 ? "1001" : String.valueOf(5000 + i);
            students.add(member(uid, i == 1 ? "李雷" : "学生" + i, "s" + i, (i * 37) % 100));
        }
        groups.put("k1", new CopyOnWriteArrayList<Map<String, Object>>());
        List<String> chatMembers = new ArrayList<>(Arrays.asList("1002", "1003"));
        for (Map<String, Object> student : students) {
            chatMembers.add((String) student.get("uid"));
        }
        ChatRoutes.openChat("ck1", "数学一班", chatMembers, "韩梅梅", "同学们好，第一章的作业周五前交。");

        server.route("/gas/courselist", request -> {
            String puid = request.param("puid");
            Map<String, Object> course = new LinkedHashMap<>();
            course.put("courseid", "c1");
            course.put("coursename", "高等数学");
            course.put("classid", "k1");
            course.put("classname", "数学一班");
            course.put("chatid", "ck1");
            course.put("imageUrl", "");
            course.put("isMirror", 0);
            course.put("role", "2002".equals(puid) ? "teacher" : "student");
            return data(Collections.singletonList(course));
        });
        server.route("/gas/missions", request -> {
            List<Object> chapters = new ArrayList<>();
            for (int c = 1; c <= 2; c++) {
                List<Object> missions = new ArrayList<>();
                int[] types = {19, 42, 17};
                for (int m = 0; m < types.length; m++) {
                    String id = "m" + c + m;
                    Map<String, Object> mission = new LinkedHashMap<>();
                    mission.put("id", id);
                    mission.put("name", "第" + c + "章 任务" + (m + 1));
                    mission.put("type", types[m]);
                    mission.put("state", viewed.contains(request.param("clazzid") + "/" + id) ? 2 : 0);
                    mission.put("url", "https://fanya.example/gas/mission/view?clazzid=" + request.param("clazzid") + "&id=" + id);
                    missions.add(mission);
                }
                Map<String, Object> chapter = new LinkedHashMap<>();
                chapter.put("id", "g" + c);
                chapter.put("name", "第" + c + "章");
                chapter.put("missions", missions);
                chapters.add(chapter);
            }
            return data(chapters);
        });
        server.route("/gas/mission/view", request -> {
            viewed.add(request.param("clazzid") + "/" + request.param("id"));
            return new StubServer.Response(200, "text/html", "<html><body>mission</body></html>");
        });
        server.route("/gas/lookstate", request -> {
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("status", 1);
            answer.put("islook", viewed.contains(request.param("classid") + "/" + request.param("ifopencid")) ? 1 : 0);
            return StubServer.Response.json(answer);
        });
        server.route("/gas/clazz/teachers", request -> {
            Map<String, Object> teachers = new LinkedHashMap<>();
            teachers.put("teamTeacherData", Collections.singletonList(member("1002", "韩梅梅", "teacher1", 0)));
            teachers.put("teamAssistantData", Collections.singletonList(member("1003", "助教王", "assistant1", 0)));
            return data(teachers);
        });
        server.route("/gas/clazzperson", request -> {
            List<Map<String, Object>> sorted = new ArrayList<>(students);
            if ("score".equals(request.param("order"))) {
                sorted.sort(Comparator.comparing((Map<String, Object> m) -> (Integer) m.get("integral")).reversed());
            }
            int page = Integer.parseInt(request.param("page"));
            int size = Integer.parseInt(request.param("pageSize"));
            int from = Math.min((page - 1) * size, sorted.size());
            Map<String, Object> list = new LinkedHashMap<>();
            list.put("page", page);
            list.put("allCount", sorted.size());
            list.put("pageCount", (sorted.size() + size - 1) / size);
            list.put("list", sorted.subList(from, Math.min(from + size, sorted.size())));
            return data(list);
        });
        server.route("/gas/flowers", request -> {
            List<Object> flowers = new ArrayList<>();
            for (String uid : request.param("uids").split(",")) {
                Map<String, Object> count = new LinkedHashMap<>();
                count.put("count", Math.abs(uid.hashCode()) % 5);
                Map<String, Object> flower = new LinkedHashMap<>();
                flower.put("uid", uid);
                flower.put("count", count);
                flowers.add(flower);
            }
            return data(flowers);
        });
        server.route("/gas/course/clazzes", request -> {
            Map<String, Object> clazz = new LinkedHashMap<>();
            clazz.put("id", "k1");
            clazz.put("name", "数学一班");
            return data(Collections.singletonList(clazz));
        });
        server.route("/gas/clazz/manage", request -> {
            List<Map<String, Object>> list = groups.get(request.param("clazzid"));
            if (list == null) {
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("result", 0);
                answer.put("msg", "班级不存在");
                return StubServer.Response.json(answer);
            }
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("result", 1);
            info.put("msg", "管理员权限");
            info.put("clazzName", "数学一班");
            info.put("studentCount", students.size());
            info.put("clsInviteCode", "K1CODE");
            info.put("group", list);
            return StubServer.Response.json(info);
        });
        server.route("/gas/clazz/group/create", request -> {
            Map<String, Object> answer = new LinkedHashMap<>();
            List<Map<String, Object>> list = groups.get(request.param("clazzid"));
            String name = request.param("name");
            boolean ok = list != null && name != null && !name.isEmpty();
            answer.put("status", ok);
            answer.put("msg", ok ? "" : "分组名称不能为空");
            if (ok) {
                Map<String, Object> group = new LinkedHashMap<>();
                long id = groupIds.incrementAndGet();
                group.put("groupId", id);
                group.put("groupName", name);
                group.put("groupStudentCount", 0);
                list.add(group);
                answer.put("id", id);
            }
            return StubServer.Response.json(answer);
        });
        server.route("/gas/clazz/group/delete", request -> {
            List<Map<String, Object>> list = groups.get(request.param("clazzid"));
            boolean ok = list != null && list.removeIf(g -> String.valueOf(g.get("groupId")).equals(request.param("groupid")));
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("status", ok);
            answer.put("msg", ok ? "" : "分组不存在");
            return StubServer.Response.json(answer);
        });
        server.route("/log/upload", request -> {
            if (failingUploads.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
                return new StubServer.Response(500, "text/plain", "log server unavailable");
            }
            uploadedLogs.computeIfAbsent(request.param("puid"), k -> new CopyOnWriteArrayList<>()).add(request.param("logs"));
            Map<String, Object> course = new LinkedHashMap<>();
            course.put("uuid", UUID.randomUUID().toString());
            course.put("title", "速课");
            return data(course);
        });
        server.route("/gas/course/saveselectinfo", request -> {
            savedMicroCourses.computeIfAbsent(request.param("courseid"), k -> new CopyOnWriteArrayList<>()).add(request.param("body"));
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("status", true);
            return StubServer.Response.json(answer);
        });
        server.route("/live/start", request -> {
            String stream = "s" + UUID.randomUUID().toString().substring(0, 8);
            String base = "http://" + request.header("Host");
            Map<String, Object> funConfig = new LinkedHashMap<>();
            funConfig.put("funTag", 1);
            Map<String, Object> params = new LinkedHashMap<>();
            params.put("liveId", "live-" + stream);
            params.put("streamName", stream);
            params.put("vdoid", "v-" + stream);
            params.put("pushUrl", base + "/live/push?stream=" + stream);
            params.put("pullUrl", base + "/live/play?stream=" + stream);
            params.put("mp4Url", base + "/live/record?stream=" + stream);
            params.put("courseId", request.param("courseid"));
            params.put("funConfig", funConfig);
            return data(params);
        });
        server.route("/live/push", request -> {
            if ("1".equals(request.param("stop"))) {
                pushing.remove(request.param("stream"));
            } else {
                pushing.add(request.param("stream"));
                recorded.add(request.param("stream"));
            }
            return StubServer.Response.json(Collections.singletonMap("status", true));
        });
        server.route("/live/play", request -> {
            plays.computeIfAbsent(request.param("stream"), k -> new AtomicInteger()).incrementAndGet();
            if (pushing.contains(request.param("stream"))) {
                return new StubServer.Response(200, "audio/aac", "stream");
            }
            return recorded.contains(request.param("stream"))
                    ? new StubServer.Response(200, "audio/aac", "recording")
                    : new StubServer.Response(404, "text/plain", "not live");
        });
        server.route("/live/stopstream", request -> {
            pushing.remove(request.param("streamName"));
            return StubServer.Response.json(Collections.singletonMap("status", true));
        });
        server.route("/live/log", request -> {
            liveLogs.add(request.param("log"));
            return StubServer.Response.json(Collections.singletonMap("status", true));
        });
    }

    private static Map<String, Object> member(String uid, String name, String loginName, int integral) {
        Map<String, Object> member = new LinkedHashMap<>();
        member.put("uid", uid);
        member.put("userId", uid);
        member.put("name", name);
        member.put("loginName", loginName);
        member.put("img", "");
        member.put("integral", integral);
        return member;
    }

    private static StubServer.Response data(Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", 1);
        answer.put("msg", "");
        answer.put("data", data);
        return StubServer.Response.json(answer);
    }
}
