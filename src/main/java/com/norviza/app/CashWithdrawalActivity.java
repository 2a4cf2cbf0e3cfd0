/*
 * Runs the screen that withdraws a settled balance to a bank card. onCreate reads the caller's
 * label, the available amount and the phone number from the intent, binds the views, wires the
 * listeners, then posts a page request whose parsed result sets up the fee preview and the
 * agreement link. The user picks a card through a result-returning card list, asks for an SMS
 * code, and submits. Submitting checks the fields and the agreement box and shows a confirmation
 * dialog before the withdrawal is posted. All three posts go to one endpoint through the shared
 * ReqUtil instance, and each handler treats status 1 as success, sends status 2 to LoginActivity
 * and closes this screen, and shows an error for any other status.
 */
package com.norviza.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norviza.app.http.ReqUtil;
import com.norviza.app.http.RequestInfo;
import com.norviza.app.http.ResponseCallback;
import com.norviza.app.http.ResponseInfo;
import com.norviza.app.http.parser.CashWithdrawalPageParse;
import com.norviza.app.http.parser.NormalParse;
import com.norviza.app.model.CashWithdrawal;
import com.norviza.app.status_bar_set.StatusBarUtil;
import com.norviza.app.ui.dialog.CommonDialog;
import com.norviza.app.utils.DialogUtil;
import com.norviza.app.utils.StringUtil;

import java.util.HashMap;

import validation.validator.Form;
import validation.validator.Validate;
import validation.validator.validator.NotEmptyValidator;
import validation.validator.validator.NumberValidator;
import validation.validator.validator.PhoneValidator;

/**
 * 结算提现
 */
public class CashWithdrawalActivity extends AppCompatActivity {
    /**
     * Shown as this screen's title and passed as the "from" extra to each screen opened here, the
     * same key this screen reads into its own back label.
     */
    private String titleName = "结算提现";
    /**
     * amount is the available balance, cut to a whole number in onCreate; cardId and cardNumber
     * stay null until BankCardActivity returns a card.
     */
    private String from,amount,cardId,cardNumber,phoneNumber;
    private TextView agreement_tv,charge_tv,all_amount,getVerCode_tv,forget_passw_tv,show_bankcard;
    private CheckBox check_agreement;
    private Button ask_btn;
    private EditText amount_et,phone_number_et,ver_code_et;
    private LinearLayout seleck_card_lay;

