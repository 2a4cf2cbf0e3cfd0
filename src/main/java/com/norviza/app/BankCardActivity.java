/*
 * Lists the user's bank cards from a server request and lets the user add a card.
 * AddBankCardActivity is started with request code 1, and the list is fetched again when it
 * returns result code 1. When the caller's "from" label is one particular string, tapping a row
 * returns that card's id and number with result code 1 and closes the screen. Server status codes
 * follow the same scheme as the other requests: 0 shows the server message, 1 fills the list, 2
 * opens LoginActivity and finishes.
 */
package com.norviza.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norviza.app.adapter.BankCarAdapter;
import com.norviza.app.http.ReqUtil;
import com.norviza.app.http.RequestInfo;
import com.norviza.app.http.ResponseCallback;
import com.norviza.app.http.ResponseInfo;
import com.norviza.app.http.parser.BankCardPageParse;
import com.norviza.app.model.BankCard;
import com.norviza.app.status_bar_set.StatusBarUtil;
import com.norviza.app.utils.DialogUtil;

import java.util.HashMap;

public class BankCardActivity extends AppCompatActivity {
    private String from;
    /**
     * Used as this screen's title and also passed as the "from" label to the add-card screen.
     */
    private String titleName = "银行卡";
    private Button add_card_btn;
    private ListView content_list;

    private BankCard bankCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);
        setContentView(R.layout.activity_bank_card);
        Intent intent = getIntent();
        if (intent != null) {
            from = intent.getStringExtra("from");
        }
        findViewById(R.id.title_menu_btu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView backTv = findViewById(R.id.title_back_tv);
        TextView titleTv = findViewById(R.id.title_name_tv);
        titleTv.setText(titleName);
        // from is also compared in initViewData, so the caller must supply it.
        backTv.setText(from);
        content_list = findViewById(R.id.card_content_list);
        add_card_btn = findViewById(R.id.card_add_card_btn);

        add_card_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BankCardActivity.this, AddBankCardActivity.class);
                intent.putExtra("from", titleName);
                // Request code 1 is the one onActivityResult checks before reloading.
                startActivityForResult(intent, 1);
            }
        });
        requestPageData();
    }

    @SuppressLint("HandlerLeak")
    private void requestPageData() {
        DialogUtil.showLoadingDialog(BankCardActivity.this);
        RequestInfo info = new RequestInfo();
        info.context = this;
        info.reqUrl = "https://www.app-server.example/interface/interface.php";
        HashMap<String, Object> reqMap = new HashMap<>();
        BankCardPageParse parse = new BankCardPageParse();
        reqMap.put("method1", "jiesuanka");
        info.parser = parse;
        info.reqDataMap = reqMap;
        info.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseInfo info = (ResponseInfo) msg.obj;
                // The dialog is dismissed before the status branch, so every outcome closes it.
                DialogUtil.dismissLoadingDialog(BankCardActivity.this);
                if (info.status == 0) {
                    Toast.makeText(BankCardActivity.this, info.msg, Toast.LENGTH_LONG).show();
                } else if (info.status == 1) {
                    // The parser's result is cast to BankCard in initViewData, which replaces the
                    // adapter on every load, including reloads after a card is added.
                    initViewData(info.responseData);
                } else if (info.status == 2) {
                    DialogUtil.dismissLoadingDialog(BankCardActivity.this);
                    Intent intent = new Intent(BankCardActivity.this, LoginActivity.class);
                    startActivity(intent);
                    BankCardActivity.this.finish();
                } else {
                    Toast.makeText(BankCardActivity.this, "加载数据出错", Toast.LENGTH_LONG).show();
                }
                super.handleMessage(msg);
            }
        };
        ResponseCallback callback = new ResponseCallback(info);
        ReqUtil.getInstance().setReqInfo(info);
        ReqUtil.getInstance().requestPostJSON(callback);
    }

    private void initViewData(Object responseData) {
        bankCard = (BankCard) responseData;
        BankCarAdapter adapter = new BankCarAdapter(BankCardActivity.this, bankCard.dataList);
        content_list.setAdapter(adapter);
        // Only in this selection mode does tapping a row return a result; otherwise the list just
        // displays the cards.
        if (from.equals("结算提现")) {
            content_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent();
                    // position indexes the same dataList given to the adapter, so the returned id
                    // and number belong to the tapped row.
                    intent.putExtra("cardId", bankCard.dataList.get(position).id);
                    intent.putExtra("cardNumber", bankCard.dataList.get(position).cardNumber);
                    // Result code 1 signals a chosen card to the caller.
                    BankCardActivity.this.setResult(1, intent);
                    BankCardActivity.this.finish();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Reloads only when both codes are 1, so returning from the add screen any other way keeps
        // the current list.
        if (requestCode == 1 && resultCode == 1) {
            requestPageData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
