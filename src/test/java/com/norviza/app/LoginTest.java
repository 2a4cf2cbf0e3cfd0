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
    @Test
    public void appStartsAtTheLoginForm() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertFalse(login.isFinishing());
        for (int id : new int[]{R.id.login_phone_edt, R.id.login_password_edt, R.id.login_btn}) {
            assertTrue(login.findViewById(id).isShown());
        }
    }

    @Test
    public void loginOpensMainAndIsRemembered() throws Exception {
        LoginActivity login = submitLogin("13800000001", "123456");
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("login_info", Context.MODE_PRIVATE)
                .getString("user_info", "").contains("A001"));

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(again.isFinishing());
        Intent intent = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheServersReason() throws Exception {
        LoginActivity login = submitLogin("13800000001", "wrong");
        assertFalse(login.isFinishing());
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}
