// Stand-in server, circle and colleague operations: circles (patient circles type 1, service circles type 2) with
// their owner, members, messages and unread counts; a doctor's two-person circle with a patient (the patient's chatid);
// colleagues found by search, friend requests and their answers, invitations by phone; organisations and likes.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.List;

import static stubserver.StubServer.*;

public class CircleOps {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final int CHAT_PAGE = 10;
    static long lastTimes;

    public static void register() {
        for (JsonObject m : rows("circle_msgs", m -> !m.has("times"))) {
            m.addProperty("times", millis(str(m, "sendtime")));
        }
        for (JsonObject m : rows("circle_members", m -> !m.has("readtimes"))) {
            m.addProperty("readtimes", millis(str(m, "readtime")));
        }
        op("1103", c -> {
            String me = str(c.me(), "id");
            List<JsonObject> mine = rows("circles", o -> member(o, me) != null && str(o, "chat_name").contains(c.s("CHATNAME")));
            mine.sort(Comparator.comparing((JsonObject o) -> str(o, "addtime")).reversed());
            JsonArray list = new JsonArray();
            for (JsonObject o : page(mine, c)) {
                JsonObject r = circleRow(o);
                r.addProperty("wdcount", String.valueOf(unread(o, me)));
                list.add(r);
            }
            return result(list);
        });
        op("1101", c -> {
            JsonObject me = c.me();
            JsonObject o = new JsonObject();
            o.addProperty("cid", str(me, "id"));
            o.addProperty("chat_name", c.need("CHARNAME", "请输入圈子名称"));
            o.addProperty("chat_type", "2".equals(c.s("TYPE")) ? "2" : "1");
            o.addProperty("chat_status", "1");
            o.addProperty("summary", c.s("SUMMARY"));
            o.addProperty("path", upload(c.s("IMG")));
            o.addProperty("addtime", LocalDate.now().toString());
            insert("circles", o);
            o.addProperty("groupid", "hx" + str(o, "id"));
            join(o, str(me, "id"));
            c.desc = "创建成功";
            JsonObject r = new JsonObject();
            r.addProperty("ID", str(o, "id"));
            r.addProperty("GROUP_ID", str(o, "groupid"));
            r.addProperty("TYPE", str(o, "chat_type"));
            return r;
        });
        op("1102", c -> {
            String me = str(c.me(), "id");
            String[] ids = c.need("CYLIST", "请选择成员").split(",");
            if ("0".equals(c.s("TYPE"))) {
                for (String id : ids) {
                    if (find("users", "id", id) == null) {
                        throw new Fail("用户不存在");
                    }
                    if (rows("friend_requests", f -> me.equals(str(f, "uid")) && id.equals(str(f, "fid")) && "0".equals(str(f, "status"))).isEmpty()) {
                        JsonObject f = new JsonObject();
                        f.addProperty("uid", me);
                        f.addProperty("fid", id);
                        f.addProperty("status", "0");
                        f.addProperty("addtime", LocalDateTime.now().format(TIME));
                        f.addProperty("lasttime", LocalDateTime.now().format(TIME));
                        insert("friend_requests", f);
                    }
                }
                c.desc = "请求已发送";
                return null;
            }
            JsonObject o = circle(c);
            for (String id : ids) {
                if (person(id) == null) {
                    throw new Fail("用户不存在");
                }
                if (member(o, id) == null) {
                    join(o, id);
                }
            }
            c.desc = "邀请成功";
            return null;
        });
        op("1104", c -> {
            JsonObject o = circle(c);
            JsonObject r = circleRow(o);
            r.add("CYLIST", members(o));
            return r;
        });
        op("1123", c -> result(members(circle(c))));
        op("1105", c -> {
            String me = str(c.me(), "id");
            JsonObject o = circle(c);
            JsonObject m = member(o, me);
            if (m == null) {
                throw new Fail("您不在该圈子中");
            }
            String id = str(o, "id");
            if ("1".equals(c.s("TYPE"))) {
                m.addProperty("readtimes", String.valueOf(System.currentTimeMillis()));
                c.desc = "已标为已读";
            } else if ("2".equals(c.s("TYPE"))) {
                remove("circle_members", r -> r == m);
                c.desc = "已退出圈子";
            } else {
                owner(o, me);
                remove("circles", r -> r == o);
                remove("circle_members", r -> id.equals(str(r, "cid")));
                remove("circle_msgs", r -> id.equals(str(r, "cid")));
                c.desc = "圈子已解散";
            }
            return null;
        });
        op("1106", c -> {
            JsonObject o = circle(c);
            owner(o, str(c.me(), "id"));
            JsonObject m = member(o, c.s("CYID"));
            if (m == null) {
                throw new Fail("该成员不在圈子中");
            }
            remove("circle_members", r -> r == m);
            c.desc = "移除成功";
            return null;
        });
        op("1110", c -> {
            JsonObject o = circle(c);
            owner(o, str(c.me(), "id"));
            o.addProperty("chat_name", c.need("CHARNAME", "请输入圈子名称"));
            o.addProperty("summary", c.s("SUMMARY"));
            if (!c.s("IMG").isEmpty()) {
                o.addProperty("path", upload(c.s("IMG")));
            }
            c.desc = "修改成功";
            JsonObject r = circleRow(o);
            r.add("CYLIST", members(o));
            return r;
        });
        op("1107", c -> {
            String me = str(c.me(), "id");
            JsonObject o = circle(c);
            if (member(o, me) == null) {
                throw new Fail("您不在该圈子中");
            }
            if (c.s("CONTENT").isEmpty() && c.s("IMAGE").isEmpty() && c.s("VOICE").isEmpty()) {
                throw new Fail("请输入内容");
            }
            JsonObject m = new JsonObject();
            m.addProperty("cid", str(o, "id"));
            m.addProperty("sid", me);
            m.addProperty("msg", c.s("CONTENT"));
            m.addProperty("image", c.s("IMAGE").isEmpty() ? "" : upload(c.s("IMAGE")));
            m.addProperty("voice", c.s("VOICE"));
            m.addProperty("voice_len", c.s("VOICE_LEN"));
            lastTimes = Math.max(System.currentTimeMillis(), lastTimes + 1);
            m.addProperty("times", String.valueOf(lastTimes));
            m.addProperty("sendtime", LocalDateTime.now().format(TIME));
            insert("circle_msgs", m);
            c.desc = "发送成功";
            JsonArray list = new JsonArray();
            list.add(message(m));
            return result(list);
        });
        op("1108", c -> {
            JsonObject o = circle(c);
            long before = Long.parseLong(c.need("TIMES", "缺少时间"));
            long after = c.s("ENDTIMES").isEmpty() ? Long.MIN_VALUE : Long.parseLong(c.s("ENDTIMES"));
            List<JsonObject> msgs = rows("circle_msgs", m -> str(o, "id").equals(str(m, "cid"))
                    && Long.parseLong(str(m, "times")) < before && Long.parseLong(str(m, "times")) > after);
            msgs.sort(Comparator.comparing(m -> Long.parseLong(str(m, "times"))));
            if (c.s("ENDTIMES").isEmpty() && msgs.size() > CHAT_PAGE) {
                msgs = msgs.subList(msgs.size() - CHAT_PAGE, msgs.size());
            }
            JsonArray list = new JsonArray();
            for (JsonObject m : msgs) {
                list.add(message(m));
            }
            JsonObject hx = new JsonObject();
            hx.addProperty("id", str(o, "id"));
            hx.addProperty("groupid", str(o, "groupid"));
            hx.addProperty("group_id", str(o, "id"));
            hx.addProperty("owner", str(o, "cid"));
            hx.addProperty("groupname", str(o, "chat_name"));
            hx.addProperty("des", str(o, "summary"));
            hx.addProperty("members", String.valueOf(rows("circle_members", "cid", str(o, "id")).size()));
            hx.addProperty("create_time", str(o, "addtime"));
            JsonObject r = result(list);
            r.add("HX_MAP", hx);
            return r;
        });
        op("1124", c -> {
            JsonObject m = member(circle(c), c.s("CYID"));
            if (m == null) {
                throw new Fail("该成员不在圈子中");
            }
            JsonObject p = person(str(m, "cyid"));
            JsonObject r = new JsonObject();
            r.addProperty("id", str(m, "cyid"));
            r.addProperty("realname", str(p, "realname"));
            r.addProperty("path", str(p, "headimg"));
            r.addProperty("sex", str(p, "sex"));
            r.addProperty("age", str(p, "age"));
            r.addProperty("birthday", str(p, "birthday"));
            r.addProperty("addtime", str(m, "addtime"));
            JsonArray list = new JsonArray();
            list.add(r);
            return result(list);
        });
        op("1125", c -> {
            String me = str(c.me(), "id");
            String key = c.s("KEYWORD");
            List<JsonObject> found = rows("users", u -> !me.equals(str(u, "id")) && !str(u, "realname").isEmpty()
                    && (str(u, "realname").contains(key) || str(u, "phone").contains(key)));
            JsonArray list = new JsonArray();
            for (JsonObject u : page(found, c)) {
                String id = str(u, "id");
                JsonObject r = new JsonObject();
                r.addProperty("id", id);
                r.addProperty("realname", str(u, "realname"));
                r.addProperty("role", str(u, "role"));
                r.addProperty("img", str(u, "headimg"));
                r.addProperty("path", str(u, "headimg"));
                r.addProperty("status", colleague(me, id) ? "1" : pending(me, id).isEmpty() && pending(id, me).isEmpty() ? "0" : "2");
                list.add(r);
            }
            return result(list);
        });
        op("1119", c -> {
            String me = str(c.me(), "id");
            List<JsonObject> all = rows("friend_requests", f -> me.equals(str(f, "uid")) || me.equals(str(f, "fid")));
            all.sort(Comparator.comparing((JsonObject f) -> str(f, "addtime")).reversed());
            JsonArray list = new JsonArray();
            for (JsonObject f : page(all, c)) {
                boolean sent = me.equals(str(f, "uid"));
                String other = sent ? str(f, "fid") : str(f, "uid");
                JsonObject u = person(other);
                JsonObject r = new JsonObject();
                for (String k : new String[]{"id", "fid", "status", "addtime", "lasttime"}) {
                    r.addProperty(k, str(f, k));
                }
                r.addProperty("uid", other);
                r.addProperty("type", sent ? "1" : "0");
                r.addProperty("realname", u == null ? "" : str(u, "realname"));
                r.addProperty("path", u == null ? "" : str(u, "headimg"));
                r.addProperty("img", u == null ? "" : str(u, "headimg"));
                list.add(r);
            }
            return result(list);
        });
        op("1109", c -> {
            String me = str(c.me(), "id");
            String other = c.s("CYUID");
            List<JsonObject> l = pending(other, me);
            if (l.isEmpty()) {
                throw new Fail("没有该好友请求");
            }
            String status = "1".equals(c.s("STATUS")) ? "1" : "2";
            for (JsonObject f : l) {
                f.addProperty("status", status);
                f.addProperty("lasttime", LocalDateTime.now().format(TIME));
            }
            if ("1".equals(status) && !colleague(me, other)) {
                for (String[] pair : new String[][]{{me, other}, {other, me}}) {
                    JsonObject r = new JsonObject();
                    r.addProperty("uid", pair[0]);
                    r.addProperty("fid", pair[1]);
                    insert("colleagues", r);
                }
            }
            c.desc = "1".equals(status) ? "已添加" : "已拒绝";
            return result(new JsonArray());
        });
        op("1126", c -> {
            String me = str(c.me(), "id");
            String id = c.s("ID");
            if (remove("friend_requests", f -> id.equals(str(f, "id")) && (me.equals(str(f, "uid")) || me.equals(str(f, "fid")))) == 0) {
                throw new Fail("该信息不存在");
            }
            c.desc = "删除成功";
            return result(new JsonArray());
        });
        op("1121", c -> {
            JsonObject i = new JsonObject();
            i.addProperty("uid", str(c.me(), "id"));
            i.addProperty("number", c.need("NUMBER", "请输入电话"));
            i.addProperty("type", c.s("TYPE"));
            i.addProperty("addtime", LocalDateTime.now().format(TIME));
            insert("friend_invitations", i);
            // The invitation is only logged, and no SMS is sent to the number.
            LOG.info("invitation SMS to " + str(i, "number"));
            c.desc = "邀请已发送";
            return null;
        });
        op("20005", c -> {
            String id = c.need("ORGID", "缺少机构编号");
            List<JsonObject> l = rows("orgs", o -> id.equals(str(o, "id")) || id.equals(str(o, "hosname")));
            if (l.isEmpty()) {
                throw new Fail("机构不存在");
            }
            return l.get(0);
        });
        op("20043", c -> {
            String me = str(c.me(), "id");
            String did = c.need("DID", "缺少医生编号");
            if (find("users", "id", did) == null) {
                throw new Fail("医生不存在");
            }
            if (!rows("likes", l -> me.equals(str(l, "uid")) && did.equals(str(l, "did"))).isEmpty()) {
                throw new Fail("您已点过赞");
            }
            JsonObject l = new JsonObject();
            l.addProperty("uid", me);
            l.addProperty("did", did);
            insert("likes", l);
            c.desc = "点赞成功";
            return null;
        });
    }

