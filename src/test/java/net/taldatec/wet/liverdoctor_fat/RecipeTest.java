/*
 * Robolectric tests for the prescription list tab in MainActivity and for the screens that fill in
 * a prescription's details, set its cycle and follow-up, invite its team and start it. Rows are
 * seeded through row(), which gives each new prescription the next free id. field() rereads a
 * stored value by id, and visible() works out from StubServer how many rows doctor 1's list should
 * show. Each test taps the UI, waits on Stand, and then compares list counts, toasts and the
 * stored fields.
 */
package net.taldatec.wet.liverdoctor_fat;

import static net.taldatec.wet.liverdoctor_fat.Stand.next;
import static net.taldatec.wet.liverdoctor_fat.Stand.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.taldatec.wet.liverdoctor_fat.manage.AddInfoAc;
import net.taldatec.wet.liverdoctor_fat.manage.AddPeopleAc;
import net.taldatec.wet.liverdoctor_fat.manage.AddRecipeAc;
import net.taldatec.wet.liverdoctor_fat.manage.InviteAc;
import net.taldatec.wet.liverdoctor_fat.service.RecipeDetailAc;
import net.taldatec.wet.liverdoctor_fat.service.ServiceFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import stubserver.StubServer;

/** The "处方管理" tab and the screens that create a prescription, set it up, build its team and start it. */
@RunWith(RobolectricTestRunner.class)
public class RecipeTest {

    /**
     * Runs after every test, pass or fail, so Stand is quiet again before the next test.
     */
    @After
    public void quiet() {
        Stand.quiet();
    }

    /** A prescription of doctor 1 (in the doctor's team row) with these fields changed. */
    static JsonObject row(String fields) {
        // The base row belongs to doctor 1, the only team member, accepted; the nutritionist and
        // coach slots are empty, and it is a not-yet-started food prescription.
        JsonObject r = JsonParser.parseString("{uid:'1',type:'1',status:'0',cfstatus:'0',cycle:'',start_time:'',"
                + "create_time:'2026-12-01 10:00:00',name:'测试',mobile:'13700000000',sex:'1',birth:'1980-01-01',weight:'70',"
                + "height:'170',bzweight:'63.00',userid:'',ys_uid:'1',ys_status:'1',ys_date:'',yy_uid:'',yy_status:'',"
                + "yy_date:'',yd_uid:'',yd_status:'',yd_date:''}").getAsJsonObject();
        // Fields passed in replace the base ones with the same key, and new keys are added.
        JsonParser.parseString(fields).getAsJsonObject().entrySet().forEach(e -> r.add(e.getKey(), e.getValue()));
        synchronized (StubServer.class) {
            // The new id is the highest stored id plus one, or 201 when the table is empty.
            // Computing and inserting under the same lock keeps two callers that lock it from
            // taking the same id.
            r.addProperty("id", String.valueOf(StubServer.rows("recipes", x -> true).stream()
                    .mapToInt(x -> Integer.parseInt(StubServer.str(x, "id"))).max().orElse(200) + 1));
            return StubServer.insert("recipes", r);
        }
    }

    static String field(JsonObject r, String f) {
        synchronized (StubServer.class) {
            // Rereads the current row instead of the copy returned at insert, and returns null
            // once the row is deleted.
            JsonObject now = StubServer.find("recipes", "id", StubServer.str(r, "id"));
            return now == null ? null : StubServer.str(now, f);
        }
    }

    static ListAdapter inner(ListView lv) {
        // Positions here skip the list's headers and footers. The cast only holds for a ListView
        // that has a header or footer, because only then is its adapter wrapped.
        return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
    }

    static String text(ListView lv, int pos, int id) {
        return ((TextView) inner(lv).getView(pos, null, lv).findViewById(id)).getText().toString();
    }

