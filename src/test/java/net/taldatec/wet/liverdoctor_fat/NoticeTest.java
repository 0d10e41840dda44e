/*
 * Drives the reminder, message-centre, complaint and feedback screens under Robolectric. Each test
 * signs in through Stand, seeds rows in StubServer tables, builds the activity, taps its views,
 * and then asserts on both the screen and the rows StubServer now holds. Asynchronous answers are
 * awaited by passing a condition to Stand.until inside assertTrue. An activity that a tap starts
 * is followed by taking the started Intent with next, then either building the target activity
 * from it or feeding a result back with receiveResult. The paged lists are checked the same way
 * each time: the first page of ten, one footer tap that is refused, then a plain tap that loads up
 * to twenty.
 */
package net.taldatec.wet.liverdoctor_fat;

import static net.taldatec.wet.liverdoctor_fat.Stand.items;
import static net.taldatec.wet.liverdoctor_fat.Stand.next;
import static net.taldatec.wet.liverdoctor_fat.Stand.row;
import static net.taldatec.wet.liverdoctor_fat.Stand.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import net.taldatec.wet.liverdoctor_fat.home.AddNoticeActivity;
import net.taldatec.wet.liverdoctor_fat.home.NewsDetailsActivity;
import net.taldatec.wet.liverdoctor_fat.home.NoticeSetActivity;
import net.taldatec.wet.liverdoctor_fat.home.NoticeSetDayActivity;
import net.taldatec.wet.liverdoctor_fat.home_msg.ReportActivity;
import net.taldatec.wet.liverdoctor_fat.response.NoticeSetResponse;
import net.taldatec.wet.liverdoctor_fat.user.FeedBackActivity;
import net.taldatec.wet.liverdoctor_fat.user.FeedDetailsActivity;
import net.taldatec.wet.liverdoctor_fat.user.FeedRecordActivity;
import net.taldatec.wet.liverdoctor_fat.user.MsgActivity;
import net.taldatec.wet.liverdoctor_fat.wheeltime.WheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Reminders, the message centre, complaints and feedback threads, through their screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    /**
     * Stand.quiet runs after every test; some tests also call it in the middle, between two taps.
     */
    @After
    public void quiet() {
        Stand.quiet();
    }

    /** The shown row of adapter position i (after the list's header). */
    static View shown(AbsListView lv, int i) {
        // Only a ListView has header views, so a GridView gets an offset of 0. The child index is
        // the adapter position plus the headers minus the first visible position; for example,
        // position 0 with one header and nothing scrolled is child 1.
        int header = lv instanceof ListView ? ((ListView) lv).getHeaderViewsCount() : 0;
        return lv.getChildAt(i + header - lv.getFirstVisiblePosition());
    }

    /** Taps the list's footer ("查看更多"). */
    static void loadMore(ListView lv) {
        // The list's own adapter wraps the header and footer, so its last position (getCount()-1)
        // is the footer. getView for that position gives the footer view, and clicking it runs the
        // footer's listener.
        lv.getAdapter().getView(lv.getCount() - 1, null, lv).performClick();
    }

    /** Taps the footer while the stand-in refuses the list's OPERATE_TYPE: the footer is ready again for the next tap. */
    static void refusedLoadMore(ListView lv, String type) {
        // The first tap happens while Stand refuses the list's request code (1035 for reminders,
        // 1013 for messages, 1055 for feedback records). The wait then checks that the footer hint
        // shows "查看更多" again, so the caller's following plain loadMore can still fetch the page.
        Stand.refusing(type, () -> {
            loadMore(lv);
            assertTrue(Stand.until(() -> "查看更多".equals(Stand.text(lv, R.id.xlistview_footer_hint_textview))));
        });
    }

    /** Taps the add cell of a picture grid, picks a picture from the gallery and waits for its upload. */
    static void addPicture(Activity a, AbsListView grid, List<?> pics) throws Exception {
        // The size is taken before the tap so the wait can require exactly one more picture, for
        // example 3 becoming 4.
        int before = pics.size();
        // The add cell is the grid's last cell. It is clicked through shown so that the laid-out
        // child receives the click.
        shown(grid, grid.getCount() - 1).performClick();
        // The add cell opens a dialog. Its album entry starts the pick Intent that next(a) returns
        // below.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_album).performClick();
        // Copies the bytes StubServer keeps for the seeded patient picture into a temporary png,
        // so the returned Uri points at a real, readable file.
        File png = File.createTempFile("pick", ".png");
        Files.write(png.toPath(), StubServer.files.get("/upload/seed/patient.png"));
        // Delivers RESULT_OK with the file Uri as the answer to the Intent the album entry
        // started, which is what the screen receives from a gallery pick.
        shadowOf(a).receiveResult(next(a), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertTrue(Stand.until(() -> pics.size() == before + 1));
    }

    /** Whether the user is among the message's readers (or deleters) in the stand-in. */
    static boolean by(JsonObject msg, String field, String uid) {
        // Serialises the field and looks for the uid in quotes, so uid "1" does not match "11".
        // For example, ["1","3"] contains "\"1\"" and gives true. A missing field serialises as
        // "null" and gives false.
        return String.valueOf(msg.get(field)).contains("\"" + uid + "\"");
    }

    static void menu(Activity a) {
        // The title frame flayout_view_title is the screen's action. Depending on the activity,
        // tapping it submits a form, sets a result, opens the message menu or asks to close a
        // thread.
        a.findViewById(R.id.flayout_view_title).performClick();
    }

    static String toast() {
        // Returns null when no toast has been shown since Robolectric last reset toasts.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void remindersPageSwitchAndSwipeDelete() {
        Stand.signIn();
        // mine is expected to be the first shown row: time 00:00, repeat "0" (shown as "每天") and
        // status "0", so its switch starts off.
        JsonObject mine = row("reminders", "uid", "1", "title", "测试提醒", "time", "00:00", "repeat", "0", "status", "0");
        // Tops uid 1 up to at least 12 reminders, counting any already seeded, so there is more
        // than one page of ten.
        while (StubServer.rows("reminders", "uid", "1").size() < 12) {
            row("reminders", "uid", "1", "title", "喝水", "time", "23:59", "repeat", "6,7", "status", "1");
        }
        // n may be above 20 if more were seeded, hence Math.min(n, 20) after one load-more: 10
        // rows first, then up to 10 more.
        int n = StubServer.rows("reminders", "uid", "1").size();
        NoticeSetActivity a = Robolectric.buildActivity(NoticeSetActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.xlv_notice_set);
        assertTrue(Stand.until(() -> items(lv).getCount() == 10));
        refusedLoadMore(lv, "1035");
        loadMore(lv);
        assertTrue(Stand.until(() -> items(lv).getCount() == Math.min(n, 20)));
        assertEquals("每天　00:00", ((TextView) shown(lv, 0).findViewById(R.id.tv_adapter_notice_set_title)).getText().toString());

        CheckBox all = a.findViewById(R.id.cb_notice_set);
        // The harass row's status is expected to become "1" when the box starts checked and "0"
        // when it starts unchecked.
        String off = all.isChecked() ? "1" : "0";
        all.performClick();
        assertTrue(Stand.until(() -> off.equals(StubServer.str(StubServer.find("harass", "uid", "1"), "status"))));

        // Switches the first reminder from status "0" to "1". The second tap below switches it
        // back.
        shown(lv, 0).findViewById(R.id.cb_adapter_notice_set).performClick();
        assertTrue(Stand.until(() -> "1".equals(StubServer.str(mine, "status"))));
        Stand.quiet();
        shown(lv, 0).findViewById(R.id.cb_adapter_notice_set).performClick();
        assertTrue(Stand.until(() -> "0".equals(StubServer.str(mine, "status"))));

        // swipe slides the row open; a positive scrollX shows the delete button is exposed before
        // it is tapped.
        swipe(lv, shown(lv, 0));
        assertTrue(shown(lv, 0).getScrollX() > 0);
        shown(lv, 0).findViewById(R.id.delete_tx).performClick();
        // Deleting removes one shown row and the reminder's row in StubServer, so find by its id
        // gives null.
        assertTrue(Stand.until(() -> items(lv).getCount() == Math.min(n, 20) - 1));
        assertEquals(null, StubServer.find("reminders", "id", StubServer.str(mine, "id")));
    }

    @Test
    public void addReminderWithDaysAndTime() {
        Stand.signIn();
        NoticeSetActivity list = Robolectric.buildActivity(NoticeSetActivity.class).setup().get();
        // addIntent is kept so the add screen's result can be handed back to this list at the end.
        list.findViewById(R.id.btn_notice_set_add).performClick();
        Intent addIntent = next(list);
        AddNoticeActivity a = Robolectric.buildActivity(AddNoticeActivity.class, addIntent).setup().get();
        // Validation runs in order: title, then repeat days, then time. Each missing value only
        // toasts, and the screen stays open.
        menu(a);
        assertEquals("请输入事项内容", toast());
        ((EditText) a.findViewById(R.id.et_add_notice_title)).setText("查房");
        menu(a);
        assertEquals("请选择重复频率", toast());

        a.findViewById(R.id.tv_add_notice_days).performClick();
        Intent daysIntent = next(a);
        NoticeSetDayActivity days = Robolectric.buildActivity(NoticeSetDayActivity.class, daysIntent).setup().get();
        // Days three and one are ticked in reverse order, and both the label "星期一、三" and the
        // stored repeat "1,3" come out ascending.
        days.findViewById(R.id.cb_set_notice_three).performClick();
        days.findViewById(R.id.cb_set_notice_one).performClick();
        // The days screen's action sets its result intent, which is passed on to the add screen as
        // the answer to daysIntent.
        menu(days);
        shadowOf(a).receiveResult(daysIntent, Activity.RESULT_OK, shadowOf(days).getResultIntent());
        assertEquals("星期一、三", ((TextView) a.findViewById(R.id.tv_add_notice_days)).getText().toString());
        menu(a);
        assertEquals("请选择时间", toast());

        TextView time = a.findViewById(R.id.tv_add_notice_time);
        time.performClick();
        ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wv_hour)).setCurrentItem(6);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertTrue(time.getText().toString().matches("06:\\d\\d"));
        menu(a);
        assertTrue(Stand.until(a::isFinishing));
        // Finds the saved reminder by title and checks that both the repeat and the exact time
        // text were stored.
        JsonObject made = StubServer.rows("reminders", r -> "查房".equals(StubServer.str(r, "title"))).get(0);
        assertEquals("1,3", StubServer.str(made, "repeat"));
        assertEquals(time.getText().toString(), StubServer.str(made, "time"));

        // The add screen's result code goes back to the list with no data, and the list is then
        // expected to reload and include the new title.
        shadowOf(list).receiveResult(addIntent, shadowOf(a).getResultCode(), null);
        ListView lv = list.findViewById(R.id.xlv_notice_set);
        assertTrue(Stand.until(() -> titles(items(lv)).contains("查房")));
    }

    @Test
    public void messageCentreByRoleOpensMarksReadAndSwipeDeletes() {
        Stand.signIn();
        // mine has a later create_time than the ten seeded below and carries a url, so it is the
        // first row and the one opened.
        JsonObject mine = row("msgcenter", "type", "4", "title", "测试消息", "subject", "请查看", "url", "http://app.example/msg/notice.html", "create_time", "2030-01-01 08:00:00");
        for (int i = 0; i < 10; i++) {
            // The seconds digit 0 to 9 gives the ten older messages distinct times.
            row("msgcenter", "type", "4", "title", "旧消息", "subject", "已过期", "url", "", "create_time", "2020-01-01 08:00:0" + i);
        }
        // n counts type-4 messages not deleted by user 1, which is the set this default sign-in's
        // list is expected to page through.
        int n = StubServer.rows("msgcenter", m -> "4".equals(StubServer.str(m, "type")) && !by(m, "del", "1")).size();
        MsgActivity a = Robolectric.buildActivity(MsgActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.xlv_msg);
        assertTrue(Stand.until(() -> items(lv).getCount() == 10));
        refusedLoadMore(lv, "1013");
        loadMore(lv);
        assertTrue(Stand.until(() -> items(lv).getCount() == Math.min(n, 20)));
        assertEquals("测试消息", ((TextView) shown(lv, 0).findViewById(R.id.tv_adapter_msg_title)).getText().toString());
        // The first row's unread marker v_adapter_msg is visible before it is opened.
        assertEquals(View.VISIBLE, shown(lv, 0).findViewById(R.id.v_adapter_msg).getVisibility());

        // Position 1 because the list's header takes position 0.
        lv.performItemClick(shown(lv, 0), 1, 0);
        Intent details = next(a);
        assertEquals(NewsDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("http://app.example/msg/notice.html", details.getStringExtra("url"));
        // Opening the message adds "1" to its read field, and the details Intent carries the
        // message's url.
        assertTrue(Stand.until(() -> by(mine, "read", "1")));

        swipe(lv, shown(lv, 0));
        shown(lv, 0).findViewById(R.id.delete_tx).performClick();
        assertTrue(Stand.until(() -> items(lv).getCount() == Math.min(n, 20) - 1));
        // Deleting leaves the message in StubServer but adds user 1 to its del field.
        assertTrue(by(mine, "del", "1"));
    }

    @Test
    public void messageCentreMenuReadsAllThenClearsAll() {
        // Signed in as user 2, whose list shows type-2 messages, so the read and del checks look
        // for "2".
        Stand.signIn("2");
        row("msgcenter", "type", "2", "title", "营养师消息", "subject", "新食谱", "url", "", "create_time", "2026-12-11 08:00:00");
        MsgActivity a = Robolectric.buildActivity(MsgActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.xlv_msg);
        assertTrue(Stand.until(() -> items(lv).getCount() > 0));
        menu(a);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_read).performClick();
        // After "read all", every type-2 message is either read or deleted by user 2.
        assertTrue(Stand.until(() -> StubServer.rows("msgcenter", m -> "2".equals(StubServer.str(m, "type"))
                && !by(m, "read", "2") && !by(m, "del", "2")).isEmpty()));
        menu(a);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_clear).performClick();
        assertTrue(Stand.until(() -> items(lv).getCount() == 0));
        // After "clear all", every type-2 message is deleted by user 2, and the empty-list text is
        // shown.
        assertTrue(StubServer.rows("msgcenter", m -> "2".equals(StubServer.str(m, "type")) && !by(m, "del", "2")).isEmpty());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_msg_no_data).getVisibility());
    }

    @Test
    public void complaintNeedsTypeAndTextTakesFivePicturesAndIsKept() throws Exception {
        Stand.signIn();
        ReportActivity a = Robolectric.buildActivity(ReportActivity.class).setup().get();
        AbsListView types = a.findViewById(R.id.mgv_report_classic);
        // One grid cell is expected per tousutype dict row, and the wait holds until all n are
        // laid out.
        int n = StubServer.rows("dict", "type", "tousutype").size();
        assertTrue(Stand.until(() -> types.getAdapter() != null && types.getChildCount() == n));
        menu(a);
        assertEquals("请选择投诉类型", toast());
        // Picks the second type, whose dict key must end up in the complaint's tstype.
        shown(types, 1).performClick();
        menu(a);
        assertEquals("请输入问题描述", toast());
        ((EditText) a.findViewById(R.id.et_report_content)).setText("回复太慢");
        AbsListView grid = a.findViewById(R.id.mgv_report_add_img);
        // Five pictures fill the grid. The sixth cell at position 5 then refuses another pick with
        // a toast.
        for (int i = 0; i < 5; i++) {
            addPicture(a, grid, a.listPic);
        }
        shown(grid, 5).performClick();
        assertEquals("最多可上传5张图片", toast());

        // The record link starts FeedRecordActivity. Only the target class is checked here.
        a.findViewById(R.id.tv_feed_record).performClick();
        assertEquals(FeedRecordActivity.class.getName(), next(a).getComponent().getClassName());
        menu(a);
        assertTrue(Stand.until(a::isFinishing));
        JsonObject kept = StubServer.rows("feedbacks", f -> "回复太慢".equals(StubServer.str(f, "content"))).get(0);
        assertEquals(StubServer.str(StubServer.rows("dict", "type", "tousutype").get(1), "key"), StubServer.str(kept, "tstype"));
        // The stored img field joins the five uploaded paths with commas.
        assertEquals(5, StubServer.str(kept, "img").split(",").length);
    }

    @Test
    public void feedbackWithPictureListsInRecordsAndOpensDetails() throws Exception {
        Stand.signIn();
        // At least 11 feedback rows for uid 1, so the records list has a second page.
        while (StubServer.rows("feedbacks", "uid", "1").size() < 11) {
            row("feedbacks", "uid", "1", "content", "旧反馈", "img", "", "create_time", "2020-01-01 00:00:00", "status", "1");
        }
        FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        menu(a);
        assertEquals("请输入反馈内容", toast());
        ((EditText) a.findViewById(R.id.et_info_edit)).setText("希望增加夜间模式");
        addPicture(a, a.findViewById(R.id.mgv_feed_back), a.listPic);
        a.findViewById(R.id.tv_feed_record).performClick();
        // The records Intent is kept and opened after the new feedback is saved.
        Intent records = next(a);
        menu(a);
        assertTrue(Stand.until(a::isFinishing));
        JsonObject kept = StubServer.rows("feedbacks", f -> "希望增加夜间模式".equals(StubServer.str(f, "content"))).get(0);
        // With one picture, img holds a single path that is a key of StubServer.files.
        assertTrue(StubServer.files.containsKey(StubServer.str(kept, "img")));

        // n is counted after the new feedback is saved, so it includes it.
        int n = StubServer.rows("feedbacks", "uid", "1").size();
        FeedRecordActivity r = Robolectric.buildActivity(FeedRecordActivity.class, records).setup().get();
        ListView lv = r.findViewById(R.id.xlv_feed_record);
        assertTrue(Stand.until(() -> items(lv).getCount() == 10));
        refusedLoadMore(lv, "1055");
        loadMore(lv);
        assertTrue(Stand.until(() -> items(lv).getCount() == Math.min(n, 20)));
        // The new feedback is expected as the first record row.
        assertEquals("希望增加夜间模式", ((TextView) shown(lv, 0).findViewById(R.id.tv_content)).getText().toString());
        lv.performItemClick(shown(lv, 0), 1, 0);
        assertEquals(StubServer.str(kept, "id"), next(r).getStringExtra("id"));
    }

    @Test
    public void feedbackThreadShowsPicturesTakesReplyAndCloses() {
        Stand.signIn();
        // Two picture paths in img, and status "0" while the thread is open.
        JsonObject f = row("feedbacks", "uid", "1", "content", "图表显示不全", "img", "/upload/seed/patient.png,/upload/seed/doctor1.png", "create_time", "2026-12-01 10:00:00", "status", "0");
        row("feedback_replies", "fid", StubServer.str(f, "id"), "uid", "0", "content", "请发截图", "img", "/upload/seed/doctor2.png");
        FeedDetailsActivity d = Robolectric.buildActivity(FeedDetailsActivity.class,
                new Intent().putExtra("id", StubServer.str(f, "id"))).setup().get();
        ListView chat = d.findViewById(R.id.mlv_feed_details_record);
        // The chat list is expected to show two rows for this feedback and its one seeded reply.
        assertTrue(Stand.until(() -> items(chat).getCount() == 2));
        assertEquals("图表显示不全", ((TextView) d.findViewById(R.id.tv_feed_details_content)).getText().toString());
        assertEquals(2, ((AbsListView) d.findViewById(R.id.mgv_feed_details_img)).getAdapter().getCount());

        ((EditText) d.findViewById(R.id.et_feed_details_content)).setText("截图已发");
        d.findViewById(R.id.btn_feed_details_submit).performClick();
        assertTrue(Stand.until(() -> items(chat).getCount() == 3));
        // The second reply for this feedback is the one just sent, stored with the signed-in uid
        // "1".
        assertEquals("1", StubServer.str(StubServer.rows("feedback_replies", "fid", StubServer.str(f, "id")).get(1), "uid"));

        menu(d);
        // The dialog's right button confirms closing, which sets status to "1" and finishes the
        // screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_two_btn_right).performClick();
        assertTrue(Stand.until(d::isFinishing));
        assertEquals("1", StubServer.str(f, "status"));
    }

    /**
     * Every adapter item is cast to NoticeSetResponse.NoticeSet; any other item type throws
     * ClassCastException.
     */
    static List<String> titles(Adapter ad) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < ad.getCount(); i++) {
            out.add(((NoticeSetResponse.NoticeSet) ad.getItem(i)).title);
        }
        return out;
    }
}
