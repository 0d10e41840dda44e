// Stand-in server, inside a prescription: the food and sport prescriptions (40006-40010), guidance with medicines
// (40011/40012), target (40015/40016), day menus of foods and sports (40019-40021, 40028-40030), the foods and sports
// to choose from (1023, 1127), the dictionary (20034), and what a prescription shows (20026, 1138, 1141); a patient's
// prescriptions (1140), plan (1081) and sport records (1129).
//
// Tables (rid = recipes.id, see RecipeOps):
//   dict {type, key, value}: 20034 answers the rows of TYPE as ReportTypesResponse.ReportType (key = code, value = text);
//   foods {id, name, weight (g), energy (kcal for that weight), img}; sports {id, fid, name, whenlong (min), energy};
//   food_recipes {id, rid, tz, yw, tw, ytb, xy, yypj "1".."4", hbz_text, hbz, kzys, yybl, phss, ptff}: one per rid;
//   sport_recipes {id, rid, ydxdt, VO2max, VO2maxpf, yyyd_/fzyd_ xm qd pl sj ap, zysx}: one per rid;
//   recipe_guides {id, rid, zhidao}; recipe_meds {id, cfid (= rid), med_name, med_yijian}; recipe_targets {id, rid, target};
//   menu_foods {id, rid, days "1".., type meal "1".."4", fid, name, weight, calorie, img};
//   menu_sports {id, rid, days, type "1" aerobic / "2" resistance, fid, name, weight (minutes), calorie};
//   plans {id, userid, title, subject, type, cycle (days), partake, finish, fat, path, create_time}
//     with plan_foods {id, pid, days, type, fid, weight}; sport_logs {id, uid, ago (days before today), content,
//     whenlong, energy, times, mid}, dated from today at start.
// A menu day of a date: days since start_time (else create_time) modulo the number of menu days, plus one.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static stubserver.StubServer.*;

public class RecipeMenuOps {

    static final String[] STATES = {"待执行", "执行中", "执行结束", "暂停中"};
    static final String[] TYPES = {"营养处方", "运动处方", "联合处方"};
    static final String[] FOOD = {"tz", "yw", "tw", "ytb", "xy", "yypj", "hbz_text", "hbz", "kzys", "yybl", "phss", "ptff"};
    static final String[] SPORT = {"ydxdt", "VO2max", "VO2maxpf", "yyyd_xm", "yyyd_qd", "yyyd_pl", "yyyd_sj", "yyyd_ap",
            "fzyd_xm", "fzyd_qd", "fzyd_pl", "fzyd_sj", "fzyd_ap", "zysx"};