    /** The list row showing this name, or -1. */
    static int pos(ListView lv, String name) {
        // A linear scan over the drawn names; -1 means that no row shows the name.
        for (int i = 0; i < inner(lv).getCount(); i++) {
            if (text(lv, i, R.id.tv_name).equals(name)) {
                return i;
            }
        }
        return -1;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void ok() {
        // Confirms whichever dialog opened last, so it must be called right after the dialog in
        // question appears.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
    }

    /** Rows of doctor 1's list in the store: in the team (invited or in), of this status ("" all). */
    static int visible(String status) {
        // A row counts if any of the three team slots is user 1 and that slot's status is not '2',
        // the status a declined invitation gets. For example, a row with yy_uid '1' and yy_status
        // '2' and no other slot for user 1 is left out.
        return StubServer.rows("recipes", r -> (status.isEmpty() || status.equals(StubServer.str(r, "status")))
                && java.util.Arrays.stream(new String[]{"ys", "yy", "yd"}).anyMatch(s -> "1".equals(StubServer.str(r, s + "_uid"))
                && !"2".equals(StubServer.str(r, s + "_status")))).size();
    }

    /** MainActivity on the "处方管理" tab (not made visible: the home tab's images need Apache HttpClient, absent on the host). */
    static MainActivity serviceTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        ((RadioButton) main.findViewById(R.id.rb_main_circle)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void listFiltersPagesDeletesAndOpens() {
        Stand.signIn();
        // Eight paused, running rows plus the default waiting row make sure the list has more than
        // one page.
        for (int i = 0; i < 8; i++) {
            row("{status:'3',cfstatus:'1',name:'暂停" + i + "'}");
        }
        JsonObject gone = row("{name:'待删除'}");
        MainActivity main = serviceTab();
        ListView lv = ServiceFragment.instance.getView().findViewById(R.id.lv_recipe);
        // The first page holds ten rows.
        assertTrue(Stand.until(() -> inner(lv).getCount() == 10));
        // The adapter's last position is the footer; clicking it loads the next page, capped at 20
        // rows.
        lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
        assertTrue(Stand.until(() -> inner(lv).getCount() == Math.min(20, visible(""))));

        ((RadioButton) main.findViewById(R.id.rb_recipe_pause)).setChecked(true);
        assertTrue(Stand.until(() -> inner(lv).getCount() == visible("3") && text(lv, 0, R.id.tv_status).equals("暂停中")));
        // Positions in performItemClick include the header, so 1 is the first paused row.
        lv.performItemClick(null, 1, 0);
        assertEquals(RecipeDetailAc.class.getName(), next(main).getComponent().getClassName());

        ((RadioButton) main.findViewById(R.id.rb_recipe_wait)).setChecked(true);
        assertTrue(Stand.until(() -> inner(lv).getCount() == visible("0") && pos(lv, "待删除") >= 0));
        int at = pos(lv, "待删除");
        assertEquals("待发布", text(lv, at, R.id.tv_status));
        // at is a position in the inner adapter, so one is added for the header. A waiting row
        // opens the setup hub with yq "1".
        lv.performItemClick(null, at + 1, 0);
        Intent hub = next(main);
        assertEquals(AddRecipeAc.class.getName(), hub.getComponent().getClassName());
        assertEquals(StubServer.str(gone, "id"), hub.getStringExtra("id"));
        assertEquals("1", hub.getStringExtra("yq"));

        // Delete asks for a confirmation before the row leaves the store.
        inner(lv).getView(at, null, lv).findViewById(R.id.tv_delete).performClick();
        ok();
        assertTrue(Stand.until(() -> field(gone, "id") == null));
        Stand.quiet(); // the stand-in deletes before its answer reaches the list
        assertEquals(visible("0"), inner(lv).getCount());
    }

    @Test
    public void createChecksTheInputSavesAndReopensReadOnly() {
        Stand.signIn();
        MainActivity main = serviceTab();
        ServiceFragment.instance.getView().findViewById(R.id.tv_view_title_menu).performClick();
        // Confirming without picking a type is refused with a toast.
        ok();
        assertEquals("请选择您要创建的处方类型", ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_food).performClick();
        ok();
        Intent i = next(main);
        assertEquals("1", i.getStringExtra("type"));
        AddInfoAc a = Robolectric.buildActivity(AddInfoAc.class, i).setup().get();

        // Each case names, phone and the expected toast, with no sex chosen; the cases walk the
        // form's checks in order, and a valid name and phone stop at the missing sex.
        String[][] refused = {{"", "", "请输入执行人姓名"}, {"张", "", "请输入2~18 位字符执行人姓名"}, {"张三$", "", "请不要输入特殊字符"},
                {"钱多多", "12800000000", "请输入正确手机号"}, {"钱多多", "13712345678", "还未选择性别"}};
        for (String[] r : refused) {
            ((EditText) a.findViewById(R.id.et_name)).setText(r[0]);
            ((EditText) a.findViewById(R.id.et_phone)).setText(r[1]);
            a.findViewById(R.id.btn_save).performClick();
            assertEquals(r[2], ShadowToast.getTextOfLatestToast());
        }
        ((RadioButton) a.findViewById(R.id.rb_man)).setChecked(true);
        a.findViewById(R.id.tv_birthday).performClick();
        ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.dp_date)).updateDate(1980, 4, 20);
        ok();
        assertEquals("1980-05-20", text(a, R.id.tv_birthday));
        ((EditText) a.findViewById(R.id.et_weight)).setText("80");
        ((EditText) a.findViewById(R.id.et_height)).setText("60");
        // The standard weight is worked out as the height and weight change, and 80 kg at 60 cm is
        // flagged, blocking the save.
        assertTrue(Stand.until(() -> text(a, R.id.tv_weight).equals("身高体重异常")));
        a.findViewById(R.id.btn_save).performClick();
        assertEquals("身高体重异常", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_height)).setText("175");
        assertTrue(Stand.until(() -> text(a, R.id.tv_weight).equals("66.50")));

