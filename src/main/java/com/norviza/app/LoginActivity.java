/*
 * Gates the app at launch and signs the user in. onCreate either forwards to MainActivity at once,
 * before any layout is set, or builds the form and its three click handlers. The login button
 * validates both fields on each click and only then calls sendLoginRequest. That method shows a
 * loading dialog and posts the request through the shared ReqUtil instance. The reply comes back
 * as a Message to a Handler created on the main thread, which dismisses the dialog and then either
 * stores the user and moves on or shows the server's message.
 */
package com.norviza.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norviza.app.http.ReqUtil;
import com.norviza.app.http.RequestInfo;
import com.norviza.app.http.ResponseCallback;
import com.norviza.app.http.ResponseInfo;
import com.norviza.app.http.parser.UserDataParse;
import com.norviza.app.status_bar_set.StatusBarUtil;
import com.norviza.app.utils.DialogUtil;
import com.norviza.app.utils.GsonHelper;

import java.util.HashMap;

import validation.validator.Form;
import validation.validator.Validate;
import validation.validator.validator.NotEmptyValidator;
import validation.validator.validator.PhoneValidator;

/**
 * The launcher. Started as the launcher, a saved login ("isLogin" in login_info) goes straight on
 * to MainActivity; otherwise (no saved login, or a status-2 reply: the session has ended) the user
 * signs in with phone and password, and the User is stored as "user_info" before MainActivity opens.
 */
public class LoginActivity extends AppCompatActivity {
    //    标题名称
    private String titleName = "登录";

    private EditText phoneNum;
    private EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp = getSharedPreferences("login_info", Context.MODE_PRIVATE);
        // Both conditions are needed: Intent(this, LoginActivity.class) carries no action, so when
        // SharedActivity sends the user here after a status-2 reply, the form shows even if
        // isLogin is still true.
        if (Intent.ACTION_MAIN.equals(getIntent().getAction()) && sp.getBoolean("isLogin", false)) {
            startActivity(new Intent(this, MainActivity.class));
            // Finishing removes this screen, so back from MainActivity does not return here; the
            // return skips setContentView and every listener.
            finish();
            return;
        }
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);
        setContentView(R.layout.activity_login);

        TextView title_name_tv = findViewById(R.id.title_name_tv);
        title_name_tv.setText(titleName);
        phoneNum = findViewById(R.id.login_phone_edt);
        password = findViewById(R.id.login_password_edt);

        findViewById(R.id.login_register_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpActivity(RegisterActivity.class);
            }
        });
        findViewById(R.id.login_forget_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpActivity(ForgetPasswordActivity.class);
            }
        });
        Button loginBtn = findViewById(R.id.login_btn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new Form is built on each click, so validators never pile up across repeated
                // taps.
                Form form = new Form();
                Validate validate_phone = new Validate(phoneNum);
                validate_phone.addValidator(new PhoneValidator(LoginActivity.this));
                form.addValidates(validate_phone);
                // The password only has to be non-empty; no length or format rule is checked here.
                Validate validate_password = new Validate(password);
                validate_password.addValidator(new NotEmptyValidator(LoginActivity.this));
                form.addValidates(validate_password);
                if (form.validate()) {
                    sendLoginRequest();
                }
            }
        });
    }

    private void jumpActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        // Both screens read "from" as their back label; ForgetPasswordActivity needs it non-null.
        intent.putExtra("from", titleName);
        startActivity(intent);
    }

    @SuppressLint("HandlerLeak")
    private void sendLoginRequest() {
        // handleMessage dismisses this dialog for every status, success or not.
        DialogUtil.showLoadingDialog(this);
        RequestInfo reqInfo = new RequestInfo();
        reqInfo.context = this;
        reqInfo.reqUrl = "https://www.app-server.example/interface/interface.php";
        reqInfo.parser = new UserDataParse();

        HashMap<String, Object> map = new HashMap<>();
        // Requests to this URL differ only by method1; the two field values are sent exactly as
        // typed.
        map.put("method1", "denglu");
        map.put("mobilePhone", phoneNum.getText().toString());
        map.put("password", password.getText().toString());
        reqInfo.reqDataMap = map;
        reqInfo.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Relies on ResponseCallback posting a ResponseInfo as msg.obj; any other object
                // would throw ClassCastException here.
                ResponseInfo data = (ResponseInfo) msg.obj;
                DialogUtil.dismissLoadingDialog(LoginActivity.this);
                // MainActivity's fragments read user_info without a null check, so a reply
                // without a user is treated as a failure.
                if (data.status == 1 && data.responseData != null) {
                    SharedPreferences.Editor editor = getSharedPreferences("login_info", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("isLogin", true);
                    // The User is stored as JSON through GsonHelper, and that JSON is what later
                    // screens read back from "user_info".
                    editor.putString("user_info", GsonHelper.toJsonString(data.responseData));
                    // commit() writes synchronously, so the login state is on disk before
                    // MainActivity starts and reads it.
                    editor.commit();
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    LoginActivity.this.finish();
                } else {
                    // This also covers a status-1 reply whose user is null, so the server's msg is
                    // shown in that case too.
                    Toast.makeText(LoginActivity.this, data.msg, Toast.LENGTH_LONG).show();
                }
                super.handleMessage(msg);
            }
        };
        ResponseCallback callback = new ResponseCallback(reqInfo);
        // The shared ReqUtil is given this request's info first; requestPostJSON is called only
        // after that.
        ReqUtil.getInstance().setReqInfo(reqInfo);
        ReqUtil.getInstance().requestPostJSON(callback);
    }
}
