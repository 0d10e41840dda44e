/*
 * Drives the app's launch path under Robolectric. The welcome screen opens the guide when no
 * oldVersion is stored and goes straight to login when "1.0" is stored. The guide's start button
 * leads to login and records the version, and the login button checks the phone field before the
 * password field. Each test gets the next started activity through Stand.next, which runs the main
 * looper until an activity appears.
 */
package net.taldatec.wet.liverdoctor_fat;

import static net.taldatec.wet.liverdoctor_fat.Stand.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The app starts from its launcher: WelcomeActivity, the guide on a first launch, then the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void quiet() {
        // Runs after every test so that server answers still on their way are drained here rather
        // than reaching the next test's screens.
        Stand.quiet();
    }

    @Test
    public void firstLaunchShowsTheGuideThenLogin() {
        Stand.up();
        WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        Intent guide = next(welcome);
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());

        // The guide is built from the exact intent the welcome screen fired, so it receives
        // whatever extras that intent carries.
        GuideActivity g = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        g.findViewById(R.id.btn_guide_start).performClick();
        assertEquals(LoginActivity.class.getName(), next(g).getComponent().getClassName());
        // Reaching login from the guide stores oldVersion as "1.0", the same value
        // laterLaunchGoesStraightToLogin seeds to skip the guide.
        assertEquals("1.0", RuntimeEnvironment.getApplication()
                .getSharedPreferences("sp_for_all", Context.MODE_PRIVATE).getString("oldVersion", ""));
    }

    @Test
    public void laterLaunchGoesStraightToLogin() {
        // Robolectric gives each test fresh preferences, so the version must be written before the
        // welcome screen is built and reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("sp_for_all", Context.MODE_PRIVATE)
                .edit().putString("oldVersion", "1.0").commit();
        WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        assertEquals(LoginActivity.class.getName(), next(welcome).getComponent().getClassName());
    }

    @Test
    public void loginRefusesAnEmptyPhoneOrPassword() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // With both fields empty, the phone is checked first, so its toast appears rather than the
        // password one.
        login.findViewById(R.id.btn_login_submit).performClick();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.et_login_phone)).setText("13800000001");
        login.findViewById(R.id.btn_login_submit).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // Neither refused attempt may start another screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
