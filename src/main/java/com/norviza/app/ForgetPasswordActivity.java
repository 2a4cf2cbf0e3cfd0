/*
 * Resets or changes an account password in two steps: an SMS code request, then a password
 * submission. Each step first runs local form checks and a captcha check. onCreate reads the
 * caller label, wires the title bar and buttons, and calls requestPageData. requestPageData stores
 * the captcha record in verCodeData and shows its image. verCodeData is shared state:
 * refreshVerCode updates it in place, and both submit paths read its identifier and expected text.
 * Every request goes through the ReqUtil singleton with a Handler that dismisses the loading
 * dialog and reports the result by toast.
 */
package com.norviza.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norviza.app.http.ReqUtil;
import com.norviza.app.http.RequestInfo;
import com.norviza.app.http.ResponseCallback;
import com.norviza.app.http.ResponseInfo;
import com.norviza.app.http.parser.NormalParse;
import com.norviza.app.http.parser.RefreshVerCodeParse;
import com.norviza.app.http.parser.VerCodeParse;
import com.norviza.app.model.VerCode;
import com.norviza.app.status_bar_set.StatusBarUtil;
import com.norviza.app.utils.DialogUtil;

import java.util.HashMap;

import validation.validator.Form;
import validation.validator.Validate;
import validation.validator.validate.ConfirmValidate;
import validation.validator.validator.NotEmptyValidator;
import validation.validator.validator.PhoneValidator;

public class ForgetPasswordActivity extends AppCompatActivity {

    private EditText phoneNum;
    private EditText password;
    private EditText password_confirm;
    private EditText verCode;
    private ImageView verCodeImg;
    private EditText smsCode;
    private TextView sendSMS;
    private Button askBtn;