    /** The circle CID; a patient's chatid names the two-person circle of the patient and their doctor, made on first use. */
    static JsonObject circle(Call c) throws Fail {
        c.me();
        String id = c.need("CID", "缺少圈子编号");
        JsonObject o = find("circles", "id", id);
        JsonObject p = find("patients", "chatid", id);
        if (o == null && p != null) {
            o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("cid", str(p, "doctor_id"));
            o.addProperty("groupid", "hx" + id);
            o.addProperty("chat_name", str(p, "realname"));
            o.addProperty("chat_type", "1");
            o.addProperty("chat_status", "1");
            o.addProperty("summary", "");
            o.addProperty("path", str(p, "headimg"));
            o.addProperty("addtime", str(p, "create_time").split(" ")[0]);
            insert("circles", o);
            join(o, str(p, "doctor_id"));
            join(o, str(p, "uid"));
        }
        if (o == null) {
            throw new Fail("圈子不存在");
        }
        return o;
    }

    static void owner(JsonObject o, String me) throws Fail {
        if (!me.equals(str(o, "cid"))) {
            throw new Fail("只有圈主可以操作");
        }
    }

    /** A patient (role 0) by uid, else a doctor from users. */
    static JsonObject person(String id) {
        JsonObject p = find("patients", "uid", id);
        return p != null ? p : find("users", "id", id);
    }

