// Stand-in server, a patient's data: daily weight/BMI, food intake and sport burn and girth records (rows made at
// start from data_series, relative to today), body-composition scale readings, and on ganbos (UID = the patient's
// threeid) the disease, allergy and family history and the case logs with their course records.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import static stubserver.StubServer.*;

public class DataOps {

    /** Report TYPE 0/1/2: table, value field and list name. */
    static final String[] TABLE = {"weight_records", "food_intake", "sport_burn"};
    static final String[] FIELD = {"weight", "value", "value"};
    static final String[] LIST = {"weight_result", "food_result", "motion_result"};
    static final DateTimeFormatter MD = DateTimeFormatter.ofPattern("MM-dd");
    static final DateTimeFormatter CN = DateTimeFormatter.ofPattern("MM月dd日");
    static final String[] PEOPLE = {"name", "id", "img", "height", "sex", "age", "headimg", "create_time", "isdefault", "uid", "isdelete"};

    public static void register() {
        pages.put("/public/userinfo/food.xhtm", q -> dayPage(q, "food_intake", "饮食摄入"));
        pages.put("/public/userinfo/sport.xhtm", q -> dayPage(q, "sport_burn", "运动消耗"));
        pages.put("/public/userinfo/index.xhtm", q -> {
            JsonObject p = find("patients", "threeid", q.getOrDefault("uid", ""));
            return p == null ? "<html><body>无此用户</body></html>" : "<html><body><h3>" + str(p, "realname") + "</h3><p>年龄 " + str(p, "age")
                    + "</p><p>身高 " + str(p, "height") + " cm</p><p>体重 " + str(p, "weight") + " kg</p><p>BMI " + str(p, "bmi") + "</p></body></html>";
        });
        for (JsonObject s : rows("data_series", r -> true)) {
            generate(s);
        }
        op("1130", c -> {
            c.me();
            String uid = c.s("USERID");
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("day_map", dayMap(uid));
            String from = LocalDate.now().minusDays(6).toString(), to = LocalDate.now().toString();
            for (int t = 0; t < 3; t++) {
                o.put(LIST[t], points(within(recs(TABLE[t], uid), from, to), FIELD[t]));
            }
            return o;
        });
        op("1131", c -> {
            c.me();
            int t = c.i("TYPE", 0);
            List<JsonObject> ps = periods(recs(TABLE[t], c.s("USERID")), FIELD[t], len(c.s("DTYPE")), t > 0);
            Collections.reverse(ps);
            Map<String, Object> o = new LinkedHashMap<>();
            for (int k = 0; k < 3; k++) {
                o.put(LIST[k], k == t ? page(ps, c) : new ArrayList<>());
            }
            return o;
        });
        op("1133", c -> {
            c.me();
            int t = c.i("TYPE", 0);
            // one point for each day from SDATE to EDATE, 0 on a day without a record
            List<JsonObject> rs = recs(TABLE[t], c.s("USERID")), out = new ArrayList<>();
            for (LocalDate d = LocalDate.parse(c.s("SDATE")); !d.isAfter(LocalDate.parse(c.s("EDATE"))); d = d.plusDays(1)) {
                List<JsonObject> day = points(within(rs, d.toString(), d.toString()), FIELD[t]);
                out.add(day.isEmpty() ? obj("day", d.toString(), "sj", d.format(MD), "value", "0") : day.get(day.size() - 1));
            }
            return Map.of("RESULT", out);
        });
        op("1028", c -> {
            c.me();
            String uid = c.s("USERID");
            return Map.of("RESULT", lastSeven(periods(recs("weight_records", uid), "weight", len(c.s("TYPE")), false)), "day_map", dayMap(uid));
        });
        op("1032", c -> {
            c.me();
            return Map.of("RESULT", lastSeven(periods(girths(c), "value", len(c.s("TYPE")), false)));
        });
        op("1033", c -> {
            c.me();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject r : girths(c)) {
                JsonObject g = r.deepCopy();
                g.addProperty("day", str(r, "day").replace("-", ""));
                g.addProperty("times", String.valueOf(epoch(str(r, "create_time"))));
                out.add(0, g);
            }
            return Map.of("RESULT", page(out, c));
        });
        op("1135", c -> {
            c.me();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject r : within(girths(c), c.s("SDATE"), c.s("EDATE"))) {
                JsonObject g = new JsonObject();
                g.addProperty("day_num", String.valueOf(out.size() + 1));
                g.addProperty("day", date(r).format(MD));
                g.add("value", r.get("value"));
                g.addProperty("sj", str(r, "day"));
                out.add(g);
            }
            return Map.of("RESULT", out);
        });
        op("1006", c -> {
            c.me();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject r : rows("scale_people", "uid", c.s("USERID"))) {
                JsonObject p = new JsonObject();
                for (String k : PEOPLE) {
                    p.add(k, r.get(k));
                }
                out.add("1".equals(str(r, "isdefault")) ? 0 : out.size(), p);
            }
            return Map.of("RESULT", page(out, c));
        });
        op("1009", DataOps::reading);
        op("1078", c -> {
            c.me();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject p : rows("scale_people", "uid", c.s("USERID"))) {
                if ("1".equals(str(p, "isdefault"))) {
                    for (JsonObject r : readings(str(p, "id"))) {
                        out.add(obj("sj", str(r, "create_time"), "weight", str(r, "weight"), "fatpercentage", str(r, "fatPercentage")));
                    }
                }
            }
            LocalDate end = LocalDate.now(), start = end.minusDays(6);
            long zs = 0;
            for (JsonObject r : within(recs("food_intake", c.s("USERID")), start.toString(), end.toString())) {
                zs += r.get("value").getAsLong();
            }
            JsonObject food = obj("zs", String.valueOf(zs), "pj", String.valueOf(zs / 7), "starttime", start.toString(), "endtime", end.toString());
            return Map.of("RESULT", out, "FOOD", food);
        });

        // ganbos: UID is the patient's threeid
        op("22020", c -> {
            String uid = str(patient(c), "id");
            return Map.of("JBS_TYPE", names(uid, "1"), "GMS_TYPE", names(uid, "2"), "JZS_TYPE", names(uid, "3"));
        });
        op("22004", c -> {
            String uid = str(patient(c), "id");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject r : newest(rows("history_records", r -> uid.equals(str(r, "uid")) && c.s("TYPE").equals(str(r, "type"))))) {
                out.add(obj("ID", str(r, "id"), "RN", String.valueOf(out.size() + 1), "BZTYPE", str(r, "BZTYPE"),
                        "BZTYPE_TEXT", str(r, "BZTYPE_TEXT"), "BZTYPE_VAL", str(r, "BZTYPE_VAL"), "ZDDATE", date(r).format(CN)));
            }
            return Map.of("RESULT", offset(out, c));
        });
        op("22002", c -> {
            JsonObject p = patient(c);
            JsonObject o = obj("ID", str(p, "threeid"), "PID", str(p, "id"), "USERNAME", str(p, "realname"), "BIRTH", str(p, "birthday"),
                    "HEIGHT", str(p, "height"), "WEIGHT", str(p, "weight"), "MOBILE", str(p, "phone"), "HEADIMG", str(p, "headimg"),
                    "ADDTIME", str(p, "create_time"));
            // ganbos counts SEX 1 as 女 (the zfg patient rows count 1 as 男)
            o.addProperty("SEX", "1".equals(str(p, "sex")) ? "0" : "1");
            return o;
        });
        op("22009", c -> {
            String uid = str(patient(c), "id"), key = c.s("KEYWORD");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject r : newest(rows("case_logs", "uid", uid))) {
                if ((str(r, "BZTYPE_VAL") + str(r, "BZTYPE_TEXT") + str(r, "ZDCONTENT") + str(r, "BQDESC")).contains(key)) {
                    out.add(obj("ID", str(r, "id"), "RN", String.valueOf(out.size() + 1), "BZTYPE", str(r, "BZTYPE"), "BZTYPE_VAL", str(r, "BZTYPE_VAL"),
                            "SZDATE", date(r).format(CN), "ZDCONTENT", str(r, "ZDCONTENT"), "BQDESC", str(r, "BQDESC")));
                }
            }
            return Map.of("RESULT", offset(out, c));
        });
        op("22013", c -> {
            JsonObject r = caseLog(c, c.s("ID"));
            JsonObject o = obj("ID", str(r, "id"), "PID", str(r, "uid"), "SZDATE", str(r, "day"));
            List<String> paths = new ArrayList<>();
            for (JsonElement e : r.getAsJsonArray("IMGLIST")) {
                paths.add(str(e.getAsJsonObject(), "PATH"));
            }
            o.addProperty("BQIMG", String.join(",", paths));
            for (String k : new String[]{"ZDCONTENT", "BZTYPE", "BZTYPE_TEXT", "BZTYPE_VAL", "ADDTIME", "BQDESC", "IMGLIST"}) {
                o.add(k, r.get(k));
            }
            return o;
        });
        op("22012", c -> {
            String cid = str(caseLog(c, c.s("CID")), "id");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject r : newest(rows("case_courses", "cid", cid))) {
                out.add(obj("ID", str(r, "id"), "RN", String.valueOf(out.size() + 1), "RTYPE", str(r, "RTYPE"), "RTYPE_VAL", str(r, "RTYPE_VAL"),
                        "RDATE", date(r).format(CN), "RDESC", str(r, "RDESC")));
            }
            return Map.of("RESULT", offset(out, c));
        });
    }

    /**
     * One patient's dated rows up to today: a weight/BMI/body-fat reading, food intake and sport burn every day, the six
     * girths every third day, moving from the series' start values to its end values with a little day-to-day noise.
     */
    static void generate(JsonObject s) {
        String uid = str(s, "uid");
        double h = Double.parseDouble(str(find("patients", "id", uid), "height")) / 100;
        int days = s.get("days").getAsInt();
        Random rnd = new Random(Long.parseLong(uid));
        for (int d = 0; d < days; d++) {
            int ago = days - 1 - d;
            double t = days == 1 ? 1 : d / (days - 1.0), noise = ago == 0 ? 0 : 1;
            String day = LocalDate.now().minusDays(ago).toString();
            double weight = round1(lerp(s, "weight", t) + noise * (rnd.nextDouble() - 0.5) * 0.6);
            JsonObject w = obj("uid", uid, "day", day, "create_time", day + " 07:30:00", "isdelete", "0");
            w.addProperty("weight", weight);
            w.addProperty("bmi", round1(weight / (h * h)));
            w.addProperty("fat", round1(lerp(s, "fat", t) + noise * (rnd.nextDouble() - 0.5) * 0.4));
            w.addProperty("muscle", round1(s.get("muscle").getAsDouble() + (rnd.nextDouble() - 0.5) * 0.6));
            w.addProperty("water", round1(s.get("water").getAsDouble() + (rnd.nextDouble() - 0.5) * 0.6));
            insert("weight_records", w);
            JsonObject food = obj("uid", uid, "day", day);
            food.addProperty("value", Math.round(s.get("food").getAsInt() + (rnd.nextDouble() - 0.5) * 500));
            insert("food_intake", food);
            JsonObject sport = obj("uid", uid, "day", day);
            sport.addProperty("value", Math.max(0, Math.round(s.get("sport").getAsInt() + (rnd.nextDouble() - 0.5) * 240)));
            insert("sport_burn", sport);
            for (int k = 0; ago % 3 == 0 && k < 6; k++) {
                JsonObject g = obj("uid", uid, "day", day, "create_time", day + " 20:00:00", "type", String.valueOf(k + 1), "isdelete", "0");
                g.addProperty("value", round1(s.getAsJsonArray("girth").get(k).getAsDouble() - s.getAsJsonArray("girth_loss").get(k).getAsDouble() * t
                        + noise * (rnd.nextDouble() - 0.5) * 0.4));
                insert("girth_records", g);
            }
        }
    }

    /** One day's food or sport page for BriefingWebAc: the day's records of the patient. */
    static String dayPage(Map<String, String> q, String table, String title) {
        StringBuilder b = new StringBuilder("<html><body><h3>" + q.getOrDefault("day", "") + " " + title + "</h3>");
        for (JsonObject r : rows(table, r -> str(r, "uid").equals(q.get("uid")) && str(r, "day").equals(q.get("day")))) {
            b.append("<p>").append(str(r, "value")).append(" 千卡</p>");
        }
        return b.append("</body></html>").toString();
    }

    /** The latest weight record with its change since the one before (day_map). */
    static JsonObject dayMap(String uid) {
        List<JsonObject> rs = recs("weight_records", uid);
        if (rs.isEmpty()) {
            return new JsonObject();
        }
        JsonObject last = rs.get(rs.size() - 1), prev = rs.get(Math.max(0, rs.size() - 2)), o = last.deepCopy();
        o.addProperty("weightchange", String.valueOf(round1(last.get("weight").getAsDouble() - prev.get("weight").getAsDouble())));
        o.addProperty("fatchange", String.valueOf(round1(last.get("fat").getAsDouble() - prev.get("fat").getAsDouble())));
        o.addProperty("times", String.valueOf(epoch(str(last, "create_time"))));
        return o;
    }

    /** The latest reading of scale person CID, with the BMI and body fat of the reading before and the person's ranges. */
    static Object reading(Call c) throws Fail {
        c.me();
        JsonObject p = find("scale_people", "id", c.s("CID"));
        List<JsonObject> rs = p == null ? new ArrayList<>() : readings(str(p, "id"));
        if (rs.isEmpty()) {
            throw new Fail("暂无测量数据");
        }
        JsonObject last = rs.get(rs.size() - 1), prev = rs.get(Math.max(0, rs.size() - 2)), o = last.deepCopy();
        for (Map.Entry<String, JsonElement> e : p.getAsJsonObject("range").entrySet()) {
            o.add(e.getKey(), e.getValue());
        }
        o.add("lastbmi", prev.get("bmi"));
        o.add("lastfatpercentage", prev.get("fatPercentage"));
        o.addProperty("uid", Integer.parseInt(str(p, "uid")));
        o.addProperty("gender", str(p, "sex"));
        o.addProperty("times", epoch(str(last, "create_time")));
        o.addProperty("day", Integer.parseInt(str(last, "create_time").substring(0, 10).replace("-", "")));
        return o;
    }

    static List<JsonObject> readings(String cid) {
        List<JsonObject> rs = rows("scale_readings", "cid", cid);
        rs.sort(Comparator.comparing(r -> str(r, "create_time")));
        return rs;
    }

    /** A patient's rows of a table, oldest first. */
    static List<JsonObject> recs(String table, String uid) {
        List<JsonObject> rs = rows(table, "uid", uid);
        rs.sort(Comparator.comparing(r -> str(r, "day")));
        return rs;
    }

    static List<JsonObject> girths(Call c) {
        List<JsonObject> rs = recs("girth_records", c.s("USERID"));
        rs.removeIf(r -> !c.s("GENRE").equals(str(r, "type")));
        return rs;
    }

    static List<JsonObject> within(List<JsonObject> rs, String from, String to) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : rs) {
            if (str(r, "day").compareTo(from) >= 0 && str(r, "day").compareTo(to) <= 0) {
                out.add(r);
            }
        }
        return out;
    }

    /** One chart point per row: id, day, sj (MM-dd) and value. */
    static List<JsonObject> points(List<JsonObject> rs, String field) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : rs) {
            JsonObject o = obj("id", str(r, "id"), "day", str(r, "day"), "sj", date(r).format(MD));
            o.add("value", r.get(field));
            out.add(o);
        }
        return out;
    }

    /**
     * Periods of len days counted from the first row (第1天, 第2周 …), oldest first, each with the mean of its rows' field
     * (or the sum, for food and sport), its first day and a label sj.
     */
    static List<JsonObject> periods(List<JsonObject> rs, String field, int len, boolean sum) {
        Map<Long, JsonObject> m = new TreeMap<>();
        LocalDate first = rs.isEmpty() ? null : date(rs.get(0));
        for (JsonObject r : rs) {
            long k = ChronoUnit.DAYS.between(first, date(r)) / len;
            JsonObject o = m.get(k);
            if (o == null) {
                LocalDate start = first.plusDays(k * len);
                String unit = len == 1 ? "天" : len == 7 ? "周" : len == 30 ? "月" : "年";
                o = obj("id", len == 1 ? str(r, "id") : "", "day", start.toString(), "sj", len == 365 ? String.valueOf(start.getYear()) : start.format(MD),
                        "day_num", "第" + (k + 1) + unit);
                o.addProperty("n", 0);
                o.addProperty("value", 0.0);
                m.put(k, o);
            }
            o.addProperty("n", o.get("n").getAsInt() + 1);
            o.addProperty("value", o.get("value").getAsDouble() + r.get(field).getAsDouble());
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : m.values()) {
            int n = o.remove("n").getAsInt();
            o.addProperty("value", round1(o.get("value").getAsDouble() / (sum ? 1 : n)));
            out.add(o);
        }
        return out;
    }

    static List<JsonObject> lastSeven(List<JsonObject> ps) {
        return new ArrayList<>(ps.subList(Math.max(0, ps.size() - 7), ps.size()));
    }

    /** Period length for DTYPE 1-4 or TYPE d/w/m/y. */
    static int len(String type) {
        switch (type) {
            case "2": case "w": return 7;
            case "3": case "m": return 30;
            case "4": case "y": return 365;
            default: return 1;
        }
    }

    static JsonObject patient(Call c) throws Fail {
        JsonObject p = find("patients", "threeid", c.s("UID"));
        if (p == null) {
            throw new Fail("用户不存在");
        }
        return p;
    }

    /** Case log id of the patient UID names. */
    static JsonObject caseLog(Call c, String id) throws Fail {
        JsonObject r = find("case_logs", "id", id);
        if (r == null || !str(r, "uid").equals(str(patient(c), "id"))) {
            throw new Fail("病例不存在");
        }
        return r;
    }

    /** The names of a patient's history records of one type, or 无. */
    static String names(String uid, String type) {
        List<String> out = new ArrayList<>();
        for (JsonObject r : newest(rows("history_records", r -> uid.equals(str(r, "uid")) && type.equals(str(r, "type"))))) {
            out.add(str(r, "BZTYPE_VAL"));
        }
        return out.isEmpty() ? "无" : String.join("、", out);
    }

    static List<JsonObject> newest(List<JsonObject> rs) {
        rs.sort(Comparator.comparing((JsonObject r) -> str(r, "day")).reversed());
        return rs;
    }

    /** ganbos pages: BEGIN is an offset. */
    static List<JsonObject> offset(List<JsonObject> all, Call c) {
        int from = Math.min(all.size(), Math.max(0, c.i("BEGIN", 0)));
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + c.i("SIZE", 10))));
    }

    static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.addProperty(kv[i], kv[i + 1]);
        }
        return o;
    }

    static LocalDate date(JsonObject r) {
        return LocalDate.parse(str(r, "day"));
    }

    static long epoch(String time) {
        return LocalDateTime.parse(time.replace(' ', 'T')).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    static double lerp(JsonObject s, String key, double t) {
        double a = s.getAsJsonArray(key).get(0).getAsDouble(), b = s.getAsJsonArray(key).get(1).getAsDouble();
        return a + (b - a) * t;
    }

    static double round1(double v) {
        return Math.round(v * 10) / 10.0;
    }
}
