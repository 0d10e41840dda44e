/*
 * Robolectric tests drive MainActivity's user tab, the screens it opens, message settings and the
 * wallet against StubServer, then assert on views, shared preferences or stored records. Records
 * are seeded with StubServer.insert and each test calls Stand.signIn before it starts an activity.
 * Requests answer asynchronously, so checks that depend on an answer poll with Stand.until. The
 * userTab and shows helpers are shared: the first opens the user tab and waits for its profile to
 * be saved, the second decides when a view counts as displayed.
 */
package net.taldatec.wet.liverdoctor_fat;

import static net.taldatec.wet.liverdoctor_fat.AccountTest.click;
import static net.taldatec.wet.liverdoctor_fat.AccountTest.newUser;
import static net.taldatec.wet.liverdoctor_fat.Stand.next;
import static net.taldatec.wet.liverdoctor_fat.Stand.text;
import static net.taldatec.wet.liverdoctor_fat.AccountTest.sp;
import static net.taldatec.wet.liverdoctor_fat.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;

import com.google.gson.JsonObject;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.chat.EMClient;

import net.taldatec.wet.liverdoctor_fat.circle.MyCircleAc;
import net.taldatec.wet.liverdoctor_fat.manage.MyCardAc;
import net.taldatec.wet.liverdoctor_fat.user.InfoEditActivity;
import net.taldatec.wet.liverdoctor_fat.user.MsgActivity;
import net.taldatec.wet.liverdoctor_fat.user.MsgSetActivity;
import net.taldatec.wet.liverdoctor_fat.user.SetActivity;
import net.taldatec.wet.liverdoctor_fat.user.SilkManagerActivity;
import net.taldatec.wet.liverdoctor_fat.user.WalletActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import stubserver.StubServer;

