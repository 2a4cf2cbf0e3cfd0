/*
 * Shows an apply screen for either a credit card or a loan product, picked by the "flag" extra,
 * and sends the user's application to the server. On creation it posts a page request. The parsed
 * ApplyPage is stored in applyPageData, which loads the poster image. Tapping the ask button
 * builds a popup from that data: name, ID number and phone fields, announcement rows, and a
 * checkbox row for each protocol. Submitting checks the agreements and validators, then posts the
 * application. On success it opens the page's jump link in WebViewActivity. A status of 2 from
 * either request sends the user to LoginActivity and closes this screen.
 */
package com.norviza.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.norviza.app.http.ReqUtil;
import com.norviza.app.http.RequestInfo;
import com.norviza.app.http.ResponseCallback;
import com.norviza.app.http.ResponseInfo;
import com.norviza.app.http.parser.ApplyPageParse;
import com.norviza.app.http.parser.NormalParse;
import com.norviza.app.model.ApplyPage;
import com.norviza.app.model.Protocol;
import com.norviza.app.status_bar_set.StatusBarUtil;
import com.norviza.app.ui.popupWindow.CustomPopupWindow;
import com.norviza.app.utils.DialogUtil;
import com.squareup.picasso.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import validation.validator.Form;
import validation.validator.Validate;
import validation.validator.validator.ChinaCharValidator;
import validation.validator.validator.IdNumberValidator;
import validation.validator.validator.PhoneValidator;

public class ApplyActivity extends AppCompatActivity {
    /**
     * Null until the page request returns status 1. The ask button does nothing while it is null,
     * and requestApply reads the product id, protocols and jump link from it.
     */
    private ApplyPage applyPageData;
    /**
     * Agreement rows of the most recently built popup. The submit button checks each row's
     * checkbox before any request is sent.
     */
    private List<View> views;
    private ImageView poster_iv;
    private Button ask_btn;
    private String id;
    private String titalName = "";
    private String from;

    /**
     * Reassigned each time the popup is built, so requestApply always reads the text of the fields
     * in the latest popup.
     */
    private EditText name_edt, vcard_edt, phone_edt;

