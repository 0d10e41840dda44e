// Stand-in server, prescriptions: the list (1136/1137), creating one with the executor's info (40000/40005/40023/40024),
// its team and invitations (40001-40004), follow-up dates (40017/40018), cycle (40025/40026), state and start (40022/40027).
//
// Table "recipes" (one row per prescription, ids from 201):
//   id; uid = the creating doctor (users.id); type "1" food, "2" sport, "3" joint;
//   cfstatus "0" 待发布 (being set up), "1" published (after 执行 40027);
//   status "0" 待执行, "1" 执行中, "2" 执行结束, "3" 暂停中; start_time "yyyy-MM-dd" (set by 40027, else "");
//   create_time "yyyy-MM-dd HH:mm:ss"; cycle "" or "1".."7" (ChooseListDialog index, labels in CYCLES below);
//   patient: name, mobile, sex "1" man / "2" woman, birth "yyyy-MM-dd", weight, height, bzweight (standard weight);
//   userid = the patients row whose phone is the mobile (else "");
//   team per role: ys_* doctor (role 3), yy_* nutritionist (role 1), yd_* sport coach (role 2), each
//     X_uid (users.id or ""), X_status "" none, "0" invited and waiting, "1" in the team, "2" declined,
//     X_date the member's follow-up date "yyyy-MM-dd" or "". The creator sits in the row of their own role, status "1".
// Seed rows may carry started_days_ago instead of start_time (turned into a date at start).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static stubserver.StubServer.*;

public class RecipeOps {

    /** Team slots: field prefix and the users.role that fills it. */
    static final String[][] SLOTS = {{"ys", "3"}, {"yy", "1"}, {"yd", "2"}};
    static final String[] CYCLES = {"一周", "两周", "三周", "一个月", "三个月", "六个月", "长期"};
    static final String[] CYCLE_DAYS = {"7", "14", "21", "30", "90", "180", "0"};
    static final String[][] INFO = {{"name", "ZXRNAME"}, {"mobile", "MOBILE"}, {"sex", "SEX"}, {"birth", "BIRTH"},
            {"weight", "WEIGHT"}, {"height", "HEIGHT"}, {"bzweight", "BZWEIGHT"}};

