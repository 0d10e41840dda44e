/*
 * Robolectric tests that drive the prescription screens against the in-process StubServer tables
 * and then check both the views and the stored rows. The static helpers seed rows (recipe, put,
 * item), read rows back (row), find the dialog currently showing, and read list rows the way their
 * adapters draw them. Most tests follow the same path: sign in through Stand, seed a prescription,
 * start a screen with extras, tap views, wait with Stand.until or Stand.answered, then assert on
 * toasts and StubServer rows. StubServer reads and writes in the helpers hold the StubServer class
 * lock, and Stand.quiet runs after each test.
 */
package net.taldatec.wet.liverdoctor_fat;

import static net.taldatec.wet.liverdoctor_fat.Stand.intent;
import static net.taldatec.wet.liverdoctor_fat.Stand.next;
import static net.taldatec.wet.liverdoctor_fat.Stand.start;
import static net.taldatec.wet.liverdoctor_fat.Stand.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.taldatec.wet.liverdoctor_fat.manage.AddFoodRecipeAc;
import net.taldatec.wet.liverdoctor_fat.manage.AddGuideAc;
import net.taldatec.wet.liverdoctor_fat.manage.AddSportRecipeAc;
import net.taldatec.wet.liverdoctor_fat.manage.FoodListAc;
import net.taldatec.wet.liverdoctor_fat.manage.FoodMenuAc;
import net.taldatec.wet.liverdoctor_fat.manage.RecipeFoodAc;
import net.taldatec.wet.liverdoctor_fat.manage.RecipeSportAc;
import net.taldatec.wet.liverdoctor_fat.manage.SportListAc;
import net.taldatec.wet.liverdoctor_fat.manage.SportMenuAc;
import net.taldatec.wet.liverdoctor_fat.manage.TargetAc;
import net.taldatec.wet.liverdoctor_fat.net.utils.DateUtil;
import net.taldatec.wet.liverdoctor_fat.response.RecipeDocBean;
import net.taldatec.wet.liverdoctor_fat.service.RecipeDetailAc;
import net.taldatec.wet.liverdoctor_fat.sport.SportPlanAc;
import net.taldatec.wet.liverdoctor_fat.user.MyPlanAc;
import net.taldatec.wet.liverdoctor_fat.user.PlanDetailAc;
import net.taldatec.wet.liverdoctor_fat.view.ChooseDialog;
import net.taldatec.wet.liverdoctor_fat.view.FoodEditDialog;
import net.taldatec.wet.liverdoctor_fat.view.MyFoodDialog;
import net.taldatec.wet.liverdoctor_fat.view.MySportDialog;
import net.taldatec.wet.liverdoctor_fat.view.SaveDialog;
import net.taldatec.wet.liverdoctor_fat.view.SportEditDialog;
import net.taldatec.wet.liverdoctor_fat.view.flowlayout.TagFlowLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import stubserver.StubServer;

/** Inside a prescription: food and sport prescriptions, guidance, target, day menus, and what a patient's plans show. */
@RunWith(RobolectricTestRunner.class)
public class RecipeMenuTest {

    /**
     * JUnit calls this after every test, including failed ones, so each test leaves Stand quiet
     * before the next one starts.
     */
    @After
    public void quiet() {
        Stand.quiet();
    }

    /** A running prescription of doctor 1 with nutritionist 2 and coach 3 in the team, started on start. */
    static String recipe(String type, String userid, LocalDate start) {
        // Gson's parseString accepts the unquoted keys and single-quoted values. All three team
        // members are already accepted (status '1'), and cycle '4' is the value that later tests
        // see shown as "一个月".
        JsonObject r = JsonParser.parseString("{uid:'1',cfstatus:'1',status:'1',cycle:'4',name:'吴敏',mobile:'',sex:'2',"
                + "birth:'1980-01-01',weight:'70',height:'165',bzweight:'58.50',ys_uid:'1',ys_status:'1',yy_uid:'2',"
                + "yy_status:'1',yd_uid:'3',yd_status:'1'}").getAsJsonObject();
        // The prescription type is set per test: 1 food, 2 sport and 3 joint, matching the titles
        // and form screens the tests check.
        r.addProperty("type", type);
        r.addProperty("userid", userid);
        r.addProperty("start_time", start.toString());
        // The creation time is the start date followed by a fixed 08:00:00, so a start of
        // 2000-01-03 gives "2000-01-03 08:00:00".
        r.addProperty("create_time", start + " 08:00:00");
        // The return value is the new row's id as a string, which the tests pass to screens as
        // their "id" extra.
        return put("recipes", r);
    }

