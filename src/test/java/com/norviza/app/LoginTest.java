package com.norviza.app;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends ServerTest {
    @Test
    public void appStartsAtTheLoginForm() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(login.isFinishing());
        assertNotNull(login.findViewById(R.id.login_btn));
    }

    @Test
    public void loginOpensMainAndIsRemembered() throws Exception {
        LoginActivity login = submitLogin("13800000001", "123456");
        assertTrue(login.isFinishing());
        MainActivity main = startMain(shadowOf(login).getNextStartedActivity());
        assertEquals(4, ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter().getCount());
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
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}
