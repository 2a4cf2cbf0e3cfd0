/*
 * Robolectric tests of the personal tab in MainActivity, run against the stub server that
 * ServerTest starts for each test: the header figures and their pull-to-refresh, the rows that
 * each start another screen, the avatar taken by camera or picked from the gallery then cropped
 * and uploaded, adding a settlement card, and withdrawing to a card. Each test reaches the tab
 * through personalTab, then plays the other side of every screen change by taking the intent the
 * screen started and handing back a result with receiveResult. Assertions read both the views and
 * server.data, the stub's live JSON store, which agent() also edits to change later replies. The
 * avatar helpers must run in order: chooseAvatarSource returns the camera or gallery intent,
 * takePhoto writes the picture and passes to cropAndUpload, and that expects the crop intent to be
 * the next one started for a result.
 */
package com.norviza.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norviza.app.ui.dialog.CommonDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonalTest extends ServerTest {
    /**
     * The seeded agent's phone: used to log in, expected on the profile screen, typed into the
     * card form, and the key under which server.outbox keeps the SMS code it sent.
     */
    private static final String PHONE = "13800000001";

    @Test
    public void personalTabLoadsRefreshesAndOpensEachRow() throws Exception {
        MainActivity main = personalTab();
        // text() joins the four views with single spaces; the last value is the balance that the
        // refresh below replaces.
        assertEquals("A001 ￥410.50 ￥213.50 ￥1000.50", text(main, R.id.persional_user_distinguish,
                R.id.persional_user_total_income, R.id.persional_user_settled, R.id.persional_user_settlement));

        // Editing the agent in server.data only changes what the server answers next, so the
        // screen still shows the old balance until the pull asks again.
        agent().addProperty("balance", "66.00");
        SwipeRefreshLayout swipe = main.findViewById(R.id.persional_swipeRefresh);
        // pull() shows the spinner and calls the listener directly; waitFor then pumps the main
        // looper until the reply is drawn, and the next assertion needs the screen to stop the
        // spinner by itself.
        pull(swipe);
        waitFor(() -> text(main, R.id.persional_user_settlement).equals("￥66.00"));
        assertFalse(swipe.isRefreshing());

        // rows and opens are parallel arrays: clicking rows[i] must start the screen named by
        // opens[i].
        int[] rows = {R.id.persional_head_portrait, R.id.persional_already_manifested_Lay, R.id.persional_invitation_agent_btn,
                R.id.persional_income_details_lay, R.id.persional_bank_card_lay, R.id.persional_notice_lay, R.id.persional_wechat_lay,
                R.id.persional_customer_service_lay, R.id.persional_brief_introduction_lay, R.id.persional_business_cooperation_lay, R.id.persional_app_lay};
        // Plain entries are activity names with the Activity suffix removed; the other entries are
        // the titleName extras of SharedActivity, which several rows open.
        String[] opens = {"Personal", "CashWithdrawal", "InvitationAgent", "IncomeDetails", "BankCard", "公告", "公众号", "客服", "平台简介", "商务合作", "关于app"};
        for (int i = 0; i < rows.length; i++) {
            // getNextStartedActivity consumes the intent it returns, so each pass sees only the
            // screen this click started.
            main.findViewById(rows[i]).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            // A short class name such as ".PersonalActivity" becomes "Personal" once the dot and
            // the suffix are removed.
            String screen = intent.getComponent().getShortClassName().replace(".", "").replace("Activity", "");
            assertEquals(opens[i], screen.equals("Shared") ? intent.getStringExtra("titleName") : screen);
        }
    }

    @Test
    public void avatarFromCameraAndFromGalleryIsCroppedAndUploaded() throws Exception {
        MainActivity main = personalTab();
        main.findViewById(R.id.persional_head_portrait).performClick();
        // next() asserts that the started intent names PersonalActivity, then builds and sets up
        // that screen from it.
        PersonalActivity info = next(main, PersonalActivity.class);
        assertEquals("A001 张三 " + PHONE, text(info, R.id.personal_job_number_tv, R.id.personal_user_name_tv, R.id.personal_phone_tv));

        // Item 0 of the avatar dialog is the camera and item 1 the gallery, as the two asserted
        // actions show.
        Intent camera = chooseAvatarSource(info, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Runs the whole camera path: the saved picture, the crop and the upload.
        takePhoto(info, camera);

        Intent gallery = chooseAvatarSource(info, 1);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // Any content URI will do; cropAndUpload checks that the screen passes this same URI on as
        // the crop's data.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The gallery answers with the picked URI in the data, unlike the camera, which answers
        // with null and leaves the picture where EXTRA_OUTPUT pointed.
        shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        // The crop here writes the bytes served at /img/crop2.png, not the camera run's
        // /img/crop1.png.
        cropAndUpload(info, picked, served("/img/crop2.png"));
    }

    @Test
    public void cancelledCameraCropsNothingAndARecreatedScreenGetsItsPhoto() throws Exception {
        MainActivity main = personalTab();
        main.findViewById(R.id.persional_head_portrait).performClick();
        // The controller is kept, not only the activity, so the screen can be recreated below
        // while a camera result is pending.
        ActivityController<PersonalActivity> screen = Robolectric.buildActivity(PersonalActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        Intent camera = chooseAvatarSource(screen.get(), 0);
        shadowOf(screen.get()).receiveResult(camera, Activity.RESULT_CANCELED, null);
        IntentForResult started = shadowOf(screen.get()).peekNextStartedActivityForResult();
        // peek leaves the queue untouched; null means nothing was started at all, and any other
        // intent passes as long as it is not a crop.
        assertTrue(started == null || !"com.android.camera.action.CROP".equals(started.intent.getAction()));   // no crop

        camera = chooseAvatarSource(screen.get(), 0);
        // The camera intent came from the old instance, yet its result is delivered to the new
        // one, which must still find the photo where that intent's EXTRA_OUTPUT pointed.
        takePhoto(screen.recreate().get(), camera);   // the system recreated the screen behind the camera
    }

    @Test
    public void addedBankCardAppearsInTheList() throws Exception {
        MainActivity main = personalTab();
        main.findViewById(R.id.persional_bank_card_lay).performClick();
        BankCardActivity cards = next(main, BankCardActivity.class);
        ListView list = cards.findViewById(R.id.card_content_list);
        // The adapter is only set once the card list reply arrives, so its count is read after
        // this wait.
        waitFor(() -> list.getAdapter() != null);
        // Two cards are seeded for the agent; the added one must become the third row.
        assertEquals(2, list.getAdapter().getCount());

        cards.findViewById(R.id.card_add_card_btn).performClick();
        IntentForResult add = shadowOf(cards).getNextStartedActivityForResult();
        // false picks the bank by tapping the row's radio button rather than the row.
        AddBankCardActivity form = fillCardForm(add.intent, "6217000099998888777", false);
        form.findViewById(R.id.add_card_ask_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
        // Only the dialog's positive button is pressed; the form's result code and intent are then
        // read from its shadow.
        ShadowDialog.getLatestDialog().findViewById(R.id.core_dialog_positive).performClick();

        // Hands the form's result back to the card list as the system would; the list then reloads
        // and must show three rows.
        shadowOf(cards).receiveResult(add.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        waitFor(() -> list.getAdapter().getCount() == 3);
        // getView builds the third row (position 2) directly, without a layout pass.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("中国建设银行 6217000099998888777", text(row, R.id.item_bank_card_name_tv, R.id.item_bank_card_number_tv));
    }

    @Test
    public void invalidOrKnownCardNumberIsRefused() throws Exception {
        // Counted first, so the last assertion proves the refused number was never stored.
        int cards = server.data.getAsJsonArray("settlementCards").size();
        // Logging in only sets up the session; the form is then built straight from an intent
        // carrying the from extra instead of from the card list.
        submitLogin(PHONE, "123456");
        AddBankCardActivity form = fillCardForm(new Intent().putExtra("from", "银行卡"), "6217 0000", true);
        form.findViewById(R.id.add_card_ask_btn).performClick();
        // No waitFor before this check: the field error must be set synchronously by the click
        // itself.
        assertEquals("银行卡号格式不正确", ((EditText) form.findViewById(R.id.add_card_number_edt)).getError().toString());

        // A well-formed number that server.data already holds, so the refusal comes back as a
        // toast and has to be waited for.
        type(form, R.id.add_card_number_edt, "6225880012345678");
        form.findViewById(R.id.add_card_ask_btn).performClick();
        waitFor(() -> "该银行卡已添加，请勿重复添加".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(cards, server.data.getAsJsonArray("settlementCards").size());
    }

    @Test
    public void withdrawalLowersTheBalanceAndIsListedInIncomeDetails() throws Exception {
        MainActivity main = personalTab();
        int listed = incomeDetails(main).getAdapter().getItemCount();   // its default range ends today
        CashWithdrawalActivity cash = openWithdrawal(main);
        cash.findViewById(R.id.cash_agreement_tv).performClick();
        Intent web = shadowOf(cash).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("/agreement/1.html"));

        // The fee shown is 0.6% of the amount in every case here: 500 gives 3.0, 1000 gives 6.0,
        // 100 gives 0.6; null means the real SMS code is typed.
        submitWithdrawal(cash, "500", "3.0元", null);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog && ShadowDialog.getLatestDialog().isShowing());
        // The seeded 1000.50 less the 500 asked leaves 500.50; the 3.0 fee is not taken from the
        // balance.
        assertEquals("500.50", agent().get("balance").getAsString());

        JsonArray all = server.data.getAsJsonArray("withdrawals");
        // The new withdrawal is last in the stub's array; its applicationTime is the value the row
        // must show unchanged.
        String time = all.get(all.size() - 1).getAsJsonObject().get("applicationTime").getAsString();
        // Opens a new income details screen, which loads the list again and so includes the
        // withdrawal.
        RecyclerView records = incomeDetails(main);
        assertEquals(listed + 1, records.getAdapter().getItemCount());
        // rowTexts joins a row's texts with spaces: time, status, amount and the fee now written
        // with two decimals.
        assertTrue(Arrays.asList(rowTexts(records)).contains(time + " 未发放 500 3.00"));
    }

    @Test
    public void amountAboveTheBalanceIsCappedAndAWrongSmsCodeRefused() throws Exception {
        CashWithdrawalActivity cash = openWithdrawal(personalTab());
        type(cash, R.id.cash_hav_amount_et, "5000");
        // 5000 is more than the seeded balance of 1000.50, so the field is cut down to 1000.
        assertEquals("1000", text(cash, R.id.cash_hav_amount_et));
        assertEquals("6.0元", text(cash, R.id.cash_charge_tv));

        submitWithdrawal(cash, "100", "0.6元", "wrong");
        waitFor(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The refused code leaves the seeded balance untouched.
        assertEquals("1000.50", agent().get("balance").getAsString());
    }

    private MainActivity personalTab() throws Exception {
        MainActivity main = loginToMain();
        main.findViewById(R.id.navigation_personal).performClick();
        // The agent's name appearing is the signal that the profile reply has reached the tab.
        waitFor(() -> text(main, R.id.persional_user_name).equals("张三"));
        return main;
    }

    /** Income details opened from the personal tab, once its withdrawals list has loaded. */
    private static RecyclerView incomeDetails(MainActivity main) throws Exception {
        main.findViewById(R.id.persional_income_details_lay).performClick();
        RecyclerView records = next(main, IncomeDetailsActivity.class).findViewById(R.id.income_content_list);
        // The adapter is set only after the reply, so callers may count its items at once.
        waitFor(() -> records.getAdapter() != null);
        return records;
    }

    /**
     * The first agent in server.data, the one every login here uses; the returned object is live,
     * so edits change the server's later replies.
     */
    private JsonObject agent() {
        return server.data.getAsJsonArray("agents").get(0).getAsJsonObject();
    }

    /** Taps a row of the avatar dialog; returns the intent for the device's camera or gallery. */
    private static Intent chooseAvatarSource(PersonalActivity info, int item) {
        info.findViewById(R.id.personal_head_portrait).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.widget_select_list);
        // Idling lets the dialog's ListView lay out its rows; before that getChildAt would return
        // null.
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(list.getChildAt(item), item, item);
        assertFalse(dialog.isShowing());   // the dialog closes on a choice
        return shadowOf(info).getNextStartedActivityForResult().intent;
    }

    /** Plays the camera app (it saves a picture where asked), then the crop and the upload. */
    private void takePhoto(PersonalActivity info, Intent camera) throws Exception {
        // Reads the URI the screen put in EXTRA_OUTPUT and writes the picture there through the
        // content resolver, as a camera app would.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] picture = served("/img/crop1.png");
        try (OutputStream out = info.getContentResolver().openOutputStream(photo)) {
            out.write(picture);
        }
        // The camera answers with null data, so the screen has to crop from the URI it sent out
        // itself.
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        cropAndUpload(info, photo, picture);
    }

    /** Plays the crop app on source (it writes png, the picture it read, where asked): the avatar shows it, and the upload becomes the served avatar. */
    private void cropAndUpload(PersonalActivity info, Uri source, byte[] png) throws Exception {
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(source, crop.getData());
        // The crop's EXTRA_OUTPUT is opened by its path as a plain file, so this step requires a
        // file URI.
        try (FileOutputStream out = new FileOutputStream(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            out.write(png);
        }
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());
        Bitmap shown = ((BitmapDrawable) ((ImageView) info.findViewById(R.id.personal_head_portrait)).getDrawable()).getBitmap();
        // Only the pixel at (1, 1) is compared between the decoded PNG and the bitmap on screen.
        assertEquals(BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(1, 1), shown.getPixel(1, 1));
        waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // The agent's pic field, after the upload, is a path on the stub server; fetching it must
        // return the very bytes the crop wrote.
        assertArrayEquals(png, served("/" + agent().get("pic").getAsString()));
    }

    /** The add-card form with 中国建设银行 chosen in the popup list (its radio button or its row), the holder's name and phone, and number. */
    private static AddBankCardActivity fillCardForm(Intent intent, String number, boolean byRow) throws Exception {
        AddBankCardActivity form = Robolectric.buildActivity(AddBankCardActivity.class, intent).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The form shows a loading dialog while it fetches banks; the popup list is opened only
        // after it closes.
        waitFor(() -> !loading.isShowing());
        form.findViewById(R.id.add_card_bank_name_edt).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView banks = popup.getContentView().findViewById(R.id.bank_name_lsit);
        // Idling lays out the popup's rows so getChildAt(1) exists.
        shadowOf(Looper.getMainLooper()).idle();
        if (byRow) {
            // Row 1 is the bank whose name the form must show after confirming.
            banks.performItemClick(banks.getChildAt(1), 1, 1);
        } else {
            banks.getChildAt(1).findViewById(R.id.item_bank_name_rb).performClick();   // a row is all RadioButton: a tap lands on it
        }
        popup.getContentView().findViewById(R.id.bank_name_confirm).performClick();
        assertFalse(popup.isShowing());
        assertEquals("中国建设银行", text(form, R.id.add_card_bank_name_edt));
        type(form, R.id.add_card_user_name_edt, "张三");
        type(form, R.id.add_card_user_phone_edt, PHONE);
        type(form, R.id.add_card_number_edt, number);
        return form;
    }

    private static CashWithdrawalActivity openWithdrawal(MainActivity main) throws Exception {
        main.findViewById(R.id.persional_already_manifested_Lay).performClick();
        CashWithdrawalActivity cash = next(main, CashWithdrawalActivity.class);
        // Waits for the agreement link's title, used here as the sign that the screen is ready.
        waitFor(() -> text(cash, R.id.cash_agreement_tv).equals("《提现服务协议》"));
        return cash;
    }

    /** Amount (its fee shown), a card picked in BankCardActivity, the SMS code (or a wrong one), the agreement, confirm. */
    private void submitWithdrawal(CashWithdrawalActivity cash, String amount, String fee, String wrongCode) throws Exception {
        type(cash, R.id.cash_hav_amount_et, amount);
        assertEquals(fee, text(cash, R.id.cash_charge_tv));
        cash.findViewById(R.id.cash_seleck_card_lay).performClick();
        IntentForResult pick = shadowOf(cash).getNextStartedActivityForResult();
        // The card list is built from the pick intent so it runs in its selecting role; its result
        // then goes back to the withdrawal screen.
        BankCardActivity cards = Robolectric.buildActivity(BankCardActivity.class, pick.intent).setup().get();
        ListView list = cards.findViewById(R.id.card_content_list);
        waitFor(() -> list.getChildCount() == 2);
        // Picks the second card, whose number is checked once the result is handed back.
        list.performItemClick(list.getChildAt(1), 1, 1);
        shadowOf(cash).receiveResult(pick.intent, shadowOf(cards).getResultCode(), shadowOf(cards).getResultIntent());
        assertEquals("6222020200112233445", text(cash, R.id.cash_show_bankcard_tv));

        cash.findViewById(R.id.cash_get_ver_code_tv).performClick();
        waitFor(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // server.outbox maps a phone to the last code the stub sent to it.
        type(cash, R.id.cash_ver_code_et, wrongCode == null ? server.outbox.get(PHONE) : wrongCode);
        ((CheckBox) cash.findViewById(R.id.cash_check_agreement_cb)).setChecked(true);
        cash.findViewById(R.id.cash_ask_btn).performClick();
        // Confirms the withdrawal in the dialog that the submit button opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.core_dialog_positive).performClick();
    }
}
