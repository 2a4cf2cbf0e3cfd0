/*
 * Checks the login flow from the launcher intent. The first screen is the form; a good login
 * finishes it, opens the main screen and stores the user in shared preferences, so a later start
 * skips straight to main. A session the server no longer knows sends main back to a working form,
 * and a wrong password keeps the form open with the server's message.
 */
package com.norviza.app;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends ServerTest {
    private static Intent launch() {
        // The launcher intent is what the system would start, and its component names the first
        // activity.
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    private static void assertForm(LoginActivity login) {
        assertFalse(login.isFinishing());
        for (int id : new int[]{R.id.login_phone_edt, R.id.login_password_edt, R.id.login_btn}) {
            // isShown requires the view and all of its ancestors to be visible.
            assertTrue(login.findViewById(id).isShown());
        }
    }

    @Test
    public void appStartsAtTheLoginForm() {
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
        assertForm(Robolectric.buildActivity(LoginActivity.class, launch()).setup().get());
    }

    @Test
    public void loginOpensMainAndIsRemembered() throws Exception {
        LoginActivity login = submitLogin("13800000001", "123456");
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The stored login contains the user's distinguish value, A001, which the server returned.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("login_info", Context.MODE_PRIVATE)
                .getString("user_info", "").contains("A001"));

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, launch()).setup().get();
        // With a stored login the form finishes at once and forwards to main.
        assertTrue(again.isFinishing());
        Intent intent = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void anEndedSessionShowsTheFormAndLoginGoesOn() throws Exception {
        deviceFix();
        submitLogin("13800000001", "123456");
        stopServer();
        startServer(); // a new server knows no session: the stored login has ended
        LoginActivity start = Robolectric.buildActivity(LoginActivity.class, launch()).setup().get();
        final MainActivity main = startMain(shadowOf(start).getNextStartedActivity());
        // Main finds the session gone and finishes, starting the form again.
        waitFor(main::isFinishing);
        final LoginActivity form = next(main, LoginActivity.class);
        assertForm(form);

        type(form, R.id.login_phone_edt, "13800000001");
        type(form, R.id.login_password_edt, "123456");
        form.findViewById(R.id.login_btn).performClick();
        waitFor(form::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheServersReason() throws Exception {
        LoginActivity login = submitLogin("13800000001", "wrong");
        assertFalse(login.isFinishing());
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // No activity was started: the user stays on the form.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}
