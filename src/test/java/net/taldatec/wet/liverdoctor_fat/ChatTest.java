/*
 * Drives the app's message screens under Robolectric: the home message list, system messages,
 * one-to-one question chats, the question list, chat settings and the picture viewer. Each test
 * signs in through Stand, then seeds or reads the stub server's tables directly through
 * StubServer. It then drives the real activities and waits with Stand.until for their asynchronous
 * requests to land. Checks compare what the screens show, and the intents they start, against rows
 * read back from those same tables. Several checks also use Stand.mark with Stand.answered, or
 * Stand.last, to tell a fresh answer for a request code from an earlier one.
 */
package net.taldatec.wet.liverdoctor_fat;

import static net.taldatec.wet.liverdoctor_fat.Stand.items;
import static net.taldatec.wet.liverdoctor_fat.Stand.next;
import static net.taldatec.wet.liverdoctor_fat.Stand.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;

import net.taldatec.wet.liverdoctor_fat.circle.ChartAc;
import net.taldatec.wet.liverdoctor_fat.home.AskActivity;
import net.taldatec.wet.liverdoctor_fat.home.ChatActivity;
import net.taldatec.wet.liverdoctor_fat.home.NewsDetailsActivity;
import net.taldatec.wet.liverdoctor_fat.home.ShowBigActivity;
import net.taldatec.wet.liverdoctor_fat.home_msg.GroupSetActivity;
import net.taldatec.wet.liverdoctor_fat.home_msg.SysMsgAc;
import net.taldatec.wet.liverdoctor_fat.manage.UserInfoAc;
import net.taldatec.wet.liverdoctor_fat.response.AskResponse;
import net.taldatec.wet.liverdoctor_fat.response.SystemMsgResponse;
import net.taldatec.wet.liverdoctor_fat.user.FeedRecordActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import stubserver.StubServer;

