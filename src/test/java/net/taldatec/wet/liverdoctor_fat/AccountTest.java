/*
 * Robolectric tests that drive the account screens the way a user would, typing into fields and
 * clicking views, then check what they left behind: shared preferences, started intents, toasts,
 * push state and StubServer's tables. Stand provides start-up, polling waits, opening screens from
 * intents and looking at past requests, while StubServer's tables are read and edited directly to
 * set up users or read SMS codes. Screens started for a result are opened from the captured
 * intent, and their results are handed back with receiveResult, innermost screen first. Server
 * state a test changes is put back in finally blocks.
 */
package net.taldatec.wet.liverdoctor_fat;

import static net.taldatec.wet.liverdoctor_fat.Stand.next;
import static net.taldatec.wet.liverdoctor_fat.Stand.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import net.taldatec.wet.liverdoctor_fat.home_msg.HomeMsgFragment;
import net.taldatec.wet.liverdoctor_fat.user.SafeActivity;
import net.taldatec.wet.liverdoctor_fat.user.SetActivity;
import net.taldatec.wet.liverdoctor_fat.user.UpdatePwdActivity;
import net.taldatec.wet.liverdoctor_fat.user.UserFragment;
import net.taldatec.wet.liverdoctor_fat.user.WalletActivity;
import net.taldatec.wet.liverdoctor_fat.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Random;
import java.util.UUID;

import cn.jpush.android.api.JPushInterface;
import stubserver.AccountOps;
import stubserver.StubServer;