    public static void register() {
        for (JsonObject r : rows("recipes", r -> r.has("started_days_ago"))) {
            r.addProperty("start_time", LocalDate.now().minusDays(r.remove("started_days_ago").getAsLong()).toString());
        }
        op("1136", c -> {
            String me = str(c.me(), "id");
            List<JsonObject> all = rows("recipes", r -> slot(r, me) != null && (c.s("STATUS").isEmpty() || c.s("STATUS").equals(str(r, "status"))));
            all.sort((a, b) -> Integer.parseInt(str(b, "id")) - Integer.parseInt(str(a, "id")));
            JsonArray list = new JsonArray();
            for (JsonObject r : page(all, c)) {
                JsonObject o = new JsonObject();
                for (String[] f : new String[][]{{"id", "id"}, {"cfid", "id"}, {"type", "type"}, {"realname", "name"}, {"create_time", "create_time"},
                        {"status", "status"}, {"cfstatus", "cfstatus"}, {"execute_time", "start_time"}, {"userid", "userid"}, {"createor_id", "uid"}}) {
                    o.addProperty(f[0], str(r, f[1]));
                }
                JsonObject food = part("food_recipes", r);
                o.addProperty("hbz", food == null ? "" : str(food, "hbz_text"));
                o.addProperty("yqstatus", str(r, slot(r, me) + "_status"));
                list.add(o);
            }
            return result(list);
        });
        op("1137", c -> {
            String id = c.s("ID");
            own(c, id);
            remove("recipes", r -> id.equals(str(r, "id")));
            c.desc = "删除成功";
            return null;
        });
        op("40000", c -> {
            JsonObject r = create(c.me(), c.need("TYPE", "请选择处方类型"));
            JsonObject o = new JsonObject();
            o.addProperty("id", str(r, "id"));
            o.addProperty("createorid", str(r, "uid"));
            return o;
        });
        op("40005", c -> {
            JsonObject r = c.s("RID").isEmpty() ? create(c.me(), c.need("TYPE", "请选择处方类型")) : own(c, c.s("RID"));
            for (String[] f : INFO) {
                r.addProperty(f[0], c.s(f[1]));
            }
            JsonObject p = find("patients", "phone", c.s("MOBILE"));
            r.addProperty("userid", p == null ? "" : str(p, "id"));
            c.desc = "保存成功";
            JsonObject o = new JsonObject();
            o.addProperty("rid", str(r, "id"));
            return o;
        });
        op("40023", c -> {
            c.me();
            double h;
            try {
                h = Double.parseDouble(c.need("HEIGHT", "请输入身高信息"));
            } catch (NumberFormatException e) {
                throw new Fail("请输入正确的身高");
            }
            JsonObject o = new JsonObject();
            o.addProperty("bzweight", String.format(Locale.ROOT, "%.2f", "2".equals(c.s("SEX")) ? (h - 70) * 0.6 : (h - 80) * 0.7));
            return o;
        });
        op("40024", c -> {
            JsonObject r = recipe(c);
            JsonObject o = new JsonObject();
            o.addProperty("id", str(r, "id"));
            for (String[] f : INFO) {
                o.addProperty(f[0], str(r, f[0]));
            }
            o.addProperty("bweight", str(r, "bzweight"));
            return o;
        });
        op("40001", c -> {
            JsonObject r = recipe(c);
            JsonObject o = new JsonObject();
            for (String[] s : SLOTS) {
                JsonObject m = new JsonObject();
                JsonObject u = find("users", "id", str(r, s[0] + "_uid"));
                m.addProperty("inviteduid", str(r, s[0] + "_uid"));
                m.addProperty("realname", u == null ? "" : str(u, "realname"));
                m.addProperty("jobtitle", u == null ? "" : str(u, "title"));
                m.addProperty("status", str(r, s[0] + "_status"));
                o.add(s[0] + "map", m);
            }
            return o;
        });
        op("40002", RecipeOps::candidates);
        op("40003", c -> {
            JsonObject r = own(c, c.s("RID"));
            JsonObject u = find("users", "id", c.need("INVITEUID", "请选择邀请的成员"));
            String s = u == null ? null : prefix(str(u, "role"));
            if (s == null) {
                throw new Fail("该用户不能加入处方");
            }
            if ("0".equals(str(r, s + "_status")) || "1".equals(str(r, s + "_status"))) {
                throw new Fail("该角色已邀请成员");
            }
            r.addProperty(s + "_uid", str(u, "id"));
            r.addProperty(s + "_status", "0");
            r.addProperty(s + "_date", "");
            c.desc = "邀请成功";
            return null;
        });
        op("40004", c -> {
            JsonObject r = recipe(c);
            String s = slot(r, str(c.me(), "id"));
            if (s == null || !"0".equals(str(r, s + "_status"))) {
                throw new Fail("没有待确认的邀请");
            }
            r.addProperty(s + "_status", c.s("STATUS"));
            c.desc = "1".equals(c.s("STATUS")) ? "已同意邀请" : "已拒绝邀请";
            JsonObject o = new JsonObject();
            o.addProperty("status", c.s("STATUS"));
            return o;
        });
        op("40017", c -> {
            JsonObject r = recipe(c);
            String s = prefix(c.s("TYPE"));
            if (s == null || !str(c.me(), "id").equals(str(r, s + "_uid")) || !"1".equals(str(r, s + "_status"))) {
                throw new Fail("只能设置自己的随访时间");
            }
            r.addProperty(s + "_date", c.s("FZDATE"));
            c.desc = c.s("FZDATE").isEmpty() ? "删除成功" : "设置成功";
            return null;
        });
        op("40018", c -> {
            JsonObject r = recipe(c);
            JsonObject o = new JsonObject();
            for (String[] s : SLOTS) {
                o.addProperty(s[0] + "_date", str(r, s[0] + "_date"));
            }
            return o;
        });
        op("40025", c -> {
            JsonObject r = recipe(c);
            int i = cycle(r);
            JsonObject o = new JsonObject();
            o.addProperty("id", str(r, "id"));
            o.addProperty("cycle", i < 0 ? "" : CYCLE_DAYS[i]);
            o.addProperty("cycle_text", i < 0 ? "" : CYCLES[i]);
            return o;
        });
        op("40026", c -> {
            JsonObject r = own(c, c.s("RID"));
            int i = c.i("CYCLE", 0);
            if (i < 1 || i > CYCLES.length) {
                throw new Fail("请选择处方周期");
            }
            r.addProperty("cycle", String.valueOf(i));
            c.desc = "周期设置成功";
            return null;
        });
        op("40022", c -> {
            JsonObject r = recipe(c);
            JsonObject o = new JsonObject();
            o.addProperty("status", str(r, "status"));
            o.addProperty("isyy", part("food_recipes", r) == null ? "0" : "1");
            o.addProperty("isyd", part("sport_recipes", r) == null ? "0" : "1");
            o.addProperty("cycle", cycle(r) < 0 ? "0" : "1");
            return o;
        });
        op("40027", c -> {
            JsonObject r = own(c, c.s("RID"));
            r.addProperty("cfstatus", "1");
            r.addProperty("status", "1");
            r.addProperty("start_time", LocalDate.now().toString());
            c.desc = "处方已发布";
            return null;
        });
    }