    /**
     * Stays null until the first successful page-data response. It holds the captcha identifier
     * yanzhengmaimg, which is sent back to the server and also loaded as the image URL, and the
     * expected text vr_code used for the local check.
     */
    private VerCode verCodeData;
    /**
     * Default title text, replaced in onCreate when the caller label matches the check there.
     */
    private String titleName = "找回密码";
    /**
     * Label of the calling screen from the "from" extra. It is shown as the back text and decides
     * both the title and the server method used in sendPasswordRequest.
     */
    private String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);
        setContentView(R.layout.activity_forget_password);

        Intent intent = getIntent();
        if (intent != null) {
            from = intent.getStringExtra("from");
        }

        findViewById(R.id.title_menu_btu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        TextView titleBackTv = findViewById(R.id.title_back_tv);
        TextView titleNameTv = findViewById(R.id.title_name_tv);
        // The caller label is compared by exact string equality, so any other label keeps the
        // default title.
        if (from.equals("个人资料")){
            titleName = "修改密码";
        }
        titleNameTv.setText(titleName);
        titleBackTv.setText(from);

        phoneNum = findViewById(R.id.regist_phone_edt);
        password = findViewById(R.id.regist_password_edt);
        password_confirm = findViewById(R.id.regist_password_confirm_edt);
        verCode = findViewById(R.id.regist_ver_code_edt);
        verCodeImg = findViewById(R.id.regist_ver_code_img);
        verCodeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshVerCode();
            }
        });
        smsCode = findViewById(R.id.regist_sms_code_edt);

        sendSMS = findViewById(R.id.regist_send_sms);
        sendSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Form form = new Form();
                Validate phoneValidate = new Validate(phoneNum);
                phoneValidate.addValidator(new PhoneValidator(ForgetPasswordActivity.this));
                form.addValidates(phoneValidate);

                // The typed captcha is compared locally with the value returned by the page-data
                // request. Before that request succeeds there is none, so the check fails.
                boolean isRight = new Validate(verCode).isValid(verCodeData == null ? null : verCodeData.vr_code, "验证码输入不正确");

                // isRight is computed before form.validate() runs, so the captcha is checked even
                // when the phone number fails. The SMS request goes out only when both pass.
                if (form.validate() && isRight) {
                    sendSmsRequest();
                }
            }
        });

        askBtn = findViewById(R.id.regist_ask_btn);
        askBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Form form = new Form();
                Validate phoneValidate = new Validate(phoneNum);
                phoneValidate.addValidator(new PhoneValidator(ForgetPasswordActivity.this));
                form.addValidates(phoneValidate);
                // The SMS code field is added with no validators of its own attached here.
                form.addValidates(new Validate(smsCode));
                // ConfirmValidate pairs the password with its confirmation field, and
                // NotEmptyValidator is added to that pair.
                ConfirmValidate passwordValidate = new ConfirmValidate(password, password_confirm);
                passwordValidate.addValidator(new NotEmptyValidator(ForgetPasswordActivity.this));
                form.addValidates(passwordValidate);

                // This is the same local captcha check as the SMS button, so a submit before the
                // page data arrives fails in the same way.
                boolean isRight = new Validate(verCode).isValid(verCodeData == null ? null : verCodeData.vr_code, "验证码输入不正确");

                if (form.validate() && isRight) {
                    sendPasswordRequest();
                }
            }
        });

        // Runs after every view is bound, so verCodeImg already exists when the response handler
        // loads the captcha image into it.
        requestPageData();
    }

    @SuppressLint("HandlerLeak")
    private void sendPasswordRequest() {
        DialogUtil.showLoadingDialog(this);
        RequestInfo reqInfo = new RequestInfo();
        reqInfo.context = ForgetPasswordActivity.this;
        reqInfo.reqUrl = "https://www.loanportal.example/interface/interface.php";
        reqInfo.parser = new NormalParse();

        HashMap<String, Object> dataMap = new HashMap<>();
        if (from.equals("个人资料")){
            dataMap.put("method1", "agentpasswosrd");
        }else {
            dataMap.put("method1", "forgetpassword");
        }
        dataMap.put("duanxin", smsCode.getText().toString());
        dataMap.put("mobilePhone", phoneNum.getText().toString());
        dataMap.put("password", password.getText().toString());
        // The captcha identifier from the latest page-data or refresh response goes with the
        // typed captcha, so the server checks the submission against that captcha.
        dataMap.put("yanzhengmaimg", verCodeData.yanzhengmaimg);
        dataMap.put("yanzhengma", verCode.getText().toString());
        reqInfo.reqDataMap = dataMap;

        // The handler casts msg.obj to ResponseInfo and treats status 1 as success. In both
        // branches it dismisses the loading dialog that was shown at the top of this method.
        reqInfo.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseInfo responseInfo = (ResponseInfo) msg.obj;
                if (responseInfo.status == 1) {
                    DialogUtil.dismissLoadingDialog(ForgetPasswordActivity.this);
                    Toast.makeText(ForgetPasswordActivity.this, "密码修改成功", Toast.LENGTH_LONG).show();
                    ForgetPasswordActivity.this.finish();
                } else {
                    Toast.makeText(ForgetPasswordActivity.this, responseInfo.msg, Toast.LENGTH_LONG).show();
                    DialogUtil.dismissLoadingDialog(ForgetPasswordActivity.this);
                }
                super.handleMessage(msg);
            }
        };

        ResponseCallback responseCallback = new ResponseCallback(reqInfo);
        // The singleton receives reqInfo before the post call, which itself takes only the
        // callback, so this order has to be kept.
        ReqUtil.getInstance().setReqInfo(reqInfo);
        ReqUtil.getInstance().requestPostJSON(responseCallback);

    }

    @SuppressLint("HandlerLeak")
    private void sendSmsRequest() {
        DialogUtil.showLoadingDialog(this);
        RequestInfo reqInfo = new RequestInfo();
        reqInfo.context = ForgetPasswordActivity.this;
        reqInfo.reqUrl = "https://www.loanportal.example/interface/interface.php";
        reqInfo.parser = new NormalParse();

        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("method1", "yanzhengmaget");
        String flag = "xiugai";
        if (from.equals("个人资料")){
            flag = "xiugai";
        }
        dataMap.put("type", flag);
        dataMap.put("yanzhengmaimg", verCodeData.yanzhengmaimg);
        dataMap.put("yanzhengma", verCode.getText().toString());
        dataMap.put("mobilePhone", phoneNum.getText().toString());
        reqInfo.reqDataMap = dataMap;

        reqInfo.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseInfo responseInfo = (ResponseInfo) msg.obj;
                if (responseInfo.status == 1) {
                    DialogUtil.dismissLoadingDialog(ForgetPasswordActivity.this);
                    Toast.makeText(ForgetPasswordActivity.this, "验证码发送成功", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ForgetPasswordActivity.this, responseInfo.msg, Toast.LENGTH_LONG).show();
                    DialogUtil.dismissLoadingDialog(ForgetPasswordActivity.this);
                }
                super.handleMessage(msg);
            }
        };

        ResponseCallback responseCallback = new ResponseCallback(reqInfo);
        ReqUtil.getInstance().setReqInfo(reqInfo);
        ReqUtil.getInstance().requestPostJSON(responseCallback);
    }

    @SuppressLint("HandlerLeak")
    private void refreshVerCode() {
        DialogUtil.showLoadingDialog(this);
        RequestInfo reqInfo = new RequestInfo();
        reqInfo.context = ForgetPasswordActivity.this;
        reqInfo.reqUrl = "https://www.loanportal.example/interface/interface.php";
        reqInfo.parser = new RefreshVerCodeParse();

        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("method1", "shuaxin");
        if (verCodeData != null && !TextUtils.isEmpty(verCodeData.yanzhengmaimg)) {
            dataMap.put("yanzhengmaimg", verCodeData.yanzhengmaimg);
            reqInfo.reqDataMap = dataMap;

            reqInfo.handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    ResponseInfo responseInfo = (ResponseInfo) msg.obj;
                    if (responseInfo.status == 1) {
                        // The new captcha replaces the identifier and the text in place. The
                        // identifier is then loaded as the image URL.
                        VerCode fresh = (VerCode) responseInfo.responseData;
                        // The fields are copied into the existing record rather than replacing it,
                        // so verCodeData stays the same object.
                        verCodeData.yanzhengmaimg = fresh.yanzhengmaimg;
                        verCodeData.vr_code = fresh.vr_code;
                        String imgUrl = verCodeData.yanzhengmaimg;
                        KWApplication.getInstance().loadImg(imgUrl, verCodeImg);
                        DialogUtil.dismissLoadingDialog(ForgetPasswordActivity.this);
                    } else {
                        Toast.makeText(ForgetPasswordActivity.this, responseInfo.msg, Toast.LENGTH_LONG).show();
                        DialogUtil.dismissLoadingDialog(ForgetPasswordActivity.this);
                    }
                    super.handleMessage(msg);
                }
            };

            ResponseCallback responseCallback = new ResponseCallback(reqInfo);
            ReqUtil.getInstance().setReqInfo(reqInfo);
            ReqUtil.getInstance().requestPostJSON(responseCallback);
        } else {
            // The dialog is dismissed first because requestPageData immediately shows its own
            // loading dialog.
            DialogUtil.dismissLoadingDialog(ForgetPasswordActivity.this);
            Toast.makeText(ForgetPasswordActivity.this, "刷新验证码出错，即将刷新页面", Toast.LENGTH_LONG).show();
            requestPageData();
        }
    }

    @SuppressLint("HandlerLeak")
    private void requestPageData() {
        DialogUtil.showLoadingDialog(this);
        RequestInfo reqInfo = new RequestInfo();
        reqInfo.context = this;
        reqInfo.reqUrl = "https://www.loanportal.example/interface/interface.php";
        reqInfo.parser = new VerCodeParse();

        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("method1", "agentget");
        if (verCodeData != null && !TextUtils.isEmpty(verCodeData.yanzhengmaimg)) {
            dataMap.put("yanzhengmaimg", verCodeData.yanzhengmaimg);
        }
        reqInfo.reqDataMap = dataMap;

        reqInfo.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseInfo responseInfo = (ResponseInfo) msg.obj;
                if (responseInfo.status == 1) {
                    // Success replaces verCodeData with the parsed object. A failure leaves the
                    // old value untouched, so while it is still null both local captcha checks
                    // keep failing.
                    verCodeData = (VerCode) responseInfo.responseData;
                    String imgUrl = verCodeData.yanzhengmaimg;
                    KWApplication.getInstance().loadImg(imgUrl, verCodeImg);
                    DialogUtil.dismissLoadingDialog(ForgetPasswordActivity.this);
                } else {
                    Toast.makeText(ForgetPasswordActivity.this, responseInfo.msg, Toast.LENGTH_LONG).show();
                    DialogUtil.dismissLoadingDialog(ForgetPasswordActivity.this);
                }
                super.handleMessage(msg);
            }
        };

        ResponseCallback responseCallback = new ResponseCallback(reqInfo);
        ReqUtil.getInstance().setReqInfo(reqInfo);
        ReqUtil.getInstance().requestPostJSON(responseCallback);
    }

}
