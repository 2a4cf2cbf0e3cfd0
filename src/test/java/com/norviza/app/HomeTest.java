/*
 * Covers the main screen's home and agent tabs under Robolectric against the ServerTest server.
 * home() sets a device fix, logs in, and waits until the loan list has rows. loans, pager and cell
 * reach the RecyclerView, the banner ViewPagers and the grid cards by child position. Tests click
 * banners, grid cells, loans and the notice, then check the started intents' extras or the rows
 * added to the server's data. form() and refused() drive the apply popup, while waitFor,
 * waitForImages and pull cover asynchronous loads and pull-to-refresh.
 */
package com.norviza.app;

import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: home tab, product application, notices, loan banner detail and agent tab. */
public class HomeTest extends ServerTest {
    /**
     * ID number of the accepted application, also reused where the test breaks another field.
     */
    private static final String ID_NUMBER = "110101199003074514";

    /** GPS on with a device fix, then the seeded agent's MainActivity once the home data is shown. */
    private static MainActivity home() throws Exception {
        // The fix comes before login; with location off the loan list never gets an adapter, as
        // gpsOffShowsTheSettingsDialog checks.
        deviceFix();
        final MainActivity main = loginToMain();
        // A child in the list means the home reply has been bound.
        waitFor(() -> loans(main).getChildCount() > 0);
        return main;
    }

    private static RecyclerView loans(MainActivity main) { return main.findViewById(R.id.home_loan_rv); }

    /**
     * The banner's first child is taken as its pager; tests cast it to ViewPager or click its page
     * views.
     */
    private static ViewGroup pager(MainActivity main, int bannerId) { return (ViewGroup) ((ViewGroup) main.findViewById(bannerId)).getChildAt(0); }

    /** The card the home grid shows at that place, on its first page. */
    private static View cell(MainActivity main, int item) { return ((ViewGroup) pager(main, R.id.home_autoGrid).getChildAt(0)).getChildAt(item); }

    /**
     * Size of the server's customers array, compared before and after a submit.
     */
    private int customers() { return server.data.getAsJsonArray("customers").size(); }

    /** The ApplyActivity that main started last, once its page (poster) has loaded. */
    private static ApplyActivity apply(MainActivity main) throws Exception {
        ApplyActivity apply = next(main, ApplyActivity.class);
        ImageView poster = apply.findViewById(R.id.apply_poster_iv);
        // The poster loads only once the page's data has arrived; a failed load leaves it empty.
        waitForImages(() -> poster.getDrawable() != null);
        return apply;
    }

    /** Opens the apply popup and fills it in; returns its view. */
    private static View form(ApplyActivity apply, String name, String phone, String id, boolean tick) {
        apply.findViewById(R.id.apply_ask_btn).performClick();
        // The apply button opens a PopupWindow, and the latest one the application shadow recorded
        // is taken as the form.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) pop.findViewById(R.id.pop_name_edt)).setText(name);
        ((EditText) pop.findViewById(R.id.pop_phone_edt)).setText(phone);
        ((EditText) pop.findViewById(R.id.pop_vcard_edt)).setText(id);
        // Each protocol row has its own checkbox, and all of them are set to tick alike.
        ViewGroup protocols = pop.findViewById(R.id.pop_agreement_lay);
        for (int i = 0; i < protocols.getChildCount(); i++) {
            ((CheckBox) protocols.getChildAt(i).findViewById(R.id.pop_agreement_check)).setChecked(tick);
        }
        return pop;
    }

    @Test
    public void homeLoadsWithAFixAndPullLoadsAgain() throws Exception {
        MainActivity main = home();
        // Counts come from the seeded data: five loans, three credit banners, two loan banners.
        assertEquals(5, loans(main).getAdapter().getItemCount());
        assertEquals("闪电贷", text(loans(main).getChildAt(0).findViewById(R.id.item_loan_name)));
        assertEquals(3, ((ViewPager) pager(main, R.id.home_creditBanner)).getAdapter().getCount());
        assertEquals(2, ((ViewPager) pager(main, R.id.home_loanBanner)).getAdapter().getCount());
        assertEquals("招商银行白金卡", text(cell(main, 0).findViewById(R.id.item_name_tv)));
        assertEquals("提现手续费说明", text(((TextSwitcher) main.findViewById(R.id.home_hostTextBanner)).getCurrentView()));

        // Lowering homeLoans to 3 and pulling must shrink the list, which proves the pull fetched
        // again.
        server.data.getAsJsonObject("service").addProperty("homeLoans", 3);
        pull(main.findViewById(R.id.refresh_lay));
        waitFor(() -> loans(main).getAdapter().getItemCount() == 3);
    }

