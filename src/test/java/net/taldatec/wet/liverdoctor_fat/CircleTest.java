/*
 * Covers circles and colleagues through their screens under Robolectric: listing, reading, leaving
 * and dissolving circles, and creating circles with a picture and members. It also covers circle
 * chat paging and sending, circle settings and member pages, colleague pages, friend requests and
 * invitations. Helpers seed circles, members, messages and doctors straight into StubServer
 * tables. Tests then drive the activities, wait with Stand.until, and read those tables back to
 * check what each action stored or removed. The camera and popup helpers answer started intents
 * and menus the way Robolectric records them, and ChartAc tests destroy their controllers when
 * they finish.
 */
package net.taldatec.wet.liverdoctor_fat;

import static net.taldatec.wet.liverdoctor_fat.Stand.confirm;
import static net.taldatec.wet.liverdoctor_fat.Stand.items;
import static net.taldatec.wet.liverdoctor_fat.Stand.next;
import static net.taldatec.wet.liverdoctor_fat.Stand.row;
import static net.taldatec.wet.liverdoctor_fat.Stand.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import net.taldatec.wet.liverdoctor_fat.briefing.BriefingAc;
import net.taldatec.wet.liverdoctor_fat.circle.AddFriendAc;
import net.taldatec.wet.liverdoctor_fat.circle.AllMemberAc;
import net.taldatec.wet.liverdoctor_fat.circle.ChartAc;
import net.taldatec.wet.liverdoctor_fat.circle.CircleAddMember2Ac;
import net.taldatec.wet.liverdoctor_fat.circle.CircleAddMemberAc;
import net.taldatec.wet.liverdoctor_fat.circle.CirclePeopleAc;
import net.taldatec.wet.liverdoctor_fat.circle.CircleSetAc;
import net.taldatec.wet.liverdoctor_fat.circle.CreateCircleAc;
import net.taldatec.wet.liverdoctor_fat.circle.DocInfoAc;
import net.taldatec.wet.liverdoctor_fat.circle.InvitationFriendAc;
import net.taldatec.wet.liverdoctor_fat.circle.MyCircleAc;
import net.taldatec.wet.liverdoctor_fat.circle.NewFriendAc;
import net.taldatec.wet.liverdoctor_fat.home.ChatActivity;
import net.taldatec.wet.liverdoctor_fat.home_msg.GroupSetActivity;
import net.taldatec.wet.liverdoctor_fat.home_msg.ReportActivity;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.sport.SportPlanAc;
import net.taldatec.wet.liverdoctor_fat.user.BodyAsmAc;
import net.taldatec.wet.liverdoctor_fat.user.MyPlanAc;
import net.taldatec.wet.liverdoctor_fat.user.SelectGroupActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import stubserver.StubServer;