/** Messages: the home message list, system messages, chats with patients, questions, chat settings, big pictures. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Runs Stand.quiet after every test, including a failed one, so each test ends the same way.
     */
    @After
    public void quiet() {
        Stand.quiet();
    }

    /** A question of patient 102 to doctor 1 with its first message, taken (status "1") or not ("0"). */
    static String question(String status) {
        // When status is "1" the question is taken, so did is set to doctor 1; otherwise did is
        // empty. For example, question("0") gives status "0" with no did, and question("1") gives
        // status "1" with did "1". The question is always addressed to doctor 1 (toid) and is
        // unread, so it feeds the unread badges checked in the ask test.
        String id = StubServer.str(row("problems", "uid", "102", "did", "1".equals(status) ? "1" : "", "toid", "1", "status", status,
                "type", "1", "title", "饮食咨询", "read", "0", "create_time", "2026-12-16 10:00:00", "answer_time", ""), "id");
        // The single patient message (role "0") has times set to epoch milliseconds one hour
        // (3,600,000 ms) before now. A chat opened on a fresh question therefore starts with
        // exactly this message, which is why the chat tests wait for list.size() == 1.
        row("problem_chats", "pid", id, "role", "0", "content", "晚饭能吃水果吗？", "create_time", "2026-12-16 10:00:00",
                "times", String.valueOf(System.currentTimeMillis() - 3600000));
        return id;
    }

    static ChatActivity chat(String pid) {
        // setup() runs the activity through create, start and resume, so the pid extra has already
        // triggered the first load when this returns.
        return Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("pid", pid)).setup().get();
    }

    static void touch(View v, int action, float y) {
        // Both the down time and the event time are the current uptime. Under Robolectric that is
        // the paused looper's clock, which idleFor advances, so later events carry the advanced
        // time. x is fixed at 10 and meta state is 0.
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0));
    }

    /** Taps the first row of the home message list of this type, and gives the row. */
    static SystemMsgResponse.SystemMsg tap(ListView lv, String type) {
        // items(lv) is re-read on every pass because the adapter's contents can change between
        // calls.
        for (int i = 0; i < items(lv).getCount(); i++) {
            SystemMsgResponse.SystemMsg m = (SystemMsgResponse.SystemMsg) items(lv).getItem(i);
            if (type.equals(m.type)) {
                // The position is i + 1 because the list has one header row ahead of the data,
                // while the id argument carries the data index i.
                lv.performItemClick(null, i + 1, i);
                return m;
            }
        }
        // Gives null when no row of that type is listed, with nothing clicked.
        return null;
    }

    @Test
    public void homeMsgTabListsFiltersAndOpensEachKindOfRow() {
        Stand.signIn();
        // Only memberships of doctor 1 whose circle row still exists are counted. The list is
        // expected to show one row per such circle plus two more, and those two are the type "1"
        // and type "3" rows tapped below.
        long circles = StubServer.rows("circle_members", "cyid", "1").stream()
                .filter(m -> StubServer.find("circles", "id", StubServer.str(m, "cid")) != null).count();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView lv = main.findViewById(R.id.xlv_home_msg_list);
        assertTrue(Stand.until(() -> items(lv).getCount() == 2 + circles));
        tap(lv, "1");
        // Type "1" opens the system message screen.
        assertEquals(SysMsgAc.class.getName(), next(main).getComponent().getClassName());
        tap(lv, "3");
        // Type "3" opens the feed record screen.
        assertEquals(FeedRecordActivity.class.getName(), next(main).getComponent().getClassName());
        SystemMsgResponse.SystemMsg chat = tap(lv, "2");
        Intent circle = next(main);
        assertEquals(ChartAc.class.getName(), circle.getComponent().getClassName());
        // A type "2" row is a circle chat: its id goes out as cid and its chat_name as name.
        assertEquals(chat.id, circle.getStringExtra("cid"));
        assertEquals(chat.chat_name, circle.getStringExtra("name"));

        EditText search = main.findViewById(R.id.et_home_msg_search);
        search.setText(chat.chat_name);
        // Typing narrows the list at once, with no wait, so the filter runs on the rows already
        // loaded.
        assertTrue(items(lv).getCount() < 2 + circles);
        assertEquals(chat.chat_name, ((SystemMsgResponse.SystemMsg) items(lv).getItem(0)).chat_name);
        // a reload keeps the filter of the word in the box
        int mark = Stand.mark();
        // mark is taken first so that Stand.answered only counts a 20023 answer that comes after
        // the pull.
        Stand.pull(lv);
        assertTrue(Stand.answered(mark, "20023"));
        assertTrue(items(lv).getCount() < 2 + circles);
        search.setText("");
        assertTrue(Stand.until(() -> items(lv).getCount() == 2 + circles));

        // A new doctor (role "3") has no memberships, messages or records, so the list stays empty
        // and the no-data view is shown.
        JsonObject fresh = row("users", "phone", "13800000077", "role", "3", "realname", "赵医生", "headimg", "");
        Stand.signIn(StubServer.str(fresh, "id"));
        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Stand.until(() -> other.findViewById(R.id.tv_home_msg_no_data).getVisibility() == View.VISIBLE));
        assertEquals(0, items((ListView) other.findViewById(R.id.xlv_home_msg_list)).getCount());
    }

    @Test
    public void pullingTheHomeListRefreshesItAndOpensNoRow() {
        Stand.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView lv = main.findViewById(R.id.xlv_home_msg_list);
        assertTrue(Stand.until(() -> items(lv).getCount() > 0));
        // Settling first makes sure Stand.last holds the answer to the initial load, so the
        // identity check below can only pass on a new answer.
        Stand.quiet();
        JsonObject before = Stand.last("20023");
        Stand.pull(lv);
        // Advancing the main looper by one second lets the pull's delayed work run before the new
        // answer is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(Stand.until(() -> Stand.last("20023") != before));
        Stand.quiet();
        // The pull gesture must not be taken as a tap on a row.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void sysMsgListsTheDoctorsMessagesAndOpensTheOneWithAUrl() {
        Stand.signIn();
        // n is read before the screen opens, because opening it changes the read flags of these
        // rows.
        int n = StubServer.rows("sysmsgs", "uid", "1").size();
        SysMsgAc a = Robolectric.buildActivity(SysMsgAc.class).setup().get();
        ListView lv = a.findViewById(R.id.lv_msg);
        assertTrue(Stand.until(() -> lv.getAdapter().getCount() == n));
        // Once the list has loaded, doctor 1 has no unread system messages left, so showing the
        // list marks them all read.
        assertTrue(StubServer.rows("sysmsgs", m -> "1".equals(StubServer.str(m, "uid")) && "0".equals(StubServer.str(m, "read"))).isEmpty());
        // The row at position 1 has no link and opens nothing, while the row at position 0 opens
        // the news screen with its url. This list has no header offset.
        lv.performItemClick(null, 1, 1);
        assertNull(shadowOf(a).getNextStartedActivity());
        lv.performItemClick(null, 0, 0);
        Intent news = next(a);
        assertEquals(NewsDetailsActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("http://app.example/msg/notice.html?id=751", news.getStringExtra("url"));
    }

    @Test
    public void chatShowsTheLastPageThenOlderOnesAndThePatientCard() {
        Stand.signIn();
        ChatActivity a = chat("q101");
        // q101 is a seeded, already taken question with twelve messages. The first load shows only
        // the newest ten, with the last one at index 9.
        assertTrue(Stand.until(() -> a.list.size() == 10 && "陈建国".equals(((TextView) a.findViewById(R.id.tv_view_title)).getText().toString())));
        assertEquals("三个月后复查肝功能和B超。", a.list.get(9).content);
        ListView lv = a.findViewById(R.id.xlv_chat);
        // Adapter position 1 is the patient card, which sits ahead of the messages.
        View card = lv.getAdapter().getView(1, null, lv);
        assertEquals("男", ((TextView) card.findViewById(R.id.tv_sex)).getText().toString());
        assertEquals("52岁", ((TextView) card.findViewById(R.id.tv_age)).getText().toString());
        // The take-question button stays hidden because this question already has a doctor.
        assertEquals(View.GONE, a.findViewById(R.id.tv_chat_fight).getVisibility());

        // A refresh fetches the older page, which is prepended: 10 + 2 = 12 messages, with the
        // first patient message now at index 0.
        a.onRefresh();
        assertTrue(Stand.until(() -> a.list.size() == 12));
        assertEquals("体检发现脂肪肝，需要吃药吗？", a.list.get(0).content);
        // Opening the chat marked the question read on the server.
        assertEquals("1", StubServer.str(StubServer.find("problems", "id", "q101"), "read"));
    }

    @Test
    public void chatSendsTextPictureAndVoice() throws Exception {
        Stand.signIn();
        ChatActivity a = chat(question("1"));
        // The input bar only appears for a taken question, and the list holds just the seeded
        // first message.
        assertTrue(Stand.until(() -> a.findViewById(R.id.llayout_chat_input).getVisibility() == View.VISIBLE && a.list.size() == 1));
        Stand.refusedPull(a.findViewById(R.id.xlv_chat), "1072");
        ((EditText) a.findViewById(R.id.et_chat)).setText("每天快走半小时");
        a.findViewById(R.id.btn_chat_send).performClick();
        assertTrue(Stand.until(() -> a.list.size() == 2));
        assertEquals("每天快走半小时", a.list.get(1).content);
        // A message sent from here carries role "1", unlike the patient's role "0" message added
        // by question.
        assertEquals("1", a.list.get(1).role);

        a.findViewById(R.id.iv_chat_add).performClick();
        a.findViewById(R.id.tv_chat_photos).performClick();
        // The picker intent is taken first, because receiveResult must be given the same intent
        // that was started.
        Intent pick = next(a);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The content resolver returns the seeded picture's bytes for this uri, so the screen
        // reads real image data when it gets the result.
        shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(StubServer.files.get("/upload/seed/patient.png")));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue(Stand.until(() -> a.list.size() == 3));
        String image = a.list.get(2).image;
        // The message's image path is the PATH in the RESULTLIST of the latest answer to request
        // "00". The next line shows that a file really was stored under that path.
        assertEquals(StubServer.str(Stand.last("00").getAsJsonObject("resp").getAsJsonObject("RESULTLIST"), "PATH"), image);
        assertTrue(StubServer.files.containsKey(image));

        ((CheckBox) a.findViewById(R.id.cb_chart_type)).setChecked(true);
        View talk = a.findViewById(R.id.tv_yuyin);
        touch(talk, MotionEvent.ACTION_DOWN, 20);
        // On ACTION_DOWN the screen names a file in mFileName. The test writes these bytes into
        // it, and they must come back unchanged from the stored upload.
        byte[] amr = "#!AMR\n voice".getBytes("UTF-8");
        Files.write(Paths.get((String) ReflectionHelpers.getField(a, "mFileName")), amr);
        touch(talk, MotionEvent.ACTION_MOVE, 25);
        // Four seconds of looper time pass while the button is held. tvTime is read before
        // release, and the sent voice_len must equal it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        String seconds = ((TextView) ReflectionHelpers.getField(a, "tvTime")).getText().toString();
        touch(talk, MotionEvent.ACTION_UP, 25);
        assertTrue(Stand.until(() -> a.list.size() == 4));
        assertEquals(seconds, a.list.get(3).voice_len);
        assertEquals(new String(amr, "UTF-8"), new String(StubServer.files.get(a.list.get(3).voice), "UTF-8"));

        // the length starts again after a send, so two seconds more are too short
        touch(talk, MotionEvent.ACTION_DOWN, 20);
        touch(talk, MotionEvent.ACTION_MOVE, 25);
        // Two seconds after a fresh press are under the minimum, so a toast appears and nothing is
        // sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        touch(talk, MotionEvent.ACTION_UP, 25);
        assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
        // a cancelled press stops the recorder and closes its window
        touch(talk, MotionEvent.ACTION_DOWN, 20);
        PopupWindow window = ReflectionHelpers.getField(a, "popupWindow");
        assertTrue(window.isShowing());
        touch(talk, MotionEvent.ACTION_CANCEL, 20);
        assertFalse(window.isShowing());
        // After a cancel the screen has set mRecorder to null.
        assertNull(ReflectionHelpers.getField(a, "mRecorder"));
        Stand.settle();
        // Neither the too-short press nor the cancelled one added a message, so the count is still
        // the four from before.
        assertEquals(4, a.list.size());
    }

    @Test
    public void chatSendsAVoicePressHeldStill() throws Exception {
        Stand.signIn();
        ChatActivity a = chat(question("1"));
        assertTrue(Stand.until(() -> a.findViewById(R.id.llayout_chat_input).getVisibility() == View.VISIBLE && a.list.size() == 1));
        ((CheckBox) a.findViewById(R.id.cb_chart_type)).setChecked(true);
        View talk = a.findViewById(R.id.tv_yuyin);
        // the first press of the screen, with no move between down and up
        touch(talk, MotionEvent.ACTION_DOWN, 20);
        // The file is written before any looper time passes, so it already holds data when the
        // press ends.
        Files.write(Paths.get((String) ReflectionHelpers.getField(a, "mFileName")), "#!AMR\n voice".getBytes("UTF-8"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // ACTION_UP arrives at the same y with no ACTION_MOVE at all, and it must still send.
        touch(talk, MotionEvent.ACTION_UP, 20);
        assertTrue(Stand.until(() -> a.list.size() == 2));
        assertTrue(StubServer.files.containsKey(a.list.get(1).voice));
    }

    @Test
    public void takingAnOpenQuestionShowsTheInputBar() {
        Stand.signIn();
        String pid = question("0");
        ChatActivity a = chat(pid);
        View fight = a.findViewById(R.id.tv_chat_fight);
        // An open question (status "0") shows the take button and hides the input bar until the
        // question is taken.
        assertTrue(Stand.until(() -> fight.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, a.findViewById(R.id.llayout_chat_input).getVisibility());
        fight.performClick();
        assertTrue(Stand.until(() -> fight.getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, a.findViewById(R.id.llayout_chat_input).getVisibility());
        // Taking the question sets RESULT_OK on the screen, so whoever opened it can tell.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        JsonObject p = StubServer.find("problems", "id", pid);
        assertEquals("1", StubServer.str(p, "status"));
        // On the server the question is now taken (status "1") by doctor 1.
        assertEquals("1", StubServer.str(p, "did"));
    }

    @Test
    public void chatMenuOpensSettingsAndTheCardOpensThePatient() {
        Stand.signIn();
        ChatActivity a = chat("q106");
        assertTrue(Stand.until(() -> "吴敏".equals(((TextView) a.findViewById(R.id.tv_view_title)).getText().toString())));
        // Tapping the title opens a popup menu, which is then read from the application's latest
        // popup window.
        a.findViewById(R.id.flayout_view_title).performClick();
        shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_set).performClick();
        Intent set = next(a);
        assertEquals(GroupSetActivity.class.getName(), set.getComponent().getClassName());
        assertEquals("吴敏", set.getStringExtra("name"));
        assertEquals("chat106", set.getStringExtra("chatId"));
        // From this chat the settings screen gets the name, chatId "chat106" and isKF set to true.
        assertTrue(set.getBooleanExtra("isKF", false));

        ListView lv = a.findViewById(R.id.xlv_chat);
        // Tapping the patient card at adapter position 1 opens that patient's info screen.
        lv.getAdapter().getView(1, null, lv).performClick();
        Intent info = next(a);
        assertEquals(UserInfoAc.class.getName(), info.getComponent().getClassName());
        assertEquals("106", info.getStringExtra("uid"));
    }

    @Test
    public void askListsQuestionsByTabWithBadgesAndOpensTheChat() {
        Stand.signIn();
        String pid = question("0");
        AskActivity a = Robolectric.buildActivity(AskActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.xlv_ask);
        // The list shows one page of at most ten rows: with 15 questions it would show 10, and
        // with 4 it would show 4.
        int all = Math.min(10, StubServer.table("problems").size());
        // The badge on the questions-to-me tab is expected to be visible, since question("0")
        // added an unread question addressed to doctor 1.
        assertTrue(Stand.until(() -> items(lv).getCount() == all && a.findViewById(R.id.iv_ask_me_num).getVisibility() == View.VISIBLE));
        Stand.refusedPull(lv, "1069");
        boolean mineUnread = !StubServer.rows("problems", p -> "1".equals(StubServer.str(p, "did")) && "0".equals(StubServer.str(p, "read"))).isEmpty();
        // The badge on the my-questions tab is shown only when some question taken by doctor 1 is
        // still unread.
        assertEquals(mineUnread ? View.VISIBLE : View.GONE, a.findViewById(R.id.iv_ask_num).getVisibility());

        // the tabs may count the same rows: wait for each tab's own answer
        int mark = Stand.mark();
        a.findViewById(R.id.rb_ask_me).performClick();
        int toMe = StubServer.rows("problems", "toid", "1").size();
        // The questions-to-me tab asks with POSITION "3", and the questions-I-took tab asks with
        // POSITION "2".
        assertTrue(Stand.answered(mark, "1069", "POSITION", "3"));
        assertTrue(Stand.until(() -> items(lv).getCount() == Math.min(10, toMe)));
        a.findViewById(R.id.rb_ask_mine).performClick();
        int mine = StubServer.rows("problems", "did", "1").size();
        assertTrue(Stand.answered(mark, "1069", "POSITION", "2"));
        assertTrue(Stand.until(() -> items(lv).getCount() == Math.min(10, mine)));
        AskResponse.Ask first = (AskResponse.Ask) items(lv).getItem(0);
        assertEquals("1", first.did);
        // Position 1 is the first data row after the header, and the chat opens with that
        // question's id as pid.
        lv.performItemClick(null, 1, 0);
        Intent open = next(a);
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(first.id, open.getStringExtra("pid"));
    }

    @Test
    public void groupSetMutesPinsAndRenamesTheChat() {
        Stand.signIn();
        // nextId makes the chatId unique, so no chat_status row exists for it until the screen
        // creates one.
        String chatId = "chat-" + StubServer.nextId();
        Intent in = new Intent().putExtra("name", "随访群").putExtra("chatId", chatId).putExtra("isKF", false);
        GroupSetActivity a = Robolectric.buildActivity(GroupSetActivity.class, in).setup().get();
        assertTrue(Stand.until(() -> StubServer.find("chat_status", "chatid", chatId) != null));
        JsonObject s = StubServer.find("chat_status", "chatid", chatId);
        a.findViewById(R.id.cb_group_set_slient).performClick();
        a.findViewById(R.id.cb_group_set_top_true).performClick();
        ((EditText) a.findViewById(R.id.tv_group_set_name)).setText("减重随访群");
        a.findViewById(R.id.tv_view_title_menu).performClick();
        // Mute, pin and the new name are only saved when the title menu is tapped, and all three
        // are then stored on the same chat_status row.
        assertTrue(Stand.until(() -> "减重随访群".equals(StubServer.str(s, "chatname"))
                && "1".equals(StubServer.str(s, "disturb")) && "1".equals(StubServer.str(s, "istop"))));

        Stand.quiet();
        // This is the answer to the save. The settings screen is then reopened with the same
        // intent.
        JsonObject rename = Stand.last("20039");
        GroupSetActivity again = Robolectric.buildActivity(GroupSetActivity.class, in).setup().get();
        assertTrue(Stand.until(() -> ((CheckBox) again.findViewById(R.id.cb_group_set_slient)).isChecked()
                && ((CheckBox) again.findViewById(R.id.cb_group_set_top_true)).isChecked()));
        // showing the stored state writes nothing back
        Stand.settle();
        Stand.quiet();
        assertSame(rename, Stand.last("20039"));
    }

    @Test
    public void showBigLoadsThePictureFromTheStandIn() {
        Stand.signIn();
        ShowBigActivity a = Robolectric.buildActivity(ShowBigActivity.class, new Intent().putExtra("url", "/upload/seed/doctor1.png")).setup().get();
        ImageView iv = a.findViewById(R.id.iv_show_big);
        // The image counts as loaded only once a bitmap 64 pixels wide is set, which is the width
        // expected of that seeded file.
        assertTrue(Stand.until(() -> iv.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() == 64));
    }
}
