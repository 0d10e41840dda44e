/*
 * Opens a patient's data screens with Intent extras (id, pid, cid, type) and checks what they draw
 * and list against rows stored in StubServer. Chart values are read from MPAndroidChart LineChart
 * data, and AChartEngine datasets are read by reflection through chart. List rows are read by
 * rebuilding them from the adapter without header and footer. Day labels and expected values are
 * computed from LocalDate.now, so they follow the day the tests run. Some tests seed their own
 * rows (scale readings, case courses, case logs) or use an unused id from StubServer.nextId to
 * reach the screens' empty-data paths.
 */
package net.taldatec.wet.liverdoctor_fat;

import static net.taldatec.wet.liverdoctor_fat.Stand.items;
import static net.taldatec.wet.liverdoctor_fat.Stand.next;
import static net.taldatec.wet.liverdoctor_fat.Stand.open;
import static net.taldatec.wet.liverdoctor_fat.Stand.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.JsonObject;

import net.taldatec.wet.liverdoctor_fat.adapter.MyPagerAdapter;
import net.taldatec.wet.liverdoctor_fat.briefing.BriefingAc;
import net.taldatec.wet.liverdoctor_fat.briefing.BriefingWebAc;
import net.taldatec.wet.liverdoctor_fat.briefing.GirthAc;
import net.taldatec.wet.liverdoctor_fat.briefing.ReportAc;
import net.taldatec.wet.liverdoctor_fat.circle.ChartAc;
import net.taldatec.wet.liverdoctor_fat.home_msg.AllergyAc;
import net.taldatec.wet.liverdoctor_fat.home_msg.CaseLogAc;
import net.taldatec.wet.liverdoctor_fat.home_msg.CaseLogDetailAc;
import net.taldatec.wet.liverdoctor_fat.home_msg.DiseaseAc;
import net.taldatec.wet.liverdoctor_fat.home_msg.HistoryAc;
import net.taldatec.wet.liverdoctor_fat.response.CaseLogBean;
import net.taldatec.wet.liverdoctor_fat.user.BodyAsmAc;
import net.taldatec.wet.liverdoctor_fat.user.JianbaoAc;
import net.taldatec.wet.liverdoctor_fat.user.JianbaoLuruAc;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubserver.StubServer;

/** A patient's data against the stand-in: briefing, reports, girth, body assessment, short report, history, case logs. */
@RunWith(RobolectricTestRunner.class)
public class PatientDataTest {

    /**
     * Stand.quiet runs after every test; the report test also calls it between arrow taps.
     */
    @After
    public void quiet() {
        Stand.quiet();
    }

    /**
     * Today in ISO form (yyyy-MM-dd), taken once when the class loads and compared with the
     * screens' day labels.
     */
    static final String TODAY = LocalDate.now().toString();

    /** Row position's text of a list (its adapter without the list's header and footer). */
    static String row(ListView lv, int position, int id) {
        // items(lv) omits the header and footer, so position 0 is the first data row. A fresh row
        // view is built with a null convertView, and the text of id is read from it.
        return text(items(lv).getView(position, null, lv), id);
    }

    static View page(Activity a, int pager, int index) {
        // MyPagerAdapter keeps the page views in viewList; index 0 is the first tab's page.
        return ((MyPagerAdapter) ((ViewPager) a.findViewById(pager)).getAdapter()).viewList.get(index);
    }

    /** The data an AChartEngine chart in this layout draws. */
    static XYMultipleSeriesDataset chart(View layout) {
        // The chart view is taken to be the first child of ll_chart.
        LinearLayout ll = layout.findViewById(R.id.ll_chart);
        // The drawn data sits in the chart view's private "dataset" field, read by reflection.
        return ReflectionHelpers.getField(ll.getChildAt(0), "dataset");
    }