        a.findViewById(R.id.iv_view_title_back).performClick();
        // Submitting from the back prompt saves the form and opens the hub with the new id.
        ok(); // SaveDialog "提交"
        Intent hub = next(a);
        assertEquals(AddRecipeAc.class.getName(), hub.getComponent().getClassName());
        JsonObject r = StubServer.find("recipes", "id", hub.getStringExtra("id"));
        // One joined string checks every stored field at once, including the computed standard
        // weight of 66.50 and type 1.
        assertEquals("钱多多 13712345678 1 1980-05-20 80 175 66.50 1", String.join(" ", StubServer.str(r, "name"), StubServer.str(r, "mobile"),
                StubServer.str(r, "sex"), StubServer.str(r, "birth"), StubServer.str(r, "weight"), StubServer.str(r, "height"),
                StubServer.str(r, "bzweight"), StubServer.str(r, "type")));

        // Passing cid reopens the saved form read-only; the title menu then unlocks it and changes
        // its label to "完成".
        AddInfoAc b = start(AddInfoAc.class, "type", "1", "id", StubServer.str(r, "id"), "cid", "1");
        assertTrue(Stand.until(() -> text(b, R.id.et_name).equals("钱多多")));
        assertFalse(b.findViewById(R.id.et_name).isEnabled());
        assertEquals(View.GONE, b.findViewById(R.id.btn_save).getVisibility());
        b.findViewById(R.id.tv_view_title_menu).performClick();
        assertTrue(b.findViewById(R.id.et_name).isEnabled());
        assertEquals("完成", text(b, R.id.tv_view_title_menu));

