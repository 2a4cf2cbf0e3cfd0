/*
 * Drives the account screens end to end under Robolectric. Each test opens a screen from a fresh
 * LoginActivity, types into fields and clicks. settle() then waits until no loading dialog shows,
 * and the test checks toasts, field errors, finishing state and the server's records. The
 * inherited server object provides the live captcha texts, the SMS codes recorded per phone in
 * outbox, and the JSON store data, whose agents array holds each phone's password. Apart from that
 * server, the tests share only the login_info preferences.
 */
package com.norviza.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Register, forgot / change password and sign out, from the launcher against the stand-in server. */
public class AccountTest extends ServerTest {

    /**
     * Registers a new phone after refreshing the captcha, then logs in; the saved user_info must
     * contain the agent code the form showed.
     */
    @Test
    public void registerWithRefreshedCaptchaThenLogIn() throws Exception {
        RegisterActivity reg = open(RegisterActivity.class, R.id.login_register_tv);
        Map.Entry<String, String> first = captcha();
        ImageView img = (ImageView) reg.findViewById(R.id.regist_ver_code_img);
        waitForImages(() -> img.getDrawable() != null);
        // The field's text must look like A followed by three digits; login later must store it
        // inside user_info.
        String code = text(reg, R.id.regist_job_number_edt);
        assertTrue(code.matches("A\\d{3}"));

        // Tapping the image asks for a new captcha; captcha() still demands exactly one live
        // entry, so the old one must be gone.
        img.performClick();
        settle();
        Map.Entry<String, String> refreshed = captcha();
        assertNotEquals(first.getKey(), refreshed.getKey());
        assertNotEquals(first.getValue(), refreshed.getValue());   // a new text, which the form now expects

        // Returns the code the server put in its outbox for this phone, which the submit then
        // uses.
        String sms = sms(reg, "13900000009", refreshed.getValue());
        assertEquals("验证码发送成功", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.regist_user_name_edt, "钱九");
        type(reg, R.id.regist_job_number2_edt, "A001");
        // submit types the password twice, so the confirm check passes.
        submit(reg, "abc123", sms);
        assertTrue(reg.isFinishing());
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

        LoginActivity login = submitLogin("13900000009", "abc123");
        assertTrue(login.isFinishing());
        assertTrue(prefs().getString("user_info", "").contains(code));
    }

    @Test
    public void forgotPasswordThenLogInWithTheNewOne() throws Exception {
        // Resets the password through the forgot link; a successful login with the new password
        // proves the server stored it.
        ForgetPasswordActivity fp = open(ForgetPasswordActivity.class, R.id.login_forget_tv);
        String sms = sms(fp, "13800000002", captcha().getValue());   // type "xiugai" on this branch too
        submit(fp, "newpass1", sms);
        assertTrue(fp.isFinishing());
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(submitLogin("13800000002", "newpass1").isFinishing());
    }

    @Test
    public void changePasswordFromPersonalInfo() throws Exception {
        // Reaches the same ForgetPasswordActivity from the personal tab; only the title tells this
        // entry apart.
        MainActivity main = loginToMain();
        main.findViewById(R.id.navigation_personal).performClick();
        settle();
        main.findViewById(R.id.persional_head_portrait).performClick();
        PersonalActivity personal = next(main, PersonalActivity.class);
        personal.findViewById(R.id.personal_change_password_lay).performClick();
        ForgetPasswordActivity fp = next(personal, ForgetPasswordActivity.class);
        assertEquals("修改密码", text(fp, R.id.title_name_tv));
        submit(fp, "changed9", sms(fp, "13800000001", captcha().getValue()));
        assertTrue(fp.isFinishing());
        // Reads the stored password straight from the server's agents array instead of logging in
        // again.
        assertEquals("changed9", password("13800000001"));
    }

