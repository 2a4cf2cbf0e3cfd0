/*
 * UI tests for the pages under the personal tab, run against the test server: income details with
 * date ranges, tabs and pull to refresh; the invitation posters with preview, save and share; and
 * the information pages. open() logs in and switches to the personal tab once per test, caches the
 * MainActivity in main, then clicks a row and returns the activity it starts. Replies arrive
 * asynchronously, so most checks wait for a visible result first: a new list adapter, a loaded
 * bitmap or a toast.
 */
package com.norviza.app;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: income details, invitation posters and the information pages, from the personal tab. */
public class InfoTest extends ServerTest {
    /**
     * Set by the first open(), or directly by a test; later open() calls reuse it instead of
     * logging in again.
     */
    private MainActivity main;

    private <T extends android.app.Activity> T open(int row, Class<T> cls) throws Exception {
        if (main == null) {
            main = loginToMain();
            // The rows can only be clicked once the personal tab is shown; idle lets the tab
            // switch settle first.
            main.findViewById(R.id.navigation_personal).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        main.findViewById(row).performClick();
        return next(main, cls);
    }

    private static void pickDate(TextView field, int y, int m, int d) {
        field.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, hence m - 1: month 3 is passed as 2.
        dialog.updateDate(y, m - 1, d);
        // The positive button writes the date into the field; idle runs that UI work before the
        // next pick.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view (or pulls the list) and waits for the income list to get its new rows. */
    private static String[] reload(IncomeDetailsActivity a, View click) throws Exception {
        RecyclerView list = a.findViewById(R.id.income_content_list);
        // A reload installs a new adapter rather than refreshing the old one, so a change of
        // identity shows that the new rows are in.
        RecyclerView.Adapter before = list.getAdapter();
        if (click != null) {
            click.performClick();
        } else {
            // A null click means a swipe on the refresh layout instead.
            pull(a.findViewById(R.id.income_swipeRefresh));
        }
        waitFor(() -> list.getAdapter() != before);
        return rowTexts(list);
    }

    private IncomeDetailsActivity incomeBetween(int[] from, int[] to) throws Exception {
        IncomeDetailsActivity a = open(R.id.persional_income_details_lay, IncomeDetailsActivity.class);
        // Waits for the first load, so its late adapter is not mistaken for the reload's.
        waitFor(() -> ((RecyclerView) a.findViewById(R.id.income_content_list)).getAdapter() != null);
        pickDate(a.findViewById(R.id.income_start_time_tv), from[0], from[1], from[2]);
        pickDate(a.findViewById(R.id.income_end_time_tv), to[0], to[1], to[2]);
        return a;
    }

    /** The range's last day is kept whole, the day before its first is out; a pull reloads. */
    @Test
    public void incomeDetailsShowTheChosenDatesAndRefreshOnPull() throws Exception {
        IncomeDetailsActivity a = incomeBetween(new int[]{2026, 1, 21}, new int[]{2026, 3, 3});
        assertEquals("2026-01-21 2026-03-03", text(a, R.id.income_start_time_tv, R.id.income_end_time_tv));
        // The query button loads the chosen range; rows come newest first.
        String[] rows = reload(a, a.findViewById(R.id.income_check_btn_tv));
        assertEquals(2, rows.length);                              // 2026-01-20 is out, 2026-03-03 09:15 is in
        assertTrue(rows[0], rows[0].startsWith("2026-03-03 09:15:00 已作废 100"));
        assertTrue(rows[1], rows[1].startsWith("2026-02-18"));

        JsonObject w = new JsonObject();
        w.addProperty("agent", "A001");
        w.addProperty("cashAmount", "300");
        w.addProperty("serviceCharge", "1.80");
        w.addProperty("state", "1");
        w.addProperty("applicationTime", "2026-03-03 11:00:00");
        // A withdrawal added to the server data after the first load proves the pull fetches
        // again: it leads the list and the count goes from 2 to 3.
        server.data.getAsJsonArray("withdrawals").add(w);
        rows = reload(a, null);
        assertEquals(3, rows.length);
        assertTrue(rows[0], rows[0].startsWith("2026-03-03 11:00:00 未发放 300"));
        // The refresh indicator must be cleared once the reply has been shown.
        assertFalse(((SwipeRefreshLayout) a.findViewById(R.id.income_swipeRefresh)).isRefreshing());
    }

    @Test
    public void eachIncomeTabShowsItsOwnRecords() throws Exception {
        IncomeDetailsActivity a = incomeBetween(new int[]{2026, 1, 1}, new int[]{2026, 3, 31});
        // Each tab button loads only its own records, newest first.
        assertEquals("[2026-03-02 18:00:00 陈一 未发放 120, 2026-01-12 10:00:00 吴三 已发放 100]",
                Arrays.toString(reload(a, a.findViewById(R.id.income_settle_tv3))));
        assertEquals("[2026-03-09 09:30:00 冯五 未发放 85, 2026-02-21 09:00:00 褚六 已发放 70]",
                Arrays.toString(reload(a, a.findViewById(R.id.income_settle_tv4))));
        assertEquals("[2026-03-12 08:00:00 王五 未发放 8.5, 2026-02-03 08:00:00 李四 已发放 15]",
                Arrays.toString(reload(a, a.findViewById(R.id.income_settle_tv2))));
        // After the tv2 tab the subordinate row is shown and its loan button loads a single
        // record; going back to tv1 hides the row again.
        assertEquals(View.VISIBLE, a.findViewById(R.id.income_subordinate_lay).getVisibility());
        assertEquals("[2026-01-25 08:00:00 赵六 已发放 12]", Arrays.toString(reload(a, a.findViewById(R.id.income_sub_loan_tv))));
        assertEquals(3, reload(a, a.findViewById(R.id.income_settle_tv1)).length);
        assertEquals(View.GONE, a.findViewById(R.id.income_subordinate_lay).getVisibility());
    }

    private static android.graphics.Bitmap bitmap(ImageView iv) {
        // null while the view holds no bitmap drawable, for example before a poster has loaded.
        return iv.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) iv.getDrawable()).getBitmap() : null;
    }