    /**
     * Page data from the tixianpage response; set in initViewData and read later by the fee
     * watcher and the agreement click listener.
     */
    private CashWithdrawal cashWithdrawal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);
        setContentView(R.layout.activity_cash_withdrawal);

        // Extras are read only when an intent exists; a missing extra leaves its field null, which
        // the empty checks below tolerate.
        Intent intent = getIntent();
        if (intent != null){
            from = intent.getStringExtra("from");
            amount = intent.getStringExtra("amount");
            phoneNumber = intent.getStringExtra("phoneNumber");
        }
        // Drops any fraction so the fee watcher's Integer.valueOf(amount) can parse it: "1234.56"
        // becomes the float 1234.56, is truncated by the cast to 1234, and is stored as "1234".
        if (amount != null && amount.contains(".")){
            amount = (int)Float.parseFloat(amount)+"";
        }

        // The title bar's menu button behaves like the system back button.
        findViewById(R.id.title_menu_btu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView back_tv = findViewById(R.id.title_back_tv);
        TextView title_name_tv = findViewById(R.id.title_name_tv);
        title_name_tv.setText(titleName);
        back_tv.setText(from);
        agreement_tv = findViewById(R.id.cash_agreement_tv);
        check_agreement = findViewById(R.id.cash_check_agreement_cb);
        ask_btn = findViewById(R.id.cash_ask_btn);
        charge_tv = findViewById(R.id.cash_charge_tv);
        all_amount = findViewById(R.id.cash_all_amount_tv);
        amount_et = findViewById(R.id.cash_hav_amount_et);
        // The balance goes in as a hint, not text, so the field stays empty until the user types
        // or taps the all-amount label.
        if (!StringUtil.isEmpty(amount)){
            amount_et.setHint(amount);
        }
        phone_number_et = findViewById(R.id.cash_phone_number_et);
        phone_number_et.setText(phoneNumber);
        // Both flags are cleared so the phone field cannot take focus or input; the SMS code
        // always goes to the number passed in the intent.
        phone_number_et.setFocusable(false);
        phone_number_et.setFocusableInTouchMode(false);
        getVerCode_tv = findViewById(R.id.cash_get_ver_code_tv);
        ver_code_et = findViewById(R.id.cash_ver_code_et);
        forget_passw_tv = findViewById(R.id.cash_forget_passw_tv);
        seleck_card_lay = findViewById(R.id.cash_seleck_card_lay);
        show_bankcard = findViewById(R.id.cash_show_bankcard_tv);
        // Listeners are attached before the page request, which completes asynchronously and later
        // adds the fee watcher and agreement link.
        setViewListener();
        request();
    }

    private void setViewListener() {
        // Checks only the phone field, and sends the code request only when the PhoneValidator
        // passes.
        getVerCode_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Validate validate = new Validate(phone_number_et);
                validate.addValidator(new PhoneValidator(CashWithdrawalActivity.this));
                Form form = new Form();
                form.addValidates(validate);
                if(form.validate()){
                    sendVerCodeRequest();
                }
            }
        });
        // Copies the whole balance into the field; once initViewData has installed the watcher,
        // this also refreshes the fee text.
        all_amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amount_et.setText(amount);
            }
        });
        // Request code 1 is the code onActivityResult checks before it reads the chosen card.
        seleck_card_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CashWithdrawalActivity.this,BankCardActivity.class);
                intent.putExtra("from",titleName);
                startActivityForResult(intent,1);
            }
        });
        ask_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three validators cover the amount as a number, the phone format and a non-empty
                // SMS code.
                Validate validate = new Validate(amount_et);
                validate.addValidator(new NumberValidator(CashWithdrawalActivity.this));
                Validate validate_phone = new Validate(phone_number_et);
                validate_phone.addValidator(new PhoneValidator(CashWithdrawalActivity.this));
                Validate validate_ver = new Validate(ver_code_et);
                validate_ver.addValidator(new NotEmptyValidator(CashWithdrawalActivity.this));
                Form form = new Form();
                form.addValidates(validate);
                form.addValidates(validate_phone);
                form.addValidates(validate_ver);
                // Marks the card label with an error but does not return; the cardId check further
                // down is what keeps the dialog from opening.
                if (StringUtil.isEmpty(cardId) || StringUtil.isEmpty(cardNumber)){
                    show_bankcard.setError("卡号为空！");
                }
                // validate() runs here only so field errors appear alongside the agreement toast;
                // its result is ignored and the handler returns.
                if (!check_agreement.isChecked()){
                    form.validate();
                    Toast.makeText(CashWithdrawalActivity.this,"请先同意相关协议",Toast.LENGTH_LONG).show();
                    return;
                }
                // Nothing is sent from here: the withdrawal request goes out only when the user
                // presses the positive button in this dialog.
                if(form.validate() && !StringUtil.isEmpty(cardId)){
                    DialogUtil.getDialogBuilder(CashWithdrawalActivity.this)
                            .setTitle("提现")
                            .setMessage("提现金额为："+amount_et.getText().toString()+"元。")
                            .setNegativeButton("取消")
                            .setPositiveButton("确定")
                            .setBtnClickCallBack(new CommonDialog.DialogBtnCallBack() {
                                @Override
                                public void onDialogButClick(boolean isPositive) {
                                    if (isPositive){
                                        sendRquest();
                                    }
                                }
                            }).show();
                }

            }
        });
        // Opens the password reset screen without waiting for a result.
        forget_passw_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CashWithdrawalActivity.this,ForgetPasswordActivity.class);
                intent.putExtra("from",titleName);
                startActivity(intent);
            }
        });
    }


    /**
     * Posts the phone number to request an SMS code; the loading dialog shown first is dismissed
     * in every branch of the handler.
     */
    @SuppressLint("HandlerLeak")
    private void sendVerCodeRequest() {
        DialogUtil.showLoadingDialog(this);
        RequestInfo info = new RequestInfo();
        info.context = CashWithdrawalActivity.this;
        info.reqUrl="https://www.service.example/interface/interface.php";
        HashMap<String,Object> reqDataMap = new HashMap<String, Object>();
        NormalParse parser = new NormalParse();
        reqDataMap.put("method1","duanxinget");
        reqDataMap.put("mobilePhone",phone_number_et.getText().toString());

        info.parser = parser;
        info.reqDataMap = reqDataMap;
        // A Handler made without a Looper binds to the creating thread's looper, which is the main
        // thread here because a click calls this, so the toasts and activity starts run on the UI
        // thread.
        info.handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                ResponseInfo responseInfo = (ResponseInfo) msg.obj;
                if (responseInfo.status == 1){
                    DialogUtil.dismissLoadingDialog(CashWithdrawalActivity.this);
                    Toast.makeText(CashWithdrawalActivity.this,"验证码发送成功",Toast.LENGTH_LONG).show();
                } else if (responseInfo.status == 2) {
                    DialogUtil.dismissLoadingDialog(CashWithdrawalActivity.this);
                    startActivity(new Intent(CashWithdrawalActivity.this,LoginActivity.class));
                    finish();
                } else {
                    DialogUtil.dismissLoadingDialog(CashWithdrawalActivity.this);
                    Toast.makeText(CashWithdrawalActivity.this,"加载数据出错",Toast.LENGTH_LONG).show();
                }
                super.handleMessage(msg);
            }
        };
        // setReqInfo is called on the shared ReqUtil instance before requestPostJSON, so the post
        // carries this method's info.
        ResponseCallback callback = new ResponseCallback(info);
        ReqUtil.getInstance().setReqInfo(info);
        ReqUtil.getInstance().requestPostJSON(callback);
    }

    /**
     * Posts the chosen card id, the typed amount as text and the SMS code; it runs only after the
     * user confirms the dialog.
     */
    @SuppressLint("HandlerLeak")
    private void sendRquest() {
        DialogUtil.showLoadingDialog(this);
        RequestInfo info = new RequestInfo();
        info.context = CashWithdrawalActivity.this;
        info.reqUrl="https://www.service.example/interface/interface.php";
        HashMap<String,Object> reqDataMap = new HashMap<String, Object>();
        NormalParse parser = new NormalParse();
        reqDataMap.put("method1","tixian");
        reqDataMap.put("cardBank",cardId);
        reqDataMap.put("cashAmount",amount_et.getText().toString());
        reqDataMap.put("duanxin",ver_code_et.getText().toString());

        info.parser = parser;
        info.reqDataMap = reqDataMap;
        info.handler = new Handler(){
            @Override
            public void handleMessage(final Message msg) {
                final ResponseInfo responseInfo = (ResponseInfo) msg.obj;
                // On success, a dialog shows the server's message, and confirming it leaves the
                // screen through onBackPressed.
                if (responseInfo.status == 1){
                    DialogUtil.dismissLoadingDialog(CashWithdrawalActivity.this);
                    DialogUtil.getDialogBuilder(CashWithdrawalActivity.this)
                            .setTitle("申请提现成功！")
                            .setMessage(responseInfo.msg)
                            .setPositiveButton("确定")
                            .setBtnClickCallBack(new CommonDialog.DialogBtnCallBack() {
                                @Override
                                public void onDialogButClick(boolean isPositive) {
                                    if (isPositive){
                                         CashWithdrawalActivity.this.onBackPressed();
                                    }
                                }
                            }).show();
                } else if (responseInfo.status == 2) {
                    DialogUtil.dismissLoadingDialog(CashWithdrawalActivity.this);
                    startActivity(new Intent(CashWithdrawalActivity.this,LoginActivity.class));
                    finish();
                } else {
                    DialogUtil.dismissLoadingDialog(CashWithdrawalActivity.this);
                    // Unlike the other two requests, the failure toast shows the server's msg
                    // instead of fixed text.
                    Toast.makeText(CashWithdrawalActivity.this,responseInfo.msg,Toast.LENGTH_LONG).show();
                }
                super.handleMessage(msg);
            }
        };
        ResponseCallback callback = new ResponseCallback(info);
        ReqUtil.getInstance().setReqInfo(info);
        ReqUtil.getInstance().requestPostJSON(callback);
    }

    /**
     * Loads the page settings; CashWithdrawalPageParse turns the response into the CashWithdrawal
     * object that initViewData casts.
     */
    @SuppressLint("HandlerLeak")
    private void request() {
        DialogUtil.showLoadingDialog(this);
        RequestInfo info = new RequestInfo();
        info.context = CashWithdrawalActivity.this;
        info.reqUrl="https://www.service.example/interface/interface.php";
        HashMap<String,Object> reqDataMap = new HashMap<String, Object>();
        CashWithdrawalPageParse parser = new CashWithdrawalPageParse();
        reqDataMap.put("method1","tixianpage");
        info.parser = parser;
        info.reqDataMap = reqDataMap;
        info.handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                ResponseInfo responseInfo = (ResponseInfo) msg.obj;
                if (responseInfo.status == 1){

                    // Views are filled before the loading dialog is dismissed, so the fee watcher
                    // and agreement link exist by the time the screen takes input.
                    initViewData(responseInfo.responseData);
                    DialogUtil.dismissLoadingDialog(CashWithdrawalActivity.this);
                } else if (responseInfo.status == 2) {
                    DialogUtil.dismissLoadingDialog(CashWithdrawalActivity.this);
                    startActivity(new Intent(CashWithdrawalActivity.this,LoginActivity.class));
                    finish();
                } else {
                    DialogUtil.dismissLoadingDialog(CashWithdrawalActivity.this);
                    Toast.makeText(CashWithdrawalActivity.this,"加载数据出错",Toast.LENGTH_LONG).show();
                }
                super.handleMessage(msg);
            }
        };
        ResponseCallback callback = new ResponseCallback(info);
        ReqUtil.getInstance().setReqInfo(info);
        ReqUtil.getInstance().requestPostJSON(callback);
    }

    /**
     * Reads the parsed page data; it installs the fee watcher only when chargeList has an entry
     * and the agreement link only when agreementList has one.
     */
    private void initViewData(Object responseData) {
        cashWithdrawal = (CashWithdrawal) responseData;
        // Only the first charge entry is used, and its displayLoan is taken as the per-unit fee
        // rate.
        if (cashWithdrawal.chargeList != null && cashWithdrawal.chargeList.size() > 0){
            amount_et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Caps the amount at the balance: with a balance of 500, typing 600 resets the
                    // text to "500" with the cursor at the end; that setText fires this method
                    // again with 500, which is not above the cap, so the fee is then computed.
                    if (!StringUtil.isEmpty(s.toString())){
                        int cashAmount = Integer.valueOf(s.toString());
                        if (cashAmount > Integer.valueOf(amount)){
                            amount_et.setText(amount);
                            amount_et.setSelection(amount.length());
                        } else {
                            // The fee is the amount times the rate as a float: if displayLoan were
                            // "0.01", an amount of 200 would give 2.0 and show "2.0元".
                            float charge = cashAmount * Float.valueOf(cashWithdrawal.chargeList.get(0).displayLoan);
                            charge_tv.setText(charge+"元");
                        }
                    }else {
                        // An emptied field shows a zero fee instead of keeping the last value.
                        charge_tv.setText("0.00元");
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
        if (cashWithdrawal.agreementList != null && cashWithdrawal.agreementList.size() >0){
            // Shows the first agreement's title in book-title brackets; the link opens that
            // entry's displayLoan as the WebViewActivity url.
            agreement_tv.setText("《"+cashWithdrawal.agreementList.get(0).title+"》");
            agreement_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CashWithdrawalActivity.this,WebViewActivity.class);
                    intent.putExtra("url",cashWithdrawal.agreementList.get(0).displayLoan);
                    intent.putExtra("from",titleName);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Accepts only request code 1 with result code 1, a value set by the card screen and distinct
     * from RESULT_OK, then stores the card and clears the label error.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == 1){
            cardId = data.getStringExtra("cardId");
            cardNumber = data.getStringExtra("cardNumber");
            show_bankcard.setText(cardNumber);
            show_bankcard.setError(null);
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

}
