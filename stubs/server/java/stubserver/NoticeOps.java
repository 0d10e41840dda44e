// Stand-in server, notice operations: reminders and their do-not-disturb switch, the message centre (messages by
// role, read and deleted per user), complaints and feedback threads (a complaint is kept as a feedback record).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static stubserver.StubServer.*;

public class NoticeOps {

    public static void register() {
        op("1035", c -> {
            String uid = str(c.me(), "id");
            List<JsonObject> all = rows("reminders", "uid", uid);
            all.sort(Comparator.comparing(r -> str(r, "time")));
            JsonObject r = result(page(all, c), "id", "title", "time", "repeat", "status");
            JsonObject h = find("harass", "uid", uid);
            r.addProperty("HARASS", h == null ? 0 : Integer.parseInt(str(h, "status")));
            return r;
        });
        op("1093", c -> {
            String uid = str(c.me(), "id");
            JsonObject h = find("harass", "uid", uid);
            if (h == null) {
                h = insert("harass", new JsonObject());
                h.addProperty("uid", uid);
            }
            h.addProperty("status", "0".equals(c.s("STATUS")) ? "0" : "1");
            c.desc = "0".equals(c.s("STATUS")) ? "提醒已开启" : "提醒已关闭";
            return null;
        });
        op("1036", c -> {
            JsonObject r = new JsonObject();
            r.addProperty("uid", str(c.me(), "id"));
            r.addProperty("title", c.need("TITLE", "请输入事项内容"));
            r.addProperty("repeat", c.need("REPEAT", "请选择重复频率"));
            r.addProperty("time", c.need("TIME", "请选择时间"));
            r.addProperty("status", "0");
            insert("reminders", r);
            c.desc = "提醒创建成功";
            return null;
        });
        op("1038", c -> {
            JsonObject r = own(c, "reminders", "ID", "提醒不存在");
            remove("reminders", x -> x == r);
            c.desc = "删除成功";
            return null;
        });
        op("1039", c -> {
            own(c, "reminders", "ID", "提醒不存在").addProperty("status", "0".equals(c.s("STATUS")) ? "0" : "1");
            c.desc = "0".equals(c.s("STATUS")) ? "提醒已开启" : "提醒已关闭";
            return null;
        });

        op("1013", c -> {
            String uid = str(c.me(), "id");
            List<JsonObject> all = rows("msgcenter", m -> str(m, "type").equals(c.s("TYPE")) && !marked(m, "del", uid));
            all.sort(Comparator.comparing((JsonObject m) -> str(m, "create_time")).reversed());
            JsonObject r = result(page(all, c), "id", "create_time", "lesspath", "url", "title", "subject", "browse");
            for (JsonElement e : r.getAsJsonArray("RESULT")) {
                e.getAsJsonObject().addProperty("isread", marked(find("msgcenter", "id", str(e.getAsJsonObject(), "id")), "read", uid) ? "1" : "0");
            }
            return r;
        });
        op("1015", c -> {
            mark(msg(c), "read", str(c.me(), "id"));
            return null;
        });
        op("1018", c -> {
            String uid = str(c.me(), "id");
            String field = "1".equals(c.s("TYPE")) ? "del" : "read";
            for (JsonObject m : c.s("ID").isEmpty() ? rows("msgcenter", "type", c.s("ROLE")) : List.of(msg(c))) {
                mark(m, field, uid);
            }
            c.desc = "del".equals(field) ? "删除成功" : "操作成功";
            return null;
        });

        op("20018", c -> {
            JsonObject f = new JsonObject();
            f.addProperty("uid", str(c.me(), "id"));
            f.addProperty("tstype", c.need("TSTYPE", "请选择投诉类型"));
            f.addProperty("content", c.need("WTCONTENT", "请输入问题描述"));
            f.addProperty("ghr", c.s("GHR"));
            f.addProperty("img", paths(c.s("IMGPATH")));
            f.addProperty("create_time", now());
            f.addProperty("status", "0");
            insert("feedbacks", f);
            c.desc = "提交成功";
            return null;
        });
        op("1053", c -> {
            JsonObject f = new JsonObject();
            f.addProperty("uid", str(c.me(), "id"));
            f.addProperty("content", c.need("CONTENT", "请输入反馈内容"));
            f.addProperty("img", paths(c.s("IMAGE")));
            f.addProperty("create_time", now());
            f.addProperty("status", "0");
            insert("feedbacks", f);
            c.desc = "反馈成功";
            return null;
        });
        op("1055", c -> {
            List<JsonObject> all = rows("feedbacks", "uid", str(c.me(), "id"));
            Collections.reverse(all);
            all.sort(Comparator.comparing((JsonObject f) -> str(f, "create_time")).reversed());
            return result(page(all, c), "id", "create_time", "content");
        });
        op("1056", c -> {
            JsonObject f = own(c, "feedbacks", "FID", "反馈记录不存在");
            JsonObject r = result(page(rows("feedback_replies", "fid", str(f, "id")), c), "content", "img", "uid");
            r.add("FEEDBACK", pick(f, "id", "create_time", "content", "img", "status"));
            return r;
        });
        op("1054", c -> {
            JsonObject f = own(c, "feedbacks", "FID", "反馈记录不存在");
            if ("1".equals(str(f, "status"))) {
                throw new Fail("该反馈已关闭");
            }
            JsonObject r = new JsonObject();
            r.addProperty("fid", str(f, "id"));
            r.addProperty("uid", str(c.me(), "id"));
            r.addProperty("content", c.need("CONTENT", "请输入反馈内容"));
            r.addProperty("img", paths(c.s("IMAGE")));
            r.addProperty("create_time", now());
            insert("feedback_replies", r);
            c.desc = "回复成功";
            return null;
        });
        op("1057", c -> {
            own(c, "feedbacks", "FID", "反馈记录不存在").addProperty("status", "1");
            c.desc = "反馈已关闭";
            return null;
        });
    }