    @Test
    public void signOutFromThePersonalTab() throws Exception {
        MainActivity main = loginToMain();
        main.findViewById(R.id.navigation_personal).performClick();
        settle();
        main.findViewById(R.id.persional_sign_out).performClick();
        // All dialogs shown so far are scanned; only the showing one with the sign-out question
        // gets its positive button clicked.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = (TextView) d.findViewById(R.id.core_dialog_message);
            if (d.isShowing() && message != null && "确定需要退出登录？".equals(message.getText().toString())) {
                d.findViewById(R.id.core_dialog_positive).performClick();
            }
        }
        assertTrue(main.isFinishing());
        // The default true makes this fail if the key is missing rather than set to false.
        assertFalse(prefs().getBoolean("isLogin", true));
        LoginActivity login = next(main, LoginActivity.class);
        assertFalse(login.isFinishing());
    }

    @Test
    public void harmlessMistakesShowTheirMessagesAndSendNothing() throws Exception {
        // A missing password is caught on the client: the field error appears and no dialog at all
        // has been shown.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_phone_edt, "13800000001");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("不能为空", error(login, R.id.login_password_edt));
        assertNull(ShadowDialog.getLatestDialog());

        RegisterActivity reg = open(RegisterActivity.class, R.id.login_register_tv);
        String text = captcha().getValue();
        // Any request after this point would show a newer loading dialog, so sameness at the end
        // proves none started.
        Dialog last = ShadowDialog.getLatestDialog();
        // A seven-digit phone fails the format check on the send-SMS click.
        type(reg, R.id.regist_phone_edt, "1380000");
        type(reg, R.id.regist_ver_code_edt, text);
        reg.findViewById(R.id.regist_send_sms).performClick();
        assertEquals("手机号码格式不正确", error(reg, R.id.regist_phone_edt));
        type(reg, R.id.regist_phone_edt, "13900000009");
        type(reg, R.id.regist_ver_code_edt, "0000");   // 0 is never in a captcha
        reg.findViewById(R.id.regist_send_sms).performClick();
        assertEquals("验证码输入不正确", error(reg, R.id.regist_ver_code_edt));
        type(reg, R.id.regist_ver_code_edt, text);
        // Phone and captcha are now valid, so the submit reaches the empty-password check.
        type(reg, R.id.regist_password_edt, "");
        reg.findViewById(R.id.regist_ask_btn).performClick();
        assertEquals("不能为空", error(reg, R.id.regist_password_edt));
        type(reg, R.id.regist_password_edt, "abc123");
        type(reg, R.id.regist_password_confirm_edt, "abc124");
        reg.findViewById(R.id.regist_ask_btn).performClick();
        assertEquals("两次输入的密码不一致", error(reg, R.id.regist_password_confirm_edt));
        assertSame(last, ShadowDialog.getLatestDialog());   // no request started its loading dialog
        // No SMS went out from any of the refused clicks.
        assertTrue(server.outbox.isEmpty());
    }

    @Test
    public void withoutTheCaptchaPageTheFormsRefuseAndSendNothing() throws Exception {
        // No captcha text ever loads, so any typed code is refused, on the send-SMS click and on
        // submit alike.
        server.stop();   // the captcha request fails
        for (Class<? extends Activity> cls : java.util.Arrays.asList(RegisterActivity.class, ForgetPasswordActivity.class)) {
            Activity a = open(cls, cls == RegisterActivity.class ? R.id.login_register_tv : R.id.login_forget_tv);
            type(a, R.id.regist_phone_edt, "13800000002");
            type(a, R.id.regist_ver_code_edt, "ABCD");
            a.findViewById(R.id.regist_send_sms).performClick();
            assertEquals("验证码输入不正确", error(a, R.id.regist_ver_code_edt));
            ((EditText) a.findViewById(R.id.regist_ver_code_edt)).setError(null);
            a.findViewById(R.id.regist_ask_btn).performClick();
            assertEquals("验证码输入不正确", error(a, R.id.regist_ver_code_edt));
            assertFalse(a.isFinishing());
        }
    }

    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        ForgetPasswordActivity fp = open(ForgetPasswordActivity.class, R.id.login_forget_tv);
        String sms = sms(fp, "13800000002", captcha().getValue());
        // Changes only the sixth character, wrapping 9 to 0: for example 123459 becomes 123450,
        // wrong by one digit.
        submit(fp, "newpass1", sms.substring(0, 5) + (sms.charAt(5) == '9' ? '0' : (char) (sms.charAt(5) + 1)));
        assertFalse(fp.isFinishing());
        assertEquals("短信验证码错误", ShadowToast.getTextOfLatestToast());
        // The stored password must keep its earlier value.
        assertEquals("123456", password("13800000002"));
    }

    @Test
    public void registeringAnExistingPhoneIsRefused() throws Exception {
        // Agent count before the attempt, so the final check proves no row was added.
        int agents = server.data.getAsJsonArray("agents").size();
        RegisterActivity reg = open(RegisterActivity.class, R.id.login_register_tv);
        // Null: the server sent no code to an already registered phone.
        assertNull(sms(reg, "13800000002", captcha().getValue()));
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.regist_user_name_edt, "李四");
        type(reg, R.id.regist_job_number2_edt, "A001");
        // Reset so the toast read after submit must come from the submit, not from the earlier SMS
        // refusal.
        ShadowToast.reset();
        // An arbitrary SMS code; the submit must be refused with the same message.
        submit(reg, "abc123", "123456");
        assertFalse(reg.isFinishing());
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
        assertEquals(agents, server.data.getAsJsonArray("agents").size());
    }

    // ------------------------------------------------------------------ helpers

    /** The login form's link to the given screen, clicked; that screen started, its captcha loaded. */
    private static <T extends Activity> T open(Class<T> cls, int link) throws Exception {
        // Each call builds a new LoginActivity; next() is used to get the screen its link started.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(link).performClick();
        T screen = next(login, cls);
        // Waits out the captcha load's loading dialog before the screen is used.
        settle();
        return screen;
    }

    /** The one live captcha: image URL and the text it shows. */
    private Map.Entry<String, String> captcha() {
        Map<String, String> all = server.captchaTexts();
        // Fails when more or fewer than one captcha is live, for example when a refresh left the
        // old one behind.
        assertEquals(1, all.size());
        return all.entrySet().iterator().next();
    }

    /** Asks for an SMS code with phone and captcha; returns the code the outbox got (null if none). */
    private String sms(Activity a, String phone, String captcha) throws Exception {
        type(a, R.id.regist_phone_edt, phone);
        type(a, R.id.regist_ver_code_edt, captcha);
        a.findViewById(R.id.regist_send_sms).performClick();
        settle();
        // Null when the server recorded no code for this phone.
        return server.outbox.get(phone);
    }

    /**
     * The same password goes into both fields, so a mismatch is never why a submit is refused.
     */
    private static void submit(Activity a, String password, String sms) throws Exception {
        type(a, R.id.regist_password_edt, password);
        type(a, R.id.regist_password_confirm_edt, password);
        type(a, R.id.regist_sms_code_edt, sms);
        a.findViewById(R.id.regist_ask_btn).performClick();
        settle();
    }

    /** Waits until no loading dialog shows, i.e. the replies of the requests started were handled. */
    private static void settle() throws Exception {
        // A dialog counts as a loading dialog when it contains core_loading_text, the view
        // DialogUtil fills; confirmation dialogs do not hold up the wait.
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(R.id.core_loading_text) != null) {
                    return false;
                }
            }
            return true;
        });
    }

    private String password(String phone) {
        // Linear search by mobilePhone; null when no agent matches.
        for (JsonElement a : server.data.getAsJsonArray("agents")) {
            if (a.getAsJsonObject().get("mobilePhone").getAsString().equals(phone)) {
                return a.getAsJsonObject().get("password").getAsString();
            }
        }
        return null;
    }

    private static String error(Activity a, int id) {
        // Null when the field carries no error.
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    private static android.content.SharedPreferences prefs() {
        // The tests read user_info and isLogin from this file.
        return RuntimeEnvironment.getApplication().getSharedPreferences("login_info", Context.MODE_PRIVATE);
    }
}