    /** Colleagues of the role TYPE to invite: SELECTTYPE 1 same organisation, 2 friends (met in a team before), 3 all. */
    static Object candidates(Call c) throws Fail {
        JsonObject me = c.me();
        String uid = str(me, "id");
        Set<String> friends = new HashSet<>();
        for (JsonObject r : rows("recipes", r -> "1".equals(str(r, slot(r, uid) + "_status")))) {
            for (String[] s : SLOTS) {
                if ("1".equals(str(r, s[0] + "_status"))) {
                    friends.add(str(r, s[0] + "_uid"));
                }
            }
        }
        String sel = c.s("SELECTTYPE");
        List<JsonObject> all = rows("users", u -> c.s("TYPE").equals(str(u, "role")) && !uid.equals(str(u, "id"))
                && str(u, "realname").contains(c.s("KEYWORD").trim())
                && ("1".equals(sel) ? str(u, "org").equals(str(me, "org")) : !"2".equals(sel) || friends.contains(str(u, "id"))));
        JsonArray list = new JsonArray();
        for (JsonObject u : page(all, c)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", str(u, "id"));
            o.addProperty("realname", str(u, "realname"));
            o.addProperty("jobtitle", str(u, "title"));
            o.addProperty("headimg", str(u, "headimg"));
            list.add(o);
        }
        return result(list);
    }

    static JsonObject create(JsonObject me, String type) {
        int id = 200;
        for (JsonObject r : rows("recipes", r -> true)) {
            id = Math.max(id, Integer.parseInt(str(r, "id")));
        }
        JsonObject r = new JsonObject();
        r.addProperty("id", String.valueOf(id + 1));
        r.addProperty("uid", str(me, "id"));
        r.addProperty("type", type);
        r.addProperty("cfstatus", "0");
        r.addProperty("status", "0");
        r.addProperty("start_time", "");
        r.addProperty("create_time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        r.addProperty("cycle", "");
        r.addProperty("userid", "");
        for (String[] f : INFO) {
            r.addProperty(f[0], "");
        }
        for (String[] s : SLOTS) {
            boolean mine = s[1].equals(str(me, "role"));
            r.addProperty(s[0] + "_uid", mine ? str(me, "id") : "");
            r.addProperty(s[0] + "_status", mine ? "1" : "");
            r.addProperty(s[0] + "_date", "");
        }
        return insert("recipes", r);
    }

    static JsonObject recipe(Call c) throws Fail {
        c.me();
        JsonObject r = find("recipes", "id", c.s("RID"));
        if (r == null) {
            throw new Fail("处方不存在");
        }
        return r;
    }

    /** The prescription, when the signed-in doctor created it. */
    static JsonObject own(Call c, String id) throws Fail {
        JsonObject r = find("recipes", "id", id);
        if (r == null) {
            throw new Fail("处方不存在");
        }
        if (!str(c.me(), "id").equals(str(r, "uid"))) {
            throw new Fail("只有发起人可以操作");
        }
        return r;
    }

    /** The team slot the doctor holds (invited or in), or null. */
    static String slot(JsonObject r, String uid) {
        for (String[] s : SLOTS) {
            if (uid.equals(str(r, s[0] + "_uid")) && !"2".equals(str(r, s[0] + "_status"))) {
                return s[0];
            }
        }
        return null;
    }

    static String prefix(String role) {
        for (String[] s : SLOTS) {
            if (s[1].equals(role)) {
                return s[0];
            }
        }
        return null;
    }

    /** The cycle's index in CYCLES, or -1 when not set. */
    static int cycle(JsonObject r) {
        String v = str(r, "cycle");
        return v.isEmpty() ? -1 : Integer.parseInt(v) - 1;
    }

    /** Part B's food or sport prescription of this one (RecipeMenuOps' tables), or null. */
    static JsonObject part(String table, JsonObject r) {
        return find(table, "rid", str(r, "id"));
    }

    static JsonObject result(JsonArray list) {
        JsonObject o = new JsonObject();
        o.add("RESULT", list);
        return o;
    }
}
