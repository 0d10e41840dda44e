// Stand-in server, patient operations: the doctor's groups (list, add, rename, delete) and patients (list by group or
// search, move, delete), a person's card (a patient, or a doctor from users), recent chats (the doctor's questions and
// their chats, kept by MsgOps) and invitations.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.List;

import static stubserver.StubServer.*;

public class PatientOps {

    static final String[] SILK = {"id", "uid", "qid", "chatid", "threeid", "role", "realname", "headimg", "sex", "age",
            "birthday", "weight", "bmi", "group_id", "create_time"};
    static final String[] DOCTOR = {"id", "realname", "role", "org", "hospital", "summary", "headimg", "rcode", "title"};

    public static void register() {
        op("1041", c -> {
            String me = str(c.me(), "id");
            List<JsonObject> found = patients(me, c.s("KEYWORD"));
            JsonArray list = new JsonArray();
            for (JsonObject g : page(rows("groups", g -> me.equals(str(g, "uid")) && (str(g, "name").contains(c.s("KEYWORD"))
                    || found.stream().anyMatch(p -> str(p, "group_id").equals(str(g, "id"))))), c)) {
                JsonObject r = copy(g, "id", "name", "remark", "create_time");
                r.addProperty("count", String.valueOf(rows("patients", p -> me.equals(str(p, "doctor_id"))
                        && str(p, "group_id").equals(str(g, "id"))).size()));
                list.add(r);
            }
            long online = found.stream().filter(p -> "1".equals(str(p, "online"))).count();
            JsonArray pseudo = new JsonArray();
            pseudo.add(pseudo("-3", "在网", online, me));
            pseudo.add(pseudo("-2", "离网", found.size() - online, me));
            JsonObject r = new JsonObject();
            r.add("RESULT", list);
            r.add("GROUP", pseudo);
            return r;
        });
        op("1046", c -> {
            String gid = c.s("GROUPID");
            JsonArray list = new JsonArray();
            for (JsonObject p : patients(str(c.me(), "id"), c.s("KEYWORD"))) {
                boolean online = "1".equals(str(p, "online"));
                if (gid.isEmpty() || "-3".equals(gid) && online || "-2".equals(gid) && !online || gid.equals(str(p, "group_id"))) {
                    list.add(copy(p, SILK));
                }
            }
            JsonObject r = new JsonObject();
            r.add("RESULT", list);
            return r;
        });
        op("1040", c -> {
            JsonObject g = new JsonObject();
            g.addProperty("uid", str(c.me(), "id"));
            g.addProperty("name", c.need("NAME", "请输入分组名称"));
            g.addProperty("remark", "");
            g.addProperty("create_time", now());
            insert("groups", g);
            c.desc = "添加成功";
            return null;
        });
        op("1042", c -> {
            group(c, c.s("ID")).addProperty("name", c.need("NAME", "请输入分组名称"));
            c.desc = "修改成功";
            return null;
        });
        op("1043", c -> {
            String id = str(group(c, c.s("ID")), "id");
            remove("groups", g -> id.equals(str(g, "id")));
            for (JsonObject p : rows("patients", p -> str(c.user, "id").equals(str(p, "doctor_id")) && id.equals(str(p, "group_id")))) {
                p.addProperty("group_id", "0");
            }
            c.desc = "删除成功";
            return null;
        });
        op("1094", c -> {
            JsonObject p = patient(c, c.s("USERID"));
            String gid = c.need("GID", "请选择分组");
            p.addProperty("group_id", "0".equals(gid) ? gid : str(group(c, gid), "id"));
            c.desc = "分组修改成功";
            return null;
        });
        op("1050", c -> {
            String uid = str(patient(c, c.s("DID")), "uid");
            remove("patients", p -> str(c.user, "id").equals(str(p, "doctor_id")) && uid.equals(str(p, "uid")));
            c.desc = "删除成功";
            return null;
        });
        op("1092", PatientOps::card);
        op("1142", c -> {
            String me = str(c.me(), "id");
            List<JsonObject> talks = rows("problems", "did", me);
            talks.sort(Comparator.comparing((JsonObject q) -> str(last(q), "create_time")).reversed());
            JsonArray list = new JsonArray();
            for (JsonObject q : page(talks, c)) {
                List<JsonObject> chats = chats(q);
                JsonObject r = copy(q, "id", "uid", "did", "type", "title", "status", "create_time", "answer_time");
                JsonObject p = find("patients", "uid", str(q, "uid"));
                JsonObject last = chats.isEmpty() ? new JsonObject() : chats.get(chats.size() - 1);
                r.addProperty("qid", str(q, "id"));
                r.addProperty("realname", p == null ? "" : str(p, "realname"));
                r.addProperty("imgpath", p == null ? "" : str(p, "headimg"));
                r.addProperty("first_time", chats.isEmpty() ? "" : str(chats.get(0), "create_time"));
                r.addProperty("last_time", str(last, "create_time"));
                r.addProperty("last_content", str(last, "content").isEmpty() && !chats.isEmpty()
                        ? (str(last, "voice").isEmpty() ? "[图片]" : "[语音]") : str(last, "content"));
                int unread = 0;
                for (int i = chats.size() - 1; i >= 0 && "0".equals(str(q, "read")) && "0".equals(str(chats.get(i), "role")); i--) {
                    unread++;
                }
                r.addProperty("total", String.valueOf(unread));
                list.add(r);
            }
            JsonObject r = new JsonObject();
            r.add("RESULT", list);
            return r;
        });
        op("1146", c -> {
            String me = str(c.me(), "id");
            String name = c.need("NAME", "请输入用户名");
            String phone = c.need("PHONE", "请输入手机号");
            if (!rows("patients", p -> me.equals(str(p, "doctor_id")) && phone.equals(str(p, "phone"))).isEmpty()) {
                throw new Fail("该用户已是您的患者");
            }
            JsonObject i = new JsonObject();
            i.addProperty("did", me);
            i.addProperty("name", name);
            i.addProperty("phone", phone);
            i.addProperty("create_time", now());
            insert("invitations", i);
            c.desc = "邀请已发送";
            return null;
        });
    }