    static void join(JsonObject o, String id) {
        JsonObject m = new JsonObject();
        m.addProperty("cid", str(o, "id"));
        m.addProperty("cyid", id);
        m.addProperty("role", find("patients", "uid", id) != null ? "0" : str(person(id), "role"));
        m.addProperty("addtime", LocalDate.now().toString());
        m.addProperty("readtimes", String.valueOf(System.currentTimeMillis()));
        insert("circle_members", m);
    }

    static JsonObject member(JsonObject o, String id) {
        List<JsonObject> l = rows("circle_members", m -> str(o, "id").equals(str(m, "cid")) && id.equals(str(m, "cyid")));
        return l.isEmpty() ? null : l.get(0);
    }

    /** The members, the owner first. */
    static JsonArray members(JsonObject o) {
        List<JsonObject> l = rows("circle_members", "cid", str(o, "id"));
        l.sort(Comparator.comparing(m -> !str(o, "cid").equals(str(m, "cyid"))));
        JsonArray list = new JsonArray();
        for (JsonObject m : l) {
            JsonObject p = person(str(m, "cyid"));
            JsonObject r = new JsonObject();
            r.addProperty("role", Integer.parseInt(str(m, "role")));
            r.addProperty("path", p == null ? "" : str(p, "headimg"));
            r.addProperty("realname", p == null ? "" : str(p, "realname"));
            r.addProperty("cyid", str(m, "cyid"));
            list.add(r);
        }
        return list;
    }