    /** A patient's stored value of a day (today when ago is 0). */
    static double stored(String table, String field, String uid, int ago, String type) {
        // For example, ago 1 gives yesterday's ISO day, matched against each row's "day" field.
        String day = LocalDate.now().minusDays(ago).toString();
        // A null type matches rows of any type; otherwise the row's "type" must be equal.
        List<JsonObject> rs = StubServer.rows(table, r -> uid.equals(StubServer.str(r, "uid")) && day.equals(StubServer.str(r, "day"))
                && (type == null || type.equals(StubServer.str(r, "type"))));
        // Takes the first match and throws IndexOutOfBoundsException if no row exists for that
        // day.
        return rs.get(0).get(field).getAsDouble();
    }

    /** Stores a default scale person of uid with the given weight range, and one reading of 2026-12-01 for it. */
    static void scaleReading(String uid, JsonObject range, JsonObject reading) {
        JsonObject person = new JsonObject();
        // The person and its reading are inserted under the StubServer class lock. The reading's
        // cid is the id that insert gave the person.
        synchronized (StubServer.class) {
            person.addProperty("uid", uid);
            person.addProperty("isdefault", "1");
            person.add("range", range);
            StubServer.insert("scale_people", person);
            reading.addProperty("cid", StubServer.str(person, "id"));
            reading.addProperty("create_time", "2026-12-01 08:00:00");
            StubServer.insert("scale_readings", reading);
        }
    }

    /**
     * The chart's x labels use MM-dd, so expected labels are built the same way.
     */
    static String md(int ago) {
        return LocalDate.now().minusDays(ago).format(DateTimeFormatter.ofPattern("MM-dd"));
    }

    @Test
    public void briefingChartsTheWeekAndOpensReportsAndGirth() {
        Stand.signIn();
        // Patient 101 with pid q101 and chat chat101; these ids are carried on into the reports
        // and chat.
        BriefingAc a = open(BriefingAc.class, new Intent().putExtra("id", "101").putExtra("pid", "q101").putExtra("cid", "chat101"));
        LineChart weight = a.findViewById(R.id.lc_weight), food = a.findViewById(R.id.lc_food);
        assertTrue(Stand.until(() -> weight.getData() != null && food.getData() != null));
        // Seven daily entries, where index 6 is today and holds today's weight of 88.5.
        assertEquals(7, weight.getData().getDataSetByIndex(0).getEntryCount());
        assertEquals(md(0), weight.getData().getXVals().get(6));
        assertEquals(88.5, weight.getData().getDataSetByIndex(0).getEntryForIndex(6).getVal(), 0.01);
        assertEquals(stored("food_intake", "value", "101", 0, null), food.getData().getDataSetByIndex(0).getEntryForIndex(6).getVal(), 0.01);

        a.findViewById(R.id.btn_detail_food).performClick();
        Intent report = next(a);
        assertEquals(ReportAc.class.getName(), report.getComponent().getClassName());
        // The food detail button opens the report with type 1 and today's stored bmi.
        assertEquals(1, report.getIntExtra("type", -1));
        assertEquals(stored("weight_records", "bmi", "101", 0, null), report.getDoubleExtra("bmi", 0), 0.01);
        a.findViewById(R.id.ll_wd).performClick();
        Intent girth = next(a);
        assertEquals(GirthAc.class.getName(), girth.getComponent().getClassName());
        assertEquals("101", girth.getStringExtra("id"));
    }

    /**
     * A report Intent with bmi 29.9 and weight 88.5 for patient 101. type selects the page the
     * report starts on.
     */
    static Intent report(int type) {
        return new Intent().putExtra("bmi", 29.9).putExtra("weight", 88.5).putExtra("type", type)
                .putExtra("id", "101").putExtra("pid", "q101").putExtra("cid", "chat101");
    }