    /** A patient's card (the doctor's own patient first), else a doctor's from users. */
    static Object card(Call c) throws Fail {
        String me = str(c.me(), "id");
        String id = c.need("USERID", "缺少用户编号");
        List<JsonObject> l = rows("patients", p -> id.equals(str(p, "uid")));
        l.sort(Comparator.comparing(p -> !me.equals(str(p, "doctor_id"))));
        if (!l.isEmpty()) {
            JsonObject r = copy(l.get(0), SILK);
            r.addProperty("addtime", str(l.get(0), "create_time").split(" ")[0]);
            return r;
        }
        JsonObject u = find("users", "id", id);
        if (u == null) {
            throw new Fail("用户不存在");
        }
        JsonObject r = copy(u, DOCTOR);
        r.addProperty("uid", id);
        r.addProperty("username", str(u, "phone"));
        r.addProperty("department", str(u, "depart"));
        r.addProperty("servicecount", String.valueOf(rows("patients", "doctor_id", id).size()));
        r.addProperty("dzcount", String.valueOf(rows("likes", "did", id).size()));
        r.addProperty("isdz", rows("likes", k -> id.equals(str(k, "did")) && me.equals(str(k, "uid"))).isEmpty() ? "0" : "1");
        r.addProperty("shareurl", "http://health-app.example/gyh_h5/zfg/h5/newdoctor.htm?userid=" + id);
        return r;
    }

    /** A question's chat, oldest first (MsgOps keeps both tables). */
    static List<JsonObject> chats(JsonObject question) {
        List<JsonObject> l = rows("problem_chats", "pid", str(question, "id"));
        l.sort(Comparator.comparing(m -> str(m, "create_time")));
        return l;
    }

    static JsonObject last(JsonObject question) {
        List<JsonObject> l = chats(question);
        return l.isEmpty() ? new JsonObject() : l.get(l.size() - 1);
    }

    /** The doctor's patients whose name or phone holds the keyword. */
    static List<JsonObject> patients(String me, String keyword) {
        return rows("patients", p -> me.equals(str(p, "doctor_id"))
                && (str(p, "realname").contains(keyword) || str(p, "phone").contains(keyword)));
    }

    static JsonObject patient(Call c, String uid) throws Fail {
        String me = str(c.me(), "id");
        List<JsonObject> l = rows("patients", r -> me.equals(str(r, "doctor_id")) && uid.equals(str(r, "uid")));
        if (l.isEmpty()) {
            throw new Fail("患者不存在");
        }
        return l.get(0);
    }

    static JsonObject group(Call c, String id) throws Fail {
        String me = str(c.me(), "id");
        List<JsonObject> l = rows("groups", g -> me.equals(str(g, "uid")) && id.equals(str(g, "id")));
        if (l.isEmpty()) {
            throw new Fail("分组不存在");
        }
        return l.get(0);
    }

    static JsonObject pseudo(String id, String name, long count, String me) {
        JsonObject g = new JsonObject();
        g.addProperty("id", id);
        g.addProperty("name", name);
        g.addProperty("count", String.valueOf(count));
        g.addProperty("remark", "");
        g.addProperty("uid", me);
        return g;
    }

    static JsonObject copy(JsonObject from, String... keys) {
        JsonObject r = new JsonObject();
        for (String k : keys) {
            if (from.has(k)) {
                r.add(k, from.get(k));
            }
        }
        return r;
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
