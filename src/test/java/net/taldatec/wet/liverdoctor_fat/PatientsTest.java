/*
 * Robolectric tests walk the patient and group screens end to end. Each test signs in through
 * Stand, adds any rows it needs to the StubServer tables, builds an activity, clicks its views,
 * and checks both the widgets and the StubServer rows. The static helpers derive expected counts
 * from those tables, create patients and groups, fill the app's dialogs, and return a patient
 * page's delete result to the list that opened it. Waits on asynchronous loads go through
 * Stand.until, whose boolean is usually asserted. Stand.mark taken before an action and
 * Stand.answered checked after it limit a check to answers that arrive after that point.
 */
package net.taldatec.wet.liverdoctor_fat;

import static net.taldatec.wet.liverdoctor_fat.Stand.confirm;
import static net.taldatec.wet.liverdoctor_fat.Stand.items;
import static net.taldatec.wet.liverdoctor_fat.Stand.next;
import static net.taldatec.wet.liverdoctor_fat.Stand.row;
import static net.taldatec.wet.liverdoctor_fat.Stand.swipe;
import static net.taldatec.wet.liverdoctor_fat.Stand.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import net.taldatec.wet.liverdoctor_fat.briefing.BriefingAc;
import net.taldatec.wet.liverdoctor_fat.circle.ChartAc;
import net.taldatec.wet.liverdoctor_fat.home.ChatActivity;
import net.taldatec.wet.liverdoctor_fat.home.NewsDetailsActivity;
import net.taldatec.wet.liverdoctor_fat.home_msg.CaseLogAc;
import net.taldatec.wet.liverdoctor_fat.home_msg.HistoryAc;
import net.taldatec.wet.liverdoctor_fat.home_msg.ReportActivity;
import net.taldatec.wet.liverdoctor_fat.manage.GroupAc;
import net.taldatec.wet.liverdoctor_fat.manage.InvitationAc;
import net.taldatec.wet.liverdoctor_fat.manage.MyCardAc;
import net.taldatec.wet.liverdoctor_fat.manage.RecentAc;
import net.taldatec.wet.liverdoctor_fat.manage.UserInfoAc;
import net.taldatec.wet.liverdoctor_fat.response.SilksResponse;
import net.taldatec.wet.liverdoctor_fat.sport.SportPlanAc;
import net.taldatec.wet.liverdoctor_fat.user.AddSilkActivity;
import net.taldatec.wet.liverdoctor_fat.user.BodyAsmAc;
import net.taldatec.wet.liverdoctor_fat.user.GroupManagerActivity;
import net.taldatec.wet.liverdoctor_fat.user.MyPlanAc;
import net.taldatec.wet.liverdoctor_fat.user.SelectGroupActivity;
import net.taldatec.wet.liverdoctor_fat.user.SilkInfoActivity;
import net.taldatec.wet.liverdoctor_fat.user.SilkManagerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Comparator;
import java.util.List;

import stubserver.StubServer;