    @Test
    public void reportWeightPageShowsLevelChartAndPeriods() {
        Stand.signIn();
        ReportAc a = open(ReportAc.class, report(0));
        View p = page(a, R.id.vp_report, 0);
        // With bmi 29.9 the status reads "肥胖", the red bar is shown and the green bar is gone.
        assertEquals("肥胖", text(p, R.id.tv_bmi_status));
        assertEquals(View.VISIBLE, p.findViewById(R.id.sb_bmi_red).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.sb_bmi_green).getVisibility());
        LineChart chart = p.findViewById(R.id.lc_weight);
        ListView list = p.findViewById(R.id.lv_weight);
        assertTrue(Stand.until(() -> chart.getData() != null && list.getAdapter().getCount() == 7));
        assertEquals(md(6), chart.getData().getXVals().get(0));
        assertEquals(TODAY, row(list, 0, R.id.tv_day));
        // Today's row is day 90 and shows today's 88.5kg.
        assertEquals("第90天", row(list, 0, R.id.tv_day_num));
        assertEquals("88.5kg", row(list, 0, R.id.tv_value));

        p.findViewById(R.id.rb_weight_2).performClick();
        // In weekly mode, day 90 falls in week 13 (90 / 7 = 12.86, rounded up), and the seventh
        // row back is week 7.
        assertTrue(Stand.until(() -> "第13周".equals(row(list, 0, R.id.tv_day_num))));
        assertEquals("第7周", row(list, 6, R.id.tv_day_num));
        p.findViewById(R.id.rb_weight_3).performClick();
        // Keeps tapping the back arrow, up to 20 times, until the first toast appears, with
        // Stand.quiet after each tap.
        for (int i = 0; i < 20 && ShadowToast.getTextOfLatestToast() == null; i++) {
            p.findViewById(R.id.tv_time_start_weight).performClick();
            Stand.quiet();
        }
        assertEquals("不能往前看了", ShadowToast.getTextOfLatestToast()); // 季: no further back than three months