    public static void register() {
        for (JsonObject s : rows("sport_logs", r -> r.has("ago"))) {
            String day = LocalDate.now().minusDays(s.get("ago").getAsLong()).toString();
            s.addProperty("days", day);
            s.addProperty("create_time", day + " 08:30:00");
        }
        op("20034", c -> list(rows("dict", "type", c.s("TYPE")), "key", "value"));
        op("1023", c -> result(page(rows("foods", f -> str(f, "name").contains(c.s("NAME"))), c)));
        op("1127", c -> result(rows("sports", s -> str(s, "name").contains(c.s("KEYWORD"))
                && (c.s("TYPEID").isEmpty() || c.s("TYPEID").equals(str(s, "fid"))))));
        op("40008", c -> {
            c.me();
            return find("1".equals(c.s("TYPE")) ? "sport_recipes" : "food_recipes", "rid", c.s("RID"));
        });
        op("40006", c -> saveRecord(c, "food_recipes", FOOD));
        op("40009", c -> saveRecord(c, "food_recipes", FOOD));
        op("40007", c -> saveRecord(c, "sport_recipes", SPORT));
        op("40010", c -> saveRecord(c, "sport_recipes", SPORT));
        op("40011", RecipeMenuOps::saveGuide);
        op("40012", c -> {
            c.me();
            JsonObject g = find("recipe_guides", "rid", c.s("RID"));
            JsonObject o = obj("id", g == null ? "" : str(g, "id"), "zhidao", g == null ? "" : str(g, "zhidao"));
            o.add("medlist", arr(rows("recipe_meds", "cfid", c.s("RID"))));
            return o;
        });
        op("40015", c -> {
            one("recipe_targets", recipe(c)).addProperty("target", c.need("TARGET", "请输入目标"));
            c.desc = "保存成功";
            return null;
        });
        op("40016", c -> {
            c.me();
            return find("recipe_targets", "rid", c.s("RID"));
        });
        menu("menu_foods", "foods", "weight", "40019", "40021", "40020");
        menu("menu_sports", "sports", "whenlong", "40028", "40029", "40030");
        op("20026", RecipeMenuOps::detail);
        op("1138", c -> {
            c.me();
            JsonObject o = new JsonObject();
            o.add("RESULT", desc(recipe(c.s("ID")), "2".equals(c.s("TYPE")) ? "sport_recipes" : "food_recipes"));
            return o;
        });
        op("1141", c -> {
            c.me();
            JsonObject r = recipe(c.s("ID"));
            String table = "2".equals(c.s("ZTYPE")) ? "menu_sports" : "menu_foods";
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject m : dayItems(r, table, c.s("DAYS"))) {
                out.add(obj("id", str(m, "id"), "rid", str(m, "rid"), "fid", str(m, "fid"), "name", str(m, "name"),
                        "weight", str(m, "weight"), "calorie", str(m, "calorie"), "type", str(m, "type"),
                        "days", c.s("DAYS"), "imgpath", str(m, "img")));
            }
            return result(out);
        });
        op("1140", c -> {
            c.me();
            List<JsonObject> out = new ArrayList<>();
            List<JsonObject> mine = rows("recipes", "userid", c.s("USERID"));
            mine.sort(Comparator.comparing((JsonObject r) -> str(r, "create_time")).reversed());
            for (JsonObject r : page(mine, c)) {
                JsonObject u = find("users", "id", str(r, "uid"));
                out.add(obj("id", str(r, "id"), "cfid", str(r, "id"), "title", str(r, "name") + "的" + label(TYPES, str(r, "type"), 1),
                        "cycle", str(r, "cycle"), "cycleval", label(RecipeOps.CYCLES, str(r, "cycle"), 1), "type", str(r, "type"),
                        "realname", u == null ? "" : str(u, "realname"), "create_time", str(r, "create_time"),
                        "STATUS", label(STATES, str(r, "status"), 0),
                        "execute_time", str(r, "start_time")));
            }
            return result(out);
        });
        op("1081", RecipeMenuOps::plan);
        op("1129", c -> {
            c.me();
            Map<String, List<JsonObject>> byDay = new TreeMap<>(Comparator.reverseOrder());
            for (JsonObject s : rows("sport_logs", "uid", c.s("USERID"))) {
                byDay.computeIfAbsent(str(s, "days"), k -> new ArrayList<>()).add(s);
            }
            List<JsonObject> out = new ArrayList<>();
            for (Map.Entry<String, List<JsonObject>> e : byDay.entrySet()) {
                double kcal = 0;
                for (JsonObject s : e.getValue()) {
                    kcal += Double.parseDouble(str(s, "energy"));
                }
                JsonObject d = obj("days", e.getKey(), "count", String.valueOf(Math.round(kcal)), "uid", c.s("USERID"),
                        "create_time", str(e.getValue().get(0), "create_time"));
                d.add("items", arr(e.getValue()));
                out.add(d);
            }
            return result(page(out, c));
        });
    }

    // ---- prescription parts ----

    /** The prescription RID must exist; returns its id. */
    static String recipe(Call c) throws Fail {
        c.me();
        return str(recipe(c.need("RID", "缺少处方")), "id");
    }

    static JsonObject recipe(String id) throws Fail {
        JsonObject r = find("recipes", "id", id);
        if (r == null) {
            throw new Fail("处方不存在");
        }
        return r;
    }

    /** The row of this prescription in a one-per-prescription table, made when missing. */
    static JsonObject one(String table, String rid) {
        JsonObject o = find(table, "rid", rid);
        return o != null ? o : insert(table, obj("rid", rid));
    }

    /** Create (RID) or update (ID) a food or sport prescription from the request's upper-case keys. */
    static Object saveRecord(Call c, String table, String[] keys) throws Fail {
        JsonObject row = c.s("ID").isEmpty() ? one(table, recipe(c)) : find(table, "id", c.s("ID"));
        if (row == null) {
            throw new Fail("处方记录不存在");
        }
        for (String k : keys) {
            row.addProperty(k, c.s(k.toUpperCase()));
        }
        c.desc = "保存成功";
        return null;
    }

    /** Guidance text and the medicines as FIELD = name_line_advice joined by ZFG_ZFG. */
    static Object saveGuide(Call c) throws Fail {
        String rid = recipe(c);
        one("recipe_guides", rid).addProperty("zhidao", c.need("ZHIDAO", "请输入指导意见"));
        remove("recipe_meds", m -> rid.equals(str(m, "cfid")));
        for (String f : c.s("FIELD").split("ZFG_ZFG")) {
            String[] p = f.split("_line_", 2);
            if (p.length == 2) {
                insert("recipe_meds", obj("cfid", rid, "med_name", p[0], "med_yijian", p[1]));
            }
        }
        c.desc = "保存成功";
        return null;
    }

    // ---- day menus ----

    /** Save (add fid_line_amount, or change U<item id>_line_amount), delete (TYPE 1 item, 2 day) and load a menu. */
    static void menu(String table, String lib, String unit, String save, String del, String load) {
        op(save, c -> {
            String rid = recipe(c);
            for (String f : c.need("FIELD", "请添加").split("ZFG_ZFG")) {
                String[] p = f.split("_line_", 2);
                double amount = Double.parseDouble(p[1]);
                JsonObject item = p[0].startsWith("U") ? find(table, "id", p[0].substring(1)) : null;
                if (item == null) {
                    JsonObject food = find(lib, "id", p[0]);
                    if (food == null) {
                        throw new Fail("所选项目不存在");
                    }
                    item = insert(table, obj("rid", rid, "days", c.s("DAYS"), "type", c.s("TYPE"), "fid", p[0],
                            "name", str(food, "name"), "img", str(food, "img")));
                }
                JsonObject food = find(lib, "id", str(item, "fid"));
                item.addProperty("weight", p[1]);
                item.addProperty("calorie", String.valueOf(Math.round(amount * Double.parseDouble(str(food, "energy"))
                        / Double.parseDouble(str(food, unit)))));
            }
            c.desc = "保存成功";
            return null;
        });
        op(del, c -> {
            c.me();
            if ("2".equals(c.s("TYPE"))) {
                String rid = c.s("ID");
                int day = c.i("DAYS", 0);
                remove(table, m -> rid.equals(str(m, "rid")) && c.s("DAYS").equals(str(m, "days")));
                for (JsonObject m : rows(table, "rid", rid)) {
                    if (Integer.parseInt(str(m, "days")) > day) {
                        m.addProperty("days", String.valueOf(Integer.parseInt(str(m, "days")) - 1));
                    }
                }
            } else if (remove(table, m -> c.s("ID").equals(str(m, "id"))) == 0) {
                throw new Fail("该项已删除");
            }
            c.desc = "删除成功";
            return null;
        });
        op(load, c -> {
            String rid = recipe(c);
            List<JsonObject> days = new ArrayList<>();
            for (int d = 1; d <= lastDay(table, rid); d++) {
                String day = String.valueOf(d);
                Map<String, JsonArray> byType = new TreeMap<>();
                for (JsonObject m : rows(table, m -> rid.equals(str(m, "rid")) && day.equals(str(m, "days")))) {
                    byType.computeIfAbsent(str(m, "type"), k -> new JsonArray()).add(m);
                }
                JsonArray types = new JsonArray();
                for (Map.Entry<String, JsonArray> e : byType.entrySet()) {
                    JsonObject t = obj("type", e.getKey());
                    t.add("list", e.getValue());
                    types.add(t);
                }
                JsonObject o = obj("days", day);
                o.add("list", types);
                days.add(o);
            }
            return result(days);
        });
    }

    static int lastDay(String table, String rid) {
        int n = 0;
        for (JsonObject m : rows(table, "rid", rid)) {
            n = Math.max(n, Integer.parseInt(str(m, "days")));
        }
        return n;
    }

    /** The menu items of a date (or of a day number), counted from the prescription's start. */
    static List<JsonObject> dayItems(JsonObject r, String table, String date) {
        String rid = str(r, "id");
        int n = lastDay(table, rid);
        String start = str(r, "start_time").isEmpty() ? str(r, "create_time") : str(r, "start_time");
        long d = date.matches("\\d+") ? Long.parseLong(date) - 1
                : ChronoUnit.DAYS.between(LocalDate.parse(start.substring(0, 10)), LocalDate.parse(date));
        String day = String.valueOf(n == 0 || d < 0 ? 0 : d % n + 1);
        return rows(table, m -> rid.equals(str(m, "rid")) && day.equals(str(m, "days")));
    }

    /** Patient data of the prescription with its food or sport prescription. */
    static JsonObject desc(JsonObject r, String table) {
        JsonObject o = obj("name", str(r, "name"), "sex", str(r, "sex"), "weight", str(r, "weight"),
                "bweight", str(r, "bzweight"), "height", str(r, "height"), "cycle", str(r, "cycle"),
                "cycle_text", label(RecipeOps.CYCLES, str(r, "cycle"), 1), "status", str(r, "status"), "execute_time", str(r, "start_time"));
        JsonObject rec = find(table, "rid", str(r, "id"));
        for (String k : "food_recipes".equals(table) ? FOOD : SPORT) {
            o.addProperty(k, rec == null ? "" : str(rec, k));
        }
        return o;
    }

    /** 20026: a prescription's description, team and the items of one day. */
    static Object detail(Call c) throws Fail {
        c.me();
        JsonObject r = recipe(c.s("ID"));
        String rid = str(r, "id");
        JsonObject target = find("recipe_targets", "rid", rid);
        JsonObject o = obj("id", rid, "cid", str(r, "uid"), "type", str(r, "type"), "stype", str(r, "type"),
                "title", str(r, "name") + "的" + label(TYPES, str(r, "type"), 1), "path", "",
                "subject", target == null ? "" : "目标：" + str(target, "target"), "status", str(r, "status"),
                "start_time", str(r, "start_time"), "cycle", str(r, "cycle"), "cycle_text", label(RecipeOps.CYCLES, str(r, "cycle"), 1),
                "countDay", String.valueOf(Math.max(lastDay("menu_foods", rid), lastDay("menu_sports", rid))));
        o.add("yydetails", desc(r, "food_recipes"));
        o.add("yddetails", desc(r, "sport_recipes"));
        JsonArray docs = new JsonArray();
        for (String[] m : new String[][]{{"yy", "1"}, {"yd", "2"}, {"ys", "3"}}) {
            JsonObject u = find("users", "id", str(r, m[0] + "_uid"));
            if (u != null && "1".equals(str(r, m[0] + "_status"))) {
                docs.add(obj("id", str(u, "id"), "realname", str(u, "realname"), "headimg", str(u, "headimg"),
                        "role", m[1], "chatid", str(u, "chatid")));
            }
        }
        o.add("doclist", docs);
        for (String[] t : new String[][]{{"yylist", "menu_foods"}, {"ydlist", "menu_sports"}}) {
            JsonArray items = new JsonArray();
            for (JsonObject m : dayItems(r, t[1], c.s("DAY"))) {
                items.add(obj("fid", str(m, "fid"), "type", str(m, "type"), "name", str(m, "name"), "calorie",
                        str(m, "calorie"), "weight", str(m, "weight"), "path", str(m, "img"), "days", c.s("DAY")));
            }
            o.add(t[0], items);
        }
        return o;
    }

    /** 1081: the patient's latest plan and its foods on DAYS (the plan repeats every cycle days from its creation). */
    static Object plan(Call c) throws Fail {
        c.me();
        List<JsonObject> plans = rows("plans", "userid", c.s("USERID"));
        if (plans.isEmpty()) {
            throw new Fail("暂无计划");
        }
        plans.sort(Comparator.comparing((JsonObject p) -> str(p, "create_time")));
        JsonObject p = plans.get(plans.size() - 1);
        long d = ChronoUnit.DAYS.between(LocalDate.parse(str(p, "create_time").substring(0, 10)), LocalDate.parse(c.s("DAYS")));
        String day = String.valueOf(d < 0 ? 0 : d % Integer.parseInt(str(p, "cycle")) + 1);
        List<JsonObject> foods = new ArrayList<>();
        for (JsonObject f : rows("plan_foods", x -> str(p, "id").equals(str(x, "pid")) && day.equals(str(x, "days")))) {
            JsonObject food = find("foods", "id", str(f, "fid"));
            long kcal = Math.round(Double.parseDouble(str(f, "weight")) * Double.parseDouble(str(food, "energy"))
                    / Double.parseDouble(str(food, "weight")));
            foods.add(obj("id", str(f, "id"), "did", day, "fid", str(f, "fid"), "type", str(f, "type"),
                    "name", str(food, "name"), "weight", str(f, "weight"), "calorie", String.valueOf(kcal), "imgpath", str(food, "img")));
        }
        JsonObject o = new JsonObject();
        o.add("BASE", p);
        o.add("RESULT", arr(foods));
        return o;
    }

    // ---- little helpers ----

    /** The label of a code counted from first. */
    static String label(String[] labels, String code, int first) {
        int i = code.matches("\\d") ? Integer.parseInt(code) - first : -1;
        return i >= 0 && i < labels.length ? labels[i] : "";
    }

    static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.addProperty(kv[i], kv[i + 1]);
        }
        return o;
    }

    static JsonArray arr(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        for (JsonElement e : l) {
            a.add(e);
        }
        return a;
    }

    static JsonObject result(List<JsonObject> l) {
        JsonObject o = new JsonObject();
        o.add("RESULT", arr(l));
        return o;
    }

    static JsonObject list(List<JsonObject> l, String... keys) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : l) {
            JsonObject o = new JsonObject();
            for (String k : keys) {
                o.addProperty(k, str(r, k));
            }
            out.add(o);
        }
        return result(out);
    }
}