/** Patients and groups through their screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PatientsTest {

    /**
     * Runs after every test, whether it passed or threw, so Stand.quiet is reached even when an
     * assertion failed.
     */
    @After
    public void quiet() {
        Stand.quiet();
    }

    /** The seeded doctor's patients in this group. */
    static int count(String group) {
        // Both ids are compared as strings read through StubServer.str, so a row storing doctor_id
        // as the number 1 still matches. Group "0" is the set the new-patients list shows, for
        // example count("0") after patient(name, "0") includes that patient. A null group throws
        // here.
        return StubServer.rows("patients", p -> "1".equals(StubServer.str(p, "doctor_id")) && group.equals(StubServer.str(p, "group_id"))).size();
    }

    static int groups() {
        // The expected length of group lists. Screens that page are compared against Math.min(10,
        // groups()) instead.
        return StubServer.rows("groups", "uid", "1").size();
    }

    /** The picture came from the stand-in, not the default one. */
    static boolean loaded(ImageView v) {
        // A null drawable or any drawable that is not a BitmapDrawable yields false.
        Drawable d = v.getDrawable();
        // Robolectric's shadow bitmap keeps a description of where the bitmap came from, so a
        // bitmap decoded from the default resource carries its name and is rejected.
        return d instanceof BitmapDrawable && !shadowOf(((BitmapDrawable) d).getBitmap()).getDescription().contains("ic_detalt");
    }

    /** A patient of the seeded doctor, made for one test. */
    static JsonObject patient(String name, String group) {
        // Properties are added as strings except sex, which is the number 1 and is shown as "性别：男"
        // on the patient page.
        JsonObject p = new JsonObject();
        // The same fresh id fills both id and uid and suffixes phone, chatid, threeid and qid.
        // Tests later expect extras such as "chat" + uid and "t" + uid, which hold only because id
        // and uid are equal.
        String id = StubServer.nextId();
        String[] kv = {"id", id, "uid", id, "doctor_id", "1", "group_id", group, "realname", name, "phone", "1390000" + id,
                "age", "47", "birthday", "1979-04-01", "weight", "80.5", "bmi", "27.2", "headimg", "/upload/seed/patient.png",
                "chatid", "chat" + id, "threeid", "t" + id, "qid", "q" + id, "role", "0", "create_time", "2026-12-01 10:00:00", "online", "1"};
        // kv holds key, value pairs, so the loop steps by two. An odd-length array would throw on
        // kv[i + 1].
        for (int i = 0; i < kv.length; i += 2) {
            p.addProperty(kv[i], kv[i + 1]);
        }
        p.addProperty("sex", 1);
        // The returned row is what callers read uid and id from.
        return StubServer.insert("patients", p);
    }

    static JsonObject group(String name) {
        JsonObject g = new JsonObject();
        g.addProperty("uid", "1");
        g.addProperty("name", name);
        g.addProperty("create_time", "2026-12-01 10:00:00");
        // The row belongs to uid "1", so groups() and the group screens count it.
        return StubServer.insert("groups", g);
    }

    /** Types the name into the open EditDialog and confirms. */
    static void editDialog(String name) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_dialog_content)).setText(name);
        // The text is set before the right button is clicked. With an empty name the tel-book
        // screen shows a toast and adds nothing.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_two_btn_right).performClick();
    }

    /** Types the name into the open group name dialog and presses its "确定". */
    static void nameDialog(String name) {
        // The group name dialog's custom view is the EditText itself, hence the cast of getView.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(name);
        // Checking the positive label first makes the test fail on an unexpected dialog rather
        // than click it.
        assertEquals("确定", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    static View popup(int id) {
        // Looks in the most recent popup window, so it must follow the click that shows the menu.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    static void search(Activity a, String word) {
        EditText search = a.findViewById(R.id.et_search);
        search.setText(word);
        // Focus is set on the shadow before the action, so code reading the activity's current
        // focus sees the search field.
        shadowOf(a).setCurrentFocus(search);
        // Fires the field's editor action listener as the keyboard's search key would. Setting the
        // text alone does not.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Deletes the patient from the page's menu and waits for the page to close. */
    static void deleteFrom(UserInfoAc info) {
        // Menu icon, then the popup's delete item, then Stand.confirm.
        info.findViewById(R.id.iv_menu).performClick();
        popup(R.id.tv_delete).performClick();
        confirm();
        // The page finishing is what signals that the delete went through.
        assertTrue(Stand.until(info::isFinishing));
    }

    /** Opens the patient page the list asked for, deletes the patient there and hands the result back. */
    static void deleteVia(Activity list, ShadowActivity.IntentForResult asked) {
        // The page is built from the very intent the list started for a result, so it reads the
        // same extras.
        UserInfoAc info = Robolectric.buildActivity(UserInfoAc.class, asked.intent).setup().get();
        deleteFrom(info);
        // Feeding the page's result code and intent back runs the list's onActivityResult as a
        // real return would.
        shadowOf(list).receiveResult(asked.intent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
    }

    @Test
    public void telBookTabListsSearchesAddsAndDeletesGroups() {
        Stand.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_main_manage).performClick();
        // This wait is not asserted. The list is fetched on the next line.
        Stand.until(() -> main.findViewById(R.id.lv_group) != null);
        ListView groups = main.findViewById(R.id.lv_group);
        int n = groups();
        // Exact equality means every group row is shown, none paged away.
        assertTrue(Stand.until(() -> items(groups).getCount() == n));
        View heavy = row(groups, "重度脂肪肝");
        // The badge of this group equals the doctor's patients in group "11".
        assertEquals(String.valueOf(count("11")), text(heavy, R.id.tv_adapter_group_num));
        // Expanding the row fills its nested member list with that group's patients.
        heavy.findViewById(R.id.ll_menu).performClick();
        ListView members = heavy.findViewById(R.id.lv_adapter_group);
        assertTrue(Stand.until(() -> members.getAdapter() != null && members.getAdapter().getCount() == count("11")));

        main.findViewById(R.id.tv_tel_book_add).performClick();
        editDialog("");
        // An empty name only toasts, and the second click below opens a fresh dialog.
        assertEquals("请输入分组名称", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.tv_tel_book_add).performClick();
        editDialog("待复查");
        assertTrue(Stand.until(() -> items(groups).getCount() == n + 1));
        // The new row is fetched before deletion so its id can be checked afterwards.
        JsonObject added = StubServer.find("groups", "name", "待复查");
        // The title-bar click comes before the row's delete button is clicked.
        main.findViewById(R.id.flayout_view_title).performClick();
        row(groups, "待复查").findViewById(R.id.tv_adapter_group_delete).performClick();
        confirm();
        assertTrue(Stand.until(() -> items(groups).getCount() == n));
        // The list shrinking alone would not show the server row was removed, so the table is
        // checked too.
        assertNull(StubServer.find("groups", "id", StubServer.str(added, "id")));

        // Marking before the search makes answered ignore earlier 1046 answers from the page's own
        // loading.
        int mark = Stand.mark();
        search(main, "陈");
        assertTrue(Stand.answered(mark, "1046", "KEYWORD", "陈"));
        ExpandableListView byLetter = main.findViewById(R.id.elist);
        // The first letter group must be "C" for the search word used.
        assertTrue(Stand.until(() -> byLetter.getExpandableListAdapter() != null && "C".equals(byLetter.getExpandableListAdapter().getGroup(0))));
        row(groups, "陈建国");
        // Clicking the matched name opens the patient page carrying uid "101".
        shadowOf(byLetter).findItemContainingText("陈建国").performClick();
        Intent info = next(main);
        assertEquals(UserInfoAc.class.getName(), info.getComponent().getClassName());
        assertEquals("101", info.getStringExtra("uid"));

        // a search that matches nobody leaves no letter groups of the search before
        mark = Stand.mark();
        search(main, "无此人");
        assertTrue(Stand.answered(mark, "1046", "KEYWORD", "无此人"));
        // The adapter is read right after the answer without a wait, so the old letter groups must
        // already be cleared.
        assertEquals(0, byLetter.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void patientPageShowsTheCardOpensItsScreensAndDeletes() {
        Stand.signIn();
        String uid = StubServer.str(patient("冯涛", "0"), "uid");
        // The patient belongs to group "0", which the group entry later passes as gid.
        UserInfoAc info = Robolectric.buildActivity(UserInfoAc.class, new Intent().putExtra("uid", uid).putExtra("flag", false)).setup().get();
        assertTrue(Stand.until(() -> "冯涛".equals(text(info, R.id.tv_name))));
        assertEquals("年龄：47", text(info, R.id.tv_age));
        assertEquals("性别：男", text(info, R.id.tv_birthday));
        assertEquals("80.5kg", text(info, R.id.tv_weight));
        assertEquals("27.2", text(info, R.id.tv_bmi));
        // The head image must come from the row's headimg rather than the default picture.
        assertTrue(Stand.until(() -> loaded(info.findViewById(R.id.iv_head))));

        // Each row holds the view to click, the activity it must start, an extra key and that
        // extra's expected value. A null value means the extra must be absent, since
        // getStringExtra returns null for a missing key.
        Object[][] opens = {{R.id.tv_fenzu, SelectGroupActivity.class, "gid", "0"}, {R.id.tv_jianbao, BriefingAc.class, "cid", "chat" + uid},
                {R.id.tv_cheng, BodyAsmAc.class, "id", uid}, {R.id.tv_report, ReportActivity.class, "id", null},
                {R.id.tv_base, NewsDetailsActivity.class, "url", "http://www.service.example:70/public/userinfo/index.xhtm?source=app&uid=t" + uid},
                {R.id.tv_silk, HistoryAc.class, "id", "t" + uid}, {R.id.tv_log, CaseLogAc.class, "id", "t" + uid},
                {R.id.tv_yinshi, MyPlanAc.class, "id", uid}, {R.id.tv_yundong, SportPlanAc.class, "id", uid}, {R.id.tv_chart, ChartAc.class, "cid", "chat" + uid}};
        for (Object[] o : opens) {
            info.findViewById((int) o[0]).performClick();
            // getNextStartedActivity pops one intent per call, so each click is checked against
            // its own start.
            Intent next = shadowOf(info).getNextStartedActivity();
            assertEquals(((Class<?>) o[1]).getName(), next.getComponent().getClassName());
            assertEquals(o[3], next.getStringExtra((String) o[2]));
        }
        // moved to another group, the page ticks that group next time
        info.findViewById(R.id.tv_fenzu).performClick();
        // The group entry also starts SelectGroupActivity for a result, and that request is taken
        // off the queue here.
        ShadowActivity.IntentForResult asked = shadowOf(info).getNextStartedActivityForResult();
        SelectGroupActivity select = Robolectric.buildActivity(SelectGroupActivity.class, asked.intent).setup().get();
        ListView lv = select.findViewById(R.id.xlv_select_group);
        assertTrue(Stand.until(() -> row(lv, "随访中") != null));
        shadowOf(lv).clickFirstItemContainingText("随访中");
        // The result intent appears only after the move request is answered, so this waits for it.
        assertTrue(Stand.until(() -> shadowOf(select).getResultIntent() != null));
        shadowOf(info).receiveResult(asked.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        info.findViewById(R.id.tv_fenzu).performClick();
        // After the result the page passes "13", the id of the group just picked, instead of its
        // starting "0".
        assertEquals("13", shadowOf(info).getNextStartedActivity().getStringExtra("gid"));

        deleteFrom(info);
        // RESULT_OK is what the list screens react to when they drop the row.
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        assertNull(StubServer.find("patients", "uid", uid));
        // A freshly built list is used, so the check reflects the server after the delete.
        SilkManagerActivity manager = Robolectric.buildActivity(SilkManagerActivity.class).setup().get();
        ListView news = manager.findViewById(R.id.xlv_fragment);
        assertTrue(Stand.until(() -> items(news).getCount() == count("0")));
        assertNull(row(news, "冯涛"));
    }

    @Test
    public void selectGroupMovesThePatientAndKeepsTheTickAfterAddingAGroup() {
        Stand.signIn();
        String uid = StubServer.str(patient("韩雪", "12"), "uid");
        // The gid extra "12" is the group the screen starts out ticking.
        SelectGroupActivity a = Robolectric.buildActivity(SelectGroupActivity.class, new Intent().putExtra("uid", uid).putExtra("gid", "12")).setup().get();
        ListView lv = a.findViewById(R.id.xlv_select_group);
        assertTrue(Stand.until(() -> items(lv).getCount() == Math.min(10, groups())));
        // Stand.refusedPull is applied to this list with the code 1041.
        Stand.refusedPull(lv, "1041");
        // Group "12" appears here as 轻度脂肪肝, the only row ticked at first.
        assertEquals(View.VISIBLE, row(lv, "轻度脂肪肝").findViewById(R.id.iv_check).getVisibility());
        assertEquals(View.INVISIBLE, row(lv, "随访中").findViewById(R.id.iv_check).getVisibility());
        // Badge texts are kept to compare after the move.
        String light = text(row(lv, "轻度脂肪肝"), R.id.tv_num);
        String follow = text(row(lv, "随访中"), R.id.tv_num);

        shadowOf(lv).clickFirstItemContainingText("随访中");
        assertTrue(Stand.until(() -> shadowOf(a).getResultIntent() != null));
        // The move is stored on the server, not only shown, and the result carries the new gid
        // back to the caller.
        assertEquals("13", StubServer.str(StubServer.find("patients", "uid", uid), "group_id"));
        assertEquals("13", shadowOf(a).getResultIntent().getStringExtra("gid"));

        // The title-bar click opens the group name dialog used to add a group.
        a.findViewById(R.id.flayout_view_title).performClick();
        nameDialog("复诊组");
        assertTrue(Stand.until(() -> row(lv, "复诊组") != null));
        // After the reload the tick follows the patient's stored group "13", not the "12" the
        // screen was opened with.
        assertEquals(View.VISIBLE, row(lv, "随访中").findViewById(R.id.iv_check).getVisibility());
        assertEquals(View.INVISIBLE, row(lv, "轻度脂肪肝").findViewById(R.id.iv_check).getVisibility());
        // Badges look like "(5)". Stripping non-digits gives 5, so the old group must now read
        // "(4)", and the new group's count rises by one the same way.
        assertEquals("(" + (Integer.parseInt(light.replaceAll("\\D", "")) - 1) + ")", text(row(lv, "轻度脂肪肝"), R.id.tv_num));
        assertEquals("(" + (Integer.parseInt(follow.replaceAll("\\D", "")) + 1) + ")", text(row(lv, "随访中"), R.id.tv_num));
    }

    @Test
    public void patientManagementListsNewPatientsOpensItsMenuAndDropsADeletedOne() {
        Stand.signIn();
        patient("曹宇", "0");
        SilkManagerActivity a = Robolectric.buildActivity(SilkManagerActivity.class).setup().get();
        ListView news = a.findViewById(R.id.xlv_fragment);
        // Counted after the insert, so n includes the patient just added.
        int n = count("0");
        assertTrue(Stand.until(() -> items(news).getCount() == n));
        Stand.refusedPull(news, "1046");

        a.findViewById(R.id.flayout_view_title).performClick();
        // The title-bar click opens a dialog whose add entry starts AddSilkActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_add_silk).performClick();
        assertEquals(AddSilkActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.flayout_view_title).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_group).performClick();
        ShadowActivity.IntentForResult groups = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(GroupManagerActivity.class.getName(), groups.intent.getComponent().getClassName());
        // The group entry is started for a result with request code 0.
        assertEquals(0, groups.requestCode);

        row(news, "曹宇");
        shadowOf(news).clickFirstItemContainingText("曹宇");
        // The list's click started the patient page for a result, and that request is consumed
        // here.
        deleteVia(a, shadowOf(a).getNextStartedActivityForResult());
        // There is no wait: the row must be gone as soon as the result has been handled.
        assertEquals(n - 1, items(news).getCount());
        assertNull(row(news, "曹宇"));
    }

    @Test
    public void allPatientsTabDropsADeletedPatientAndCollapsesWithTheLeftArrow() {
        Stand.signIn();
        // A group of its own keeps the member count at exactly one.
        String gid = StubServer.str(group("待删除组"), "id");
        patient("邓超", gid);
        SilkManagerActivity a = Robolectric.buildActivity(SilkManagerActivity.class).setup().get();
        a.findViewById(R.id.rb_silk_manager_all).performClick();
        // Not asserted. The list view may only exist once the all tab's page is shown.
        Stand.until(() -> a.findViewById(R.id.xlv_fragment) != null && items(a.findViewById(R.id.xlv_fragment)).getCount() == groups());
        ListView lv = a.findViewById(R.id.xlv_fragment);
        Stand.refusedPull(lv, "1041");
        View mine = row(lv, "待删除组");
        // Clicking the group row expands it and loads its members.
        mine.performClick();
        ListView members = mine.findViewById(R.id.lv_adapter_group);
        assertTrue(Stand.until(() -> members.getAdapter() != null && members.getAdapter().getCount() == 1));
        // Position 0 is the only member. A null view is enough for the item click listener here.
        members.performItemClick(null, 0, 0);
        // Marked before the delete so the 1041 answer awaited below is the reload caused by the
        // result.
        int mark = Stand.mark();
        deleteVia(a, shadowOf(a).getNextStartedActivityForResult());
        // The member list empties at once, before the groups reload.
        assertEquals(0, members.getAdapter().getCount());

        // the result reloads the groups, whose rows are shown already: wait for that answer
        assertTrue(Stand.answered(mark, "1041"));
        // The reload rebuilds the rows, so the row is looked up again rather than reused.
        assertTrue(Stand.until(() -> row(lv, "待删除组") != null));
        row(lv, "待删除组").performClick();
        row(lv, "重度脂肪肝").performClick();
        // getCompoundDrawables returns left, top, right and bottom, so index 0 is the left arrow
        // and index 2 the right.
        Drawable[] arrows = ((TextView) row(lv, "待删除组").findViewById(R.id.tv_adapter_group_name)).getCompoundDrawables();
        assertNull(arrows[2]);
        assertEquals(R.drawable.arrow_down2x, shadowOf(arrows[0]).getCreatedFromResId());
    }

    @Test
    public void groupManagementAddsRenamesAndSwipeDeletes() {
        Stand.signIn();
        GroupManagerActivity a = Robolectric.buildActivity(GroupManagerActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.xlv_group_manager);
        int n = groups();
        // The group manager pages, so at most 10 rows appear at first.
        assertTrue(Stand.until(() -> items(lv).getCount() == Math.min(10, n)));
        Stand.refusedPull(lv, "1041");

        a.findViewById(R.id.btn_group_manager_add).performClick();
        nameDialog("减重打卡组");
        assertTrue(Stand.until(() -> row(lv, "减重打卡组") != null));
        // Fetched once to check both the rename and, by id, the delete.
        JsonObject added = StubServer.find("groups", "name", "减重打卡组");
        // Clicking a row opens the same name dialog, now renaming.
        shadowOf(lv).clickFirstItemContainingText("减重打卡组");
        nameDialog("减重打卡一组");
        assertTrue(Stand.until(() -> row(lv, "减重打卡一组") != null));
        // The name is read from the object fetched before the rename, so this relies on that
        // object reflecting the update.
        assertEquals("减重打卡一组", StubServer.str(added, "name"));

        View shown = row(lv, "减重打卡一组");
        // The delete button only shows once the row is swiped open.
        swipe(lv, shown);
        shown.findViewById(R.id.delete_tx).performClick();
        assertTrue(Stand.until(() -> row(lv, "减重打卡一组") == null));
        assertNull(StubServer.find("groups", "id", StubServer.str(added, "id")));
    }

    @Test
    public void addPatientShowsTheQrCardSharesAndSavesIt() {
        JsonObject me = Stand.signIn();
        // Written with commit, which is synchronous, before the activity is built, because the
        // name and level are checked right after setup.
        RuntimeEnvironment.getApplication().getSharedPreferences("sp_for_all", Context.MODE_PRIVATE).edit()
                .putString("NAME", StubServer.str(me, "realname")).putString("RCODE", StubServer.str(me, "rcode")).commit();
        // Marked before the build so the wait below sees this screen's own 1092 answer.
        int mark = Stand.mark();
        AddSilkActivity a = Robolectric.buildActivity(AddSilkActivity.class).setup().get();
        assertEquals("王医生", text(a, R.id.tv_add_silk_scan_name));
        assertEquals("认证医师", text(a, R.id.tv_add_silk_scan_level));
        ImageView qr = a.findViewById(R.id.iv_add_silk_scan);
        assertTrue(Stand.until(() -> loaded(qr)));
        // another screen's 1092 may be the last one already: wait for this screen's
        assertTrue(Stand.answered(mark, "1092"));
        // The share link is read from the response the screen received.
        assertEquals("http://health-app.example/gyh_h5/zfg/h5/newdoctor.htm?userid=1",
                Stand.last("1092").getAsJsonObject("resp").getAsJsonObject("RESULTLIST").get("shareurl").getAsString());

        a.findViewById(R.id.flayout_view_title).performClick();
        // The title-bar click shows a list dialog, and its third item, index 2, triggers the
        // share.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertTrue(Stand.until(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast())));

        qr.performLongClick();
        // A long press asks before saving, and Stand.confirm accepts.
        confirm();
        File dir = new File(Environment.getExternalStorageDirectory(), "liverdoctor");
        assertTrue(Stand.until(() -> ("图片已保存到" + dir.getAbsolutePath()).equals(ShadowToast.getTextOfLatestToast())));
        // Exactly one file proves a single save into that folder.
        assertEquals(1, dir.list().length);
    }

    @Test
    public void patientInfoAsOnceOpenedFromTheListDeletesAndReturnsTheIndex() {
        Stand.signIn();
        JsonObject p = patient("贺兰", "13");
        // Gson maps the patient row's fields onto SilksResponse.Silk, the object this screen takes
        // as its "silk" extra.
        SilksResponse.Silk silk = new Gson().fromJson(p, SilksResponse.Silk.class);
        String uid = silk.uid;
        // The index extra is handed back unchanged in the delete result.
        SilkInfoActivity a = Robolectric.buildActivity(SilkInfoActivity.class, new Intent().putExtra("silk", silk).putExtra("index", 2)).setup().get();
        assertEquals("贺兰信息", text(a, R.id.tv_view_title));
        assertEquals("姓名：贺兰", text(a, R.id.tv_silk_info_name_sex));
        assertEquals("年龄：47", text(a, R.id.tv_silk_info_age));
        // Ready when the last 1092 request names this patient's uid and the screen's pd dialog has
        // closed.
        assertTrue(Stand.until(() -> Stand.last("1092") != null && uid.equals(StubServer.str(Stand.last("1092").getAsJsonObject("req"), "USERID")) && !a.pd.isShowing()));
        Stand.settle();

        // Same layout as the patient page's table. Here the short report opens BriefingAc with
        // "pid" set to "q" + uid rather than a chat id.
        Object[][] opens = {{R.id.tv_silk_group_manager, SelectGroupActivity.class, "gid", "13"}, {R.id.tv_silk_food_plan, MyPlanAc.class, "id", uid},
                {R.id.tv_silk_short_report, BriefingAc.class, "pid", "q" + uid}, {R.id.btn_silk_send_msg, ChartAc.class, "cid", "chat" + uid},
                {R.id.tv_silk_e_data, BodyAsmAc.class, "id", uid}, {R.id.tv_silk_sport_plan, SportPlanAc.class, "id", uid}};
        for (Object[] o : opens) {
            a.findViewById((int) o[0]).performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(((Class<?>) o[1]).getName(), next.getComponent().getClassName());
            assertEquals(o[3], next.getStringExtra((String) o[2]));
        }

        // The title-bar click deletes this patient after Stand.confirm.
        a.findViewById(R.id.flayout_view_title).performClick();
        confirm();
        assertTrue(Stand.until(a::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The -1 default would show a missing extra.
        assertEquals(2, shadowOf(a).getResultIntent().getIntExtra("index", -1));
        assertNull(StubServer.find("patients", "uid", uid));
    }

    @Test
    public void groupScreenShowsOnlineAndOfflineAddsGroupsEntersDeleteModeAndSearches() {
        Stand.signIn();
        GroupAc a = Robolectric.buildActivity(GroupAc.class).setup().get();
        assertEquals("分组管理", text(a, R.id.tv_view_title));
        ListView lv = a.findViewById(R.id.lv_group);
        // Online patients are the doctor's rows with online "1".
        List<JsonObject> online = StubServer.rows("patients", p -> "1".equals(StubServer.str(p, "doctor_id")) && "1".equals(StubServer.str(p, "online")));
        int n = groups();
        ListView onLine = a.findViewById(R.id.lv_online);
        // Both lists must be complete before the badges are checked.
        assertTrue(Stand.until(() -> items(lv).getCount() == n && onLine.getAdapter().getCount() == online.size()));
        assertEquals(String.valueOf(online.size()), text(a, R.id.tv_online_num));
        // Offline is every patient of the doctor minus the online ones.
        assertEquals(String.valueOf(StubServer.rows("patients", "doctor_id", "1").size() - online.size()), text(a, R.id.tv_offline_num));
        a.findViewById(R.id.ll_online).performClick();
        // After the online header click the online list is shown.
        assertEquals(View.VISIBLE, onLine.getVisibility());

        a.findViewById(R.id.flayout_view_title).performClick();
        popup(R.id.tv_add).performClick();
        // Marked before the dialog so only the reloads caused by adding the group are matched.
        int mark = Stand.mark();
        nameDialog("饮食干预组");
        assertTrue(Stand.until(() -> items(lv).getCount() == n + 1));
        // the offline and online lists reload with the groups: their answers come before the search's
        assertTrue(Stand.answered(mark, "1046", "GROUPID", "-2") && Stand.answered(mark, "1046", "GROUPID", "-3"));
        a.findViewById(R.id.flayout_view_title).performClick();
        // The popup's delete entry switches the screen into delete mode: the title menu reads "完成"
        // and each group row shows its delete button.
        popup(R.id.tv_delete).performClick();
        assertEquals("完成", text(a, R.id.tv_view_title_menu));
        assertEquals(View.VISIBLE, row(lv, "饮食干预组").findViewById(R.id.tv_adapter_group_delete).getVisibility());

        search(a, "周强");
        // The search narrows both the group list and the online list to one row each.
        assertTrue(Stand.until(() -> items(lv).getCount() == 1 && onLine.getAdapter().getCount() == 1));
        assertEquals("随访中", ((TextView) row(lv, "随访中").findViewById(R.id.tv_adapter_group_name)).getText().toString());
        assertNotNull(row(onLine, "周强"));
    }

    @Test
    public void invitationRefusesEmptyFieldsAndSendsTheInvitation() {
        Stand.signIn();
        InvitationAc a = Robolectric.buildActivity(InvitationAc.class).setup().get();
        a.findViewById(R.id.btn_invitation).performClick();
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_name)).setText("钱多多");
        a.findViewById(R.id.btn_invitation).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_phone)).setText("13912345678");
        a.findViewById(R.id.btn_invitation).performClick();
        assertTrue(Stand.until(() -> "邀请已发送".equals(ShadowToast.getTextOfLatestToast())));
        JsonObject sent = StubServer.find("invitations", "phone", "13912345678");
        assertEquals("钱多多", StubServer.str(sent, "name"));
        assertEquals("1", StubServer.str(sent, "did"));
    }

    @Test
    public void recentChatsShowTheDoctorsConversationsWithTheirLastMessage() {
        Stand.signIn();
        // The expected list is the doctor's conversations, and the first one is checked in detail.
        List<JsonObject> talks = StubServer.rows("problems", "did", "1");
        JsonObject talk = talks.get(0);
        List<JsonObject> chats = StubServer.rows("problem_chats", "pid", StubServer.str(talk, "id"));
        // Sorting by create_time as text puts the newest message last, which holds for timestamps
        // of one fixed format.
        chats.sort(Comparator.comparing(m -> StubServer.str(m, "create_time")));
        RecentAc a = Robolectric.buildActivity(RecentAc.class).setup().get();
        ListView lv = a.findViewById(R.id.xlv_recent_all);
        assertTrue(Stand.until(() -> items(lv).getCount() == Math.min(10, talks.size())));
        // The row is found by the realname of the patient whose uid the conversation holds.
        View shown = row(lv, StubServer.str(StubServer.find("patients", "uid", StubServer.str(talk, "uid")), "realname"));
        assertEquals(StubServer.str(chats.get(chats.size() - 1), "content"), text(shown, R.id.tv_content));
        // The position comes from getPositionForView, so list headers, if any, are counted as the
        // listener expects.
        lv.performItemClick(shown, lv.getPositionForView(shown), 0);
        Intent chat = next(a);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat screen receives the conversation id as "pid".
        assertEquals(StubServer.str(talk, "id"), chat.getStringExtra("pid"));
    }

    @Test
    public void myCardShowsTheDoctorsQrCard() {
        JsonObject me = Stand.signIn();
        // As for the add-patient card, the preferences must be in place before setup reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("sp_for_all", Context.MODE_PRIVATE).edit()
                .putString("NAME", StubServer.str(me, "realname")).putString("RCODE", StubServer.str(me, "rcode")).commit();
        MyCardAc a = Robolectric.buildActivity(MyCardAc.class).setup().get();
        assertEquals("王医生", text(a, R.id.tv_my_card_name));
        assertEquals("认证医师", text(a, R.id.tv_my_card_level));
        assertTrue(Stand.until(() -> loaded(a.findViewById(R.id.iv_my_card_rcode))));
    }
}