        // Signing in as user 2 changes the choices the same create dialog offers.
        Stand.signIn("2"); // a nutritionist gets no sport prescription to choose
        ServiceFragment.instance.getView().findViewById(R.id.tv_view_title_menu).performClick();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.ll_sport).getVisibility());
    }

    @Test
    public void hubSetsTheCycleAndFollowUpThenStarts() {
        Stand.signIn();
        // This prescription belongs to user 2 and invites doctor 1 with ys_status '0'.
        JsonObject invited = row("{uid:'2',type:'3',yy_uid:'2',ys_status:'0'}");
        AddRecipeAc inv = start(AddRecipeAc.class, "type", "3", "id", StubServer.str(invited, "id"), "yq", "0", "cid", "2");
        assertEquals(View.VISIBLE, inv.findViewById(R.id.ll_menu).getVisibility());
        inv.findViewById(R.id.ll_time).performClick();
        // Follow-up times cannot be added before the invitation is accepted.
        assertEquals("同意邀请后方可添加", ShadowToast.getTextOfLatestToast());
        inv.findViewById(R.id.btn_jujue).performClick();
        assertTrue(Stand.until(inv::isFinishing));
        // Declining stores '2' in the doctor's status and closes the hub.
        assertEquals("2", field(invited, "ys_status"));

        JsonObject r = row("{name:'执行测试'}");
        ActivityController<AddRecipeAc> c = Robolectric.buildActivity(AddRecipeAc.class, new Intent()
                .putExtra("type", "1").putExtra("id", StubServer.str(r, "id")).putExtra("yq", "1").putExtra("cid", "1")).setup();
        AddRecipeAc a = c.get();
        Button go = a.findViewById(R.id.btn_zhixing);
        // With no food prescription yet, the start button is disabled and says what is still
        // missing.
        assertTrue(Stand.until(() -> go.getText().toString().equals("等待创建饮食处方")));
        assertFalse(go.isEnabled());
        a.findViewById(R.id.tv_info).performClick();
        assertEquals("1", next(a).getStringExtra("type"));

        a.findViewById(R.id.ll_cycle).performClick();
        ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.np_data)).setValue(4);
        ok();
        assertEquals("一个月", text(a, R.id.tv_cycle));
        assertTrue(Stand.until(() -> "4".equals(field(r, "cycle"))));

        ListView times = a.findViewById(R.id.lv_time);
        a.findViewById(R.id.ll_time).performClick();
        ok();
        assertTrue(Stand.until(() -> LocalDate.now().toString().equals(field(r, "ys_date")) && times.getAdapter().getCount() == 1));
        a.findViewById(R.id.ll_time).performClick();
        View row = times.getAdapter().getView(0, null, times);
        assertEquals("医　师", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        // Deleting that row after its confirmation clears ys_date and empties the list.
        row.findViewById(R.id.iv_delete).performClick();
        ok();
        assertTrue(Stand.until(() -> "".equals(field(r, "ys_date")) && times.getAdapter().getCount() == 0));

        // Inserting the food prescription straight into the store, then resuming, lets the hub see
        // it on reload and enable "发布处方".
        JsonObject food = new JsonObject();
        food.addProperty("rid", StubServer.str(r, "id"));
        StubServer.insert("food_recipes", food);
        c.pause().resume();
        assertTrue(Stand.until(() -> go.isEnabled() && go.getText().toString().equals("发布处方")));
        go.performClick();
        assertTrue(Stand.until(a::isFinishing));
        // Starting sets status and cfstatus to 1 and start_time to today.
        assertEquals("1 1 " + LocalDate.now(), field(r, "status") + " " + field(r, "cfstatus") + " " + field(r, "start_time"));
    }

    @Test
    public void teamInvitesAColleagueWhoAccepts() {
        Stand.signIn();
        JsonObject r = row("{type:'3',name:'团队测试'}");
        String id = StubServer.str(r, "id");
        AddPeopleAc p = start(AddPeopleAc.class, "id", id, "cid", "1");
        // Doctor 1 already fills the doctor slot, so that choice is hidden.
        assertEquals(View.GONE, p.findViewById(R.id.ll_doc).getVisibility());
        p.findViewById(R.id.ll_sport).performClick();
        InviteAc inv = Robolectric.buildActivity(InviteAc.class, next(p)).setup().get();
        ListView lv = inv.findViewById(R.id.lv_people);
        // The first page of the invite list is ten rows, or fewer when there are fewer users of
        // role '2'.
        int coaches = StubServer.rows("users", u -> "2".equals(StubServer.str(u, "role"))).size();
        assertTrue(Stand.until(() -> inner(lv).getCount() == Math.min(10, coaches)));
        Stand.refusedPull(lv, "40002");
        // the tabs may count the same rows, and the search goes out right after 平台: wait for each tab's own answer
        int mark = Stand.mark();
        ((RadioButton) inv.findViewById(R.id.rb_jigou)).setChecked(true);
        int sameOrg = StubServer.rows("users", u -> "2".equals(StubServer.str(u, "role")) && "市第一人民医院".equals(StubServer.str(u, "org"))).size();
        // The institution tab sends SELECTTYPE 1 and then lists only the users of the same
        // organisation.
        assertTrue(Stand.answered(mark, "40002", "SELECTTYPE", "1"));
        assertTrue(Stand.until(() -> inner(lv).getCount() == sameOrg));
        mark = Stand.mark();
        ((RadioButton) inv.findViewById(R.id.rb_pingtai)).setChecked(true);
        assertTrue(Stand.answered(mark, "40002", "SELECTTYPE", "3"));
        EditText search = inv.findViewById(R.id.et_search);
        search.setText("张教练");
        shadowOf(inv).setCurrentFocus(search);
        // Action 3 is EditorInfo.IME_ACTION_SEARCH.
        search.onEditorAction(3);
        assertTrue(Stand.until(() -> inner(lv).getCount() == 1 && text(lv, 0, R.id.tv_name).equals("张教练")));
        inner(lv).getView(0, null, lv).findViewById(R.id.tv_invite).performClick();
        assertTrue(Stand.until(inv::isFinishing));
        assertEquals("邀请成功等待回复", ShadowToast.getTextOfLatestToast());
        // Inviting fills the coach slot with user 3 at status '0' and closes the invite screen.
        assertEquals("3 0", field(r, "yd_uid") + " " + field(r, "yd_status"));

        AddPeopleAc again = start(AddPeopleAc.class, "id", id, "cid", "1");
        // While the reply is pending, the team screen names the invitee and disables the coach
        // choice.
        assertTrue(Stand.until(() -> text(again, R.id.tv_sport).equals("等待张教练运动师确认")));
        assertFalse(again.findViewById(R.id.ll_sport).isEnabled());

        Stand.signIn("3");
        // User 3 opens the hub as the invitee (yq "0"); accepting hides the accept and decline
        // menu and stores yd_status '1'.
        AddRecipeAc hub = start(AddRecipeAc.class, "type", "3", "id", id, "yq", "0", "cid", "1");
        hub.findViewById(R.id.btn_tongyi).performClick();
        assertTrue(Stand.until(() -> hub.findViewById(R.id.ll_menu).getVisibility() == View.GONE));
        assertEquals("1", field(r, "yd_status"));
    }
}
