/*
 * Screen for adding a bank card. It fetches the list of bank names on start, lets the user pick
 * one from a popup list, checks the four form fields, and posts the card details to the server.
 * The bank list lands in bankName, which the popup reads when its view is first built.
 * itemPosition carries the pick from the list listeners to the confirm button, which copies the
 * chosen name into the bank field that the submit request later reads. Both requests hand a
 * RequestInfo with a main-thread Handler to the ReqUtil singleton, and the handler branches on the
 * response status.
 */
package com.norviza.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.norviza.app.adapter.BankNameAdapter;
import com.norviza.app.adapter.ItemCallback;
import com.norviza.app.http.ReqUtil;
import com.norviza.app.http.RequestInfo;
import com.norviza.app.http.ResponseCallback;
import com.norviza.app.http.ResponseInfo;
import com.norviza.app.http.parser.BankNameDataParse;
import com.norviza.app.http.parser.NormalParse;
import com.norviza.app.model.BankName;
import com.norviza.app.status_bar_set.StatusBarUtil;
import com.norviza.app.ui.dialog.CommonDialog;
import com.norviza.app.ui.popupWindow.CustomPopupWindow;
import com.norviza.app.utils.DialogUtil;

import java.util.HashMap;

import validation.validator.Form;
import validation.validator.Validate;
import validation.validator.validator.BankCardValidator;
import validation.validator.validator.ChinaCharValidator;
import validation.validator.validator.PhoneValidator;