    static JsonObject circleRow(JsonObject o) {
        JsonObject r = new JsonObject();
        for (String k : new String[]{"id", "cid", "groupid", "path", "chat_name", "chat_type", "chat_status", "summary", "addtime"}) {
            r.addProperty(k, str(o, k));
        }
        r.addProperty("cynum", String.valueOf(rows("circle_members", "cid", str(o, "id")).size()));
        return r;
    }

    /** Messages of others after the member last marked the circle read. */
    static long unread(JsonObject o, String me) {
        long read = Long.parseLong(str(member(o, me), "readtimes"));
        return rows("circle_msgs", m -> str(o, "id").equals(str(m, "cid")) && !me.equals(str(m, "sid"))
                && Long.parseLong(str(m, "times")) > read).size();
    }

    static JsonObject message(JsonObject m) {
        JsonObject p = person(str(m, "sid"));
        JsonObject r = new JsonObject();
        for (String k : new String[]{"id", "cid", "sid", "msg", "image", "voice", "voice_len", "times"}) {
            r.addProperty(k, str(m, k));
        }
        r.addProperty("chatid", str(m, "cid"));
        r.addProperty("sname", p == null ? "" : str(p, "realname"));
        r.addProperty("sheadimg", p == null ? "" : str(p, "headimg"));
        r.addProperty("sendtime", str(m, "sendtime").substring(0, 16));
        r.addProperty("source", "1");
        return r;
    }

    static String upload(String id) throws Fail {
        if (id.isEmpty()) {
            return "";
        }
        JsonObject up = find("uploads", "id", id);
        if (up == null) {
            throw new Fail("图片不存在");
        }
        return str(up, "PATH");
    }

    static boolean colleague(String a, String b) {
        return !rows("colleagues", r -> a.equals(str(r, "uid")) && b.equals(str(r, "fid"))).isEmpty();
    }

    static List<JsonObject> pending(String from, String to) {
        return rows("friend_requests", f -> from.equals(str(f, "uid")) && to.equals(str(f, "fid")) && "0".equals(str(f, "status")));
    }

    static String millis(String time) {
        return String.valueOf(LocalDateTime.parse(time, TIME).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
    }

    static JsonObject result(JsonArray list) {
        JsonObject r = new JsonObject();
        r.add("RESULT", list);
        return r;
    }
}
