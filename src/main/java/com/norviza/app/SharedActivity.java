/*
 * Chooses its content from the "titleName" extra. Five titles each send one request with their own
 * method1 and parser; any other title, including a missing one, shows the "url" picture directly.
 * Server replies arrive in a main-thread Handler and go to initViewData, which picks a view by the
 * runtime type of the parsed data. Every picture passes through showImage, which records it in
 * imageUrl. The save and WeChat buttons later download that URL through KWApplication and act on
 * the local file. The WXShare helper is registered in onCreate and unregistered in onDestroy.
 */
package com.norviza.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norviza.app.adapter.ItemCallback;
import com.norviza.app.adapter.PersionalNoticeAdapter;
import com.norviza.app.http.ImageDownloadCallBack;
import com.norviza.app.http.ReqUtil;
import com.norviza.app.http.RequestInfo;
import com.norviza.app.http.ResponseCallback;
import com.norviza.app.http.ResponseInfo;
import com.norviza.app.http.parser.BaseParse;
import com.norviza.app.http.parser.CompayParse;
import com.norviza.app.http.parser.CustomServicePares;
import com.norviza.app.http.parser.PersionalNoticePares;
import com.norviza.app.http.parser.StringImgParse;
import com.norviza.app.http.parser.StringParse;
import com.norviza.app.model.Compay;
import com.norviza.app.model.CustomService;
import com.norviza.app.model.PersionalNotice;
import com.norviza.app.model.PersionalNoticeData;
import com.norviza.app.share.OnResponseListener;
import com.norviza.app.share.WXShare;
import com.norviza.app.status_bar_set.StatusBarUtil;
import com.norviza.app.utils.DialogUtil;
import com.squareup.picasso.Callback;

import java.util.HashMap;

/**
 * One info page picked by "titleName": 公告 (notice list), 客服, 商务合作, 公众号, 平台简介 (loaded from
 * the server), or 关于app / 产品海报 (the picture at "url"). With "isShowSaveButtom" the shown
 * picture can be saved or shared to WeChat.
 */
public class SharedActivity extends AppCompatActivity {
    private String from;
    private String titleName;
    private String url;
    private boolean isShowSaveButtom;

