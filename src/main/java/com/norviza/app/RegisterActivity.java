/*
 * Registration screen that depends on page data fetched when it opens. requestPageData loads a
 * VerCode holding an image-code URL, the expected code and a distinguish value; that value fills
 * the first job-number field, which is then locked. verCodeData is shared state: tapping the image
 * refreshes it in place, and both buttons compare the typed image code with verCodeData.vr_code.
 * The SMS button also checks the phone number before requesting a code, and the submit button
 * checks the whole form before posting the registration. Each request goes through the ReqUtil
 * shared instance with a main-thread Handler that closes the loading dialog and shows the server
 * message on failure.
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

public class RegisterActivity extends AppCompatActivity {

    //    标题名称
    private String titleName = "注册";
    //    标题返回文字
    private String from;

    private EditText jobNumber1;
    private EditText jobNumber2;
    private EditText userName;
    private EditText password;
    private EditText password_confirm;
    private EditText phoneNum;
    private EditText verCode;
    private ImageView verCodeImg;
    private EditText smsCode;
    private TextView sendSMS;
    private Button askBtn;

    /**
     * Set by requestPageData and updated in place by refreshVerCode; null until the first
     * successful page-data response.
     */
    private VerCode verCodeData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);
        setContentView(R.layout.activity_register);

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
        TextView title_back_tv = findViewById(R.id.title_back_tv);
        TextView title_name_tv = findViewById(R.id.title_name_tv);
        title_name_tv.setText(titleName);
        title_back_tv.setText(from);
        jobNumber1 = findViewById(R.id.regist_job_number_edt);
        jobNumber2 = findViewById(R.id.regist_job_number2_edt);
        userName = findViewById(R.id.regist_user_name_edt);
        password = findViewById(R.id.regist_password_edt);
        password_confirm = findViewById(R.id.regist_password_confirm_edt);
        phoneNum = findViewById(R.id.regist_phone_edt);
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
        // Requests an SMS code only when the phone number passes PhoneValidator and the typed
        // image code matches the expected one.
        sendSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Form form = new Form();
                Validate validate_phone = new Validate(phoneNum);
                PhoneValidator phoneValidator = new PhoneValidator(RegisterActivity.this);
                validate_phone.addValidator(phoneValidator);
                form.addValidates(validate_phone);

                Validate validate_code = new Validate(verCode);
                // Passes null as the expected code when page data has not loaded yet. isValid runs
                // before the if, so its message appears even when the phone check fails.
                boolean isValid = validate_code.isValid(verCodeData == null ? null : verCodeData.vr_code, "验证码输入不正确");

                if (form.validate() && isValid) {
                    sendSmsRequest();
                }
            }
        });
        askBtn = findViewById(R.id.regist_ask_btn);
        askBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Form form = new Form();
                Validate validate_phone = new Validate(phoneNum);
                PhoneValidator phoneValidator = new PhoneValidator(RegisterActivity.this);
                validate_phone.addValidator(phoneValidator);
                form.addValidates(validate_phone);
                // These Validate objects get no extra validators, unlike the phone and password
                // entries.
                form.addValidates(new Validate(jobNumber2));
                form.addValidates(new Validate(userName));

                form.addValidates(new Validate(smsCode));

                // Checks that the password and its confirmation agree, with NotEmptyValidator also
                // rejecting a blank entry.
                ConfirmValidate confirmValidate = new ConfirmValidate(password, password_confirm);
                NotEmptyValidator emptyValidator = new NotEmptyValidator(RegisterActivity.this);
                confirmValidate.addValidator(emptyValidator);
                form.addValidates(confirmValidate);

                Validate validate_code = new Validate(verCode);
                boolean isValid = validate_code.isValid(verCodeData == null ? null : verCodeData.vr_code, "验证码输入不正确");

                if (form.validate() && isValid) {
                    sendRegistRequest();
                }
            }
        });

        requestPageData();
    }

    @SuppressLint("HandlerLeak")
    private void sendRegistRequest() {
        DialogUtil.showLoadingDialog(this);
        RequestInfo loginfo = new RequestInfo();
        loginfo.context = this;
        loginfo.reqUrl = "https://www.app-server.example/interface/interface.php";
        loginfo.parser = new NormalParse();

        HashMap<String, Object> map = new HashMap<>();
        map.put("method1", "zhuce");
        map.put("duanxin", smsCode.getText().toString());
        map.put("agent_id", jobNumber2.getText().toString());
        map.put("mobilePhone", phoneNum.getText().toString());
        map.put("name", userName.getText().toString());
        map.put("password", password.getText().toString());
        // distinguish comes from jobNumber1, which requestPageData filled from the server and
        // locked against editing.
        map.put("distinguish", jobNumber1.getText().toString());
        loginfo.reqDataMap = map;
        loginfo.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseInfo data = (ResponseInfo) msg.obj;
                if (data.status == 1) {
                    DialogUtil.dismissLoadingDialog(RegisterActivity.this);
                    Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_LONG).show();
                    RegisterActivity.this.finish();
                } else {
                    Toast.makeText(RegisterActivity.this, data.msg, Toast.LENGTH_LONG).show();
                    DialogUtil.dismissLoadingDialog(RegisterActivity.this);
                }
                super.handleMessage(msg);
            }
        };
        ResponseCallback callback = new ResponseCallback(loginfo);
        ReqUtil.getInstance().setReqInfo(loginfo);
        ReqUtil.getInstance().requestPostJSON(callback);
    }

    @SuppressLint("HandlerLeak")
    private void sendSmsRequest() {
        DialogUtil.showLoadingDialog(this);
        RequestInfo loginfo = new RequestInfo();
        loginfo.context = this;
        loginfo.reqUrl = "https://www.app-server.example/interface/interface.php";
        loginfo.parser = new NormalParse();

        HashMap<String, Object> map = new HashMap<>();
        map.put("method1", "yanzhengmaget");
        // The image identifier from the page data goes with the typed code, so the server can
        // match the code to the image it issued.
        map.put("yanzhengmaimg", verCodeData.yanzhengmaimg);
        map.put("yanzhengma", verCode.getText().toString());
        map.put("mobilePhone", phoneNum.getText().toString());
        loginfo.reqDataMap = map;
        loginfo.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseInfo data = (ResponseInfo) msg.obj;
                if (data.status == 1) {
                    DialogUtil.dismissLoadingDialog(RegisterActivity.this);
                    Toast.makeText(RegisterActivity.this, "验证码发送成功", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(RegisterActivity.this, data.msg, Toast.LENGTH_LONG).show();
                    DialogUtil.dismissLoadingDialog(RegisterActivity.this);
                }
                super.handleMessage(msg);
            }
        };
        ResponseCallback callback = new ResponseCallback(loginfo);
        ReqUtil.getInstance().setReqInfo(loginfo);
        ReqUtil.getInstance().requestPostJSON(callback);
    }

    @SuppressLint("HandlerLeak")
    private void refreshVerCode() {
        DialogUtil.showLoadingDialog(this);
        RequestInfo loginfo = new RequestInfo();
        loginfo.context = this;
        loginfo.reqUrl = "https://www.app-server.example/interface/interface.php";
        loginfo.parser = new RefreshVerCodeParse();

        HashMap<String, Object> map = new HashMap<>();
        map.put("method1", "shuaxin");
        // Without an identifier there is nothing to refresh, so the screen falls back to a full
        // page-data reload; this dialog is closed first because requestPageData opens its own.
        if (verCodeData == null || TextUtils.isEmpty(verCodeData.yanzhengmaimg)) {
            DialogUtil.dismissLoadingDialog(this);
            Toast.makeText(RegisterActivity.this, "刷新验证码出错，即将刷新页面", Toast.LENGTH_LONG).show();
            requestPageData();
            return;
        }
        map.put("yanzhengmaimg", verCodeData.yanzhengmaimg);
        loginfo.reqDataMap = map;
        loginfo.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseInfo data = (ResponseInfo) msg.obj;
                if (data.status == 1) {
                    // Copies only the image URL and expected code into the existing object, so
                    // distinguish from the first load is kept.
                    VerCode fresh = (VerCode) data.responseData;
                    verCodeData.yanzhengmaimg = fresh.yanzhengmaimg;
                    verCodeData.vr_code = fresh.vr_code;
                    String img_url = verCodeData.yanzhengmaimg;
                    KWApplication.getInstance().loadImg(img_url, verCodeImg);
                    DialogUtil.dismissLoadingDialog(RegisterActivity.this);
                } else {
                    Toast.makeText(RegisterActivity.this, data.msg, Toast.LENGTH_LONG).show();
                    DialogUtil.dismissLoadingDialog(RegisterActivity.this);
                }
                super.handleMessage(msg);
            }
        };
        ResponseCallback callback = new ResponseCallback(loginfo);
        ReqUtil.getInstance().setReqInfo(loginfo);
        ReqUtil.getInstance().requestPostJSON(callback);
    }

    @SuppressLint("HandlerLeak")
    private void requestPageData() {
        DialogUtil.showLoadingDialog(this);
        RequestInfo loginfo = new RequestInfo();
        loginfo.context = this;
        loginfo.reqUrl = "https://www.app-server.example/interface/interface.php";
        loginfo.parser = new VerCodeParse();

        HashMap<String, Object> map = new HashMap<>();
        map.put("method1", "agentget");
        // On the first load there is no earlier identifier; on a reload the previous one is sent
        // along.
        if (verCodeData != null && !TextUtils.isEmpty(verCodeData.yanzhengmaimg)) {
            map.put("yanzhengmaimg", verCodeData.yanzhengmaimg);
        }
        loginfo.reqDataMap = map;
        loginfo.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseInfo data = (ResponseInfo) msg.obj;
                if (data.status == 1) {
                    // Replaces verCodeData completely, so any earlier refresh result is dropped.
                    verCodeData = (VerCode) data.responseData;
                    String img_url = verCodeData.yanzhengmaimg;
                    KWApplication.getInstance().loadImg(img_url, verCodeImg);
                    jobNumber1.setText(verCodeData.distinguish);
                    // Both focus flags are cleared so the server-supplied value can be neither
                    // typed over nor focused by touch.
                    jobNumber1.setFocusable(false);
                    jobNumber1.setFocusableInTouchMode(false);
                    DialogUtil.dismissLoadingDialog(RegisterActivity.this);
                } else {
                    Toast.makeText(RegisterActivity.this, data.msg, Toast.LENGTH_LONG).show();
                    DialogUtil.dismissLoadingDialog(RegisterActivity.this);
                }
                super.handleMessage(msg);
            }
        };
        ResponseCallback callback = new ResponseCallback(loginfo);
        ReqUtil.getInstance().setReqInfo(loginfo);
        // The request info is set on the shared ReqUtil just before sending, the same order every
        // request in this screen uses.
        ReqUtil.getInstance().requestPostJSON(callback);
    }
}