        // The send button opens ChartAc with the chat id from the Intent.
        a.findViewById(R.id.btn_silk_send_msg).performClick();
        Intent chat = next(a);
        assertEquals(ChartAc.class.getName(), chat.getComponent().getClassName());
        assertEquals("chat101", chat.getStringExtra("cid"));
    }

    @Test
    public void reportOfAPatientWithoutRecordsChartsAWeekOfZeros() {
        Stand.signIn();
        // An unused id has no records, yet each of the three charts still draws seven points
        // ending today, all 0.
        ReportAc a = open(ReportAc.class, report(0).putExtra("id", StubServer.nextId()));
        LineChart[] charts = {page(a, R.id.vp_report, 0).findViewById(R.id.lc_weight), page(a, R.id.vp_report, 1).findViewById(R.id.lc_food),
                page(a, R.id.vp_report, 2).findViewById(R.id.lc_sport)};
        for (LineChart c : charts) {
            assertTrue(Stand.until(() -> c.getData() != null));
            assertEquals(md(0), c.getData().getXVals().get(6));
            assertEquals(7, c.getData().getDataSetByIndex(0).getEntryCount());
            assertEquals(0, c.getData().getDataSetByIndex(0).getEntryForIndex(6).getVal(), 0);
        }
    }

    @Test
    public void reportDateArrowsStopAtTodayAndRowsOpenTheDay() {
        Stand.signIn();
        ReportAc a = open(ReportAc.class, report(1));
        View food = page(a, R.id.vp_report, 1), sport = page(a, R.id.vp_report, 2);
        LineChart chart = food.findViewById(R.id.lc_food);
        ListView foods = food.findViewById(R.id.lv_food), sports = sport.findViewById(R.id.lv_sport);
        // Waits for the food chart and for seven rows in both the food and the sport lists.
        assertTrue(Stand.until(() -> chart.getData() != null && foods.getAdapter().getCount() == 7 && sports.getAdapter().getCount() == 7));
        assertEquals(TODAY, text(food, R.id.tv_time_end_food));

        // The forward arrow at today only toasts and leaves the end date on today.
        food.findViewById(R.id.tv_time_end_food).performClick();
        assertEquals("不能往后看了", ShadowToast.getTextOfLatestToast());
        // One step back moves the window by seven days: the end becomes today minus 6, so the
        // first point is 12 days ago (6 + 6).
        food.findViewById(R.id.tv_time_start_food).performClick();
        assertEquals(LocalDate.now().minusDays(6).toString(), text(food, R.id.tv_time_end_food));
        assertTrue(Stand.until(() -> md(6).equals(chart.getData().getXVals().get(6))));
        assertEquals(stored("food_intake", "value", "101", 12, null), chart.getData().getDataSetByIndex(0).getEntryForIndex(0).getVal(), 0.01);
        // Forward again returns the end date to today.
        food.findViewById(R.id.tv_time_end_food).performClick();
        assertEquals(TODAY, text(food, R.id.tv_time_end_food));

        // Food row 0 is today and opens BriefingWebAc titled with day 90.
        foods.performItemClick(null, 0, 0);
        Intent day = next(a);
        assertEquals(BriefingWebAc.class.getName(), day.getComponent().getClassName());
        assertEquals("第90天饮食摄入", day.getStringExtra("title"));
        assertEquals(TODAY, day.getStringExtra("time"));
        assertEquals("q101", day.getStringExtra("pid"));
        // Sport row 1 is yesterday and opens the page with type 2.
        sports.performItemClick(null, 1, 1);
        day = next(a);
        assertEquals(2, day.getIntExtra("type", 0));
        assertEquals(LocalDate.now().minusDays(1).toString(), day.getStringExtra("time"));
        assertEquals("q101", day.getStringExtra("pid"));

        food.findViewById(R.id.tv_time_start_food).performClick();
        a.findViewById(R.id.rb_sport).performClick(); // the tab starts again at today's week
        // Clears the toasts so the sport tab's own refusal is the one checked.
        ShadowToast.reset();
        sport.findViewById(R.id.tv_time_end_sport).performClick();
        assertEquals("不能往后看了", ShadowToast.getTextOfLatestToast());
        assertEquals(TODAY, text(sport, R.id.tv_time_end_sport));
    }

    @Test
    public void briefingWebLoadsThatDaysPage() throws Exception {
        // Uses Stand.up and not signIn; the page is opened directly with its extras.
        Stand.up();
        String day = LocalDate.now().minusDays(1).toString();
        BriefingWebAc a = open(BriefingWebAc.class, new Intent().putExtra("title", "第89天运动消耗").putExtra("type", 2)
                .putExtra("time", day).putExtra("id", "101").putExtra("pid", "q101"));
        assertEquals("第89天运动消耗", text(a.getWindow().getDecorView(), R.id.tv_view_title));
        // The WebView's last loaded URL is checked in full, with source, uid, day and pid
        // parameters.
        String url = shadowOf((WebView) a.findViewById(R.id.wv_briefing_web)).getLastLoadedUrl();
        assertEquals("http://portal.example:70/public/userinfo/sport.xhtm?source=app&uid=101&day=" + day + "&pid=q101", url);
        // Fetches that URL and expects yesterday's burn as a truncated whole number followed by "
        // 千卡"; for example, 312.7 gives "312 千卡".
        String page = new String(new java.net.URL(url).openStream().readAllBytes(), "UTF-8");
        assertTrue(page.contains((long) stored("sport_burn", "value", "101", 1, null) + " 千卡"));
    }

    @Test
    public void girthChartsTheWeekAndPagesTheRecordsByBodyPart() {
        Stand.signIn();
        GirthAc a = open(GirthAc.class, new Intent().putExtra("id", "101"));
        LineChart chart = a.findViewById(R.id.lc_weidu);
        ListView list = a.findViewById(R.id.lv_wd);
        // Ten rows on the first page, but only three chart entries for the week.
        assertTrue(Stand.until(() -> chart.getData() != null && list.getAdapter().getCount() == 10));
        assertEquals(3, chart.getData().getDataSetByIndex(0).getEntryCount());
        // The girth chart labels x with the full ISO day, unlike the MM-dd labels of the report
        // charts.
        assertEquals(LocalDate.now().minusDays(6).toString(), chart.getData().getXVals().get(0));

        // Requests answered after this mark are checked by Stand.answered below.
        int mark = Stand.mark();
        a.findViewById(R.id.rb_yaowei).performClick();
        String waist = stored("girth_records", "value", "101", 0, "2") + "cm";
        assertTrue(Stand.until(() -> waist.equals(row(list, 0, R.id.tv_value))));
        assertTrue(Stand.answered(mark, "1135", "GENRE", "2")); // the chart's own answer
        // Girth rows show the day without dashes.
        assertEquals(TODAY.replace("-", ""), row(list, 0, R.id.tv_day));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_footer).getVisibility());
        a.findViewById(R.id.layout_footer).performClick();
        // The footer loads a second page, bringing the list to 20 rows.
        assertTrue(Stand.until(() -> list.getAdapter().getCount() == 20));
        // The chart's third entry is today's waist value.
        assertEquals(stored("girth_records", "value", "101", 0, "2"), chart.getData().getDataSetByIndex(0).getEntryForIndex(2).getVal(), 0.01);
    }

    @Test
    public void bodyAssessmentFilesEachMeasureByItsRange() {
        Stand.signIn();
        BodyAsmAc a = open(BodyAsmAc.class, new Intent().putExtra("id", "101"));
        View report = page(a, R.id.vp_pinggu, 0), analysis = page(a, R.id.vp_pinggu, 1);
        LinearLayout in = report.findViewById(R.id.ll_hege), out = report.findViewById(R.id.ll_buhege);
        // Waits for five rows in each of the within-range and out-of-range lists, and for the
        // analysis text.
        assertTrue(Stand.until(() -> out.getChildCount() == 5 && in.getChildCount() == 5
                && text(analysis, R.id.tv_baogao).length() > 0));
        assertEquals("脂肪过多型", text(report, R.id.tv_tixing));
        // The body-type image must come from the zfg_tx_zhifangg drawable.
        assertEquals(R.drawable.zfg_tx_zhifangg, shadowOf(((ImageView) report.findViewById(R.id.iv_tixing)).getDrawable()).getCreatedFromResId());
        assertEquals("67.0", text(report, R.id.tv_zhishu));
        assertEquals("1752.0", text(report, R.id.tv_daixie));
        assertEquals("56.0", text(report, R.id.tv_age));
        assertEquals("30.0", text(report, R.id.tv_bmi));
        assertEquals("30.6", text(report, R.id.tv_last_bmi));
        assertEquals("29.9%", text(report, R.id.tv_tizhi));
        // The first out-of-range row is weight, marked "偏高", with the 54.7kg to 71.0kg range
        // shown.
        View weight = out.getChildAt(0);
        assertEquals("体重", text(weight, R.id.tv_title));
        assertEquals("偏高", text(weight, R.id.tv_level));
        assertEquals("54.7kg", text(weight, R.id.tv_min));
        assertEquals("71.0kg", text(weight, R.id.tv_max));
        assertEquals("蛋白质", text(in.getChildAt(0), R.id.tv_title));
        assertEquals("肥胖等级", text(out.getChildAt(4), R.id.tv_title));

        // Two series, weight and fat percentage; their third points are 88.7 and 29.9.
        XYMultipleSeriesDataset chart = chart(analysis);
        assertEquals(2, chart.getSeriesCount());
        assertEquals(88.7, chart.getSeriesAt(0).getY(2), 0.01);
        assertEquals(29.9, chart.getSeriesAt(1).getY(2), 0.01);
        // Each day's intake is truncated before adding; for example, 1800.6 and 1500.4 add up to
        // 3300.
        long week = 0;
        for (int ago = 0; ago < 7; ago++) {
            week += (long) stored("food_intake", "value", "101", ago, null);
        }
        assertTrue(text(analysis, R.id.tv_baogao).contains("您共摄入" + week + "卡路里热量"));
    }

    @Test
    public void bodyAssessmentFilesWeightByTheRangeItShows() {
        Stand.signIn();
        JsonObject range = new JsonObject(), reading = new JsonObject();
        // Weight 49.0 is inside weightMin..weightMax (47.4 to 61.4) but below swmin (50.7). The
        // test expects it filed as within range, marked "标准".
        range.addProperty("weightMin", 47.4);
        range.addProperty("weightMax", 61.4);
        range.addProperty("swmin", 50.7);
        range.addProperty("swMax", 61.9);
        reading.addProperty("weight", 49.0);
        reading.addProperty("bmi", 19.1);
        reading.addProperty("fatPercentage", 24.0);
        reading.addProperty("fatlevel", "正常");
        reading.addProperty("deviceType", false); // as the scale's own sample sends it
        scaleReading("199", range, reading);
        BodyAsmAc a = open(BodyAsmAc.class, new Intent().putExtra("id", "199"));
        LinearLayout in = page(a, R.id.vp_pinggu, 0).findViewById(R.id.ll_hege);
        assertTrue(Stand.until(() -> in.getChildCount() > 0));
        assertEquals("体重", text(in.getChildAt(0), R.id.tv_title));
        assertEquals("标准", text(in.getChildAt(0), R.id.tv_level));
    }

    @Test
    public void bodyAssessmentOfAReadingWithoutFatValuesFilesEveryRow() {
        Stand.signIn();
        // The reading has no fat percentage or fat level. The screen still fills the rows, with
        // "肥胖等级" last among the out-of-range rows.
        JsonObject range = new JsonObject(), reading = new JsonObject();
        range.addProperty("weightMin", 47.4);
        range.addProperty("weightMax", 61.4);
        reading.addProperty("weight", 49.0);
        reading.addProperty("bmi", 19.1);
        scaleReading("198", range, reading);
        BodyAsmAc a = open(BodyAsmAc.class, new Intent().putExtra("id", "198"));
        View report = page(a, R.id.vp_pinggu, 0), analysis = page(a, R.id.vp_pinggu, 1);
        LinearLayout out = report.findViewById(R.id.ll_buhege);
        assertTrue(Stand.until(() -> out.getChildCount() > 0 && text(analysis, R.id.tv_baogao).length() > 0));
        assertEquals("肥胖等级", text(out.getChildAt(out.getChildCount() - 1), R.id.tv_title));
    }

    @Test
    public void shortReportShowsWeightAndBmiAndItsDataPageTheGirths() {
        Stand.signIn();
        JianbaoAc a = open(JianbaoAc.class, new Intent().putExtra("id", "101"));
        assertTrue(Stand.until(() -> text(a.getWindow().getDecorView(), R.id.tv_bmi).length() > 0));
        // The BMI text is String.valueOf of the stored double, so 30 shows as "30.0".
        assertEquals(String.valueOf(stored("weight_records", "bmi", "101", 0, null)), text(a.getWindow().getDecorView(), R.id.tv_bmi));
        assertEquals("88.5kg", text(a.getWindow().getDecorView(), R.id.tv_weight));
        View root = a.getWindow().getDecorView();
        // The week chart has seven points, the last being today's 88.5.
        assertEquals(7, chart(root).getSeriesAt(0).getItemCount());
        assertEquals(88.5, chart(root).getSeriesAt(0).getY(6), 0.01);
        // The year tab redraws with a single point.
        a.findViewById(R.id.rb_year).performClick();
        assertTrue(Stand.until(() -> chart(root).getSeriesAt(0).getItemCount() == 1));

        // The title action opens JianbaoLuruAc through the Intent it starts.
        a.findViewById(R.id.flayout_view_title).performClick();
        JianbaoLuruAc luru = open(JianbaoLuruAc.class, next(a));
        View data = luru.getWindow().getDecorView();
        luru.findViewById(R.id.rb_yaowei).performClick();
        // The waist series must be titled "腰围", have seven points, and end on today's stored
        // waist.
        double waist = stored("girth_records", "value", "101", 0, "2");
        // the first body part's answer may come after the click: wait for the waist's
        assertTrue(Stand.until(() -> "腰围".equals(chart(data).getSeriesAt(0).getTitle()) && chart(data).getSeriesAt(0).getItemCount() == 7
                && Math.abs(chart(data).getSeriesAt(0).getY(6) - waist) < 0.01));
    }

    @Test
    public void shortReportOfAPatientWithoutRecordsDrawsAnEmptyChart() {
        Stand.signIn();
        int mark = Stand.mark();
        JianbaoAc a = open(JianbaoAc.class, new Intent().putExtra("id", StubServer.nextId()));
        // An unused id still gets a 1028 answer. The screen then shows 0.0kg and an empty series.
        assertTrue(Stand.answered(mark, "1028"));
        View root = a.getWindow().getDecorView();
        assertEquals("0.0kg", text(root, R.id.tv_weight));
        assertEquals(0, chart(root).getSeriesAt(0).getItemCount());
    }

    @Test
    public void historyOpensDiseasesAndPagedAllergies() {
        Stand.signIn();
        HistoryAc a = open(HistoryAc.class, new Intent().putExtra("id", "t101"));
        assertTrue(Stand.until(() -> text(a.getWindow().getDecorView(), R.id.tv_disease).length() > 0));
        // Diseases are joined with "、".
        assertEquals("中度脂肪肝、2型糖尿病、高血压", text(a.getWindow().getDecorView(), R.id.tv_disease));
        assertEquals("高血压、2型糖尿病", text(a.getWindow().getDecorView(), R.id.tv_family));

        a.findViewById(R.id.tv_allergy).performClick();
        AllergyAc allergy = open(AllergyAc.class, next(a));
        ListView list = allergy.findViewById(R.id.lv_allergy);
        // The allergy list pages ten rows first; a footer tap brings it to 12.
        assertTrue(Stand.until(() -> items(list).getCount() == 10));
        assertEquals("酒精", row(list, 0, R.id.tv_type));
        assertEquals("01月16日", row(list, 0, R.id.tv_time));
        ((View) list.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
        assertTrue(Stand.until(() -> items(list).getCount() == 12));

        // The family item opens DiseaseAc with type "3" and two rows.
        a.findViewById(R.id.tv_family).performClick();
        Intent family = next(a);
        assertEquals("3", family.getStringExtra("type"));
        DiseaseAc disease = open(DiseaseAc.class, family);
        assertTrue(Stand.until(() -> items(disease.findViewById(R.id.lv_disease)).getCount() == 2));
    }

    @Test
    public void caseLogsSearchAndOpenADetailWithItsCourse() {
        Stand.signIn();
        CaseLogAc a = open(CaseLogAc.class, new Intent().putExtra("id", "t101"));
        ListView list = a.findViewById(R.id.lv_case);
        // The age is computed from the birth date each run, so the header text follows today.
        int age = Period.between(LocalDate.parse("1974-03-12"), LocalDate.now()).getYears();
        assertTrue(Stand.until(() -> items(list).getCount() == 3 && ("陈建国  男  " + age + "岁").equals(text(a.getWindow().getDecorView(), R.id.tv_msg))));
        EditText search = a.findViewById(R.id.et_search);
        search.setText("高血压");
        // The search field is focused before the IME search action is sent, and one matching log
        // is expected.
        shadowOf(a).setCurrentFocus(search);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(Stand.until(() -> items(list).getCount() == 1));
        assertEquals("诊断：非酒精性脂肪性肝病（中度）；原发性高血压1级", row(list, 0, R.id.tv_content));

        // Position 1 because of the header; it opens log 501.
        list.performItemClick(null, 1, 0);
        Intent detail = next(a);
        assertEquals("501", detail.getStringExtra("id"));
        CaseLogDetailAc d = open(CaseLogDetailAc.class, detail);
        ListView course = d.findViewById(R.id.lv_disease);
        // Log 501 shows two course rows, two type children, two diagnoses and two photos, and
        // hides tv_disease.
        assertTrue(Stand.until(() -> items(course).getCount() == 2 && ((LinearLayout) d.findViewById(R.id.ll_type)).getChildCount() == 2));
        assertEquals("体重下降", row(course, 0, R.id.tv_type));
        assertEquals("2026-10-05", text(d.getWindow().getDecorView(), R.id.tv_time));
        assertEquals("体检发现转氨酶升高，B超提示中度脂肪肝，偶有右上腹胀满。", text(d.getWindow().getDecorView(), R.id.tv_illness));
        assertEquals(2, items(d.findViewById(R.id.lv_diagnosis)).getCount());
        assertEquals(2, ((android.widget.GridView) d.findViewById(R.id.gv_photo)).getAdapter().getCount());
        assertEquals(View.GONE, d.findViewById(R.id.tv_disease).getVisibility());

        // The patient line opens a page whose url carries the uid t101.
        a.findViewById(R.id.tv_msg).performClick();
        assertEquals("http://service.example:70/public/userinfo/index.xhtm?source=app&uid=t101", next(a).getStringExtra("url"));
    }

    @Test
    public void caseCourseLoadsMoreByFiveAndStartsAgainOnResume() {
        Stand.signIn();
        // Seven courses for log 505, on days 01 to 07.
        for (int i = 0; i < 7; i++) {
            Stand.row("case_courses", "cid", "505", "day", "2026-11-0" + (i + 1), "RTYPE", "1", "RTYPE_VAL", "复查" + i, "RDESC", "");
        }
        ActivityController<CaseLogDetailAc> ctl = Robolectric.buildActivity(CaseLogDetailAc.class, new Intent().putExtra("id", "505").putExtra("tid", "t103")).setup();
        ListView course = ctl.get().findViewById(R.id.lv_disease);
        assertTrue(Stand.until(() -> items(course).getCount() == 5));
        int mark = Stand.mark();
        ctl.get().findViewById(R.id.layout_footer).performClick();
        // The footer asks for the next page with BEGIN 5, after the first five rows.
        assertTrue(Stand.answered(mark, "22012", "BEGIN", "5"));
        assertTrue(Stand.until(() -> items(course).getCount() == 7));
        // Newest first: "复查6" leads and "复查0" ends the list.
        assertEquals("复查6", row(course, 0, R.id.tv_type));
        assertEquals("复查0", row(course, 6, R.id.tv_type));
        mark = Stand.mark();
        // Resuming reloads from BEGIN 0, so the list drops back to the first five.
        ctl.pause().resume(); // back from adding a course
        assertTrue(Stand.answered(mark, "22012", "BEGIN", "0"));
        assertEquals(5, items(course).getCount());
    }

    @Test
    public void caseLogsShownAgainAfterLoadingMoreHaveNoRowTwice() {
        Stand.signIn();
        // Twelve logs for uid 104, loaded as ten and then two more.
        for (int i = 0; i < 12; i++) {
            Stand.row("case_logs", "uid", "104", "day", "2025-01-" + (10 + i), "BZTYPE", "2", "BZTYPE_VAL", "轻度脂肪肝", "BZTYPE_TEXT", "",
                    "ZDCONTENT", "复查" + i, "BQDESC", "");
        }
        ActivityController<CaseLogAc> ctl = Robolectric.buildActivity(CaseLogAc.class, new Intent().putExtra("id", "t104")).setup();
        ListView list = ctl.get().findViewById(R.id.lv_case);
        assertTrue(Stand.until(() -> items(list).getCount() == 10));
        ((View) list.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
        assertTrue(Stand.until(() -> items(list).getCount() == 12));
        Stand.quiet();
        int mark = Stand.mark();
        ctl.pause().resume(); // a detail opened and left
        // Resuming sends a fresh 22009 request for the logs.
        assertTrue(Stand.answered(mark, "22009"));
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < items(list).getCount(); i++) {
            ids.add(((CaseLogBean.CaseLogList) items(list).getItem(i)).ID);
        }
        // The set of IDs must be as large as the row count, so no log is shown twice after the
        // reload.
        assertEquals(ids.size(), items(list).getCount());
    }
}
