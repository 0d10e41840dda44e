// Stand-in server, message operations: patients' questions and their chats (text, picture, voice), taking a
// question over, unread counts, the message list of the home tab, system messages, and per-chat settings.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stubserver.StubServer.*;

public class MsgOps {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final int CHAT_PAGE = 10;

    public static void register() {
        for (JsonObject m : rows("problem_chats", m -> !m.has("times"))) {
            m.addProperty("times", String.valueOf(LocalDateTime.parse(str(m, "create_time"), TIME).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()));
        }
        op("1069", c -> {
            String uid = str(c.me(), "id");
            String pos = c.s("POSITION");
            List<JsonObject> all = rows("problems", p -> "2".equals(pos) ? uid.equals(str(p, "did")) : !"3".equals(pos) || uid.equals(str(p, "toid")));
            all.sort(Comparator.comparing((JsonObject p) -> lastChat(p, "times")).reversed());
            JsonArray list = new JsonArray();
            for (JsonObject p : page(all, c)) {
                JsonObject a = pick(p, "id", "uid", "did", "title", "read", "create_time", "answer_time");
                a.addProperty("status", Integer.parseInt(str(p, "status")));
                a.addProperty("type", Integer.parseInt(str(p, "type")));
                JsonObject patient = find("patients", "uid", str(p, "uid"));
                a.addProperty("sex", patient == null ? 0 : Integer.parseInt(str(patient, "sex")));
                List<JsonObject> chats = chats(p);
                a.addProperty("first_time", chats.isEmpty() ? "" : str(chats.get(0), "create_time"));
                a.addProperty("last_time", lastChat(p, "create_time"));
                JsonObject last = chats.isEmpty() ? null : chats.get(chats.size() - 1);
                a.addProperty("last_content", last == null ? "" : !str(last, "content").isEmpty() ? str(last, "content")
                        : !str(last, "voice").isEmpty() ? "[语音]" : "[图片]");
                list.add(a);
            }
            JsonObject r = new JsonObject();
            r.add("RESULT", list);
            return r;
        });
        op("1100", c -> {
            String uid = str(c.me(), "id");
            JsonObject r = new JsonObject();
            r.addProperty("gc", String.valueOf(rows("problems", p -> uid.equals(str(p, "did")) && "0".equals(str(p, "read"))).size()));
            r.addProperty("ydy", String.valueOf(rows("problems", p -> uid.equals(str(p, "toid")) && "0".equals(str(p, "read"))).size()));
            return r;
        });
        op("1072", c -> {
            String uid = str(c.me(), "id");
            JsonObject p = problem(c);
            if (uid.equals(str(p, "did")) || uid.equals(str(p, "toid"))) {
                p.addProperty("read", "1");
            }
            long before = Long.parseLong(c.need("TIMES", "缺少时间"));
            long after = c.s("ENDTIMES").isEmpty() ? Long.MIN_VALUE : Long.parseLong(c.s("ENDTIMES"));
            List<JsonObject> chats = new ArrayList<>();
            for (JsonObject m : chats(p)) {
                long t = Long.parseLong(str(m, "times"));
                if (t < before && t > after) {
                    chats.add(m);
                }
            }
            if (c.s("ENDTIMES").isEmpty() && chats.size() > CHAT_PAGE) {
                chats = chats.subList(chats.size() - CHAT_PAGE, chats.size());
            }
            JsonArray list = new JsonArray();
            for (JsonObject m : chats) {
                list.add(pick(m, "content", "image", "voice", "voice_len", "role", "create_time", "times"));
            }
            JsonObject r = new JsonObject();
            r.add("BASE", pick(p, "id", "status", "title", "type", "uid", "create_time"));
            r.add("RESULT", list);
            return r;
        });
        op("1070", c -> {
            c.me();
            JsonObject p = problem(c);
            JsonObject m = new JsonObject();
            m.addProperty("pid", str(p, "id"));
            m.addProperty("role", c.s("ROLE"));
            m.addProperty("content", c.s("CONTENT"));
            String image = "";
            if (!c.s("IMAGE").isEmpty()) {
                JsonObject up = find("uploads", "id", c.s("IMAGE"));
                if (up == null) {
                    throw new Fail("图片不存在");
                }
                image = str(up, "PATH");
            }
            m.addProperty("image", image);
            m.addProperty("voice", c.s("VOICE"));
            m.addProperty("voice_len", c.s("VOICE_LEN"));
            LocalDateTime now = LocalDateTime.now();
            m.addProperty("create_time", now.format(TIME));
            m.addProperty("times", String.valueOf(now.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()));
            insert("problem_chats", m);
            c.desc = "发送成功";
            return null;
        });
        op("1071", c -> {
            String uid = str(c.me(), "id");
            JsonObject p = problem(c);
            if (!"0".equals(str(p, "status"))) {
                throw new Fail("该问题已被接诊");
            }
            p.addProperty("status", "1");
            p.addProperty("did", uid);
            p.addProperty("read", "1");
            p.addProperty("answer_time", LocalDateTime.now().format(TIME));
            c.desc = "接诊成功";
            return null;
        });

        op("20023", c -> {
            String uid = str(c.me(), "id");
            List<JsonObject> list = new ArrayList<>();
            List<JsonObject> sys = sysmsgs(uid, "1");
            if (!sys.isEmpty()) {
                list.add(entry("1", "sys", "系统消息", "", "[系统消息] " + str(sys.get(0), "title"), str(sys.get(0), "create_time"),
                        sys.stream().filter(m -> "0".equals(str(m, "read"))).count()));
            }
            List<JsonObject> feeds = new ArrayList<>(rows("feedbacks", "uid", uid));
            for (JsonObject f : rows("feedbacks", "uid", uid)) {
                feeds.addAll(rows("feedback_replies", "fid", str(f, "id")));
            }
            if (!feeds.isEmpty()) {
                JsonObject f = feeds.stream().max(Comparator.comparing(m -> str(m, "create_time"))).get();
                list.add(entry("3", "feedback", "意见反馈", "", "[意见反馈] " + str(f, "content"), str(f, "create_time"), 0));
            }
            for (JsonObject o : rows("circles", o -> CircleOps.member(o, uid) != null)) {
                List<JsonObject> msgs = rows("circle_msgs", "cid", str(o, "id"));
                JsonObject m = msgs.stream().max(Comparator.comparing(x -> Long.parseLong(str(x, "times")))).orElse(null);
                String text = m == null ? "" : !str(m, "msg").isEmpty() ? str(m, "msg") : !str(m, "voice").isEmpty() ? "[语音]" : "[图片]";
                JsonObject e = entry("2", str(o, "id"), str(o, "chat_name"), str(o, "path"), text,
                        m == null ? str(o, "addtime") : str(m, "sendtime"), CircleOps.unread(o, uid));
                e.addProperty("istop", str(status(uid, str(o, "id")), "istop"));
                list.add(e);
            }
            list.sort(Comparator.comparing((JsonObject e) -> str(e, "istop")).thenComparing(e -> str(e, "time")).reversed());
            return result(list);
        });
        op("20024", c -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject m : sysmsgs(str(c.me(), "id"), c.s("TYPE"))) {
                m.addProperty("read", "1");
                JsonObject o = pick(m, "id", "title", "subject", "content", "path", "url", "create_time");
                o.addProperty("shareurl", str(m, "url"));
                o.addProperty("fdate", shortDate(str(m, "create_time")));
                out.add(o);
            }
            return result(out);
        });
        op("20040", c -> settings(c));
        op("20039", c -> {
            JsonObject s = status(str(c.me(), "id"), c.need("CHATID", "缺少聊天编号"));
            for (String k : new String[]{"DISTURB", "ISTOP"}) {
                if (c.req.has(k)) {
                    s.addProperty(k.toLowerCase(), "1".equals(c.s(k)) ? "1" : "0");
                }
            }
            if (c.req.has("CHATNAME")) {
                JsonObject o = find("circles", "id", c.s("CHATID"));
                if (o != null) {
                    o.addProperty("chat_name", c.need("CHATNAME", "请输入名称"));
                } else {
                    s.addProperty("chatname", c.need("CHATNAME", "请输入名称"));
                }
            }
            c.desc = "设置成功";
            return settings(c);
        });
    }

    static JsonObject problem(Call c) throws Fail {
        JsonObject p = find("problems", "id", c.s("PID"));
        if (p == null) {
            throw new Fail("问题不存在");
        }
        return p;
    }

    /** A question's chat rows, oldest first. */
    static List<JsonObject> chats(JsonObject p) {
        List<JsonObject> l = rows("problem_chats", "pid", str(p, "id"));
        l.sort(Comparator.comparing(m -> Long.parseLong(str(m, "times"))));
        return l;
    }

    static String lastChat(JsonObject p, String field) {
        List<JsonObject> l = chats(p);
        return l.isEmpty() ? str(p, field) : str(l.get(l.size() - 1), field);
    }

    /** A user's mute and pin flags (and the name of a chat that is no circle) for one chat, made on first use. */
    static JsonObject status(String uid, String chatId) {
        List<JsonObject> l = rows("chat_status", s -> uid.equals(str(s, "uid")) && chatId.equals(str(s, "chatid")));
        if (!l.isEmpty()) {
            return l.get(0);
        }
        JsonObject s = new JsonObject();
        s.addProperty("uid", uid);
        s.addProperty("chatid", chatId);
        s.addProperty("chatname", "");
        s.addProperty("disturb", "0");
        s.addProperty("istop", "0");
        return insert("chat_status", s);
    }

    /** The chat CHATID as the signed-in user sees it: a circle's name and owner, the user's flags. */
    static JsonObject settings(Call c) throws Fail {
        JsonObject s = status(str(c.me(), "id"), c.need("CHATID", "缺少聊天编号"));
        JsonObject o = find("circles", "id", c.s("CHATID"));
        JsonObject r = pick(s, "chatid", "chatname");
        if (o != null) {
            r.addProperty("chatname", str(o, "chat_name"));
            r.addProperty("creator_id", str(o, "cid"));
        }
        r.addProperty("disturb", Integer.parseInt(str(s, "disturb")));
        r.addProperty("istop", Integer.parseInt(str(s, "istop")));
        return r;
    }

    /** The user's system messages of this type, newest first. */
    static List<JsonObject> sysmsgs(String uid, String type) {
        List<JsonObject> l = rows("sysmsgs", m -> uid.equals(str(m, "uid")) && type.equals(str(m, "type")));
        l.sort(Comparator.comparing((JsonObject m) -> str(m, "create_time")).reversed());
        return l;
    }

    static JsonObject entry(String type, String id, String name, String img, String content, String time, long count) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("id", id);
        o.addProperty("chat_name", name);
        o.addProperty("img", img);
        o.addProperty("content", content);
        o.addProperty("summary", content);
        o.addProperty("addtime", shortDate(time));
        o.addProperty("faddtime", shortDate(time));
        o.addProperty("syscount", String.valueOf(count));
        o.addProperty("time", time);
        o.addProperty("istop", "0");
        return o;
    }

    /** "2026-12-01 09:00:00" (or "2026-12-01") as "12-1". */
    static String shortDate(String time) {
        LocalDate t = LocalDate.parse(time.substring(0, 10));
        return t.getMonthValue() + "-" + t.getDayOfMonth();
    }

    static JsonObject pick(JsonObject row, String... fields) {
        JsonObject o = new JsonObject();
        for (String f : fields) {
            o.addProperty(f, str(row, f));
        }
        return o;
    }

    static JsonObject result(List<JsonObject> rows) {
        JsonArray list = new JsonArray();
        rows.forEach(list::add);
        JsonObject o = new JsonObject();
        o.add("RESULT", list);
        return o;
    }
}
