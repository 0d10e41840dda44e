package net.taldatec.wet.liverdoctor_fat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Test helpers: the stand-in server up, waiting for its answers on the main looper, a signed-in doctor. */
public class Stand {

    public static void up() {
        try {
            StubServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (the app's requests answer on it); false after 15 s. */
    public static boolean until(BooleanSupplier done) {
        for (int i = 0; i < 750; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (done.getAsBoolean()) {
                    return true;
                }
            } catch (RuntimeException notYet) {
                // what the condition reads is not there yet
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Lets the app's pending requests answer: runs the main looper for a while. */
    public static void settle() {
        long end = System.currentTimeMillis() + 1500;
        until(() -> System.currentTimeMillis() > end);
    }

    /** After a test: lets the answers still on their way reach the screens of this test, not the next one. */
    public static void quiet() {
        until(() -> StubServer.busy.get() == 0 && System.currentTimeMillis() - StubServer.lastAnswer > 300);
    }

    /** Signs the seeded doctor (uid 1) in as a login would, and returns the stored user row. */
    public static JsonObject signIn() {
        return signIn("1");
    }

    public static JsonObject signIn(String uid) {
        up();
        JsonObject u = StubServer.find("users", "id", uid);
        u.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        Context ctx = RuntimeEnvironment.getApplication();
        ctx.getSharedPreferences("sp_for_all", Context.MODE_PRIVATE).edit()
                .putString("UID", uid)
                .putString("TOKEN", StubServer.str(u, "token"))
                .putString("ROLE", StubServer.str(u, "role"))
                .putString("HEAD", StubServer.str(u, "headimg"))
                .commit();
        return u;
    }

    /** The newest request of this OPERATE_TYPE the stand-in answered, or null. */
    public static JsonObject last(String type) {
        synchronized (StubServer.class) {
            for (int i = StubServer.requests.size() - 1; i >= 0; i--) {
                JsonObject r = StubServer.requests.get(i);
                if (type.equals(StubServer.str(r.getAsJsonObject("req"), "OPERATE_TYPE"))) {
                    return r;
                }
            }
        }
        return null;
    }

    /** How many requests the stand-in has answered so far: the mark for answered(). */
    public static int mark() {
        synchronized (StubServer.class) {
            return StubServer.requests.size();
        }
    }

    /**
     * Waits until the stand-in has answered, since the mark, a request of this OPERATE_TYPE holding these values, then for
     * the answers still on their way: a tap's own answer, where what the screen shows may be true before it comes.
     */
    public static boolean answered(int mark, String type, String... kv) {
        boolean got = until(() -> {
            synchronized (StubServer.class) {
                for (JsonObject r : StubServer.requests.subList(mark, StubServer.requests.size())) {
                    JsonObject req = r.getAsJsonObject("req");
                    boolean all = type.equals(StubServer.str(req, "OPERATE_TYPE"));
                    for (int i = 0; i < kv.length; i += 2) {
                        all &= kv[i + 1].equals(StubServer.str(req, kv[i]));
                    }
                    if (all) {
                        return true;
                    }
                }
            }
            return false;
        });
        quiet();
        return got;
    }

    /** Runs the step while the stand-in refuses this OPERATE_TYPE, as a server that reports a failure does. */
    public static void refusing(String type, Runnable step) {
        StubServer.Op real = StubServer.ops.put(type, c -> {
            throw new StubServer.Fail("服务器繁忙");
        });
        try {
            step.run();
        } finally {
            StubServer.op(type, real);
        }
    }

    /** Pulls the list down while the stand-in refuses its OPERATE_TYPE: after the refusal the header is closed again. */
    public static void refusedPull(ListView lv, String type) {
        refusing(type, () -> {
            int mark = mark();
            pull(lv);
            Assert.assertTrue(answered(mark, type));
            Assert.assertEquals(0, ((ViewGroup) lv.getAdapter().getView(0, null, lv)).getChildAt(0).getLayoutParams().height);
        });
    }

    public static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_two_btn_right).performClick();
    }

    public static Adapter items(AbsListView lv) {
        Adapter a = lv.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    public static Intent next(Activity a) {
        Intent[] got = new Intent[1];
        Stand.until(() -> (got[0] = shadowOf(a).getNextStartedActivity()) != null);
        return got[0];
    }

    public static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** An intent with these string extras: name, value, … */
    public static Intent intent(String... extras) {
        Intent i = new Intent();
        for (int k = 0; k < extras.length; k += 2) {
            i.putExtra(extras[k], extras[k + 1]);
        }
        return i;
    }

    public static <T extends Activity> T start(Class<T> c, String... extras) {
        return open(c, intent(extras));
    }

    /** The laid-out row of the list that shows this text, or null. */
    public static View row(AbsListView lv, String text) {
        shadowOf(lv).populateItems();
        return shadowOf(lv).findItemContainingText(text);
    }

    public static JsonObject row(String table, String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.addProperty(kv[i], kv[i + 1]);
        }
        return StubServer.insert(table, o);
    }

    /** A finger pulls the list down from its first row, as to refresh it. */
    public static void pull(ListView lv) {
        shadowOf(lv).populateItems();
        drag(lv, 10, lv.getChildAt(lv.getHeaderViewsCount()), 0, 40);
    }

    /** A finger drags the row leftwards, as to show its delete button. */
    public static void swipe(ListView lv, View row) {
        drag(lv, lv.getWidth() - 10, row, -40, 0);
    }

    /** A finger touches the row at x and moves six steps of (dx, dy) before it lifts. */
    public static void drag(ListView lv, float x, View row, float dx, float dy) {
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 6; i++) {
            lv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + i * dx, y + i * dy, 0));
        }
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_UP, x + 6 * dx, y + 6 * dy, 0));
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }
}