    static String put(String table, JsonObject row) {
        // The insert and the read of its generated id both happen inside the same lock, so other
        // code that locks StubServer.class cannot interleave with them.
        synchronized (StubServer.class) {
            return StubServer.str(StubServer.insert(table, row), "id");
        }
    }

    static JsonObject row(String table, String field, String value) {
        synchronized (StubServer.class) {
            // Returns the row whose field matches value, or null when there is none; the food menu
            // test relies on the null once the menu is deleted.
            return StubServer.find(table, field, value);
        }
    }

    /** A menu row: day, meal or sport type, the chosen food or sport, amount and kcal. */
    static JsonObject item(String rid, String days, String type, String fid, String name, String weight, String calorie) {
        // The values are spliced into single-quoted JSON, so none of them may contain a quote. The
        // image is left empty.
        return JsonParser.parseString("{rid:'" + rid + "',days:'" + days + "',type:'" + type + "',fid:'" + fid + "',name:'" + name
                + "',weight:'" + weight + "',calorie:'" + calorie + "',img:''}").getAsJsonObject();
    }

    static <T extends Dialog> T dialog(Class<T> c) {
        // Only dialogs that are still showing count, so a dismissed dialog of the same class is
        // skipped. The result is null when none is open, so a chained findViewById then fails with
        // a NullPointerException.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (c.isInstance(d) && d.isShowing()) {
                return c.cast(d);
            }
        }
        return null;
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** The text of a view in row i of a list, as its adapter draws it. */
    static String cell(AdapterView<?> lv, int i, int id) {
        // A fresh row is built with a null convertView, so the text comes from the adapter's
        // binding even when the row is not laid out on screen. Position i counts any header rows
        // the adapter includes.
        return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString();
    }

    static int rows(ListView lv) {
        // Counts data rows only. For example, an adapter count of 12 with one header and one
        // footer gives 10.
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    @Test
    public void foodPrescriptionKeepsItsDraftSavesAndShowsTheSavedValues() {
        Stand.signIn();
        // An empty userid means no patient is linked; only the prescription's own forms are used.
        String rid = recipe("1", "", LocalDate.now());
        // The same extras are used for all three launches, so each screen opens the same
        // prescription.
        String[] extras = {"id", rid, "yq", "1", "type", "1"};
        AddFoodRecipeAc a = start(AddFoodRecipeAc.class, extras);
        TagFlowLayout illness = a.findViewById(R.id.tfl_illness);
        // The six illness tags load asynchronously, so the test waits for them before it taps the
        // first one.
        assertTrue(Stand.until(() -> illness.getChildCount() == 6));
        // An empty form is refused at its first field, the body mass index.
        a.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入体质指数", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_tizhi, "29.5");
        type(a, R.id.et_yaowei, "98");
        type(a, R.id.et_tunwei, "100");
        type(a, R.id.et_tunwei2, "0.98");
        type(a, R.id.et_xueya, "130/85");
        type(a, R.id.et_pengtiao, "清蒸");
        ((TagFlowLayout) a.findViewById(R.id.tfl_shape)).getChildAt(3).performClick();
        illness.getChildAt(0).performClick();
        // Going back with unsaved edits opens the SaveDialog; cancelling it closes the screen
        // without a server save.
        a.findViewById(R.id.iv_view_title_back).performClick();
        dialog(SaveDialog.class).findViewById(R.id.tv_cancel).performClick();
        assertTrue(a.isFinishing());

        AddFoodRecipeAc b = start(AddFoodRecipeAc.class, extras);
        // The second launch gets back the text typed into the first one, so the cancelled edits
        // were kept as a draft.
        assertTrue(Stand.until(() -> text(b, R.id.et_pengtiao).equals("清蒸")));
        b.findViewById(R.id.btn_save).performClick();
        assertTrue(Stand.until(b::isFinishing));
        JsonObject saved = row("food_recipes", "rid", rid);
        // The stored rating and illness text are the ones produced by the fourth shape tag and the
        // first illness tag.
        assertEquals("4", StubServer.str(saved, "yypj"));
        assertEquals("高血压", StubServer.str(saved, "hbz_text"));

        AddFoodRecipeAc c = start(AddFoodRecipeAc.class, extras);
        // After saving, the title menu appears only once the saved prescription has loaded, and
        // the fields are then disabled.
        assertTrue(Stand.until(() -> c.findViewById(R.id.tv_view_title_menu).getVisibility() == View.VISIBLE));
        assertEquals("29.5", text(c, R.id.et_tizhi));
        assertEquals("清蒸", text(c, R.id.et_pengtiao));
        assertFalse(c.findViewById(R.id.et_tizhi).isEnabled());
        // The first tap unlocks the form and the second submits it unchanged. The wait matches the
        // latest 40009 request's ID against the saved row, so an older call does not count.
        c.findViewById(R.id.tv_view_title_menu).performClick();
        c.findViewById(R.id.tv_view_title_menu).performClick();
        assertTrue(Stand.until(() -> Stand.last("40009") != null
                && StubServer.str(Stand.last("40009").getAsJsonObject("req"), "ID").equals(StubServer.str(saved, "id"))));
        // The update keeps the values saved before it.
        assertEquals("4", StubServer.str(saved, "yypj"));
        assertEquals("清蒸", StubServer.str(saved, "ptff"));
    }

    @Test
    public void sportPrescriptionRefusesABadEcgSavesAndShowsTheSavedValues() {
        Stand.signIn();
        String rid = recipe("2", "", LocalDate.now());
        AddSportRecipeAc a = start(AddSportRecipeAc.class, "id", rid, "yq", "1", "type", "2");
        // "无" is one character, below the 2 to 18 the ECG field accepts, so the save is refused.
        type(a, R.id.et_xindaintu, "无");
        a.findViewById(R.id.btn_save).performClick();
        assertEquals("请正确输入2~18字符运动心电图", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_xindaintu, "窦性心律");
        type(a, R.id.et_vo2, "33.5");
        type(a, R.id.et_vo2_pingjia, "良好");
        type(a, R.id.et_xiangmu, "快走");
        type(a, R.id.et_xiangmu2, "深蹲");
        a.findViewById(R.id.btn_save).performClick();
        assertTrue(Stand.until(a::isFinishing));
        // The second exercise field is stored as fzyd_xm in the sport row keyed by rid.
        assertEquals("深蹲", StubServer.str(row("sport_recipes", "rid", rid), "fzyd_xm"));

        AddSportRecipeAc b = start(AddSportRecipeAc.class, "id", rid, "yq", "1", "type", "2");
        // The saved form reloads read-only, and its save button is hidden.
        assertTrue(Stand.until(() -> text(b, R.id.et_xiangmu2).equals("深蹲")));
        assertEquals("33.5", text(b, R.id.et_vo2));
        assertFalse(b.findViewById(R.id.et_vo2).isEnabled());
        assertEquals(View.GONE, b.findViewById(R.id.btn_save).getVisibility());
        // a refused edit keeps the form open, so the next back does not lose it
        b.findViewById(R.id.tv_view_title_menu).performClick();
        type(b, R.id.et_xindaintu, "无");
        b.findViewById(R.id.tv_view_title_menu).performClick();
        assertEquals("请正确输入2~18字符运动心电图", ShadowToast.getTextOfLatestToast());
        assertTrue(b.findViewById(R.id.et_xindaintu).isEnabled());
    }

    @Test
    public void guidanceWithAMedicineIsCheckedKeptAsADraftSavedAndShownAgain() {
        Stand.signIn();
        String rid = recipe("3", "", LocalDate.now());
        AddGuideAc a = start(AddGuideAc.class, "id", rid, "yq", "1");
        ListView lv = a.findViewById(R.id.lv_guide);
        // One blank medicine row is there before anything is typed.
        assertTrue(Stand.until(() -> lv.getChildCount() == 1));
        a.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入指导意见", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_opinion, "低脂饮食，规律运动");
        EditText name = lv.getChildAt(0).findViewById(R.id.et_name);
        EditText advice = lv.getChildAt(0).findViewById(R.id.et_desc);
        name.requestFocus();
        name.setText("水飞蓟宾");
        advice.requestFocus();
        advice.setText("餐后服用");
        a.findViewById(R.id.btn_save).performClick();
        // "餐后服用" has four characters, below the 10 to 150 a medicine's advice needs. The next
        // advice has 14 characters and passes.
        assertEquals("请输入10~150个字符药物指导意见", ShadowToast.getTextOfLatestToast());
        advice.setText("每日三次，每次一粒，餐后服用");
        // The back prompt is cancelled with both the opinion and the medicine typed in, so both go
        // into the draft.
        a.findViewById(R.id.iv_view_title_back).performClick();
        dialog(SaveDialog.class).findViewById(R.id.tv_cancel).performClick();
        assertTrue(a.isFinishing());

        // the draft's medicine takes the blank row's place, so the draft saves
        AddGuideAc d = start(AddGuideAc.class, "id", rid, "yq", "1");
        assertTrue(Stand.until(() -> text(d, R.id.et_opinion).equals("低脂饮食，规律运动")));
        assertEquals(1, ((ListView) d.findViewById(R.id.lv_guide)).getAdapter().getCount());
        d.findViewById(R.id.btn_save).performClick();
        assertTrue(Stand.until(d::isFinishing));
        // Medicines are stored in recipe_meds under cfid, not rid.
        assertEquals("水飞蓟宾", StubServer.str(row("recipe_meds", "cfid", rid), "med_name"));

        AddGuideAc b = start(AddGuideAc.class, "id", rid, "yq", "1");
        assertTrue(Stand.until(() -> text(b, R.id.et_opinion).equals("低脂饮食，规律运动")));
        assertFalse(b.findViewById(R.id.et_opinion).isEnabled());
        ListView lv2 = b.findViewById(R.id.lv_guide);
        // On the read-only reload, the medicine is read from the adapter's own row view.
        assertEquals("水飞蓟宾", cell(lv2, 0, R.id.et_name));
    }

    @Test
    public void targetKeepsItsDraftThenSavesAndShowsLocked() {
        Stand.signIn();
        String rid = recipe("1", "", LocalDate.now());
        String[] extras = {"id", rid, "yq", "1", "type", "1"};
        TargetAc a = start(TargetAc.class, extras);
        // An empty target is refused before anything is sent.
        a.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入目标", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_target, "半年减重5kg");
        a.findViewById(R.id.iv_view_title_back).performClick();
        dialog(SaveDialog.class).findViewById(R.id.tv_cancel).performClick();
        assertTrue(a.isFinishing());

        TargetAc b = start(TargetAc.class, extras);
        assertTrue(Stand.until(() -> text(b, R.id.et_target).equals("半年减重5kg")));
        b.findViewById(R.id.btn_save).performClick();
        assertTrue(Stand.until(b::isFinishing));
        // The draft restored at the second launch is what gets saved, in recipe_targets keyed by
        // rid.
        assertEquals("半年减重5kg", StubServer.str(row("recipe_targets", "rid", rid), "target"));

        TargetAc c = start(TargetAc.class, extras);
        assertTrue(Stand.until(() -> c.findViewById(R.id.tv_view_title_menu).getVisibility() == View.VISIBLE));
        assertEquals("半年减重5kg", text(c, R.id.et_target));
        assertFalse(c.findViewById(R.id.et_target).isEnabled());
        // a refused save from the back prompt keeps the edit open, so the next back does not lose it
        c.findViewById(R.id.tv_view_title_menu).performClick();
        type(c, R.id.et_target, "");
        c.findViewById(R.id.iv_view_title_back).performClick();
        // tv_ok is the save choice of the back prompt; with the target cleared it is refused.
        dialog(SaveDialog.class).findViewById(R.id.tv_ok).performClick();
        assertEquals("请输入目标", ShadowToast.getTextOfLatestToast());
        assertTrue(c.findViewById(R.id.et_target).isEnabled());
        // The menu still reads "完成", so the screen stays in edit mode instead of locking or
        // closing.
        assertEquals("完成", text(c, R.id.tv_view_title_menu));
    }

    @Test
    public void foodMenuPicksFoodsWithAmountsSavesThemAndDeletes() {
        Stand.signIn();
        String rid = recipe("1", "", LocalDate.now());
        // The controller is kept so that pause and resume can later reload the menu from the
        // server.
        ActivityController<FoodMenuAc> ctl = Robolectric.buildActivity(FoodMenuAc.class, intent("id", rid, "type", "1")).setup();
        FoodMenuAc m = ctl.get();
        AdapterView<?> days = m.findViewById(R.id.lv_day);
        // The day list starts with two entries before any food is added.
        assertTrue(Stand.until(() -> days.getAdapter().getCount() == 2));
        m.findViewById(R.id.tv_add_zao).performClick();
        // The food list is built from the intent the breakfast button started.
        FoodListAc f = Robolectric.buildActivity(FoodListAc.class, next(m)).setup().get();
        ListView foods = f.findViewById(R.id.lv_food);
        assertTrue(Stand.until(() -> rows(foods) == 12));
        // Stand.refusedPull exercises a pull whose 1023 call is refused; picking afterwards still
        // works.
        Stand.refusedPull(foods, "1023");
        foods.performItemClick(null, 1, 0);
        dialog(FoodEditDialog.class).findViewById(R.id.tv_ok).performClick();
        EditText search = f.findViewById(R.id.et_search);
        shadowOf(f).setCurrentFocus(search);
        // The search runs from the keyboard's search action, which needs the field to have focus.
        search.setText("鸡");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(Stand.until(() -> rows(foods) == 2));
        foods.performItemClick(null, 1, 0);
        FoodEditDialog d = dialog(FoodEditDialog.class);
        ((EditText) d.findViewById(R.id.et_data)).setText("200");
        // With an amount of 200 for this food, the dialog shows 288 kcal before confirming.
        assertEquals("热量288大卡", ((TextView) d.findViewById(R.id.tv_kll)).getText().toString());
        d.findViewById(R.id.tv_ok).performClick();
        // Tapping a food that is already picked is refused with a toast.
        foods.performItemClick(null, 1, 0);
        assertEquals("请勿重复添加", ShadowToast.getTextOfLatestToast());
        foods.performItemClick(null, 2, 0);
        dialog(FoodEditDialog.class).findViewById(R.id.tv_ok).performClick();
        assertEquals("3", f.tv_num.getText().toString());
        f.findViewById(R.id.tv_open).performClick();
        ListView picked = dialog(MyFoodDialog.class).findViewById(R.id.lv_list);
        // Deleting from the picked-foods dialog updates the count and total at once: three picks
        // become two, and the total is 421.0.
        picked.getAdapter().getView(0, null, picked).findViewById(R.id.iv_delete).performClick();
        assertEquals("2", f.tv_num.getText().toString());
        assertEquals("421.0", f.tv_kll.getText().toString());
        // Confirming saves the picks and closes the list.
        f.findViewById(R.id.btn_ok).performClick();
        assertTrue(Stand.until(f::isFinishing));

        // Pause then resume makes the menu reload, and breakfast then shows the two saved foods.
        ctl.pause().resume();
        ListView zao = m.findViewById(R.id.lv_zao);
        assertTrue(Stand.until(() -> zao.getAdapter().getCount() == 2));
        // a new day left without saving anything is not among the reloaded days
        days.performItemClick(null, 1, 0);
        assertEquals(0, zao.getAdapter().getCount());
        m.findViewById(R.id.tv_add_zao).performClick();
        // The add button on the second day passes day "2" to the food list.
        assertEquals("2", next(m).getStringExtra("day"));
        ctl.pause().resume();
        assertTrue(Stand.until(() -> zao.getAdapter().getCount() == 2 && days.getAdapter().getCount() == 2));
        // The first saved breakfast food is the one entered at 200, shown as 288千卡.
        assertEquals("288千卡", cell(zao, 0, R.id.tv_kll));
        zao.getAdapter().getView(0, null, zao).findViewById(R.id.iv_delete).performClick();
        assertTrue(Stand.until(() -> zao.getAdapter().getCount() == 1));
        // Tapping a row's name reopens its amount dialog. Setting the remaining food to 200 gives
        // 266千卡, so the kcal come from the food's own rate.
        zao.getAdapter().getView(0, null, zao).findViewById(R.id.tv_name).performClick();
        ((EditText) dialog(FoodEditDialog.class).findViewById(R.id.et_data)).setText("200");
        dialog(FoodEditDialog.class).findViewById(R.id.tv_ok).performClick();
        assertTrue(Stand.until(() -> cell(zao, 0, R.id.tv_kll).equals("266千卡")));
        // Deleting the menu takes a ChooseDialog confirmation and removes all of its menu_foods
        // rows.
        m.findViewById(R.id.btn_delete).performClick();
        dialog(ChooseDialog.class).findViewById(R.id.tv_ok).performClick();
        assertTrue(Stand.until(() -> zao.getAdapter().getCount() == 0));
        assertEquals(null, row("menu_foods", "rid", rid));
    }

    /** Searches the sport list for one sport, taps it and types the minutes into its dialog. */
    static SportEditDialog enter(SportListAc s, String sport, String minutes) {
        // The sport list reuses the food list's view ids.
        ListView sports = s.findViewById(R.id.lv_food);
        EditText search = s.findViewById(R.id.et_search);
        shadowOf(s).setCurrentFocus(search);
        search.setText(sport);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search must narrow the list to exactly one sport; that sport is then tapped at
        // position 0.
        assertTrue(Stand.until(() -> sports.getAdapter().getCount() == 1));
        sports.performItemClick(null, 0, 0);
        SportEditDialog d = dialog(SportEditDialog.class);
        ((EditText) d.findViewById(R.id.et_data)).setText(minutes);
        // The dialog is returned with the minutes typed but not confirmed, so the caller can read
        // its kcal first.
        return d;
    }

    @Test
    public void aSportWithoutABaseDurationAddsNoEnergy() {
        Stand.signIn();
        // The added sport has an empty base duration. The finally block removes exactly this row,
        // so other tests never see it.
        JsonObject stretch = Stand.row("sports", "fid", "2", "name", "拉伸操", "whenlong", "", "energy", "40");
        try {
            SportListAc s = Robolectric.buildActivity(SportListAc.class, intent("type", "2")).setup().get();
            SportEditDialog d = enter(s, "拉伸操", "20");
            // Without a base duration, 20 minutes produce 0 kcal, and the picked total stays 0.0.
            assertEquals("产生热量0大卡", ((TextView) d.findViewById(R.id.tv_kll)).getText().toString());
            d.findViewById(R.id.tv_ok).performClick();
            assertEquals("0.0", s.tv_kll.getText().toString());
        } finally {
            StubServer.remove("sports", stretch::equals);
        }
    }

    @Test
    public void sportMenuPicksResistanceSportsIntoTheSecondList() {
        Stand.signIn();
        String rid = recipe("2", "", LocalDate.now());
        ActivityController<SportMenuAc> ctl = Robolectric.buildActivity(SportMenuAc.class, intent("id", rid, "type", "2")).setup();
        SportMenuAc m = ctl.get();
        AdapterView<?> days = m.findViewById(R.id.lv_day);
        assertTrue(Stand.until(() -> days.getAdapter().getCount() == 2));
        // The second slot's add button opens the resistance and auxiliary sport list, titled
        // accordingly, with eight sports.
        m.findViewById(R.id.tv_add_wu).performClick();
        SportListAc s = Robolectric.buildActivity(SportListAc.class, next(m)).setup().get();
        assertEquals("抗阻及辅助运动", text(s, R.id.tv_view_title));
        ListView sports = s.findViewById(R.id.lv_food);
        assertTrue(Stand.until(() -> sports.getAdapter().getCount() == 8));
        SportEditDialog d = enter(s, "深蹲", "20");
        // Twenty minutes of 深蹲 give 120 kcal, shown in the dialog and in the list's total.
        assertEquals("产生热量120大卡", ((TextView) d.findViewById(R.id.tv_kll)).getText().toString());
        d.findViewById(R.id.tv_ok).performClick();
        assertEquals("120.0", s.tv_kll.getText().toString());
        s.findViewById(R.id.tv_open).performClick();
        ListView picked = dialog(MySportDialog.class).findViewById(R.id.lv_list);
        assertEquals("20分钟", cell(picked, 0, R.id.tv_num));
        // The picked-sports dialog is closed before confirming, so the confirm button is
        // reachable.
        dialog(MySportDialog.class).findViewById(R.id.tv_close).performClick();
        s.findViewById(R.id.btn_ok).performClick();
        assertTrue(Stand.until(s::isFinishing));

        ctl.pause().resume();
        ListView zao = m.findViewById(R.id.lv_zao);
        ListView wu = m.findViewById(R.id.lv_wu);
        // After the reload, the sport sits in the second list only.
        assertTrue(Stand.until(() -> wu.getAdapter().getCount() == 1));
        days.performItemClick(null, 1, 0);
        m.findViewById(R.id.tv_add_wu).performClick();
        assertEquals("2", next(m).getStringExtra("day"));
        ctl.pause().resume();
        // Leaving day two empty keeps the day count at two.
        assertTrue(Stand.until(() -> wu.getAdapter().getCount() == 1 && days.getAdapter().getCount() == 2));
        // Going back to day one shows the saved sport, with its minutes and kcal, in the second
        // list while the first list is empty.
        days.performItemClick(null, 0, 0);
        assertEquals(1, wu.getAdapter().getCount());
        assertEquals(0, zao.getAdapter().getCount());
        assertEquals("20分钟", cell(wu, 0, R.id.tv_weight));
        assertEquals("120千卡", cell(wu, 0, R.id.tv_kll));
    }

    @Test
    public void recipeDetailShowsTheDayMenuWithSumsAndTheGuidance() {
        Stand.signIn();
        // Subtracts the weekday number minus one. On a Wednesday (3) that is two days back, giving
        // that week's Monday.
        LocalDate monday = LocalDate.now().minusDays(LocalDate.now().getDayOfWeek().getValue() - 1);
        String rid = recipe("3", "101", monday);
        // Rating '2' is shown later as "营养评价：正常".
        put("food_recipes", JsonParser.parseString("{rid:'" + rid + "',yypj:'2',tz:'24'}").getAsJsonObject());
        // Day one breakfast is 174 + 135 = 309 kcal; day two's type '2' row of 122 kcal is the one
        // the second slot shows.
        put("menu_foods", item(rid, "1", "1", "601", "大米饭", "150", "174"));
        put("menu_foods", item(rid, "1", "1", "605", "牛奶", "250", "135"));
        put("menu_foods", item(rid, "2", "2", "611", "豆腐", "150", "122"));
        put("menu_sports", item(rid, "1", "1", "701", "快走", "30", "120"));
        put("recipe_guides", JsonParser.parseString("{rid:'" + rid + "',zhidao:'戒酒'}").getAsJsonObject());
        // Stand.answered only counts requests after this mark, so calls from earlier tests are
        // ignored.
        int mark = Stand.mark();
        RecipeDetailAc a = start(RecipeDetailAc.class, "id", rid, "userid", "101");
        RadioGroup week = a.findViewById(R.id.rg_date);
        // The week's checked button is today's, with today's date as its tag.
        RadioButton today = a.findViewById(week.getCheckedRadioButtonId());
        assertEquals(DateUtil.getDateToDay(), today.getTag());
        // The expected sums follow the assertions. On an even weekday number, today shows the
        // day-two menu (0 and 122 kcal); otherwise it shows the day-one sums (309 and 0).
        boolean odd = LocalDate.now().getDayOfWeek().getValue() % 2 == 0;
        assertTrue(Stand.until(() -> text(a, R.id.tv_zao_kll).equals(odd ? "0千卡" : "309千卡")
                && text(a, R.id.tv_wu_kll).equals(odd ? "122千卡" : "0千卡")));
        // The guidance comes from its own 40012 call.
        assertTrue(Stand.answered(mark, "40012")); // the guidance
        assertEquals("吴敏的联合处方", text(a, R.id.tv_title));
        assertEquals("营养评价：正常", text(a, R.id.tv_yingyang));
        // The nutritionist shown is team member 2 from the seeded row.
        assertEquals("李营养师", text(a, R.id.tv_food_doc_name));
        assertEquals(1, ((ListView) a.findViewById(R.id.lv_sport)).getAdapter().getCount());
        // Tapping the other day of the pair swaps which menu's sums are shown.
        a.findViewById(odd ? R.id.rb_0 : R.id.rb_1).performClick();
        assertTrue(Stand.until(() -> text(a, R.id.tv_zao_kll).equals(odd ? "309千卡" : "0千卡")));
        assertEquals(View.VISIBLE, a.findViewById(R.id.rb_doc_guide).getVisibility());
        assertEquals("戒酒", text(a, R.id.tv_doc_guide));
        // A type '3' prescription reads as "营养处方" in this line.
        assertEquals("　　处方：营养处方", text(a, R.id.tv_chufang));

        // a day before the start has nothing planned: the rows of the day shown before leave the lists
        String later = recipe("3", "101", monday.plusDays(1));
        put("menu_foods", item(later, "1", "1", "601", "大米饭", "150", "174"));
        put("menu_sports", item(later, "1", "1", "701", "快走", "30", "120"));
        mark = Stand.mark();
        RecipeDetailAc b = start(RecipeDetailAc.class, "id", later, "userid", "101");
        // The first load asks 20026 for today before any tap.
        assertTrue(Stand.answered(mark, "20026", "ID", later, "DAY", DateUtil.getDateToDay()));
        b.findViewById(R.id.rb_1).performClick();
        // today may show Tuesday's 174千卡 already: wait for the answer to the tap itself
        assertTrue(Stand.answered(mark, "20026", "ID", later, "DAY", (String) b.findViewById(R.id.rb_1).getTag()));
        assertTrue(Stand.until(() -> text(b, R.id.tv_zao_kll).equals("174千卡")));
        ListView[] lists = {b.findViewById(R.id.lv_zao), b.findViewById(R.id.lv_sport)};
        // Tuesday has one food row and one sport row across the two lists.
        assertEquals(2, lists[0].getCount() + lists[1].getCount());
        // Monday is before this prescription's start, so the sums drop to zero and both lists
        // empty.
        b.findViewById(R.id.rb_0).performClick();
        assertTrue(Stand.until(() -> text(b, R.id.tv_zao_kll).equals("0千卡")));
        assertEquals(0, lists[0].getCount() + lists[1].getCount());
    }

    @Test
    public void aPatientsPrescriptionsOpenTheirDetailAndThePlanShowsTheDaysFoods() {
        Stand.signIn();
        String rid = recipe("1", "106", LocalDate.now());
        // Opens patient 106's prescriptions, the same userid seeded just above.
        MyPlanAc a = start(MyPlanAc.class, "id", "106");
        ListView lv = a.findViewById(R.id.lv_food);
        assertTrue(Stand.until(() -> lv.getAdapter().getCount() > 0));
        int i = 0;
        // The scan runs until the seeded prescription's cfid is found; if it is missing, the loop
        // runs past the adapter's end.
        while (!rid.equals(((RecipeDocBean.RecipeDoc) lv.getAdapter().getItem(i)).cfid)) {
            i++;
        }
        // A type '1' prescription with status '1' reads as the patient's "营养处方", "执行中".
        assertEquals("吴敏的营养处方", cell(lv, i, R.id.tv_title));
        assertEquals("执行中", cell(lv, i, R.id.tv_status));
        // Tapping the row starts the detail screen with the prescription id and the patient id.
        lv.performItemClick(null, i, 0);
        Intent detail = next(a);
        assertEquals(RecipeDetailAc.class.getName(), detail.getComponent().getClassName());
        assertEquals(rid, detail.getStringExtra("id"));
        assertEquals("106", detail.getStringExtra("userid"));

        // Plan 102 comes from StubServer's own data; its breakfast and lunch are 135 and 174 kcal,
        // and supper is empty.
        PlanDetailAc p = start(PlanDetailAc.class, "id", "102");
        assertTrue(Stand.until(() -> text(p, R.id.tv_name).equals("控糖均衡餐")));
        assertEquals("135千卡", text(p, R.id.tv_kll_zao));
        assertEquals("174千卡", text(p, R.id.tv_kll_wu));
        assertEquals("0千卡", text(p, R.id.tv_kll_wan));
    }

    @Test
    public void recipeFoodAndSportScreensShowTheDescriptionAndTodaysLists() {
        Stand.signIn();
        String rid = recipe("3", "", LocalDate.now());
        // Rating '3' reads as "营养评价：超重".
        put("food_recipes", JsonParser.parseString("{rid:'" + rid + "',yypj:'3',tz:'26.1',ptff:'少油'}").getAsJsonObject());
        put("sport_recipes", JsonParser.parseString("{rid:'" + rid + "',ydxdt:'窦性心律',VO2max:'31'}").getAsJsonObject());
        // A menu row of type '4' lands in the supper list of today's menu.
        put("menu_foods", item(rid, "1", "4", "607", "清蒸鲈鱼", "100", "105"));
        // A sport row of type '2' fills the second list, and the first one stays empty.
        put("menu_sports", item(rid, "1", "2", "706", "深蹲", "10", "60"));
        RecipeFoodAc f = start(RecipeFoodAc.class, "id", rid, "type", "1");
        assertTrue(Stand.until(() -> text(f, R.id.tv_yingyang).equals("营养评价：超重")));
        assertEquals("　　周期：一个月", text(f, R.id.tv_time));
        assertEquals("少油", text(f, R.id.tv_prff));
        ListView wan = f.findViewById(R.id.lv_wan);
        assertTrue(Stand.until(() -> wan.getAdapter().getCount() == 1));

        RecipeSportAc s = start(RecipeSportAc.class, "id", rid, "type", "2");
        assertTrue(Stand.until(() -> text(s, R.id.tv_xindiantu).equals("运动心电图：窦性心律")));
        ListView wu = s.findViewById(R.id.lv_wu);
        assertTrue(Stand.until(() -> wu.getAdapter().getCount() == 1));
        assertEquals(0, ((ListView) s.findViewById(R.id.lv_zao)).getAdapter().getCount());
    }

    @Test
    public void sportRecordsPageByTenDaysWithTheirDatesAndSurviveARefusal() {
        Stand.signIn();
        // An outdated TOKEN is stored before the screen opens, so its first 1129 call carries
        // "old".
        RuntimeEnvironment.getApplication().getSharedPreferences("sp_for_all", 0).edit().putString("TOKEN", "old").commit();
        SportPlanAc refused = start(SportPlanAc.class, "id", "101");
        assertTrue(Stand.until(() -> Stand.last("1129") != null
                && "old".equals(StubServer.str(Stand.last("1129").getAsJsonObject("req"), "TOKEN"))));
        // After the refused call settles, the list has no data rows.
        Stand.settle();
        assertEquals(0, rows(refused.findViewById(R.id.lv_sport)));

        // Signing in again replaces the token, so the same screen then loads.
        Stand.signIn();
        SportPlanAc a = start(SportPlanAc.class, "id", "101");
        ListView lv = a.findViewById(R.id.lv_sport);
        assertTrue(Stand.until(() -> rows(lv) == 10));
        // Row index 1 of the adapter is the newest record, dated today and worth 180 kcal.
        assertEquals(LocalDate.now().toString(), cell(lv, 1, R.id.tv_time));
        assertEquals("180", cell(lv, 1, R.id.tv_kll));
        // One more page adds only two rows, so there are twelve records in all, at ten per page.
        a.onLoadMore();
        assertTrue(Stand.until(() -> rows(lv) == 12));
    }
}