    private ImageView content_img;
    private TextView content_tv;
    private RecyclerView notice_list;
    private LinearLayout share_lay;
    private WXShare wxShare;
    /**
     * The picture shown now; saving and sharing use it.
     */
    private String imageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);
        setContentView(R.layout.activity_shared);

        Intent intent = getIntent();
        // With a null intent every extra stays null and isShowSaveButtom stays false, so the page
        // falls through to showImage(null) and shows nothing.
        if (intent != null) {
            from = intent.getStringExtra("from");
            titleName = intent.getStringExtra("titleName");
            url = intent.getStringExtra("url");
            isShowSaveButtom = intent.getBooleanExtra("isShowSaveButtom", false);
        }

        findViewById(R.id.title_menu_btu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView back_tv = findViewById(R.id.title_back_tv);
        TextView title_name_tv = findViewById(R.id.title_name_tv);
        title_name_tv.setText(titleName);
        // from and titleName may be null, and setText(null) shows empty text.
        back_tv.setText(from);

        content_img = findViewById(R.id.shared_content_img);
        content_tv = findViewById(R.id.shared_content_tv);
        notice_list = findViewById(R.id.shared_notice_list);
        share_lay = findViewById(R.id.shared_share_lay);

        wxShare = new WXShare(this);
        wxShare.register();
        wxShare.setListener(new OnResponseListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onFail(String msg) {
                // Success and cancel are silent; only a failure shows its message.
                Toast.makeText(SharedActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.shared_save_img_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveImg();
            }
        });
        findViewById(R.id.shared_weixin_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sharedWeiXin(WXShare.TYPE_SESSION);
            }
        });
        findViewById(R.id.shared_wx_friends_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sharedWeiXin(WXShare.TYPE_TIMELINE);
            }
        });

        // Calling equals on the literal means a null titleName does not throw and reaches the else
        // branch.
        if ("公告".equals(titleName)) {
            // Only the notice page gets a layout manager and a visible list; every other page
            // leaves the list hidden.
            notice_list.setLayoutManager(new LinearLayoutManager(this));
            notice_list.setVisibility(View.VISIBLE);
            request("gonggao", new PersionalNoticePares());
        } else if ("客服".equals(titleName)) {
            request("kefu", new CustomServicePares());
        } else if ("商务合作".equals(titleName)) {
            request("shangwuhezuo", new CompayParse());
        } else if ("公众号".equals(titleName)) {
            request("gongzhonghao", new StringImgParse());
        } else if ("平台简介".equals(titleName)) {
            request("pingtaijianjie", new StringParse());
        } else {
            // 关于app and 产品海报: the picture comes with the intent.
            showImage(url);
        }
    }

    @SuppressLint("HandlerLeak")
    private void request(String method, BaseParse parser) {
        // Each request opens its own loading dialog, which handleMessage closes whatever the
        // status.
        DialogUtil.showLoadingDialog(this);
        RequestInfo reqInfo = new RequestInfo();
        reqInfo.context = this;
        reqInfo.reqUrl = "https://www.app-server.example/interface/interface.php";
        reqInfo.parser = parser;
        HashMap<String, Object> params = new HashMap<>();
        params.put("method1", method);
        reqInfo.reqDataMap = params;
        reqInfo.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseInfo rspInfo = (ResponseInfo) msg.obj;
                DialogUtil.dismissLoadingDialog(SharedActivity.this);
                if (rspInfo.status == 1) {
                    initViewData(rspInfo.responseData);
                } else if (rspInfo.status == 2) {
                    startActivity(new Intent(SharedActivity.this, LoginActivity.class));
                    SharedActivity.this.finish();
                } else {
                    // Any status other than 1 or 2 only shows the server's message and leaves the
                    // page empty.
                    Toast.makeText(SharedActivity.this, rspInfo.msg, Toast.LENGTH_SHORT).show();
                }
                super.handleMessage(msg);
            }
        };
        ResponseCallback rspCb = new ResponseCallback(reqInfo);
        ReqUtil.getInstance().setReqInfo(reqInfo);
        ReqUtil.getInstance().requestPostJSON(rspCb);
    }

    private void initViewData(Object data) {
        // The parser decides the data's type, so this chain decides the view: a String from any
        // request (for example from 公众号) is shown as a picture, and null or any other type leaves
        // the page empty.
        if (data instanceof PersionalNotice) {
            // The adapter is built only when the reply arrives, using the reply's own list.
            notice_list.setAdapter(new PersionalNoticeAdapter(this, ((PersionalNotice) data).dataList, new ItemCallback() {
                @Override
                public void onItemCallback(int position, Object obj) {
                    // Each notice opens its xinwen link in WebViewActivity, with the notice title
                    // as heading and 公告 as the back label.
                    PersionalNoticeData notice = (PersionalNoticeData) obj;
                    Intent intent = new Intent(SharedActivity.this, WebViewActivity.class);
                    intent.putExtra("url", notice.xinwen);
                    intent.putExtra("title", notice.title);
                    intent.putExtra("from", "公告");
                    startActivity(intent);
                }

                @Override
                public void onDetailCallBack(int position, Object obj) {
                }
            }));
        } else if (data instanceof CustomService) {
            CustomService service = (CustomService) data;
            // String concatenation turns a null field into the text "null", for example a missing
            // wechat shows as "微信：null".
            showText("电话：" + service.phone + "\n微信：" + service.wechat + "\n工作时间：" + service.workHours);
            showImage(service.QRCode);
        } else if (data instanceof Compay) {
            Compay compay = (Compay) data;
            showText(compay.companyName + "\n" + compay.companyContent);
            showImage(compay.companyQRCode);
        } else if (data instanceof String) {
            showImage((String) data);
        }
    }

    private void showText(String text) {
        content_tv.setText(text);
        content_tv.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the page's picture; the save and share row appears once there is a picture to use.
     */
    private void showImage(String img) {
        // Recorded before the empty check, so saving and sharing always use the most recent value
        // given, even an empty one.
        imageUrl = img;
        if (TextUtils.isEmpty(img)) {
            return;
        }
        // The share row appears only when the caller asked for it and there is a non-empty
        // picture, so a page without a picture never shows the buttons.
        if (isShowSaveButtom) {
            share_lay.setVisibility(View.VISIBLE);
        }
        // Both Picasso callbacks close this dialog, so a failed load does not leave it open.
        DialogUtil.showLoadingDialog(this);
        KWApplication.getInstance().loadImg(img, content_img, new Callback() {
            @Override
            public void onSuccess() {
                DialogUtil.dismissLoadingDialog(SharedActivity.this);
            }

            @Override
            public void onError() {
                DialogUtil.dismissLoadingDialog(SharedActivity.this);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register() call in onCreate.
        wxShare.unregister();
    }

    private void saveImg() {
        // downloadImage names the file by the current time, so each tap saves a separate copy
        // under the data folder's images directory.
        DialogUtil.showLoadingDialog(this);
        KWApplication.getInstance().downloadImage(imageUrl, new ImageDownloadCallBack() {
            @Override
            public void onFinished(String path) {
                DialogUtil.dismissLoadingDialog(SharedActivity.this);
                Toast.makeText(SharedActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailed(String exception) {
                DialogUtil.dismissLoadingDialog(SharedActivity.this);
                Toast.makeText(SharedActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * type 1 shares to a WeChat chat, 2 to Moments.
     */
    private void sharedWeiXin(final int type) {
        // getImageByUrl names the cached file by the URL's hash, so sharing the same picture again
        // rewrites one file; the local path then goes to WXShare with type.
        DialogUtil.showLoadingDialog(this);
        KWApplication.getInstance().getImageByUrl(imageUrl, new ImageDownloadCallBack() {
            @Override
            public void onFinished(String path) {
                DialogUtil.dismissLoadingDialog(SharedActivity.this);
                wxShare.shareImg(type, path);
            }

            @Override
            public void onFailed(String exception) {
                DialogUtil.dismissLoadingDialog(SharedActivity.this);
                Toast.makeText(SharedActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
