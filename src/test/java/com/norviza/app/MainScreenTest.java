/*
 * Tests the main screen against the test server: pager and bottom navigation kept in step, the
 * permission request and its detour through settings, the update check's dialogs and APK download,
 * and replies that arrive after the screen is gone. Release data in server.data is edited before a
 * MainActivity starts, and that data decides whether the update dialog is forced, optional or
 * absent. The dialogs live in private fields of MainActivity and GasDialog, so they are read by
 * reflection.
 */
package com.norviza.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;

import com.google.gson.JsonObject;
import com.norviza.app.http.ReqUtil;
import com.norviza.app.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends ServerTest {
    @Test
    public void fourTabsFollowTheBottomNavigationBothWays() throws Exception {
        MainActivity main = loginToMain();
        ViewPager pager = main.findViewById(R.id.view_pager);
        BottomNavigationView nav = main.findViewById(R.id.navigation);
        // Four pages and four menu items, one for each tab.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, nav.getMenu().size());

        main.findViewById(R.id.navigation_product).performClick();
        // The product item maps to page 2; setting the page from code moves the menu selection the
        // other way.
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(3);
        assertEquals(R.id.navigation_personal, nav.getSelectedItemId());
        pager.setCurrentItem(0);
        assertEquals(R.id.navigation_home, nav.getSelectedItemId());
    }

    @Test
    public void permanentDenialLeadsToSettingsAndIsCheckedOnReturn() throws Exception {
        LoginActivity login = submitLogin("13800000001", "123456");
        Intent toMain = shadowOf(login).getNextStartedActivity();
        // Built from the login's intent instead of loginToMain, so permissions are not yet
        // granted: request 1001 is pending and the pager has no adapter.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        assertEquals(1001, shadowOf(main).getLastRequestedPermission().requestCode);
        assertNull(((ViewPager) main.findViewById(R.id.view_pager)).getAdapter());

        // "Don't ask again": denied, and Android gives no rationale any more.
        String[] perms = main.needPermissions;
        for (String p : perms) {
            shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(p, false);
        }
        int[] denied = new int[perms.length];
        java.util.Arrays.fill(denied, android.content.pm.PackageManager.PERMISSION_DENIED);
        // All denied with no rationale, which is Android's sign of a permanent denial; main
        // answers with the ask-again dialog.
        main.onRequestPermissionsResult(1001, perms, denied);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.dialog_rationale_ask_again), text(dialog, R.id.core_dialog_message));
        dialog.findViewById(R.id.core_dialog_positive).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult settings =
                shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:com.norviza.app", settings.intent.getData().toString());
        // The app's details screen in settings is opened for a result, with code 1000.
        assertEquals(1000, settings.requestCode);

        // The user grants them in the settings screen and comes back: checked again, the tabs appear.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        // The result code does not matter: coming back with RESULT_CANCELED still rechecks, and
        // the grants now let the four tabs load.
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(4, ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter().getCount());
    }

    @Test
    public void updateIsDownloadedVerifiedAndInstalledThenOfferedWithoutDownload() throws Exception {
        MainActivity main = loginToMain();
        Dialog offer = updateDialog(main);
        assertEquals("下载", text(offer, R.id.dialog_btn_right));
        offer.findViewById(R.id.dialog_btn_right).performClick();
        Dialog progress = gasDialog(main, "progressBar");
        // A started activity means the download finished and the installer was launched.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

        long size = new File("stubs/server/files/norviza.apk").length();
        assertEquals("100/100", text(progress, R.id.progressBar_left_text));
        // Utils.ByteToM formats the byte count; at completion both sides equal the full size.
        assertEquals(Utils.ByteToM(size) + "/" + Utils.ByteToM(size), text(progress, R.id.progressBar_right_text));
        assertFalse(progress.isShowing());
        assertInstaller(shadowOf(main).getNextStartedActivity());
        File apk = apk();
        // The APK stays on disk at full size for the next start.
        assertEquals(size, apk.length());

        // Next start: the verified file is offered for install, with no new download.
        MainActivity again = startMain(new Intent(main, MainActivity.class));
        // On this start the file already passes the check, so the button reads install and nothing
        // is downloaded.
        Dialog install = updateDialog(again);
        assertEquals("安装", text(install, R.id.dialog_btn_right));
        install.findViewById(R.id.dialog_btn_right).performClick();
        assertInstaller(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void corruptedDownloadIsDeletedAndRefused() throws Exception {
        // An md5 that cannot match the served file makes verification fail.
        release().addProperty("md5", "0123456789abcdef0123456789abcdef");
        MainActivity main = loginToMain();
        updateDialog(main).findViewById(R.id.dialog_btn_right).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("安装包校验失败,请重新下载", ShadowToast.getTextOfLatestToast());
        // The failed file is deleted and no installer is started.
        assertFalse(apk().exists());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void releaseDecidesForcedOptionalOrNoDialog() throws Exception {
        release().addProperty("lowest", "1.0.0");   // installed 1.0.0 is at the lowest, still supported: optional
        Dialog optional = updateDialog(loginToMain());
        // An optional update shows the left button, and clicking it closes the dialog.
        assertEquals(android.view.View.VISIBLE, optional.findViewById(R.id.dialog_btn_left).getVisibility());
        optional.findViewById(R.id.dialog_btn_left).performClick();
        assertFalse(optional.isShowing());

        release().addProperty("lowest", "1.0.1");   // installed 1.0.0 is below the lowest: forced
        MainActivity forced = startMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        Dialog dialog = updateDialog(forced);
        assertEquals(android.view.View.GONE, dialog.findViewById(R.id.dialog_btn_left).getVisibility());
        ((android.view.View) dialog.findViewById(R.id.layout_back).getParent()).performClick(); // backdrop tap
        // A forced dialog stays open after a tap on the backdrop.
        assertTrue(dialog.isShowing());

        release().addProperty("lowest", "0.9.0");
        release().addProperty("current", "1.0.0");  // nothing newer: no dialog
        MainActivity current = startMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Waits for the update info, so the missing dialog is not checked before the reply
        // arrives.
        waitFor(() -> field(current, "updateInfo") != null);
        assertNull(field(current, "updateAlertDialog"));
    }

    /** The main screen left while the home, agent, product and personal tabs wait for their replies: these find no screen. */
    @Test
    public void repliesThatComeAfterTheMainScreenIsLeftFindNoScreen() throws Exception {
        deviceFix();
        MainActivity main = loginToMain();
        main.findViewById(R.id.navigation_product).performClick();
        main.findViewById(R.id.product_customer_btn).performClick();
        pull(main.findViewById(R.id.refresh_lay));
        main.findViewById(R.id.navigation_agent).performClick();
        main.findViewById(R.id.navigation_personal).performClick();
        main.findViewById(R.id.persional_already_manifested_Lay).performClick();   // before the profile has come: nothing opens
        assertNull(shadowOf(main).getNextStartedActivity());
        // Destroyed while its calls are in flight; once the dispatcher has none running or queued,
        // idle runs the late callbacks, and the test passes if none of them throws.
        mainController.pause().stop().destroy();
        okhttp3.Dispatcher calls = ReqUtil.getInstance().getClient().dispatcher();
        waitFor(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the update check's dialog of this MainActivity. */
    private static Dialog updateDialog(MainActivity main) throws Exception {
        waitFor(() -> field(main, "updateAlertDialog") != null);
        Dialog d = gasDialog(main, "updateAlertDialog");
        assertTrue(d.isShowing());
        return d;
    }

    /** The platform Dialog inside MainActivity's GasDialog field of that name. */
    private static Dialog gasDialog(MainActivity main, String name) throws Exception {
        // GasDialog keeps the platform Dialog in its private field named dialog.
        Field f = com.norviza.app.update.GasDialog.class.getDeclaredField("dialog");
        f.setAccessible(true);
        return (Dialog) f.get(field(main, name));
    }

    private JsonObject release() {
        return server.data.getAsJsonObject("release");
    }

    private static File apk() {
        // The file name carries 1.1.0, the version the release offers.
        return new File(KWApplication.getInstance().GetDataPath() + "/apk/kw_client1.1.0.apk");
    }

    private static void assertInstaller(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertTrue(intent.getData().toString(),
                intent.getData().toString().startsWith("content://com.norviza.app.provider/"));
        assertTrue(intent.getData().toString().endsWith("/apk/kw_client1.1.0.apk"));
    }

    private static Object field(Object o, String name) throws Exception {
        // Looked up on MainActivity only, so the field must be declared there, not inherited.
        Field f = MainActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