/** The "我的" tab and the settings screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    @After
    public void quiet() {
        // Runs after every test, including failed ones.
        Stand.quiet();
    }

    /** MainActivity with the "我的" tab chosen, after its 1012 answered. */
    static MainActivity userTab() {
        MainActivity m = Robolectric.setupActivity(MainActivity.class);
        // Choosing the tab sends the profile request; the tests need its answer before they read
        // the tab's views or preferences.
        click(m, R.id.rb_main_user);
        // PHONE is empty until the profile answer has been written to preferences, so a non-empty
        // value shows that the answer has been saved.
        assertTrue(Stand.until(() -> !sp("PHONE").isEmpty()));
        return m;
    }

    @Test
    public void userTabShowsMeSavesMyDetailsAndOpensItsEntries() {
        JsonObject u = Stand.signIn();
        MainActivity m = userTab();
        // The name and level labels are filled from the same answer that userTab waits for.
        assertEquals(StubServer.str(u, "realname"), text(m, R.id.tv_user_name));
        assertEquals("认证医师", text(m, R.id.tv_user_level));
        // Each pair maps a preference key to the field of the signed-in record that it must copy,
        // e.g. the preference msgName must equal the record's org.
        for (String[] k : new String[][]{{"PHONE", "phone"}, {"NAME", "realname"}, {"HEAD", "headimg"}, {"RCODE", "rcode"},
                {"msgName", "org"}, {"msgInfo", "summary"}}) {
            assertEquals(StubServer.str(u, k[1]), sp(k[0]));
        }
        // Each row pairs an entry on the tab with the activity that clicking it must start.
        Object[][] rows = {{R.id.tv_user_set, SetActivity.class}, {R.id.tv_user_wallet, WalletActivity.class}, {R.id.tv_user_qr_card, MyCardAc.class},
                {R.id.tv_user_msg, MsgActivity.class}, {R.id.tv_user_manager, SilkManagerActivity.class}, {R.id.tv_user_circle, MyCircleAc.class}};
        for (Object[] r : rows) {
            assertTrue(m.findViewById((int) r[0]).isShown());
            click(m, (int) r[0]);
            // next returns the latest started intent, so this checks the intent fired by this
            // row's click and not an earlier one.
            assertEquals(((Class<?>) r[1]).getName(), next(m).getComponent().getClassName());
        }
    }

    @Test
    public void eachTabShowsItsViewsAgainWhenChosenAgain() {
        Stand.signIn();
        MainActivity m = Robolectric.setupActivity(MainActivity.class);
        // the tab, a view it shows, and the request that showing it sends (0: none), whose answer is waited for
        int[][] tabs = {{R.id.rb_main_user, R.id.tv_user_set, 1012}, {R.id.rb_main_home, R.id.xlv_home_msg_list, 20023},
                {R.id.rb_main_manage, R.id.lv_group, 1046}, {R.id.rb_main_circle, R.id.lv_recipe, 1136}, {R.id.rb_main_manage, R.id.lv_group, 0},
                {R.id.rb_main_circle, R.id.lv_recipe, 1136}, {R.id.rb_main_user, R.id.tv_user_set, 0}};
        // Rows run in order on one MainActivity: on their second visit the manage and user tabs
        // expect no request, while the circle tab expects 1136 again.
        for (int[] t : tabs) {
            // The mark is taken before the click so that only a request sent by this click can
            // satisfy answered.
            int mark = Stand.mark();
            click(m, t[0]);
            assertTrue(Stand.until(() -> shows(m.findViewById(t[1]))));
            // A 0 in the third column skips the request check and keeps only the view check.
            assertTrue(t[2] == 0 || Stand.answered(mark, String.valueOf(t[2])));
        }
        SilkManagerActivity s = Robolectric.setupActivity(SilkManagerActivity.class);
        // all, new, then all again, so returning to the first filter must also repopulate the
        // list.
        for (int t : new int[]{R.id.rb_silk_manager_all, R.id.rb_silk_manager_new, R.id.rb_silk_manager_all}) {
            click(s, t);
            assertTrue(Stand.until(() -> shows(s.findViewById(R.id.xlv_fragment))));
        }
    }

    /** The view is on screen, and a list shows rows. */
    static boolean shows(View v) {
        // A plain view passes as soon as it is shown; a list must also have at least one row in
        // its adapter, so an empty list still counts as not displayed.
        return v.isShown() && (!(v instanceof AbsListView) || Stand.items((AbsListView) v).getCount() > 0);
    }

    @Test
    public void editMyDetailsChecksEmptyFieldsAndSaves() {
        JsonObject u = newUser("1");
        u.addProperty("org", "旧机构");
        u.addProperty("summary", "旧简介");
        Stand.signIn(StubServer.str(u, "id"));
        userTab();
        SetActivity set = Robolectric.setupActivity(SetActivity.class);
        click(set, R.id.tv_set_edit);
        // Building the edit screen from the intent that the edit entry fired checks that the
        // intent alone is enough to start it.
        InfoEditActivity edit = Robolectric.buildActivity(InfoEditActivity.class, next(set)).setup().get();
        assertEquals("旧机构", text(edit, R.id.et_info_company));
        assertEquals("旧简介", text(edit, R.id.et_info_edit));
        type(edit, R.id.et_info_company, "");
        // Clicking the title bar triggers the save, and each empty field is reported with its own
        // toast before any request is sent.
        click(edit, R.id.flayout_view_title);
        assertEquals("请输入机构名称", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.et_info_company, "新机构");
        // A single space is rejected like an empty field.
        type(edit, R.id.et_info_edit, " ");
        click(edit, R.id.flayout_view_title);
        assertEquals("请输入个人信息", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.et_info_edit, "新简介");
        click(edit, R.id.flayout_view_title);
        // The screen finishes only after the save has been answered, so the record is read after
        // that point.
        assertTrue(Stand.until(edit::isFinishing));
        assertEquals("新机构", StubServer.str(u, "org"));

        // a later start reads them back from the stand-in
        RuntimeEnvironment.getApplication().getSharedPreferences("sp_for_all", Context.MODE_PRIVATE).edit().clear().commit();
        Stand.signIn(StubServer.str(u, "id"));
        userTab();
        assertEquals("新机构", sp("msgName"));
        InfoEditActivity fresh = Robolectric.setupActivity(InfoEditActivity.class);
        assertEquals("新机构", text(fresh, R.id.et_info_company));
        assertEquals("新简介", text(fresh, R.id.et_info_edit));
    }

    @Test
    public void messageSettingsShowAndSaveTheThreeSwitches() {
        JsonObject u = newUser("2");
        JsonObject s = new JsonObject();
        s.addProperty("uid", StubServer.str(u, "id"));
        s.addProperty("voice", "0");
        s.addProperty("shock", "1");
        s.addProperty("aaronli", "0");
        // Inserts lock on StubServer.class.
        synchronized (StubServer.class) {
            StubServer.insert("msgset", s);
        }
        Stand.signIn(StubServer.str(u, "id"));
        MsgSetActivity set = Robolectric.setupActivity(MsgSetActivity.class);
        CheckBox sound = set.findViewById(R.id.cb_msg_set_sound);
        CheckBox vibrates = set.findViewById(R.id.cb_msg_set_vibrates);
        CheckBox silence = set.findViewById(R.id.cb_msg_set_silence);
        // Stored voice 0, shock 1 and aaronli 0 show as sound checked, vibrate unchecked and
        // silence checked, so a stored 0 displays as checked.
        assertTrue(Stand.until(() -> sound.isChecked() && silence.isChecked()));
        assertFalse(vibrates.isChecked());
        // a refused save puts the switch back to the stored setting
        Stand.refusing("1052", () -> {
            vibrates.performClick();
            assertTrue(Stand.until(() -> !vibrates.isChecked()));
        });

        // Unchecking sound must store voice as 1, the opposite of its checked value.
        sound.performClick();
        JsonObject[] saved = new JsonObject[1];
        // Polls until the stored voice becomes 1 and keeps the record it found for the checks
        // below.
        assertTrue(Stand.until(() -> "1".equals(StubServer.str(saved[0] = StubServer.find("msgset", "uid", StubServer.str(u, "id")), "voice"))));
        assertEquals("1", StubServer.str(saved[0], "shock"));
        assertEquals("0", StubServer.str(saved[0], "aaronli"));

        // A new screen must load the saved state: sound and vibrate unchecked, silence checked.
        MsgSetActivity fresh = Robolectric.setupActivity(MsgSetActivity.class);
        CheckBox vib = fresh.findViewById(R.id.cb_msg_set_vibrates);
        CheckBox sil = fresh.findViewById(R.id.cb_msg_set_silence);
        assertTrue(Stand.until(sil::isChecked));
        assertFalse(((CheckBox) fresh.findViewById(R.id.cb_msg_set_sound)).isChecked());
        assertFalse(vib.isChecked());
    }

    @Test
    public void walletShowsTheBalanceOverAnEmptyList() {
        JsonObject u = newUser("3");
        // One credit and one debit: 88.00 + (-20.25) = 67.75, the balance expected in the header.
        for (String amount : new String[]{"88.00", "-20.25"}) {
            JsonObject e = new JsonObject();
            e.addProperty("uid", StubServer.str(u, "id"));
            e.addProperty("amount", amount);
            synchronized (StubServer.class) {
                StubServer.insert("wallet", e);
            }
        }
        Stand.signIn(StubServer.str(u, "id"));
        WalletActivity wallet = Robolectric.setupActivity(WalletActivity.class);
        assertTrue(Stand.until(() -> "￥67.75".equals(text(wallet, R.id.tv_wallet_header_amount))));
        // The no-data label stays visible even though the balance comes from two records.
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.tv_wallet_no_data).getVisibility());
    }

    @Test
    public void backTwiceLeavesAndASignInElsewhereLogsOut() throws Exception {
        Stand.signIn();
        MainActivity m = Robolectric.setupActivity(MainActivity.class);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back only shows a toast and keeps the activity open.
        m.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出轻脂", ShadowToast.getTextOfLatestToast());
        assertFalse(m.isFinishing());
        m.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(m.isFinishing());

        Stand.signIn();
        MainActivity m2 = Robolectric.setupActivity(MainActivity.class);
        // Reads the client's private listener list by reflection so that every listener
        // MainActivity registered can be called directly.
        Field f = EMClient.class.getDeclaredField("connectionListeners");
        f.setAccessible(true);
        for (EMConnectionListener l : (List<EMConnectionListener>) f.get(EMClient.getInstance())) {
            // Every registered listener receives onDisconnected with code 206; the test then
            // expects LoginActivity to start and the main screen to finish.
            l.onDisconnected(206);
        }
        assertEquals(LoginActivity.class.getName(), next(m2).getComponent().getClassName());
        assertTrue(m2.isFinishing());
        // The concatenation is empty only if UID, TOKEN and ROLE are all empty.
        assertEquals("", sp("UID") + sp("TOKEN") + sp("ROLE"));
    }
}