/** Circles, their chat and members, and colleagues, through their screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CircleTest {

    /**
     * Runs Stand.quiet after every test, including a failed one.
     */
    @After
    public void quiet() {
        Stand.quiet();
    }

    static String id(JsonObject o) {
        // Reads the id the stub server gave a row.
        return StubServer.str(o, "id");
    }

    /** A circle of this owner with these members (the owner among them), nothing read yet. */
    static String circle(String owner, String type, String name, String... members) {
        // The name is stored as chat_name, the type as chat_type, and chat_status is "1". The
        // circle is filed under the owner through the cid column.
        String cid = id(Stand.row("circles", "cid", owner, "chat_name", name, "chat_type", type, "chat_status", "1",
                "summary", "测试简介", "path", "", "addtime", "2026-12-17"));
        // groupid is "hx" plus the circle id. The group message sent in the send test is addressed
        // to this same value.
        StubServer.find("circles", "id", cid).addProperty("groupid", "hx" + cid);
        // Each member gets the role of their users row, or "0" when no such user exists. readtimes
        // "0" means nothing has been read yet. For example, circle("1", "1", name, "1", "101")
        // gives two member rows.
        for (String m : members) {
            JsonObject u = StubServer.find("users", "id", m);
            Stand.row("circle_members", "cid", cid, "cyid", m, "role", u == null ? "0" : StubServer.str(u, "role"),
                    "addtime", "2026-12-17", "readtimes", "0");
        }
        return cid;
    }

    static void say(String cid, String sid, String msg, long times) {
        // times is epoch milliseconds and decides which messages count as newer. The text, image
        // and voice fields are left empty.
        Stand.row("circle_msgs", "cid", cid, "sid", sid, "msg", msg, "image", "", "voice", "", "voice_len", "",
                "times", String.valueOf(times), "sendtime", "2026-12-17 09:00:00");
    }

    static JsonObject member(String cid, String uid) {
        // Gives the first membership of this user in this circle, or null when there is none. The
        // tests use the null to check that someone left or was removed.
        return StubServer.rows("circle_members", m -> cid.equals(StubServer.str(m, "cid")) && uid.equals(StubServer.str(m, "cyid")))
                .stream().findFirst().orElse(null);
    }

    static JsonObject doctor(String name, String role) {
        // The phone is "139" plus nextId, so repeated calls do not collide. Name and realname
        // carry the same value.
        return Stand.row("users", "realname", name, "name", name, "role", role, "phone", "139" + StubServer.nextId(),
                "headimg", "/upload/seed/doctor2.png", "org", "市第一人民医院", "hospital", "市第一人民医院", "summary", "擅长脂肪肝");
    }

    /** Answers the camera the screen opened with this picture. */
    static void takePhoto(Activity a) throws Exception {
        // The camera was started for a result, so its intent is read from the results queue. Its
        // EXTRA_OUTPUT uri names the file the screen will read.
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(out.getPath()).toPath(), Files.readAllBytes(Paths.get("stubs/server/files/upload/seed/patient.png")));
        // Robolectric also records the same start among plain started activities. Popping it keeps
        // a later next(...) from returning the camera intent.
        shadowOf(a).getNextStartedActivity();
        // The result carries no data, so the screen takes the picture from the output file written
        // above.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** Taps this entry of the popup menu just shown. */
    static void menu(int id) {
        // Always the most recent popup, so the menu must have been opened just before this call.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(id).performClick();
    }

    static ActivityController<ChartAc> chat(String cid, String name) {
        // Opens the circle chat with type "1" and runs it through setup. The controller is
        // returned so the test can pause, resume or destroy it.
        return Robolectric.buildActivity(ChartAc.class, new Intent().putExtra("cid", cid).putExtra("type", "1").putExtra("name", name)).setup();
    }

    static void touch(View v, int action, float y) {
        // Event times are zero here; only the action and y matter to these screens.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
    }

    @Test
    public void myCirclesMarkReadLeaveDissolveAndOpenTheChat() {
        Stand.signIn();
        // This circle is owned by doctor 2 with doctor 1 as a member, and the fresh message makes
        // it show as unread. The next circle is owned by doctor 1.
        String other = circle("2", "2", "已读退出测试圈", "2", "1");
        say(other, "2", "新消息", System.currentTimeMillis());
        String own = circle("1", "1", "解散测试圈", "1", "101");
        ActivityController<MyCircleAc> ctl = Robolectric.buildActivity(MyCircleAc.class).setup();
        MyCircleAc ac = ctl.get();
        ListView lv = ac.findViewById(R.id.lv_circle);
        assertTrue(Stand.until(() -> row(lv, "解散测试圈") != null));
        View r = row(lv, "已读退出测试圈");
        // tv_num shows the member count, which is 2 here.
        assertEquals("2", text(r, R.id.tv_num));
        assertEquals("创建于：2026-12-17", text(r, R.id.tv_date));
        assertEquals(View.VISIBLE, r.findViewById(R.id.iv_isread).getVisibility());
        // A circle someone else owns offers leave, while doctor 1's own circle offers dissolve.
        assertEquals("退出", text(r, R.id.tv_tuichu));
        assertEquals("解散", text(row(lv, "解散测试圈"), R.id.tv_tuichu));

        // Marking the circle read hides its unread dot after the reload.
        r.findViewById(R.id.tv_biaodu).performClick();
        assertTrue(Stand.until(() -> row(lv, "已读退出测试圈").findViewById(R.id.iv_isread).getVisibility() == View.GONE));
        row(lv, "已读退出测试圈").findViewById(R.id.tv_tuichu).performClick();
        confirm();
        assertTrue(Stand.until(() -> row(lv, "已读退出测试圈") == null));
        // Leaving removes only doctor 1's membership, and the circle itself stays.
        assertNull(member(other, "1"));
        row(lv, "解散测试圈").findViewById(R.id.tv_tuichu).performClick();
        confirm();
        assertTrue(Stand.until(() -> row(lv, "解散测试圈") == null));
        // Dissolving removes the circle row from the server.
        assertNull(StubServer.find("circles", "id", own));

        View seeded = row(lv, "脂肪肝患者交流群");
        // A circle from the seeded data opens the chat screen with cid "601" and its name.
        lv.performItemClick(seeded, lv.getPositionForView(seeded), 0);
        Intent chat = next(ac);
        assertEquals(ChartAc.class.getName(), chat.getComponent().getClassName());
        assertEquals("601", chat.getStringExtra("cid"));
        assertEquals("脂肪肝患者交流群", chat.getStringExtra("name"));
        ctl.destroy();
    }

    /** Ticks this patient in the picker's 所有人 group, and returns that group's list. */
    static ListView pickAll(CircleAddMember2Ac add, String name) {
        ListView groups = add.findViewById(R.id.lv_friend);
        // The picker lists doctor 1's groups plus one extra group, the all-patients group, which
        // comes last.
        assertTrue(Stand.until(() -> items(groups).getCount() == StubServer.rows("groups", "uid", "1").size() + 1));
        // populateItems lays out the child views, so the last child, and the list nested inside
        // it, can be reached.
        shadowOf(groups).populateItems();
        ListView all = groups.getChildAt(groups.getChildCount() - 1).findViewById(R.id.lv_adapter_group);
        // The nested list must hold every patient of doctor 1 before a row can be ticked.
        assertTrue(Stand.until(() -> all.getAdapter().getCount() == StubServer.rows("patients", "doctor_id", "1").size()));
        row(all, name).findViewById(R.id.cb).performClick();
        return all;
    }

    @Test
    public void createCirclesWithAPictureAndAddPatientsOrColleagues() throws Exception {
        Stand.signIn();
        CreateCircleAc create = Robolectric.buildActivity(CreateCircleAc.class).setup().get();
        create.findViewById(R.id.btn_create).performClick();
        // An empty name is refused with a toast before anything is sent.
        assertEquals("请输入圈子名称", ShadowToast.getTextOfLatestToast());
        int uploads = StubServer.table("uploads").size();
        create.findViewById(R.id.iv_head).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera).performClick();
        takePhoto(create);
        // The photo is uploaded as soon as it is taken, which adds one uploads row before the
        // circle is created.
        assertTrue(Stand.until(() -> StubServer.table("uploads").size() == uploads + 1));
        Stand.quiet();
        ((EditText) create.findViewById(R.id.et_contact)).setText("新建患者圈");
        create.findViewById(R.id.btn_create).performClick();
        // A patient circle (the default type) moves on to the patient picker with the new cid.
        Intent pick = next(create);
        assertEquals(CircleAddMember2Ac.class.getName(), pick.getComponent().getClassName());
        String cid = pick.getStringExtra("cid");
        // The circle stored the uploaded picture's path.
        assertTrue(StubServer.str(StubServer.find("circles", "id", cid), "path").startsWith("/upload/"));

        // a tick in a picker left with Back is not sent with the next invitation
        CircleAddMember2Ac left = Robolectric.buildActivity(CircleAddMember2Ac.class, pick).setup().get();
        pickAll(left, "姓名：赵磊");
        // The first picker only ticks a patient and is left with Back.
        left.onBackPressed();
        CircleAddMember2Ac add = Robolectric.buildActivity(CircleAddMember2Ac.class, pick).setup().get();
        ListView all = pickAll(add, "姓名：陈建国");
        row(all, "姓名：刘芳").findViewById(R.id.cb).performClick();
        add.findViewById(R.id.flayout_view_title).performClick();
        // Tapping the title sends the invitation and finishes the picker once the answer arrives.
        assertTrue(Stand.until(add::isFinishing));
        assertNotNull(member(cid, "101"));
        assertNotNull(member(cid, "102"));
        // Patients 101 and 102, ticked in the second picker, joined. Patient 103 did not, because
        // that tick was made in the picker left with Back.
        assertNull(member(cid, "103"));

        create = Robolectric.buildActivity(CreateCircleAc.class).setup().get();
        ((EditText) create.findViewById(R.id.et_contact)).setText("新建服务圈");
        // Choosing the service type stores chat_type "2" and moves on to the colleague picker
        // instead of the patient picker.
        create.findViewById(R.id.rb_service).performClick();
        create.findViewById(R.id.btn_create).performClick();
        pick = next(create);
        assertEquals(CircleAddMemberAc.class.getName(), pick.getComponent().getClassName());
        String sid = pick.getStringExtra("cid");
        assertEquals("2", StubServer.str(StubServer.find("circles", "id", sid), "chat_type"));
        CircleAddMemberAc colleagues = Robolectric.buildActivity(CircleAddMemberAc.class, pick).setup().get();
        ListView lv = colleagues.findViewById(R.id.lv_circle_add_member);
        assertTrue(Stand.until(() -> row(lv, "张教练") != null));
        View coach = row(lv, "张教练");
        lv.performItemClick(coach, lv.getPositionForView(coach), 0);
        colleagues.findViewById(R.id.flayout_view_title).performClick();
        assertTrue(Stand.until(colleagues::isFinishing));
        assertNotNull(member(sid, "3"));
        // The service circle holds just two members, the owner and the picked colleague.
        assertEquals(2, StubServer.rows("circle_members", "cid", sid).size());
        Stand.settle();
    }

    @Test
    public void circleChatLoadsOlderPagesShowsMembersOnceAndOpensItsMenu() {
        Stand.signIn();
        String cid = circle("1", "1", "聊天测试圈", "1", "2", "101", "102");
        long t = System.currentTimeMillis() - 3600_000;
        for (int i = 0; i < 12; i++) {
            // Twelve messages, one second apart, alternate between patient 101 and doctor 2.
            say(cid, i % 2 == 0 ? "101" : "2", "历史" + i, t + i * 1000);
        }
        ActivityController<ChartAc> ctl = chat(cid, "聊天测试圈");
        ChartAc chat = ctl.get();
        ListView xl = chat.findViewById(R.id.xlv_chat);
        LinearLayout members = shadowOf(xl).getHeaderViews().get(1).findViewById(R.id.ll_member);
        // The first page holds the newest ten, so index 0 is message 2. The member strip in header
        // 1 shows three views for this circle's four members.
        assertTrue(Stand.until(() -> chat.list.size() == 10 && members.getChildCount() == 3));
        assertEquals("历史2", chat.list.get(0).msg);
        assertEquals("聊天测试圈", text(chat.findViewById(R.id.llayout_view_title), R.id.tv_view_title));
        // A downward drag in 40-pixel steps from y 10 to 3000 pulls the list to load the older
        // page.
        touch(xl, MotionEvent.ACTION_DOWN, 10);
        for (int y = 10; y < 3000; y += 40) {
            touch(xl, MotionEvent.ACTION_MOVE, y);
        }
        touch(xl, MotionEvent.ACTION_UP, 3000);
        // The two oldest messages are prepended, giving 12 in all with message 0 first.
        assertTrue(Stand.until(() -> chat.list.size() == 12 && "历史0".equals(chat.list.get(0).msg)));
        CommonData.isFresh = false; // ChartAc's pull sets it for good; it hides other screens' progress dialogs
        JsonObject before = Stand.last("1104");
        // Pausing and resuming reloads the chat, which gives a fresh answer to request 1104.
        ctl.pause().resume();
        assertTrue(Stand.until(() -> Stand.last("1104") != before));
        Stand.settle();
        // The reload leaves the member strip at three views rather than adding them again.
        assertEquals(3, members.getChildCount());

        chat.findViewById(R.id.flayout_view_title).performClick();
        menu(R.id.tv_report);
        assertEquals(ReportActivity.class.getName(), next(chat).getComponent().getClassName());
        chat.findViewById(R.id.flayout_view_title).performClick();
        menu(R.id.tv_set);
        Intent set = next(chat);
        assertEquals(GroupSetActivity.class.getName(), set.getComponent().getClassName());
        assertEquals(cid, set.getStringExtra("chatId"));
        ctl.destroy();
    }

    @Test
    public void circleChatSendsTextPictureAndVoiceAndRefreshesOnAGroupMessage() throws Exception {
        Stand.signIn();
        String cid = circle("1", "1", "发送测试圈", "1", "2", "101");
        say(cid, "2", "开始", System.currentTimeMillis() - 60_000);
        // MainActivity is created before the chat so that it is running when the group message
        // arrives below.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<ChartAc> ctl = chat(cid, "发送测试圈");
        ChartAc chat = ctl.get();
        assertTrue(Stand.until(() -> chat.list.size() == 1));
        ((EditText) chat.findViewById(R.id.et_chat)).setText("大家好");
        chat.findViewById(R.id.btn_chat_send).performClick();
        assertTrue(Stand.until(() -> chat.list.size() == 2 && "大家好".equals(chat.list.get(1).msg)));
        Stand.settle();
        // After things settle there are still two messages, so the sent one was not also added a
        // second time by a reload.
        assertEquals(2, chat.list.size());

        chat.findViewById(R.id.iv_chat_add).performClick();
        // The take-photo entry starts the camera, which takePhoto answers with the seeded picture.
        chat.findViewById(R.id.tv_chat_take).performClick();
        takePhoto(chat);
        assertTrue(Stand.until(() -> chat.list.size() == 3 && StubServer.files.containsKey(chat.list.get(2).image)));

        ((CheckBox) chat.findViewById(R.id.cb_chart_type)).setChecked(true);
        View voice = chat.findViewById(R.id.tv_yuyin);
        touch(voice, MotionEvent.ACTION_DOWN, 10);
        touch(voice, MotionEvent.ACTION_MOVE, 10);
        // Down, move and up with no time in between are too short to send.
        touch(voice, MotionEvent.ACTION_UP, 10);
        assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
        // pressed low on the button: only a slide of more than 100 px from where it went down cancels
        touch(voice, MotionEvent.ACTION_DOWN, 150);
        // the microphone: the recorder stand-in writes no sound into the file it was given
        Files.write(Paths.get((String) ReflectionHelpers.getField(chat, "mFileName")), new byte[]{'#', '!', 'A', 'M', 'R'});
        touch(voice, MotionEvent.ACTION_MOVE, 150);
        // 3.5 seconds of looper time give voice_len "3", a whole number of seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        touch(voice, MotionEvent.ACTION_UP, 150);
        assertTrue(Stand.until(() -> chat.list.size() == 4 && "3".equals(chat.list.get(3).voice_len)));
        assertTrue(StubServer.files.containsKey(chat.list.get(3).voice));

        // a colleague's message reaches this device as a group message: MainActivity refreshes the open chat
        say(cid, "2", "同事的新消息", System.currentTimeMillis() + 1000);
        // The message is addressed to the circle's groupid ("hx" plus cid), and its text is built
        // from the cid. The new row was stored just above, so the refresh can load it.
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("1-zfg_msg-" + cid, "hx" + cid));
        assertTrue(Stand.until(() -> chat.list.size() == 5 && "同事的新消息".equals(chat.list.get(4).msg)));
        ctl.destroy();
        main.destroy();
    }

    @Test
    public void twoPersonCircleShowsThePatientCard() {
        Stand.signIn();
        ActivityController<ChartAc> ctl = chat("chat104", "");
        // "chat104" is a seeded two-person circle, and its header 1 is a patient card rather than
        // a member strip.
        View card = shadowOf((ListView) ctl.get().findViewById(R.id.xlv_chat)).getHeaderViews().get(1);
        JsonObject p = StubServer.find("patients", "uid", "104");
        // The card shows patient 104's name and age, with the age suffixed by the same character
        // the test appends.
        assertTrue(Stand.until(() -> StubServer.str(p, "realname").equals(text(card, R.id.tv_name))));
        assertEquals(StubServer.str(p, "age") + "岁", text(card, R.id.tv_age));
        assertEquals(2, StubServer.rows("circle_members", "cid", "chat104").size());
        ctl.destroy();
    }

    @Test
    public void circleSettingsRenameShowAllMembersAndOpenTheirPages() {
        Stand.signIn();
        // Eight members: the owner, five patients and doctors 2 and 3.
        String cid = circle("1", "1", "设置测试圈", "1", "101", "102", "103", "104", "105", "2", "3");
        CircleSetAc set = Robolectric.buildActivity(CircleSetAc.class, new Intent().putExtra("cid", cid)).setup().get();
        GridView grid = set.findViewById(R.id.gv_member);
        // The grid first shows 8 cells, and tapping more members raises it to 9.
        assertTrue(Stand.until(() -> grid.getCount() == 8));
        View root = set.getWindow().getDecorView();
        assertEquals("设置测试圈", text(root, R.id.tv_name));
        assertEquals("测试简介", text(root, R.id.tv_summary));
        set.findViewById(R.id.tv_name).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_dialog_content)).setText("改名测试圈");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_two_btn_right).performClick();
        assertTrue(Stand.until(() -> "改名测试圈".equals(text(root, R.id.tv_name))));
        // The new name is stored on the circle row as well as shown.
        assertEquals("改名测试圈", StubServer.str(StubServer.find("circles", "id", cid), "chat_name"));
        set.findViewById(R.id.tv_more).performClick();
        assertTrue(Stand.until(() -> grid.getCount() == 9));
        // a rename after 查看全部成员 keeps all of them
        set.findViewById(R.id.tv_name).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_dialog_content)).setText("全员测试圈");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_two_btn_right).performClick();
        assertTrue(Stand.until(() -> "全员测试圈".equals(text(root, R.id.tv_name))));
        // a refused rename (no name) is not sent again with the next summary
        set.findViewById(R.id.tv_name).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_dialog_content)).setText("");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_two_btn_right).performClick();
        assertTrue(Stand.until(() -> "请输入圈子名称".equals(ShadowToast.getTextOfLatestToast())));
        set.findViewById(R.id.tv_summary).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_dialog_content)).setText("新简介");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_two_btn_right).performClick();
        assertTrue(Stand.until(() -> "新简介".equals(text(root, R.id.tv_summary))));
        Stand.quiet();
        // None of the later edits changed the member grid, which stays at 9 cells.
        assertEquals(9, grid.getCount());
        // Cell 8 opens the member picker for this circle, and cell 1 opens patient 101's member
        // page.
        grid.performItemClick(null, 8, 8);
        Intent add = next(set);
        assertEquals(CircleAddMember2Ac.class.getName(), add.getComponent().getClassName());
        assertEquals(cid, add.getStringExtra("cid"));
        grid.performItemClick(null, 1, 1);
        Intent people = next(set);
        assertEquals(CirclePeopleAc.class.getName(), people.getComponent().getClassName());
        assertEquals("101", people.getStringExtra("uid"));

        AllMemberAc all = Robolectric.buildActivity(AllMemberAc.class, new Intent().putExtra("cid", cid).putExtra("type", "1")).setup().get();
        GridView gv = all.findViewById(R.id.gv_member);
        assertTrue(Stand.until(() -> gv.getCount() == 8));
        // In the full member list the owner's cell (0) opens the colleague page with uid "1".
        gv.performItemClick(null, 0, 0);
        Intent owner = next(all);
        assertEquals(DocInfoAc.class.getName(), owner.getComponent().getClassName());
        assertEquals("1", owner.getStringExtra("uid"));
        // Cell 2 opens patient 102's member page with id "1" passed along.
        gv.performItemClick(null, 2, 2);
        people = next(all);
        assertEquals(CirclePeopleAc.class.getName(), people.getComponent().getClassName());
        assertEquals("102", people.getStringExtra("uid"));
        assertEquals("1", people.getStringExtra("id"));
        CirclePeopleAc member = Robolectric.buildActivity(CirclePeopleAc.class, people).setup().get();
        assertTrue(Stand.until(() -> "刘芳".equals(text(member.getWindow().getDecorView(), R.id.tv_name))));
        // That member page shows the delete button.
        assertEquals(View.VISIBLE, member.findViewById(R.id.btn_delete).getVisibility());
    }

    @Test
    public void memberPageShowsInfoOpensItsScreensAndTheOwnerRemovesTheMember() {
        Stand.signIn();
        String cid = circle("1", "1", "成员测试圈", "1", "104");
        CirclePeopleAc ac = Robolectric.buildActivity(CirclePeopleAc.class,
                new Intent().putExtra("uid", "104").putExtra("cid", cid).putExtra("id", "1")).setup().get();
        JsonObject p = StubServer.find("patients", "uid", "104");
        assertTrue(Stand.until(() -> StubServer.str(p, "realname").equals(text(ac.getWindow().getDecorView(), R.id.tv_name))
                && "2026-12-17".equals(text(ac.getWindow().getDecorView(), R.id.tv_date))));
        // The page shows the age without a suffix, unlike the chat card.
        assertEquals(StubServer.str(p, "age"), text(ac.getWindow().getDecorView(), R.id.tv_age));
        // Pairs each button with the screen it must open. The start is popped right after each
        // click, so every check sees only its own intent.
        Object[][] buttons = {{R.id.tv_fenzu, SelectGroupActivity.class}, {R.id.tv_jihua, MyPlanAc.class},
                {R.id.tv_jianbao, BriefingAc.class}, {R.id.tv_cheng, BodyAsmAc.class},
                {R.id.tv_silk_sport_plan, SportPlanAc.class}, {R.id.btn_chart, ChatActivity.class}};
        for (Object[] b : buttons) {
            ac.findViewById((Integer) b[0]).performClick();
            assertEquals(((Class<?>) b[1]).getName(), shadowOf(ac).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(View.VISIBLE, ac.findViewById(R.id.btn_delete).getVisibility());
        ac.findViewById(R.id.btn_delete).performClick();
        confirm();
        // Deleting a member asks for confirmation, removes the membership and then finishes the
        // page.
        assertTrue(Stand.until(ac::isFinishing));
        assertNull(member(cid, "104"));
    }

    @Test
    public void colleaguePageShowsHospitalLikesOnceAndShares() {
        Stand.signIn();
        // Role "3" is shown with the job label checked below.
        String did = id(doctor("孙医师", "3"));
        DocInfoAc ac = Robolectric.buildActivity(DocInfoAc.class, new Intent().putExtra("uid", did)).setup().get();
        View root = ac.getWindow().getDecorView();
        assertTrue(Stand.until(() -> "市第一人民医院".equals(text(root, R.id.tv_outfit_name))));
        assertEquals("孙医师", text(root, R.id.tv_name));
        assertEquals("认证医师", text(root, R.id.tv_job));
        assertEquals("0", text(root, R.id.tv_zan_num));
        assertEquals("点赞", text(root, R.id.tv_zan));
        ac.findViewById(R.id.tv_zan).performClick();
        // One like raises the count from 0 to 1 and changes the button's label.
        assertTrue(Stand.until(() -> "1".equals(text(root, R.id.tv_zan_num)) && "已点赞".equals(text(root, R.id.tv_zan))));
        ac.findViewById(R.id.tv_zan).performClick();
        assertTrue(Stand.until(() -> "您已点过赞".equals(ShadowToast.getTextOfLatestToast())));
        // A second like only shows a toast, so a single likes row remains.
        assertEquals(1, StubServer.rows("likes", "did", did).size());
        ac.findViewById(R.id.tv_share).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Choosing the first share item ends with a toast whose expected text begins with a space.
        assertTrue(Stand.until(() -> " 分享成功".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void newFriendsAreAcceptedRejectedDeletedAndInvitedByPhone() {
        Stand.signIn();
        String[] from = {id(doctor("钱营养师", "1")), id(doctor("周教练", "2")), id(doctor("吴医师", "3"))};
        String[] req = new String[3];
        // Three pending requests (status "0") to doctor 1, one from each new doctor.
        for (int i = 0; i < 3; i++) {
            req[i] = id(Stand.row("friend_requests", "uid", from[i], "fid", "1", "status", "0", "addtime", "2026-12-17 10:00:00", "lasttime", ""));
        }
        NewFriendAc ac = Robolectric.buildActivity(NewFriendAc.class).setup().get();
        ListView lv = ac.findViewById(R.id.lv_new_friend);
        assertTrue(Stand.until(() -> row(lv, "吴医师") != null));
        row(lv, "钱营养师").findViewById(R.id.tv_tongyi).performClick();
        // Accepting sets the request's status to "1", and the line after checks that a colleague
        // row now links doctor 1 to the sender.
        assertTrue(Stand.until(() -> "1".equals(StubServer.str(StubServer.find("friend_requests", "id", req[0]), "status"))));
        Stand.quiet();
        assertFalse(StubServer.rows("colleagues", c -> "1".equals(StubServer.str(c, "uid")) && from[0].equals(StubServer.str(c, "fid"))).isEmpty());
        row(lv, "周教练").findViewById(R.id.tv_jujue).performClick();
        // Rejecting sets status "2".
        assertTrue(Stand.until(() -> "2".equals(StubServer.str(StubServer.find("friend_requests", "id", req[1]), "status"))));
        Stand.quiet();
        row(lv, "吴医师").findViewById(R.id.fl_delete).performClick();
        confirm();
        // Deleting, after confirmation, removes the request row altogether.
        assertTrue(Stand.until(() -> StubServer.find("friend_requests", "id", req[2]) == null));

        // Tapping the search box opens the invite screen rather than searching.
        ac.findViewById(R.id.et_search).performClick();
        Intent invite = next(ac);
        assertEquals(InvitationFriendAc.class.getName(), invite.getComponent().getClassName());
        InvitationFriendAc inv = Robolectric.buildActivity(InvitationFriendAc.class, invite).setup().get();
        inv.findViewById(R.id.btn_invitation).performClick();
        // An empty phone number is refused with a toast before any request.
        assertEquals("请输入电话", ShadowToast.getTextOfLatestToast());
        EditText phone = inv.findViewById(R.id.et_contact);
        phone.setText("13912345678");
        inv.findViewById(R.id.btn_invitation).performClick();
        assertTrue(Stand.until(() -> "邀请成功".equals(ShadowToast.getTextOfLatestToast())));
        // After a successful invitation the phone box is cleared, and the invitation is stored
        // under that number.
        assertEquals("", phone.getText().toString());
        assertNotNull(StubServer.find("friend_invitations", "number", "13912345678"));
    }

    @Test
    public void addFriendSearchesAndSendsARequestOnce() {
        Stand.signIn();
        String did = id(doctor("郑营养师", "1"));
        AddFriendAc ac = Robolectric.buildActivity(AddFriendAc.class).setup().get();
        EditText search = ac.findViewById(R.id.et_contact);
        ListView lv = ac.findViewById(R.id.lv_friend);
        search.setText("郑营养");
        search.requestFocus();
        // The search only runs from the keyboard's search action, so the box is given focus and
        // set as the activity's current focus first.
        shadowOf(ac).setCurrentFocus(search);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(Stand.until(() -> row(lv, "郑营养师") != null));
        row(lv, "郑营养师").findViewById(R.id.tv_tongyi).performClick();
        assertTrue(Stand.until(() -> "请求成功，等待回复".equals(ShadowToast.getTextOfLatestToast())));
        // Sending the request empties the result list.
        assertEquals(0, items(lv).getCount());
        // Only one request exists for this doctor.
        assertEquals(1, StubServer.rows("friend_requests", f -> did.equals(StubServer.str(f, "fid"))).size());
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(Stand.until(() -> row(lv, "郑营养师") != null));
        // Searching again shows the doctor, but hides the request button because a request is
        // already pending.
        assertEquals(View.GONE, row(lv, "郑营养师").findViewById(R.id.tv_tongyi).getVisibility());
    }
}
