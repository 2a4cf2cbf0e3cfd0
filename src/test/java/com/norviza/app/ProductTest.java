/*
 * Robolectric tests of the product tab in MainActivity against the stub server: the card list,
 * which loads 20 rows a page, adds a page on each push-up and reloads page one on a pull-down; the
 * loan, customer and team lists behind the menu buttons; the poster, commission, phone and notice
 * links; and what happens when a request cannot reach the server. openProduct fills main, root and
 * list, which every helper reads, so each test calls it before anything else. Tests that need
 * other totals edit server.data before calling it, and a server that cannot be reached is
 * simulated by pointing Constants.SERVER_PROPERTY at the DEAD port and, where the test goes on,
 * back at server.origin().
 */
package com.norviza.app;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.norviza.app.navigation.FragmentProduct;
import com.norviza.app.utils.Constants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: the product tab (cards, loans, my customers, my team) from the launcher. */
public class ProductTest extends ServerTest {
    /**
     * Set by openProduct, the screen the tab lives in; also the activity whose started intents
     * next() reads.
     */
    private MainActivity main;
    private View root;
    /**
     * The tab's RecyclerView, reused by every menu, so rows() always counts whichever list is
     * showing.
     */
    private RecyclerView list;

    @Test
    public void cardsPageOnPushUpUntilTheTotalAndPullDownReloadsPageOne() throws Exception {
        openProduct();
        assertEquals("新户办卡享首刷礼，佣金审核通过后T+3到账", text(root, R.id.product_hostTextBanner));
        // The seeded 25 cards make page one 20 rows and page two 5 more.
        pushUpTo(25);
        // A push past the total must give the no-more-data toast and leave 25 rows.
        pushUp();
        waitFor(() -> "暂无更多数据!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(25, rows());
        pullDown();
        // Back to 20, not 45: the pull replaces the rows with page one instead of adding to them.
        waitFor(() -> rows() == 20);
        // After the reload, paging starts over at page two.
        pushUpTo(25);
    }

    @Test
    public void loansShowTheirFirstPageAndTheNextOnPushUp() throws Exception {
        openProduct();
        root.findViewById(R.id.product_loan_btn).performClick();
        // Twenty rows alone would still match the cards, so the first row's commission label,
        // different from the cards', shows the loans have replaced them.
        waitFor(() -> rows() == 20 && "最高奖金70".equals(text(row(0), R.id.detal_commission_btn)));
        // 22 seeded loans: the second page adds 2.
        pushUpTo(22);
    }

    @Test
    public void posterOpensSharedPageWithSaveAndShareAndCommissionShowsTheThreeRanks() throws Exception {
        openProduct();
        row(0).findViewById(R.id.detal_commission_btn).performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup lists the three agent ranks and their commissions in order.
        assertEquals("普通代理银牌代理金牌代理", text(pop, R.id.commi_level_tv1) + text(pop, R.id.commi_level_tv2) + text(pop, R.id.commi_level_tv3));
        assertEquals("佣金:60佣金:80佣金:100", text(pop, R.id.commi_numb_tv1) + text(pop, R.id.commi_numb_tv2) + text(pop, R.id.commi_numb_tv3));

        row(0).findViewById(R.id.item_btn).performClick();
        SharedActivity poster = next(main, SharedActivity.class);
        assertEquals("产品海报", text(poster, R.id.title_name_tv));
        // The poster URL is built on the stub server's origin.
        assertEquals(server.origin() + "/poster/card-1.jpg", poster.getIntent().getStringExtra("url"));
        assertEquals(View.VISIBLE, poster.findViewById(R.id.shared_share_lay).getVisibility());
        poster.findViewById(R.id.shared_save_img_btn).performClick();
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        poster.findViewById(R.id.shared_weixin_btn).performClick();
        // No app to share to is present under Robolectric, so the share button only shows a toast.
        waitFor(() -> "未安装微信".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void phoneDialsTheServiceNumberAndNoticeOpensTheNoticeList() throws Exception {
        openProduct();
        root.findViewById(R.id.product_call_phone).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL only opens the dialer with the number filled in.
        assertEquals("tel:400-800-6688", dial.getData().toString());

        root.findViewById(R.id.product_notice_list).performClick();
        SharedActivity notices = next(main, SharedActivity.class);
        assertEquals("公告", text(notices, R.id.title_name_tv));
        RecyclerView items = notices.findViewById(R.id.shared_notice_list);
        // Four notices are seeded for the notice list.
        waitFor(() -> items.getAdapter() != null && items.getAdapter().getItemCount() == 4);
    }

    @Test
    public void myCustomersByKindAndStateWithCountsAndProgressLink() throws Exception {
        openProduct();
        root.findViewById(R.id.product_customer_btn).performClick();
        waitFor(() -> rows() == 2);
        // counts() reads to-be-confirmed/passed/not-passed; the list opens on to-be-confirmed,
        // whose 2 matches the 2 rows.
        assertEquals("2/1/1", counts());
        assertEquals("周二", text(row(0), R.id.item_custom_list_name));
        row(0).findViewById(R.id.item_custom_list_btn).performClick();
        WebViewActivity progress = next(main, WebViewActivity.class);
        assertTrue(progress.getIntent().getStringExtra("url").endsWith("/progress/2.html"));

        root.findViewById(R.id.product_not_pass_btn).performClick();
        waitFor(() -> rows() == 1 && "郑四".equals(text(row(0), R.id.item_custom_list_name)));
        root.findViewById(R.id.product_sub_loan_btn).performClick();
        waitFor(() -> rows() == 1 && "冯五".equals(text(row(0), R.id.item_custom_list_name)));
        // After switching to the sub-loan kind, the three counts are that kind's.
        assertEquals("1/1/1", counts());
        root.findViewById(R.id.product_have_passed_btn).performClick();
        waitFor(() -> rows() == 1 && "褚六".equals(text(row(0), R.id.item_custom_list_name)));
    }

    @Test
    public void myTeamRankOneAndRankTwoWithTheirCounts() throws Exception {
        openProduct();
        root.findViewById(R.id.product_team_btn).performClick();
        waitFor(() -> rows() == 2);
        assertEquals("2", text(root, R.id.product_rank1_num_tv));
        assertEquals("1", text(root, R.id.product_rank2_num_tv));
        assertEquals("赵六", text(row(0), R.id.item_team_name));
        root.findViewById(R.id.product_rank2_btn).performClick();
        // Rank two replaces the list with its single member.
        waitFor(() -> rows() == 1 && "王五".equals(text(row(0), R.id.item_team_name)));
    }

    /** A total that fills the last page exactly: the push-up asks the server for nothing more; the screen left before its footer closes. */
    @Test
    public void aFullLastPageStopsLoading() throws Exception {
        while (server.data.getAsJsonArray("loans").size() > 20) server.data.getAsJsonArray("loans").remove(20);
        // Loans have been cut to exactly 20 above, one full page.
        openProduct();
        root.findViewById(R.id.product_loan_btn).performClick();
        waitFor(() -> rows() == 20 && "最高奖金70".equals(text(row(0), R.id.detal_commission_btn)));
        pushUp();
        // Waits for any toast, so the assertion below fails on a wrong message instead of timing
        // out.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("暂无更多数据!", ShadowToast.getTextOfLatestToast());
        assertEquals(20, rows());
        // The screen is destroyed while the footer may still be showing; idling a second
        // afterwards runs any delayed work against it, and the test passes only if nothing throws.
        mainController.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A card page, then a loan page, that fails to come (the server out of reach) ends its load; the next push-up asks for it again. */
    @Test
    public void aPageThatFailsToComeIsAskedForAgain() throws Exception {
        openProduct();
        // The card page two fails; reaching 25 afterwards shows that page two, not page three, is
        // asked for again.
        failedPushUp();
        pushUpTo(25);
        root.findViewById(R.id.product_loan_btn).performClick();
        waitFor(() -> rows() == 20 && "最高奖金70".equals(text(row(0), R.id.detal_commission_btn)));
        // Same check for loans: after the failed push-up, the retry still lands on 22 rows.
        failedPushUp();
        pushUpTo(22);
    }

    /** With the server out of reach, loans, customers and team each fail: the spinner stops, and a push-up on the cards still shown asks nothing. */
    @Test
    public void aListThatFailsToComeStopsItsSpinnerAndLeavesNothingToLoad() throws Exception {
        openProduct();
        // Stays pointed at the dead port for the rest of the test; stopServer clears the property
        // afterwards.
        System.setProperty(Constants.SERVER_PROPERTY, DEAD);
        for (int menu : new int[]{R.id.product_loan_btn, R.id.product_customer_btn, R.id.product_team_btn}) {
            // Reset so the waitFor below sees this menu's error toast, not the previous one.
            ShadowToast.reset();
            root.findViewById(menu).performClick();
            waitFor(() -> "页面加载出错".equals(ShadowToast.getTextOfLatestToast()));
            // The list's parent is the tab's SwipeRefreshLayout.
            assertFalse(((SwipeRefreshLayout) list.getParent()).isRefreshing());
            list.scrollBy(0, -100);
            pushUp();
            // Read without waiting: a push-up on a list that failed to load must answer with the
            // toast at once.
            assertEquals("暂无更多数据!", ShadowToast.getTextOfLatestToast());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // The cards loaded by openProduct are still the 20 rows shown.
        assertEquals(20, rows());
    }

    /** With two pages of passed customers loaded, switching to pending starts at its page 1. */
    @Test
    public void aFilterSwitchStartsAgainAtPageOne() throws Exception {
        // Adds 21 copies of the first customer with ids 100 to 120 and state 2; with the seeded
        // one that makes 22 passed, as the final count shows.
        for (int i = 0; i < 21; i++) {
            JsonObject c = server.data.getAsJsonArray("customers").get(0).getAsJsonObject().deepCopy();
            c.addProperty("id", "" + (100 + i));
            c.addProperty("state", "2");
            server.data.getAsJsonArray("customers").add(c);
        }
        openProduct();
        root.findViewById(R.id.product_customer_btn).performClick();
        waitFor(() -> rows() == 2);
        root.findViewById(R.id.product_have_passed_btn).performClick();
        // Page one of the 22 passed customers is 20 rows; the push-up below brings the other 2.
        waitFor(() -> rows() == 20);
        pushUpTo(22);
        root.findViewById(R.id.product_to_be_confirmed_btn).performClick();
        // Two rows from page one of to-be-confirmed, not the page two that the passed list had
        // reached.
        waitFor(() -> rows() == 2 && "周二".equals(text(row(0), R.id.item_custom_list_name)));
        assertEquals("2/22/1", counts());
    }

    /** A state with no customers: an empty list and a zero count, and the spinner stops. */
    @Test
    public void anEmptyStateShowsNoRowsAndStopsTheSpinner() throws Exception {
        // Removes the fourth seeded customer, the only not-passed one, as the count falling from 1
        // to 0 shows.
        server.data.getAsJsonArray("customers").remove(3);
        openProduct();
        root.findViewById(R.id.product_customer_btn).performClick();
        waitFor(() -> rows() == 2);
        root.findViewById(R.id.product_not_pass_btn).performClick();
        waitFor(() -> rows() == 0);
        assertEquals("2/1/0", counts());
        assertFalse(((SwipeRefreshLayout) list.getParent()).isRefreshing());
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in with a location fix, opens the product tab and waits for the first page of cards. */
    private void openProduct() throws Exception {
        // The location fix is set before login, so it is already in place when the main screen
        // starts.
        deviceFix();
        main = loginToMain();
        main.findViewById(R.id.navigation_product).performClick();
        // The tab's root view is taken from the FragmentProduct among the attached fragments.
        for (Fragment g : main.getSupportFragmentManager().getFragments())
            if (g instanceof FragmentProduct) root = g.getView();
        list = recycler(root.findViewById(R.id.product_content_list));
        waitFor(() -> rows() == 20);
        // The cards' commission label on the first row tells this list apart from the loans.
        assertEquals("最高奖金100", text(row(0), R.id.detal_commission_btn));
    }

    /**
     * Zero until the first reply sets the adapter.
     */
    private int rows() { return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount(); }

    /**
     * findViewHolderForAdapterPosition returns null for a row not laid out, so only rows on screen
     * can be read.
     */
    private View row(int i) { return list.findViewHolderForAdapterPosition(i).itemView; }

    private String counts() {
        return text(root, R.id.product_to_be_confirmed_num_tv) + "/" + text(root, R.id.product_have_passed_num_tv)
                + "/" + text(root, R.id.product_not_pass_num_tv);
    }

    /**
     * A scroll far past the end, so the list always reaches its last row and the load-more starts.
     */
    private void pushUp() { list.scrollBy(0, 100000); }

    /** A port where no server listens. */
    private static final String DEAD = "http://127.0.0.1:1";

    /** A push-up with the server out of reach, until its error shows; then the server back, and the list a little up from its end. */
    private void failedPushUp() throws Exception {
        System.setProperty(Constants.SERVER_PROPERTY, DEAD);
        ShadowToast.reset();
        pushUp();
        waitFor(() -> "页面加载出错".equals(ShadowToast.getTextOfLatestToast()));
        // The server comes back before the retry; the small scroll up lets the next push-up reach
        // the end again.
        System.setProperty(Constants.SERVER_PROPERTY, server.origin());
        list.scrollBy(0, -100);
    }

    private void pushUpTo(int n) throws Exception {
        // Reset first, so a toast left from earlier cannot satisfy a later check.
        ShadowToast.reset();
        pushUp();
        waitFor(() -> rows() == n);
    }

    /** Back at the top, a pull down. */
    private void pullDown() throws Exception {
        // Lets timed work from the last load run out before the list is scrolled back to the top.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.scrollBy(0, -100000);
        pull((View) list.getParent());
    }
}