    /**
     * The latest popup. The apply handler dismisses it on status 1 or 2, so it must exist before
     * requestApply runs, which the ask button flow ensures.
     */
    private CustomPopupWindow popWindow;
    /**
     * Expected to be "creditCard" or "loan". It chooses the title, the page method and the submit
     * method. Any other value leaves the title empty and sends no method1.
     */
    private String flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);

        setContentView(R.layout.activity_apply);
        Intent intent = getIntent();
        if (intent != null) {
            // The caller must supply flag, because onCreate, request and requestApply all call
            // equals on it.
            flag = intent.getStringExtra("flag");
            id = intent.getStringExtra("id");
            from = intent.getStringExtra("from");
        }
        poster_iv = findViewById(R.id.apply_poster_iv);
        ask_btn = findViewById(R.id.apply_ask_btn);

        findViewById(R.id.title_menu_btu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView backTv = findViewById(R.id.title_back_tv);
        TextView titleTv = findViewById(R.id.title_name_tv);

        // The title is kept in titalName so that WebViewActivity screens opened from here get it
        // as their "from" label.
        if (flag.equals("creditCard")) {
            titalName = "申请办卡";
        } else if (flag.equals("loan")) {
            titalName = "申请贷款";
        }
        titleTv.setText(titalName);
        backTv.setText(from);
        ask_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the page data has loaded there is nothing to apply for.
                if (applyPageData == null) {
                    return;
                }
                // A fresh layout is inflated on every tap, so the popup, its fields and its rows
                // are rebuilt from applyPageData each time rather than reused.
                View view = getLayoutInflater().inflate(R.layout.apply_now_lay, null);
                name_edt = view.findViewById(R.id.pop_name_edt);
                vcard_edt = view.findViewById(R.id.pop_vcard_edt);
                phone_edt = view.findViewById(R.id.pop_phone_edt);
                LinearLayout agreementLay = view.findViewById(R.id.pop_agreement_lay);
                LinearLayout annoutLay = view.findViewById(R.id.pop_aoutut_lay);
                view.findViewById(R.id.pop_ask_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each field gets one validator: Chinese characters for the name, ID
                        // number format for the ID field, and phone format for the phone field.
                        // The Form groups them so that one validate call checks all three.
                        Validate name = new Validate(name_edt);
                        name.addValidator(new ChinaCharValidator(ApplyActivity.this));
                        Validate idNum = new Validate(vcard_edt);
                        idNum.addValidator(new IdNumberValidator(ApplyActivity.this));
                        Validate phone = new Validate(phone_edt);
                        phone.addValidator(new PhoneValidator(ApplyActivity.this));
                        Form form = new Form();
                        form.addValidates(name);
                        form.addValidates(idNum);
                        form.addValidates(phone);

                        // The agreement gate applies only when protocol rows were built. With no
                        // protocols, the form validation alone decides whether to submit.
                        if (views != null && views.size() > 0) {
                            boolean isAgree = true;
                            for (View view1 : views) {
                                CheckBox agreement = view1.findViewById(R.id.pop_agreement_check);
                                if (!agreement.isChecked()) {
                                    isAgree = false;
                                    break;
                                }
                            }
                            if (!isAgree) {
                                // Validation still runs before returning, so the fields are
                                // checked even though the unticked agreement blocks the submit.
                                // Its result is ignored here.
                                form.validate();
                                Toast.makeText(ApplyActivity.this, "请先同意相关协议", Toast.LENGTH_LONG).show();
                                return;
                            }
                        }

                        // The application is posted only when every validator passes.
                        if (form.validate()) {
                            requestApply();
                        }
                    }
                });


                // An announce array of length zero adds no rows.
                if (applyPageData.announce.length > 0) {
                    String[] strings = applyPageData.announce;
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    for (String s : strings) {
                        TextView textView = new TextView(ApplyActivity.this);
                        textView.setPadding(5,5,5,5);
                        textView.setText(s);
                        annoutLay.addView(textView, lp);
                    }
                }

                // Each protocol adds one row: its checkbox text, and a title in book-title
                // brackets that opens the protocol's link in WebViewActivity.
                if (applyPageData.protocol != null && applyPageData.protocol.size() > 0) {
                    List<Protocol> list = applyPageData.protocol;
                    views = new ArrayList<>();
                    for (Protocol protocol : list) {
                        View view1 = getLayoutInflater().inflate(R.layout.agreement_part1_lay, null);
                        CheckBox checkBox = view1.findViewById(R.id.pop_agreement_check);
                        checkBox.setText(protocol.chaifen0);
                        TextView textView = view1.findViewById(R.id.pop_agreement_tv);
                        textView.setText("《" + protocol.chaifen1 + "》");
                        // The link is copied into a final local so that each row's listener keeps
                        // its own protocol's URL.
                        final String url = protocol.lianjie;
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent1 = new Intent(ApplyActivity.this, WebViewActivity.class);
                                intent1.putExtra("url", url);
                                intent1.putExtra("from", titalName);
                                startActivity(intent1);
                            }
                        });
                        views.add(view1);
                        agreementLay.addView(view1);
                    }
                }
                // Measures the content with unspecified constraints before the popup builder takes
                // it.
                view.measure(0, 0);
                popWindow = new CustomPopupWindow.PopupWindowBuilder(ApplyActivity.this)
                        .setView(view)
                        .size(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setFocusable(true)
                        .enableBackgroundDark(true)
                        .setBgDarkAlpha(0.5f)
                        .setOutsideTouchable(true)
                        .setAnimationStyle(R.style.popWindowStyle)
                        .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                            }
                        }).create();
                // The popup is full width at x 0. Its y is the ask button's top on screen, so the
                // popup starts at the button's top edge.
                int[] location = new int[2];
                ask_btn.getLocationOnScreen(location);
                popWindow.showAtLocation(ask_btn, Gravity.NO_GRAVITY, 0, location[1]);
            }
        });
        // The page load starts at the end of onCreate, after every view and listener is bound.
        request();
    }

    @SuppressLint("HandlerLeak")
    private void request() {
        // On success the dialog stays up until initViewData finishes loading the poster. Each
        // other outcome dismisses it in the handler.
        DialogUtil.showLoadingDialog(ApplyActivity.this);
        RequestInfo info = new RequestInfo();
        info.context = this;
        info.reqUrl = "https://www.app-server.example/interface/interface.php";
        ApplyPageParse parse = new ApplyPageParse();
        info.parser = parse;
        HashMap<String, Object> map = new HashMap<>();
        // Only the method name depends on flag. The id extra is sent for both kinds.
        if (flag.equals("creditCard")) {
            map.put("method1", "creditcardpage");
        } else if (flag.equals("loan")) {
            map.put("method1", "loanproductspage");
        }
        map.put("id", id);
        info.reqDataMap = map;
        info.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseInfo info = (ResponseInfo) msg.obj;
                // Status 1 stores the parsed page. Status 2 means the user must log in. Any other
                // status shows a load error and leaves applyPageData null.
                if (info.status == 1) {
                    applyPageData = (ApplyPage) info.responseData;
                    initViewData();
                } else if (info.status == 2) {
                    DialogUtil.dismissLoadingDialog(ApplyActivity.this);
                    Intent intent = new Intent(ApplyActivity.this, LoginActivity.class);
                    startActivity(intent);
                    ApplyActivity.this.finish();
                } else {
                    DialogUtil.dismissLoadingDialog(ApplyActivity.this);
                    Toast.makeText(ApplyActivity.this, "页面加载数据出错", Toast.LENGTH_LONG).show();
                }
                super.handleMessage(msg);
            }
        };
        ResponseCallback callback = new ResponseCallback(info);
        ReqUtil.getInstance().setReqInfo(info);
        ReqUtil.getInstance().requestPostJSON(callback);
    }

    private void initViewData() {
        // With an empty poster field, no image load starts, so the dialog is dismissed here
        // directly. Otherwise the image callback dismisses it on either success or error.
        if (!applyPageData.exclusivePosters.equals("")) {
            KWApplication.getInstance().loadImg(applyPageData.exclusivePosters, poster_iv, new Callback() {
                @Override
                public void onSuccess() {
                    DialogUtil.dismissLoadingDialog(ApplyActivity.this);
                }

                @Override
                public void onError() {
                    DialogUtil.dismissLoadingDialog(ApplyActivity.this);
                    Toast.makeText(ApplyActivity.this, "图片加载失败", Toast.LENGTH_LONG).show();
                }
            });
        } else {
            DialogUtil.dismissLoadingDialog(ApplyActivity.this);
            Toast.makeText(this, "暂无海报", Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("HandlerLeak")
    private void requestApply() {
        DialogUtil.showLoadingDialog(ApplyActivity.this);
        RequestInfo info = new RequestInfo();
        info.context = this;
        info.reqUrl = "https://www.app-server.example/interface/interface.php";
        NormalParse parse = new NormalParse();
        info.parser = parse;
        HashMap<String, Object> map = new HashMap<>();
        // The same creditCard_id value is sent for both kinds; only the key differs, cardBank or
        // loanBank.
        if (flag.equals("creditCard")) {
            map.put("method1", "creditcard");
            map.put("cardBank", applyPageData.creditCard_id);
        } else if (flag.equals("loan")) {
            map.put("method1", "loanproducts");
            map.put("loanBank", applyPageData.creditCard_id);
        }
        map.put("name", name_edt.getText().toString());
        map.put("phone", phone_edt.getText().toString());
        // The ID number field's text is sent under the PINCodes key.
        map.put("PINCodes", vcard_edt.getText().toString());
        // Joins protocol ids with commas. For example, ids 3 and 7 give "3,7," and the trim below
        // turns this into "3,7". With no protocols, the value is an empty string.
        StringBuffer sb = new StringBuffer();
        if (applyPageData.protocol != null) {
            for (Protocol protocol: applyPageData.protocol) {
                sb.append(protocol.id);
                sb.append(",");
            }
        }
        // drop the trailing comma
        map.put("idStr", sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "");

        info.reqDataMap = map;
        info.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseInfo info = (ResponseInfo) msg.obj;
                DialogUtil.dismissLoadingDialog(ApplyActivity.this);
                // Status 0 shows the server's message and leaves the popup open so the user can
                // correct the input. Status 1 closes the popup and opens applyPageData.jumpLink
                // with this screen's title as its "from" label.
                if (info.status == 0) {
                    Toast.makeText(ApplyActivity.this, info.msg, Toast.LENGTH_LONG).show();
                } else if (info.status == 1) {
                    popWindow.dismiss();
                    String url = applyPageData.jumpLink;
                    Intent intent = new Intent(ApplyActivity.this, WebViewActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("from", titalName);
                    startActivity(intent);
                } else if (info.status == 2) {
                    popWindow.dismiss();
                    Intent intent = new Intent(ApplyActivity.this, LoginActivity.class);
                    startActivity(intent);
                    ApplyActivity.this.finish();
                } else {
                    Toast.makeText(ApplyActivity.this, "页面加载数据出错", Toast.LENGTH_LONG).show();
                }
                super.handleMessage(msg);
            }
        };
        ResponseCallback callback = new ResponseCallback(info);
        ReqUtil.getInstance().setReqInfo(info);
        ReqUtil.getInstance().requestPostJSON(callback);
    }
}