    /** The preview is scaled to the screen width: the posters' own colours tell them apart. */
    private static boolean samePoster(ImageView a, ImageView b) {
        // Scaling changes the size, so only the colour of the pixel at (1, 1) is compared; two
        // loaded images with the same pixel count as the same poster.
        return bitmap(a) != null && bitmap(b) != null && bitmap(a).getPixel(1, 1) == bitmap(b).getPixel(1, 1);
    }

    private static File[] saved() {
        // listFiles returns null when the images directory does not exist yet; this maps that to
        // an empty array.
        File[] files = new File(KWApplication.getInstance().GetDataPath(), "images").listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void invitationPostersPreviewSaveAndShare() throws Exception {
        InvitationAgentActivity a = open(R.id.persional_invitation_agent_btn, InvitationAgentActivity.class);
        ImageView big = a.findViewById(R.id.image_poster_iv4), t1 = a.findViewById(R.id.image_poster_iv1),
                t2 = a.findViewById(R.id.image_poster_iv2), t3 = a.findViewById(R.id.image_poster_iv3);
        // Waits for the preview, all three thumbnails and the share bar; the preview starts out
        // showing the first poster.
        waitForImages(() -> bitmap(big) != null && bitmap(t1) != null && bitmap(t2) != null && bitmap(t3) != null
                && a.findViewById(R.id.shared_share_lay).getVisibility() == View.VISIBLE);
        assertTrue(samePoster(big, t1) && !samePoster(t1, t2));

        // Clicking the second thumbnail swaps the preview and moves the selection to it.
        t2.performClick();
        waitForImages(() -> samePoster(big, t2));
        assertTrue(t2.isSelected() && !t1.isSelected());

        a.findViewById(R.id.shared_save_img_btn).performClick();
        waitFor(() -> "保存成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, saved().length);
        // The saved file must be byte for byte the second poster as served.
        assertArrayEquals(served("/poster/invite-A001-2.jpg"), Files.readAllBytes(saved()[0].toPath()));

        for (int button : new int[]{R.id.shared_weixin_btn, R.id.shared_wx_friends_btn}) {
            // Reset before each click so the wait sees this button's toast, not the previous
            // one's.
            ShadowToast.reset();
            a.findViewById(button).performClick();
            waitFor(() -> "未安装微信".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void thumbnailsWaitForThePosters() throws Exception {
        main = loginToMain();
        main.findViewById(R.id.navigation_personal).performClick();
        // Waits for the profile name, so the login data is in before the server stops.
        waitFor(() -> "张三".equals(text(main, R.id.persional_user_name)));
        server.stop();   // the poster request fails
        ShadowToast.reset();
        InvitationAgentActivity a = open(R.id.persional_invitation_agent_btn, InvitationAgentActivity.class);
        // The failed poster request shows up as a toast.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // With no posters loaded, thumbnail clicks change nothing: the first stays selected.
        a.findViewById(R.id.image_poster_iv2).performClick();
        a.findViewById(R.id.image_poster_iv3).performClick();
        assertTrue(a.findViewById(R.id.image_poster_iv1).isSelected());
    }

    @Test
    public void informationPagesShowTheirContent() throws Exception {
        SharedActivity notices = open(R.id.persional_notice_lay, SharedActivity.class);
        RecyclerView list = notices.findViewById(R.id.shared_notice_list);
        waitFor(() -> list.getAdapter() != null);
        String[] rows = rowTexts(list);
        assertEquals(4, rows.length);
        assertTrue(rows[0], rows[0].startsWith("提现手续费说明"));
        // The first notice opens a web page for that notice, loaded from the test server's origin.
        list.getChildAt(0).findViewById(R.id.item_notice_lay).performClick();
        WebViewActivity web = next(notices, WebViewActivity.class);
        assertEquals(server.origin() + "/notice/4.html", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());

        // 公众号, 客服, 商务合作, 平台简介, 关于app: the text each shows (null: none), and whether it offers save and share
        int[] pages = {R.id.persional_wechat_lay, R.id.persional_customer_service_lay, R.id.persional_business_cooperation_lay,
                R.id.persional_brief_introduction_lay, R.id.persional_app_lay};
        // texts and saves run parallel to pages, by index.
        String[] texts = {null, "norviza_kf", "bd@norviza.example", null, null};
        boolean[] saves = {true, true, true, false, false};
        SharedActivity[] shown = new SharedActivity[pages.length];
        for (int i = 0; i < pages.length; i++) {
            SharedActivity s = shown[i] = open(pages[i], SharedActivity.class);
            ImageView img = s.findViewById(R.id.shared_content_img);
            // Each page is checked only after its image has loaded.
            waitForImages(() -> bitmap(img) != null);
            TextView tv = s.findViewById(R.id.shared_content_tv);
            // The text view is visible exactly when a text is expected for that page.
            assertEquals(texts[i] != null, tv.getVisibility() == View.VISIBLE);
            assertTrue(texts[i] == null || tv.getText().toString().contains(texts[i]));
            assertEquals(saves[i], s.findViewById(R.id.shared_share_lay).getVisibility() == View.VISIBLE);
        }
        shown[1].findViewById(R.id.shared_save_img_btn).performClick();   // 客服 saves its QR code
        // This toast has no trailing mark, unlike the one after a poster save.
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // saved()[0] relies on the QR code being the only file saved in this test.
        assertArrayEquals(served("/img/kefu-qr.png"), Files.readAllBytes(saved()[0].toPath()));
    }
}
