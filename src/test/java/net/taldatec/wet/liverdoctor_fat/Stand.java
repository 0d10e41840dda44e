package net.taldatec.wet.liverdoctor_fat;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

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
}