    @Test
    public void gpsOffShowsTheSettingsDialog() throws Exception {
        // Both providers off is the state GpsUtil.isOPen reports as false.
        locations().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MainActivity main = loginToMain();
        Dialog gps = null;
        // Picks the showing dialog whose message mentions GPS from all the dialogs shown.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.dialog_message) != null && text(d.findViewById(R.id.dialog_message)).contains("GPS")) gps = d;
        }
        assertTrue(gps != null);
        gps.findViewById(R.id.dialog_btn_right).performClick();
        // The right button opens the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        // No adapter: without location the home data was never bound.
        assertNull(loans(main).getAdapter());
    }

    @Test
    public void applyFromTheHomeRecordsTheCustomer() throws Exception {
        MainActivity main = home();
        // Credit banner page 0 starts its activity with flag creditCard and id 1; grid cell 1 uses
        // id 2.
        pager(main, R.id.home_creditBanner).getChildAt(0).performClick();
        Intent banner = shadowOf(main).getNextStartedActivity();
        assertEquals("creditCard", banner.getStringExtra("flag"));
        assertEquals("1", banner.getStringExtra("id"));
        cell(main, 1).performClick();
        assertEquals("2", shadowOf(main).getNextStartedActivity().getStringExtra("id"));

        loans(main).getChildAt(0).findViewById(R.id.item_loan_bt).performClick();
        ApplyActivity apply = apply(main);
        assertEquals("申请贷款", text(apply.findViewById(R.id.title_name_tv)));
        View pop = form(apply, "王小明", "13912345678", ID_NUMBER, true);
        ViewGroup protocols = pop.findViewById(R.id.pop_agreement_lay);
        // The popup lists two protocol rows.
        assertEquals(2, protocols.getChildCount());
        assertEquals(3, ((ViewGroup) pop.findViewById(R.id.pop_aoutut_lay)).getChildCount());
        protocols.getChildAt(0).findViewById(R.id.pop_agreement_tv).performClick();
        // A protocol's link opens the protocol page for id 3 under the server's origin.
        assertEquals(server.origin() + "/protocol/3.html", shadowOf(apply).getNextStartedActivity().getStringExtra("url"));

        int before = customers();
        pop.findViewById(R.id.pop_ask_btn).performClick();
        // Submission is asynchronous; the wait ends when the server holds one more customer.
        waitFor(() -> customers() == before + 1);
        JsonObject row = server.data.getAsJsonArray("customers").get(before).getAsJsonObject();
        // Each pair is split at "=" and rebuilt from the new row's field of that name, so a
        // failure shows key and both values.
        for (String kv : new String[]{"agent=A001", "kind=loan", "product=1", "name=王小明", "phone=13912345678", "PINCodes=" + ID_NUMBER, "state=1"}) {
            assertEquals(kv, kv.split("=")[0] + "=" + row.get(kv.split("=")[0]).getAsString());
        }
        // After the save the app goes on to a WebViewActivity with the loan's apply page.
        waitFor(() -> shadowOf(apply).peekNextStartedActivity() != null);
        WebViewActivity web = next(apply, WebViewActivity.class);
        assertEquals(server.origin() + "/apply/loan-1.html", web.getIntent().getStringExtra("url"));
    }

    /** Presses submit on a form the client refuses: no request goes out (it would show the loading dialog). */
    private static void refused(View pop) {
        // A request would show the loading dialog and add one to the count, so an unchanged count
        // means nothing was sent.
        int dialogs = ShadowDialog.getShownDialogs().size();
        pop.findViewById(R.id.pop_ask_btn).performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void applyFormRefusals() throws Exception {
        MainActivity main = home();
        cell(main, 0).performClick();
        ApplyActivity apply = apply(main);
        int before = customers();
        // Valid fields with the protocols unticked are refused with the agree-first toast.
        refused(form(apply, "王小明", "13912345678", ID_NUMBER, false));
        assertEquals("请先同意相关协议", ShadowToast.getTextOfLatestToast());

        // Each row breaks one field: a Latin-letter name, a phone starting with 12, and an ID
        // number differing from ID_NUMBER in its last character. field holds the EditText expected
        // to show the error for the same row.
        String[][] bad = {{"Wang", "13912345678", ID_NUMBER}, {"王小明", "12912345678", ID_NUMBER}, {"王小明", "13912345678", "110101199003074515"}};
        int[] field = {R.id.pop_name_edt, R.id.pop_phone_edt, R.id.pop_vcard_edt};
        for (int i = 0; i < bad.length; i++) {
            View pop = form(apply, bad[i][0], bad[i][1], bad[i][2], true);
            refused(pop);
            assertTrue(((EditText) pop.findViewById(field[i])).getError() != null);
        }
        // the seeded customer 陈一 already waits on card 1: the server refuses a second application
        form(apply, "陈一", "13911110001", ID_NUMBER, true).findViewById(R.id.pop_ask_btn).performClick();
        // The server's refusal arrives as a toast after an asynchronous reply, so it is polled
        // for.
        waitFor(() -> "该客户已申请过此产品，请等待审核结果".equals(ShadowToast.getTextOfLatestToast()));
        // No customer row was added and no page was started.
        assertEquals(before, customers());
        assertNull(shadowOf(apply).getNextStartedActivity());
    }

    @Test
    public void unknownProductIsRefused() throws Exception {
        loginToMain();
        // Starts ApplyActivity directly with flag, id and from extras, using an id the server has
        // no product for.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplyActivity.class)
                .putExtra("flag", "creditCard").putExtra("id", "999").putExtra("from", "首页");
        final ApplyActivity apply = Robolectric.buildActivity(ApplyActivity.class, intent).setup().get();
        waitFor(() -> "页面加载数据出错".equals(ShadowToast.getTextOfLatestToast()));
        // The failed load leaves no poster, and without a page the ask button opens no popup.
        assertNull(((ImageView) apply.findViewById(R.id.apply_poster_iv)).getDrawable());
        apply.findViewById(R.id.apply_ask_btn).performClick();   // no page: no form
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void noticeOpensItsPage() throws Exception {
        MainActivity main = home();
        // The notice banner opens a page titled with the notice text and pointing at notice 4.
        main.findViewById(R.id.home_hostTextBanner).performClick();
        WebViewActivity web = next(main, WebViewActivity.class);
        assertEquals("提现手续费说明", text(web.findViewById(R.id.title_name_tv)));
        assertEquals(server.origin() + "/notice/4.html", web.getIntent().getStringExtra("url"));
    }

    @Test
    public void loanBannerShowsTheBigImageAndJoins() throws Exception {
        MainActivity main = home();
        // The first loan banner page opens its detail image, and that screen's button leads to
        // InvitationAgentActivity with the join-us text in from.
        pager(main, R.id.home_loanBanner).getChildAt(0).performClick();
        final ImageDetailActivity detail = next(main, ImageDetailActivity.class);
        assertEquals(server.origin() + "/poster/loan-1-detail.jpg", detail.getIntent().getStringExtra("imgUrl"));
        ImageView big = detail.findViewById(R.id.image_poster_iv);
        waitForImages(() -> big.getDrawable() != null);
        detail.findViewById(R.id.image_ask_btn).performClick();
        assertEquals("加入我们", next(detail, InvitationAgentActivity.class).getIntent().getStringExtra("from"));
    }

    @Test
    public void agentTabShowsEachRankAndPullLoadsAgain() throws Exception {
        final MainActivity main = loginToMain();
        main.findViewById(R.id.navigation_agent).performClick();
        final ListView table = main.findViewById(R.id.agent_table_list);
        // Rank 1 needs no click, so its slot holds a placeholder 0.
        int[] lays = {0, R.id.agent_ident_rank2_lay, R.id.agent_ident_rank3_lay};
        int[] rankColumns = {R.id.item_agent_table_name1, R.id.item_agent_table_name2, R.id.item_agent_table_name3};
        // Text color expected on the column of the selected rank.
        int highlight = main.getResources().getColor(R.color.orange_alpha_btn);
        for (int rank = 1; rank <= 3; rank++) {   // rank 1 loads as the tab shows
            if (rank > 1) main.findViewById(lays[rank - 1]).performClick();
            final JsonObject seeded = server.data.getAsJsonArray("ranks").get(rank - 1).getAsJsonObject();
            // Matching the seeded loanContent shows this rank's reply has arrived; the card
            // content is then checked without waiting.
            waitFor(() -> seeded.get("loanContent").getAsString().equals(text(main.findViewById(R.id.agent_ident_rank_content))));
            assertEquals(seeded.get("cardContent").getAsString(), text(main.findViewById(R.id.agent_ident_rank_content2)));
            // Row 0 is built straight from the adapter, for the table of the rank just loaded.
            View row = table.getAdapter().getView(0, null, table);   // the table of this rank highlights its column
            assertEquals("招商银行", text(row.findViewById(R.id.item_agent_table_name0)));
            assertEquals(highlight, ((TextView) row.findViewById(rankColumns[rank - 1])).getCurrentTextColor());
        }
        // Rank 3, the last one clicked, stays selected, and its label must read the gold-agent
        // name.
        assertEquals("金牌代理", text(main.findViewById(R.id.agent_ident_rank)));

        // Changing rank 3's card content on the server and pulling must show the new text, so the
        // refresh reloads the selected rank.
        server.data.getAsJsonArray("ranks").get(2).getAsJsonObject().addProperty("cardContent", "金牌代理新规");
        pull(main.findViewById(R.id.agent_swipeRefresh));
        waitFor(() -> "金牌代理新规".equals(text(main.findViewById(R.id.agent_ident_rank_content2))));
    }
}