public class AddBankCardActivity extends AppCompatActivity {
    /**
     * Shown as the title text, while the back label shows the caller-supplied "from" extra.
     */
    private String titleName="添加银行卡";
    private String from;
    private EditText user_name_edt;
    private EditText user_phone_edt;
    private TextView bank_name_edt;
    private EditText card_number_edt;
    private Button ask_btn;
    /**
     * Set by the bank-list response and null until it succeeds. The popup adapter is attached only
     * if this is set when the popup view is built.
     */
    private BankName bankName;
    private BankNameAdapter mAdapter;
    private View popview;
    private CustomPopupWindow popWindow;
    private ListView listView;
    private RadioButton lastRadioButton;
    private RadioButton currentRadioButton;
    /**
     * Index into bankName.dataList of the bank picked in the popup, or -1 for none. Confirm
     * refuses to proceed while it is -1.
     */
    private int itemPosition=-1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);
        setContentView(R.layout.activity_add_bank_card);
        Intent intent=getIntent();
        if (intent != null){
            // A missing extra leaves from null, which TextView.setText shows as empty text.
            from = intent.getStringExtra("from");
        }

        findViewById(R.id.title_menu_btu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView titlebacktv = findViewById(R.id.title_back_tv);
        TextView titlenametv = findViewById(R.id.title_name_tv);
        titlenametv.setText(titleName);
        titlebacktv.setText(from);

        user_name_edt = findViewById(R.id.add_card_user_name_edt);
        user_phone_edt = findViewById(R.id.add_card_user_phone_edt);
        bank_name_edt = findViewById(R.id.add_card_bank_name_edt);
        bank_name_edt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup view is inflated once and reused, but a new popup window is built
                // around it on every tap. The selection is reset to -1, so each opening needs a
                // fresh pick.
                if (popview == null){
                    initPopView();
                }
                creatPopWindow(popview);
                itemPosition = -1;
            }
        });

        card_number_edt = findViewById(R.id.add_card_number_edt);
        ask_btn = findViewById(R.id.add_card_ask_btn);
        ask_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Validate userNameVal=new Validate(user_name_edt);
                userNameVal.addValidator(new ChinaCharValidator(AddBankCardActivity.this));

                Validate userPhoneVal=new Validate(user_phone_edt);
                userPhoneVal.addValidator(new PhoneValidator(AddBankCardActivity.this));

                Validate bankNameVal=new Validate(bank_name_edt);
                // The bank field is checked with the same validator type as the holder name, so
                // the chosen bank name must pass that rule too.
                bankNameVal.addValidator(new ChinaCharValidator(AddBankCardActivity.this));

                Validate cardNumberVal=new Validate(card_number_edt);
                cardNumberVal.addValidator(new BankCardValidator(AddBankCardActivity.this));
                Form f=new Form();
                f.addValidates(userNameVal);
                f.addValidates(userPhoneVal);
                f.addValidates(bankNameVal);
                f.addValidates(cardNumberVal);
                // The request is sent only when the form's validate() returns true for the four
                // fields.
                if (f.validate()){
                    DialogUtil.showLoadingDialog(AddBankCardActivity.this,"添加中...");
                    sendRquest();
                }
            }
        });
        // Started during creation, before any tap can open the popup.
        reqBankNameData();
    }
    private void initPopView(){
        popview = getLayoutInflater().inflate(R.layout.bank_name_list_lay, null);
        listView = popview.findViewById(R.id.bank_name_lsit);
        TextView confirmTv = popview.findViewById(R.id.bank_name_confirm);
        TextView cancelTv = popview.findViewById(R.id.bank_name_cancel);
        if (bankName != null &&  bankName.dataList != null){
            mAdapter = new BankNameAdapter(this,bankName.dataList,new ItemCallback() {

                @Override
                public void onItemCallback(int position, Object obj) {
                    View view = (View) obj;
                    RadioButton bankRb = view.findViewById(R.id.item_bank_name_rb);
                    // The row's radio button takes whatever state the adapter reports after
                    // clearStates(position). notifyDataSetChanged then redraws every row from the
                    // adapter's state.
                    mAdapter.clearStates(position);
                    Log.e("hm","position:"+position+",states:"+mAdapter.getStates(position));
                    bankRb.setChecked(mAdapter.getStates(position));
                    // This adapter callback and the ListView item click below both record
                    // itemPosition, which confirm acts on.
                    itemPosition = position;
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void onDetailCallBack(int position, Object obj) {
                }
            });
            listView.setAdapter(mAdapter);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {
                RadioButton bankRb = itemView.findViewById(R.id.item_bank_name_rb);
                mAdapter.clearStates(position);
                Log.e("hm","position:"+position+",states:"+mAdapter.getStates(position));
                // Unlike the adapter callback, this forces the tapped row's button to checked
                // rather than reading it from the adapter.
                bankRb.setChecked(true);
                itemPosition = position;
                mAdapter.notifyDataSetChanged();
            }
        });
        confirmTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemPosition == -1){
                    Toast.makeText(AddBankCardActivity.this, "请选择银行", Toast.LENGTH_SHORT).show();
                }else{
                    // The chosen name goes into the bank field, which sendRquest posts as the bank
                    // parameter.
                    bank_name_edt.setText(bankName.dataList.get(itemPosition).name);
                    popWindow.dismiss();
                }

            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancelling drops the pick without touching the bank field's current text.
                itemPosition = -1;
                popWindow.dismiss();
            }
        });
    }
    private void creatPopWindow(View view) {
        // The popup is focusable, ignores outside touches, and dims the background to alpha 0.5
        // while open. It is shown at the bank field with a vertical offset equal to the field's
        // own height.
        popWindow = new CustomPopupWindow.PopupWindowBuilder(this)
                .setView(view).size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setFocusable(true).enableBackgroundDark(true).setBgDarkAlpha(0.5f)// 控制亮度
                .setOutsideTouchable(false).create();

        // 弹出popupWindow
        popWindow.showAsDropDown(bank_name_edt, 0, bank_name_edt.getHeight());
    }
    @SuppressLint("HandlerLeak")
    private void reqBankNameData() {

        // The loading dialog shown here is dismissed in every branch of the handler below.
        DialogUtil.showLoadingDialog(this);
        RequestInfo reqInfo = new RequestInfo();
        reqInfo.context = this;
        reqInfo.reqUrl = "https://www.sample-host.example/interface/interface.php";
        HashMap<String, Object> param = new HashMap<>();
        BankNameDataParse parser = new BankNameDataParse();
        param.put("method1", "get_ban_name_list");
        reqInfo.parser = parser;
        reqInfo.reqDataMap = param;
        // Created on the UI thread during onCreate, so the no-argument Handler binds to the main
        // looper and handleMessage can touch views directly.
        reqInfo.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseInfo resData = (ResponseInfo) msg.obj;
                // Status 1 stores the parsed list. Status 2 sends the user to the login screen and
                // closes this one. Any other value shows a load-error toast.
                if (resData.status == 1) {
                    bankName = (BankName) resData.responseData;
                    DialogUtil.dismissLoadingDialog(AddBankCardActivity.this);

                } else if (resData.status == 2) {
                    DialogUtil.dismissLoadingDialog(AddBankCardActivity.this);
                    Intent intent = new Intent(AddBankCardActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    DialogUtil.dismissLoadingDialog(AddBankCardActivity.this);
                    Toast.makeText(AddBankCardActivity.this, "加载数据出错", Toast.LENGTH_LONG).show();
                }
                super.handleMessage(msg);
            }
        };
        ResponseCallback callback = new ResponseCallback(reqInfo);
        // The request info must be handed to the singleton before requestPostJSON, since that call
        // takes only the callback.
        ReqUtil.getInstance().setReqInfo(reqInfo);
        ReqUtil.getInstance().requestPostJSON(callback);
    }
    @SuppressLint("HandlerLeak")
    private void sendRquest() {
        DialogUtil.showLoadingDialog(this);
        RequestInfo reqInfo = new RequestInfo();
        reqInfo.context = this;
        reqInfo.reqUrl = "https://www.sample-host.example/interface/interface.php";
        HashMap<String, Object> param = new HashMap<>();
        NormalParse parser = new NormalParse();
        // Field values are read when the request is built, right after validation passed, so they
        // are the values that were checked.
        param.put("method1", "addjiesuanka");
        param.put("bank", bank_name_edt.getText().toString());
        param.put("cardNumber", card_number_edt.getText().toString());
        param.put("cardholder", user_name_edt.getText().toString());
        param.put("mobilePhone", user_phone_edt.getText().toString());

        reqInfo.parser = parser;
        reqInfo.reqDataMap = param;
        // Built from the submit button's click handler, which runs on the UI thread, so this
        // Handler also uses the main looper.
        reqInfo.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseInfo resData = (ResponseInfo) msg.obj;
                if (resData.status == 1) {
                    DialogUtil.dismissLoadingDialog(AddBankCardActivity.this);
                    // On success the server's message is shown in a dialog. Only its positive
                    // button closes the screen, returning result code 1 with an empty intent to
                    // the caller.
                    DialogUtil.getDialogBuilder(AddBankCardActivity.this).setTitle("添加银行卡成功！")
                            .setMessage(resData.msg)
                            .setPositiveButton("确定")
                            .setBtnClickCallBack(new CommonDialog.DialogBtnCallBack() {
                                @Override
                                public void onDialogButClick(boolean isPositiveBtn) {
                                    if (isPositiveBtn){
                                        Intent mIntent=new Intent();
                                        setResult(1,mIntent);
                                        finish();
                                    }
                                }
                            }).show();
                } else if (resData.status == 2) {
                    DialogUtil.dismissLoadingDialog(AddBankCardActivity.this);
                    Intent intent = new Intent(AddBankCardActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    DialogUtil.dismissLoadingDialog(AddBankCardActivity.this);
                    // Any other status shows the server's own message rather than a fixed text.
                    Toast.makeText(AddBankCardActivity.this, resData.msg, Toast.LENGTH_LONG).show();
                }
                super.handleMessage(msg);
            }
        };
        ResponseCallback callback = new ResponseCallback(reqInfo);
        ReqUtil.getInstance().setReqInfo(reqInfo);
        ReqUtil.getInstance().requestPostJSON(callback);
    }

}