/** The account jobs against the stand-in: login, register, reset, WeChat, token expiry, logout, password, avatar. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Runs after every test, also after a failing one.
     */
    @After
    public void quiet() {
        Stand.quiet();
    }

    /**
     * A missing key reads as empty, which the tests take to mean signed out.
     */
    static String sp(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("sp_for_all", Context.MODE_PRIVATE).getString(key, "");
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Stand.until gets a check of the latest toast's text against the given one.
     */
    static boolean toasted(String text) {
        return Stand.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String phone() {
        // nextInt(89999999) gives 0 to 89999998, so the suffix is always eight digits and the
        // number eleven digits in all; being random, each run meets fresh numbers.
        return "139" + (10000000 + new Random().nextInt(89999999));
    }

    /** A doctor of this role the test may change, with password abc123. */
    static JsonObject newUser(String role) {
        Stand.up();
        JsonObject u = new JsonObject();
        u.addProperty("phone", phone());
        u.addProperty("pwd", "abc123");
        u.addProperty("role", role);
        // Same step that doctor registration is expected to leave after accreditation.
        u.addProperty("step", "2");
        u.addProperty("realname", "赵测试");
        u.addProperty("headimg", "");
        synchronized (StubServer.class) {
            return StubServer.insert("users", u);
        }
    }

    /** Asks for an SMS code with the button and reads it from the stand-in, as the phone would receive it. */
    static String code(Activity a, int button, String phone) {
        // Older codes for the phone are dropped first, so the wait and the lookup below can only
        // find the code this click produces.
        StubServer.remove("sms", r -> phone.equals(StubServer.str(r, "phone")));
        click(a, button);
        Stand.until(() -> StubServer.find("sms", "phone", phone) != null);
        return StubServer.str(StubServer.find("sms", "phone", phone), "code");
    }

    /** Logs in through LoginActivity; the started screen, or null when refused (then the toast tells why). */
    static Intent login(String phone, String pwd) {
        Stand.up();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.et_login_phone, phone);
        type(login, R.id.et_login_pwd, pwd);
        // Cleared so the wait and the caller's toast checks see only this attempt.
        ShadowToast.reset();
        click(login, R.id.btn_login_submit);
        // Accepted when the screen finishes, refused when any toast appears.
        Stand.until(() -> login.isFinishing() || ShadowToast.shownToastCount() > 0);
        // Null when the login started nothing, the refused case.
        return shadowOf(login).getNextStartedActivity();
    }

    static void tapRow(Activity a, int row) {
        ListView lv = a.findViewById(R.id.lv_select_area);
        // The adapter may fill later, so the wait comes before building the row's view for
        // performItemClick, which takes the row as both position and id.
        Stand.until(() -> lv.getAdapter().getCount() > row);
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
    }

    /** On an accreditation screen: 江苏省 → 南京市 → 玄武区, then the title 主治医师, each returned as the pickers return it. */
    static void pickAreaAndTitle(Activity a) {
        click(a, R.id.tv_accreditation_area);
        Intent i1 = next(a);
        SelectAreaActivity l1 = open(SelectAreaActivity.class, i1);
        tapRow(l1, 1);
        Intent i2 = next(l1);
        SelectArea2Activity l2 = open(SelectArea2Activity.class, i2);
        tapRow(l2, 0);
        Intent i3 = next(l2);
        SelectArea3Activity l3 = open(SelectArea3Activity.class, i3);
        tapRow(l3, 0);
        // Each picker's result intent goes back to the screen that started it, innermost first, as
        // the picker chain would return it.
        shadowOf(l2).receiveResult(i3, Activity.RESULT_OK, shadowOf(l3).getResultIntent());
        shadowOf(l1).receiveResult(i2, Activity.RESULT_OK, shadowOf(l2).getResultIntent());
        shadowOf(a).receiveResult(i1, Activity.RESULT_OK, shadowOf(l1).getResultIntent());
        click(a, R.id.tv_accreditation_job);
        Intent t = next(a);
        SelectTypeActivity type = open(SelectTypeActivity.class, t);
        // Row 2 of the title list is the one the assertion below expects.
        tapRow(type, 2);
        shadowOf(a).receiveResult(t, Activity.RESULT_OK, shadowOf(type).getResultIntent());
        assertEquals("江苏省南京市玄武区", ((TextView) a.findViewById(R.id.tv_accreditation_area)).getText().toString());
        assertEquals("主治医师", ((TextView) a.findViewById(R.id.tv_accreditation_job)).getText().toString());
    }

    static void certify(Activity a) {
        type(a, R.id.et_accreditation_name, "钱新");
        type(a, R.id.et_accreditation_hospital, "市第二医院");
        type(a, R.id.et_accreditation_depart, "营养科");
        pickAreaAndTitle(a);
        // Success is judged by the screen finishing.
        click(a, R.id.btn_accreditation_submit);
        assertTrue(Stand.until(a::isFinishing));
    }

    @Test
    public void loginOpensMainWhichReportsDeviceAndBindsPush() {
        // Wrong password: nothing starts and UID stays empty.
        assertNull(login("13800000001", "abc999"));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("", sp("UID"));

        Context ctx = RuntimeEnvironment.getApplication();
        JPushInterface.stopPush(ctx); // as an earlier logout left it
        Intent main = login("13800000001", "abc123");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("1", sp("UID"));
        assertEquals(StubServer.str(StubServer.find("users", "id", "1"), "token"), sp("TOKEN"));
        assertEquals("3", sp("ROLE"));
        // Login has to restart push after the stop above.
        assertFalse(JPushInterface.isPushStopped(ctx));

        // Set before MainActivity opens so the device report carries this id.
        shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("861234567890123");
        MainActivity m = open(MainActivity.class, main);
        assertTrue(m.getSupportFragmentManager().findFragmentById(R.id.flayout_main_content) instanceof HomeMsgFragment);
        String regId = JPushInterface.getRegistrationID(m);
        // Waits for the push binding of this registration id and for a stored version; the version
        // is cleared below so the next open reports again.
        assertTrue(Stand.until(() -> !StubServer.rows("push", "channel", regId).isEmpty() && !sp("version").isEmpty()));
        assertEquals("1", StubServer.str(StubServer.rows("push", "channel", regId).get(0), "uid"));
        assertTrue(StubServer.rows("devices", d -> "861234567890123".equals(StubServer.str(d, "deviceid"))
                && "1.0".equals(StubServer.str(d, "version"))).size() > 0);

        // a phone where the app holds no phone-state permission: the report goes without a device id
        shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        ctx.getSharedPreferences("sp_for_all", Context.MODE_PRIVATE).edit().putString("version", "").commit();
        // The mark taken before the second open is what Stand.answered checks from, along with the
        // expected empty DEVICEID.
        int mark = Stand.mark();
        open(MainActivity.class, main);
        assertTrue(Stand.answered(mark, "1095", "DEVICEID", ""));
    }

    @Test
    public void registerANutritionistWithTheSmsCodeThenLogIn() {
        String phone = phone();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        click(login, R.id.tv_login_regist_nutritionist);
        RegistActivity reg = open(RegistActivity.class, next(login));
        type(reg, R.id.et_regist_name, phone);
        String code = code(reg, R.id.btn_regist_get_code, phone);
        // An extra digit makes the code wrong; the same screen is then retried with the right one.
        type(reg, R.id.et_regist_code, code + "1");
        type(reg, R.id.et_regist_pwd, "abc1234");
        type(reg, R.id.et_regist_pwd_again, "abc1234");
        click(reg, R.id.btn_regist_submit);
        assertTrue(toasted("验证码错误"));

        type(reg, R.id.et_regist_code, code);
        click(reg, R.id.btn_regist_submit);
        Intent acc = next(reg);
        assertEquals(Accreditation1Activity.class.getName(), acc.getComponent().getClassName());
        certify(open(Accreditation1Activity.class, acc));
        JsonObject u = StubServer.find("users", "phone", phone);
        assertEquals("1", StubServer.str(u, "role"));
        assertEquals("钱新", StubServer.str(u, "realname"));
        assertEquals("320102", StubServer.str(u, "area"));
        assertEquals("主治医师", StubServer.str(u, "title"));
        // The new account logs in with the password chosen at registration.
        assertEquals(MainActivity.class.getName(), login(phone, "abc1234").getComponent().getClassName());
    }

    @Test
    public void registerADoctorWithTheAccreditation() {
        String phone = phone();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        click(login, R.id.tv_login_regist_doctor);
        Intent regIntent = next(login);
        RegistActivity reg = open(RegistActivity.class, regIntent);
        type(reg, R.id.et_regist_name, phone);
        type(reg, R.id.et_regist_code, code(reg, R.id.btn_regist_get_code, phone));
        type(reg, R.id.et_regist_pwd, "abc1234");
        type(reg, R.id.et_regist_pwd_again, "abc1234");
        click(reg, R.id.btn_regist_submit);
        Intent acc = next(reg);
        assertEquals(Accreditation2Activity.class.getName(), acc.getComponent().getClassName());
        Accreditation2Activity a2 = open(Accreditation2Activity.class, acc);
        certify(a2);
        // Accreditation was started for a result; handing back RESULT_OK must make the
        // registration screen finish.
        shadowOf(reg).receiveResult(acc, Activity.RESULT_OK, null);
        assertTrue(reg.isFinishing());
        assertEquals("3", StubServer.str(StubServer.find("users", "phone", phone), "role"));
        assertEquals("2", StubServer.str(StubServer.find("users", "phone", phone), "step"));
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() {
        // A fresh role "2" user whose password starts as abc123.
        String phone = StubServer.str(newUser("2"), "phone");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        click(login, R.id.tv_login_forget);
        ForgetActivity forget = open(ForgetActivity.class, next(login));
        type(forget, R.id.et_forget_name, phone);
        type(forget, R.id.et_forget_code, code(forget, R.id.btn_forget_get_code, phone));
        click(forget, R.id.btn_forget_next);
        Intent resetIntent = next(forget);
        ResetActivity reset = open(ResetActivity.class, resetIntent);
        type(reset, R.id.et_reset_new, "new123");
        type(reset, R.id.et_reset_new_again, "new123");
        click(reset, R.id.btn_reset_next);
        Intent doneIntent = next(reset);
        ResetDoneActivity done = open(ResetDoneActivity.class, doneIntent);
        click(done, R.id.btn_reset_done_login);
        assertTrue(done.isFinishing());
        // Results go back from the done screen to reset and from reset to forget, each carrying
        // the code the screen finished with; the login screen must stay open.
        shadowOf(reset).receiveResult(doneIntent, shadowOf(done).getResultCode(), null);
        shadowOf(forget).receiveResult(resetIntent, shadowOf(reset).getResultCode(), null);
        assertTrue(forget.isFinishing());
        assertFalse(login.isFinishing());

        // After the reset the old password is refused and only the new one logs in.
        assertNull(login(phone, "abc123"));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), login(phone, "new123").getComponent().getClassName());
    }

    /** LoginActivity's WeChat button, the WeChat stand-in's answer to WXEntryActivity, and where that leads. */
    static Intent wechat() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        click(login, R.id.tv_login_wechat);
        // WXEntryActivity opens from the intent the WeChat button started; the screen it starts
        // next is returned.
        return next(open(WXEntryActivity.class, next(login)));
    }

    @Test
    public void wechatLoginOfABoundAndAnUnboundUser() {
        Stand.up();
        Context ctx = RuntimeEnvironment.getApplication();
        JPushInterface.stopPush(ctx); // as an earlier logout left it
        assertEquals(MainActivity.class.getName(), wechat().getComponent().getClassName());
        assertEquals("3", sp("UID"));
        assertFalse(JPushInterface.isPushStopped(ctx));

        // a refused login closes the see-through screen
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        click(login, R.id.tv_login_wechat);
        Intent consent = next(login);
        // The WeChat entry screen is opened inside Stand.refusing with code "1007" and must
        // finish.
        Stand.refusing("1007", () -> assertTrue(Stand.until(open(WXEntryActivity.class, consent)::isFinishing)));
        // so does WeChat's error answer to a code that was used already
        assertTrue(Stand.until(open(WXEntryActivity.class, consent)::isFinishing));

        // A new openid in the first wechat row makes the next WeChat login unknown, so it goes to
        // the binding screen; finally puts the old one back for other tests.
        JsonObject w = StubServer.table("wechat").get(0).getAsJsonObject();
        String old = StubServer.str(w, "openid");
        String fresh = "wx-openid-" + UUID.randomUUID();
        w.addProperty("openid", fresh);
        try {
            Intent bind = wechat();
            assertEquals(Accreditation3Activity.class.getName(), bind.getComponent().getClassName());
            // The openid travels on as three_id and is later stored as the user's threeid.
            assertEquals(fresh, bind.getStringExtra("three_id"));
            Accreditation3Activity a3 = open(Accreditation3Activity.class, bind);
            String phone = phone();
            type(a3, R.id.et_accreditation_phone, phone);
            type(a3, R.id.et_accreditation_code, code(a3, R.id.btn_accreditation_get_code, phone));
            type(a3, R.id.et_accreditation_pwd, "abc1234");
            certify(a3);
            JsonObject u = StubServer.find("users", "phone", phone);
            assertEquals(fresh, StubServer.str(u, "threeid"));

            // With the openid now bound, WeChat login goes straight to MainActivity as that user.
            assertEquals(MainActivity.class.getName(), wechat().getComponent().getClassName());
            assertEquals(StubServer.str(u, "id"), sp("UID"));
        } finally {
            w.addProperty("openid", old);
        }
    }

    @Test
    public void aRefusedTokenReturnsToLogin() {
        JsonObject u = newUser("3");
        // After signing in, the token on the row insert returned is changed to "expired"; the
        // wallet screen is then expected to end the session and go back to login.
        Stand.signIn(StubServer.str(u, "id"));
        u.addProperty("token", "expired");
        WalletActivity wallet = Robolectric.setupActivity(WalletActivity.class);
        assertEquals(LoginActivity.class.getName(), next(wallet).getComponent().getClassName());
        assertTrue(wallet.isFinishing());
        // The concatenation is empty only when all three keys are empty.
        assertEquals("", sp("UID") + sp("TOKEN") + sp("ROLE"));
    }

    @Test
    public void logoutFromSettingsAfterTheConfirmDialog() {
        Stand.signIn(StubServer.str(newUser("1"), "id"));
        SetActivity set = Robolectric.setupActivity(SetActivity.class);
        click(set, R.id.btn_set_login_out);
        // The right button of the latest dialog confirms the logout.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_two_btn_right).performClick();
        assertEquals(LoginActivity.class.getName(), next(set).getComponent().getClassName());
        assertTrue(set.isFinishing());
        assertEquals("", sp("UID") + sp("TOKEN") + sp("ROLE"));
        // Logout must stop push, the state the login tests set up with stopPush.
        assertTrue(JPushInterface.isPushStopped(set));
    }

    @Test
    public void changePasswordChecksItsFieldsThenOnlyTheNewOneLogsIn() {
        JsonObject u = newUser("1");
        Stand.signIn(StubServer.str(u, "id"));
        SetActivity set = Robolectric.setupActivity(SetActivity.class);
        click(set, R.id.tv_set_safe);
        SafeActivity safe = open(SafeActivity.class, next(set));
        click(safe, R.id.tv_safe_update_pwd);
        UpdatePwdActivity pwd = open(UpdatePwdActivity.class, next(safe));
        // Fields are checked in order: old password, new password, then new differing from old,
        // each failure with its own toast.
        click(pwd, R.id.btn_safe_pwd_submit);
        assertEquals("请输入原密码", ShadowToast.getTextOfLatestToast());
        type(pwd, R.id.et_safe_pwd_old, "abc123");
        click(pwd, R.id.btn_safe_pwd_submit);
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
        type(pwd, R.id.et_safe_pwd_new, "abc123");
        click(pwd, R.id.btn_safe_pwd_submit);
        assertEquals("新密码不能和原密码相同", ShadowToast.getTextOfLatestToast());
        type(pwd, R.id.et_safe_pwd_new, "xyz789");
        click(pwd, R.id.btn_safe_pwd_submit);
        // The valid change is seen as the screen finishing.
        assertTrue(Stand.until(pwd::isFinishing));

        String phone = StubServer.str(u, "phone");
        assertNull(login(phone, "abc123"));
        assertEquals(MainActivity.class.getName(), login(phone, "xyz789").getComponent().getClassName());
    }

    /** Taps the head on the "我的" tab, picks a picture from the album; waits until HEAD changes. */
    static void pickHead(MainActivity m, byte[] picture) {
        String before = sp("HEAD");
        // Tapping the head opens a dialog whose album entry starts a pick for a result.
        UserFragment.instance.ivHead.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_album).performClick();
        Intent pick = shadowOf(m).getNextStartedActivityForResult().intent;
        // registerInputStream makes the content resolver serve the picture bytes for this URI,
        // which ends in the picture's length.
        Uri uri = Uri.parse("content://media/external/images/media/" + picture.length);
        shadowOf(m.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picture));
        shadowOf(m).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // Waits for HEAD to differ from before; if it never does, the assert fails.
        assertTrue(Stand.until(() -> !sp("HEAD").equals(before)));
    }

    /**
     * Downloads a stored path from the server, for comparing with the file's bytes.
     */
    static byte[] get(String path) throws Exception {
        try (InputStream in = new URL("http://server.example" + path).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void avatarFromTheUserTabIsUploadedAndSet() throws Exception {
        JsonObject u = newUser("3");
        Stand.signIn(StubServer.str(u, "id"));
        MainActivity m = Robolectric.setupActivity(MainActivity.class);
        click(m, R.id.rb_main_user);
        // PHONE being stored shows the user tab has loaded the profile.
        Stand.until(() -> !sp("PHONE").isEmpty());

        pickHead(m, StubServer.files.get("/upload/seed/patient.png"));
        // HEAD has to be the PATH of the last "00" answer, the user's headimg, and a path that
        // serves the same bytes as the stored file.
        assertEquals(sp("HEAD"), Stand.last("00").getAsJsonObject("resp").getAsJsonObject("RESULTLIST").get("PATH").getAsString());
        assertEquals(StubServer.str(u, "headimg"), sp("HEAD"));
        assertArrayEquals(StubServer.files.get(sp("HEAD")), get(sp("HEAD")));

        String first = sp("HEAD");
        // Operation "00" now fails with this description; AccountOps.register in finally sets the
        // account operations up again even if the pick fails.
        StubServer.op("00", c -> {
            throw new StubServer.Fail("图片过大");
        });
        try {
            pickHead(m, StubServer.files.get("/upload/seed/doctor2.png"));
        } finally {
            AccountOps.register();
        }
        // The last "00" answer carries the failure, yet HEAD still changes to a new path that
        // matches headimg and serves the stored bytes.
        assertEquals("图片过大", Stand.last("00").getAsJsonObject("resp").get("DESCRIPTION").getAsString());
        assertNotEquals(first, sp("HEAD"));
        assertEquals(StubServer.str(u, "headimg"), sp("HEAD"));
        assertArrayEquals(StubServer.files.get(sp("HEAD")), get(sp("HEAD")));
    }
}
