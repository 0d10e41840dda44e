// Stand-in server, the "我的" tab and settings: my details, their edit, message settings and the wallet balance.
package stubserver;

import com.google.gson.JsonObject;

import java.math.BigDecimal;

import static stubserver.StubServer.*;

public class MineOps {

    static final String[] SETTINGS = {"voice", "shock", "aaronli"};

    public static void register() {
        op("1012", c -> {
            JsonObject u = c.me();
            JsonObject r = new JsonObject();
            for (String k : new String[]{"realname", "headimg", "summary", "rcode", "org"}) {
                r.addProperty(k, str(u, k));
            }
            r.addProperty("role", Integer.parseInt(str(u, "role")));
            r.addProperty("username", str(u, "phone"));
            return r;
        });
        op("1059", c -> {
            JsonObject u = c.me();
            u.addProperty("summary", c.need("SUMMARY", "请输入个人信息"));
            u.addProperty("org", c.need("ORG", "请输入机构名称"));
            c.desc = "保存成功";
            return null;
        });
        // each setting 0 = on, 1 = off; all on until first saved
        op("1058", c -> {
            JsonObject s = find("msgset", "uid", str(c.me(), "id"));
            JsonObject r = new JsonObject();
            for (String k : SETTINGS) {
                r.addProperty(k, s == null ? 0 : Integer.parseInt(str(s, k)));
            }
            return r;
        });
        op("1052", c -> {
            String uid = str(c.me(), "id");
            JsonObject s = new JsonObject();
            s.addProperty("uid", uid);
            for (String k : SETTINGS) {
                String v = c.s(k.toUpperCase());
                if (!v.equals("0") && !v.equals("1")) {
                    throw new Fail("设置有误");
                }
                s.addProperty(k, v);
            }
            remove("msgset", r -> uid.equals(str(r, "uid")));
            insert("msgset", s);
            c.desc = "设置成功";
            return null;
        });
        // the balance is the sum of the doctor's wallet entries (income positive, withdrawals negative)
        op("1060", c -> {
            BigDecimal sum = BigDecimal.ZERO;
            for (JsonObject e : rows("wallet", "uid", str(c.me(), "id"))) {
                sum = sum.add(new BigDecimal(str(e, "amount")));
            }
            JsonObject r = new JsonObject();
            r.addProperty("account", sum);
            return r;
        });
    }
}