    /** The signed-in user's row of the table whose id came in the key. */
    static JsonObject own(Call c, String table, String key, String missing) throws Fail {
        String uid = str(c.me(), "id");
        JsonObject r = find(table, "id", c.s(key));
        if (r == null || !uid.equals(str(r, "uid"))) {
            throw new Fail(missing);
        }
        return r;
    }

    static JsonObject msg(Call c) throws Fail {
        JsonObject m = find("msgcenter", "id", c.s("ID"));
        if (m == null) {
            throw new Fail("消息不存在");
        }
        return m;
    }

    /** Whether the user is in the message's list of readers (or deleters). */
    static boolean marked(JsonObject m, String field, String uid) {
        return m.has(field) && m.getAsJsonArray(field).contains(new JsonPrimitive(uid));
    }

    static void mark(JsonObject m, String field, String uid) {
        if (!m.has(field)) {
            m.add(field, new JsonArray());
        }
        if (!marked(m, field, uid)) {
            m.getAsJsonArray(field).add(uid);
        }
    }

    static JsonObject pick(JsonObject row, String... fields) {
        JsonObject o = new JsonObject();
        for (String f : fields) {
            o.addProperty(f, str(row, f));
        }
        return o;
    }

    /** {"RESULT": the rows with these fields}. */
    static JsonObject result(List<JsonObject> rows, String... fields) {
        JsonArray list = new JsonArray();
        for (JsonObject r : rows) {
            list.add(pick(r, fields));
        }
        JsonObject o = new JsonObject();
        o.add("RESULT", list);
        return o;
    }

    /** Uploaded pictures' ids, comma separated, as their paths. */
    static String paths(String ids) {
        List<String> out = new ArrayList<>();
        for (String id : ids.split(",")) {
            JsonObject up = id.isEmpty() ? null : find("uploads", "id", id.trim());
            if (up != null) {
                out.add(str(up, "PATH"));
            }
        }
        return String.join(",", out);
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
