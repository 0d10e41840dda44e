// Stand-in server, account operations: login, SMS codes, registration and certification, password reset and change,
// WeChat binding, areas and titles, avatar upload, device report and push binding.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Random;
import java.util.UUID;

import javax.crypto.Cipher;

import static stubserver.StubServer.*;

public class AccountOps {

    static final Random RANDOM = new Random();

    public static void register() {
        op("1007", AccountOps::login);
        op("1021", c -> {
            String phone = c.need("USERNAME", "请输入手机号码");
            JsonObject u = find("users", "phone", phone);
            if ("0".equals(c.s("POSITION")) && u != null && !"1".equals(str(u, "step"))) {
                throw new Fail("该手机号已注册");
            }
            if ("1".equals(c.s("POSITION")) && u == null) {
                throw new Fail("该手机号未注册");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            remove("sms", r -> phone.equals(str(r, "phone")));
            JsonObject sms = new JsonObject();
            sms.addProperty("phone", phone);
            sms.addProperty("code", code);
            insert("sms", sms);
            // No SMS goes out, unlike a live SMS service, because the code is only written to this
            // log, where a tester reads it.
            LOG.info("SMS code for " + phone + ": " + code);
            c.desc = "验证码已发送";
            return null;
        });
        op("1061", c -> {
            checkCode(c).addProperty("verified", "1");
            c.desc = "验证成功";
            return null;
        });
        op("1019", AccountOps::regist);
        op("1020", c -> {
            JsonObject r = new JsonObject();
            r.addProperty("STATUS", find("users", "threeid", c.need("THREEID", "缺少第三方账号")) == null ? "0" : "1");
            return r;
        });
        op("1062", c -> {
            String phone = c.need("USERNAME", "请输入手机号码");
            JsonObject u = find("users", "phone", phone);
            if (u == null) {
                throw new Fail("该手机号未注册");
            }
            if (rows("sms", r -> phone.equals(str(r, "phone")) && "1".equals(str(r, "verified"))).isEmpty()) {
                throw new Fail("请先验证手机号");
            }
            u.addProperty("pwd", rsa(c.need("PWD", "请输入新密码")));
            remove("sms", r -> phone.equals(str(r, "phone")));
            u.addProperty("token", "");
            c.desc = "密码重置成功";
            return null;
        });
        op("1051", c -> {
            JsonObject u = c.me();
            if (!str(u, "pwd").equals(rsa(c.s("OLDPWD")))) {
                throw new Fail("原密码错误");
            }
            u.addProperty("pwd", rsa(c.s("PWD")));
            c.desc = "密码修改成功";
            return null;
        });
        op("1022", c -> {
            JsonObject r = new JsonObject();
            JsonArray list = new JsonArray();
            for (JsonObject a : rows("areas", a -> str(a, "level").equals(c.s("HIERAECHY")) && str(a, "pcode").equals(c.s("PCODE")))) {
                JsonObject d = new JsonObject();
                d.addProperty("code", str(a, "code"));
                d.addProperty("name", str(a, "name"));
                list.add(d);
            }
            r.add("RESULT", list);
            return r;
        });
        op("1063", c -> {
            JsonObject r = new JsonObject();
            JsonArray list = new JsonArray();
            for (JsonObject t : rows("titles", "type", c.s("TYPE"))) {
                JsonObject d = new JsonObject();
                d.addProperty("name", str(t, "name"));
                d.addProperty("value", str(t, "value"));
                list.add(d);
            }
            r.add("RESULT", list);
            return r;
        });
        op("00", c -> {
            c.me();
            c.desc = "上传成功";
            return keep(Base64.getMimeDecoder().decode(c.need("IMAGE", "没有图片")), c.s("NAME").isEmpty() ? "jpg" : c.s("NAME"));
        });
        op("1011", c -> {
            JsonObject up = find("uploads", "id", c.need("IMG", "请选择头像"));
            if (up == null) {
                throw new Fail("图片不存在");
            }
            c.me().addProperty("headimg", str(up, "PATH"));
            c.desc = "头像修改成功";
            return null;
        });
        op("1095", c -> {
            JsonObject d = new JsonObject();
            d.addProperty("deviceid", c.s("DEVICEID"));
            d.addProperty("version", c.s("VERSION"));
            insert("devices", d);
            return null;
        });
        op("1025", c -> {
            String uid = str(c.me(), "id");
            remove("push", p -> uid.equals(str(p, "uid")));
            JsonObject p = new JsonObject();
            p.addProperty("uid", uid);
            p.addProperty("channel", c.need("CHANNEL_ID", "缺少推送编号"));
            insert("push", p);
            return null;
        });
    }

    static Object login(Call c) throws Fail {
        JsonObject u;
        if (!c.s("THREEID").isEmpty()) {
            u = find("users", "threeid", c.s("THREEID"));
            if (u == null) {
                throw new Fail("-1", "该微信未绑定账号");
            }
        } else {
            u = find("users", "phone", c.need("USERNAME", "请输入手机号码"));
            if (u == null || !str(u, "pwd").equals(rsa(c.s("PWD")))) {
                throw new Fail("-1", "用户名或密码错误");
            }
        }
        u.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        c.desc = "登录成功";
        JsonObject r = new JsonObject();
        for (String k : new String[]{"id", "token", "role", "headimg", "summary", "org"}) {
            r.addProperty(k, str(u, k));
        }
        return r;
    }

    static JsonObject checkCode(Call c) throws Fail {
        JsonObject sms = find("sms", "phone", c.need("USERNAME", "请输入手机号码"));
        if (sms == null || !str(sms, "code").equals(c.need("CODE", "请输入验证码"))) {
            throw new Fail("验证码错误");
        }
        return sms;
    }

    /** STEP "1": the account from phone, code and password (and WeChat's openid); STEP "2" completes a STEP "1"
     *  account. The certification (REALNAME, HOSPITAL, DEPARTMENT, AREA, TITLE) comes with either. */
    static Object regist(Call c) throws Fail {
        String phone = c.need("USERNAME", "请输入手机号码");
        JsonObject u = find("users", "phone", phone);
        if ("1".equals(c.s("STEP"))) {
            checkCode(c);
            if (u != null && !"1".equals(str(u, "step"))) {
                throw new Fail("该手机号已注册");
            }
            if (u == null) {
                u = insert("users", new JsonObject());
            }
            u.addProperty("phone", phone);
            u.addProperty("pwd", rsa(c.need("PWD", "请输入密码")));
            u.addProperty("role", c.need("ROLE", "请选择身份"));
            u.addProperty("headimg", "");
            u.addProperty("token", "");
            u.addProperty("step", "1");
            if (!c.s("THREEID").isEmpty()) {
                u.addProperty("threeid", c.s("THREEID"));
                u.addProperty("threetype", c.s("THREETYPE"));
            }
            remove("sms", r -> phone.equals(str(r, "phone")));
        } else if (u == null || !"1".equals(str(u, "step"))) {
            throw new Fail("请先完成注册");
        }
        if (!c.s("REALNAME").isEmpty()) {
            JsonObject title = find("titles", "value", c.s("TITLE"));
            u.addProperty("realname", c.s("REALNAME"));
            u.addProperty("name", c.s("REALNAME"));
            u.addProperty("hospital", c.need("HOSPITAL", "请输入所在医院"));
            u.addProperty("org", c.s("HOSPITAL"));
            u.addProperty("depart", c.need("DEPARTMENT", "请输入所在科室"));
            u.addProperty("area", c.need("AREA", "请选择所在地区"));
            u.addProperty("title", title == null ? c.s("TITLE") : str(title, "name"));
            u.addProperty("step", "2");
        }
        c.desc = "注册成功";
        JsonObject r = new JsonObject();
        r.addProperty("id", str(u, "id"));
        r.addProperty("role", str(u, "role"));
        return r;
    }

    static PrivateKey key;

    /** The password as the app's RSATools sent it, decrypted with this project's private key. */
    static String rsa(String b64) throws Fail {
        try {
            if (key == null) {
                File f = new File(System.getProperty("stubserver.dir", "stubs/server"), "rsa_private_key.txt");
                byte[] der = Base64.getMimeDecoder().decode(Files.readString(f.toPath()).trim());
                key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
            }
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(b64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Fail("密码无法解密");
        }
    }
}
