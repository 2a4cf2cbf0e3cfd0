/*
 * Fetches a list of poster image URLs, shows the chosen poster as a large preview with three
 * thumbnails to switch between, and lets the user save or share the previewed image. onCreate
 * wires the buttons, registers the WXShare helper (unregistered in onDestroy), marks the first
 * thumbnail selected and sends the request. A successful response stores the URLs in imgUrls, sets
 * indexUrl to 0 and calls initViewData, which loads the preview into poster_iv4 and fills the
 * thumbnails on the first call. Saving and sharing both use imgUrls[indexUrl], so they follow the
 * current preview. The share row appears after the first preview loads successfully.
 */
package com.norviza.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norviza.app.http.ImageDownloadCallBack;
import com.norviza.app.http.ReqUtil;
import com.norviza.app.http.RequestInfo;
import com.norviza.app.http.ResponseCallback;
import com.norviza.app.http.ResponseInfo;
import com.norviza.app.http.parser.ImageUrlParse;
import com.norviza.app.share.OnResponseListener;
import com.norviza.app.share.WXShare;
import com.norviza.app.status_bar_set.StatusBarUtil;
import com.norviza.app.utils.DialogUtil;
import com.squareup.picasso.Callback;

import java.util.HashMap;

public class InvitationAgentActivity extends AppCompatActivity {
    private String from;
    private TextView title_arrow;
    private LinearLayout share_lay;
    private TextView save_img_btn;
    private TextView weixin_btn;
    private TextView wx_friends_btn;
    private WXShare wxShare;
    private ImageView poster_iv1;
    private ImageView poster_iv2;
    private ImageView poster_iv3;
    private ImageView poster_iv4;
    /**
     * Index into imgUrls of the previewed poster; -1 until the first successful response sets it
     * to 0.
     */
    int indexUrl = -1;
    String[] imgUrls;

    /**
     * Set after the first initViewData call so the thumbnails load only once; later selections
     * reload only the preview.
     */
    boolean isloaded = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置根布局的参数
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        //设置状态栏透明
        StatusBarUtil.setTranslucentStatus(this);

        setContentView(R.layout.activity_invitation_agent);

        Intent intent = getIntent();
        if (intent != null) {
            from = intent.getStringExtra("from");
        }

        View back_btn = findViewById(R.id.title_menu_btu);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView back_tv = findViewById(R.id.title_back_tv);
        TextView title_name_tv = findViewById(R.id.title_name_tv);
        title_name_tv.setText("邀请代理");
        back_tv.setText(from);

        share_lay = findViewById(R.id.shared_share_lay);
        save_img_btn = findViewById(R.id.shared_save_img_btn);
        weixin_btn = findViewById(R.id.shared_weixin_btn);
        wx_friends_btn = findViewById(R.id.shared_wx_friends_btn);

        wxShare = new WXShare(this);
        wxShare.register();
        //微信分享结果处理
        wxShare.setListener(new OnResponseListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFail(String msg) {
                Toast.makeText(InvitationAgentActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });


        save_img_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveImg();
            }
        });

        weixin_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sharedWeiXin(WXShare.TYPE_SESSION);
            }
        });

        wx_friends_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sharedWeiXin(WXShare.TYPE_TIMELINE);
            }
        });

        poster_iv1 = findViewById(R.id.image_poster_iv1);
        poster_iv2 = findViewById(R.id.image_poster_iv2);
        poster_iv3 = findViewById(R.id.image_poster_iv3);
        poster_iv4 = findViewById(R.id.image_poster_iv4);

        poster_iv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (poster_iv1.isSelected()) {
                    return;
                }
                indexUrl = 0;
                setViewState(indexUrl);
                initViewData(indexUrl);
            }
        });

        poster_iv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Thumbnails 2 and 3 ignore taps until the URL list has arrived.
                if (poster_iv2.isSelected() || imgUrls == null) {
                    return;
                }
                indexUrl = 1;
                setViewState(indexUrl);
                initViewData(indexUrl);
            }
        });
        poster_iv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (poster_iv3.isSelected() || imgUrls == null) {
                    return;
                }
                indexUrl = 2;
                setViewState(indexUrl);
                initViewData(indexUrl);
            }
        });
        // Starts selected to match indexUrl 0, which the first response sets.
        poster_iv1.setSelected(true);

        request();

    }

    /**
     * Selects exactly one thumbnail for an index of 0 to 2 and clears all three for any other
     * value; the preview view poster_iv4 is not touched.
     */
    private void setViewState(int indexUrl) {
        if (indexUrl == 0) {
            poster_iv1.setSelected(true);
        } else {
            poster_iv1.setSelected(false);
        }

        if (indexUrl == 1) {
            poster_iv2.setSelected(true);
        } else {
            poster_iv2.setSelected(false);
        }

        if (indexUrl == 2) {
            poster_iv3.setSelected(true);
        } else {
            poster_iv3.setSelected(false);
        }

    }

    /**
     * Posts a single method1 parameter. The loading dialog closes before the status check, so it
     * closes on both outcomes. On status 1 the response data is cast to String[]; otherwise the
     * server's message is shown.
     */
    @SuppressLint("HandlerLeak")
    private void request() {
        DialogUtil.showLoadingDialog(this);
        RequestInfo reqInfo = new RequestInfo();
        reqInfo.context = this;

        reqInfo.reqUrl = "https://www.app-backend.example/interface/interface.php";
        reqInfo.parser = new ImageUrlParse();
        HashMap<String, Object> params = new HashMap<>();
        params.put("method1", "tuiguanghaibaocode");
        reqInfo.reqDataMap = params;
        reqInfo.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseInfo rspInfo = (ResponseInfo) msg.obj;
                DialogUtil.dismissLoadingDialog(InvitationAgentActivity.this);
                if (rspInfo.status == 1) {
                    imgUrls = (String[]) rspInfo.responseData;
                    indexUrl = 0;
                    initViewData(indexUrl);
                } else {
                    Toast.makeText(InvitationAgentActivity.this, rspInfo.msg, Toast.LENGTH_SHORT).show();
                }
                super.handleMessage(msg);
            }
        };
        ResponseCallback rspCb = new ResponseCallback(reqInfo);
        ReqUtil.getInstance().setReqInfo(reqInfo);
        ReqUtil.getInstance().requestPostJSON(rspCb);
    }

    /**
     * Shows a loading dialog and loads imgUrls[indexUrl] into the preview through a Picasso
     * Callback; the dialog closes on success and on error. On the first call it also reads indexes
     * 0 to 2, so the URL array needs at least three entries.
     */
    private void initViewData(int indexUrl) {
        DialogUtil.showLoadingDialog(this);
        KWApplication.getInstance().loadImg(imgUrls[indexUrl], poster_iv4, new Callback() {
            @Override
            public void onSuccess() {
                DialogUtil.dismissLoadingDialog(InvitationAgentActivity.this);
                // Reveals the share row only after a preview has actually loaded; it is never
                // hidden again.
                if (share_lay.getVisibility() == View.GONE) {
                    share_lay.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError() {
                DialogUtil.dismissLoadingDialog(InvitationAgentActivity.this);
            }
        });

        if (!isloaded) {
            KWApplication.getInstance().loadImg(imgUrls[2], poster_iv3);
            KWApplication.getInstance().loadImg(imgUrls[1], poster_iv2);
            KWApplication.getInstance().loadImg(imgUrls[0], poster_iv1);
            isloaded = true;
        }


    }


    /**
     * Matches the register call in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        wxShare.unregister();
    }

    /**
     * Downloads the current preview's URL through the application instance and reports the result
     * in a toast either way.
     */
    private void saveImg() {
        DialogUtil.showLoadingDialog(this);
        KWApplication.getInstance().downloadImage(imgUrls[indexUrl], new ImageDownloadCallBack() {
            @Override
            public void onFinished(String path) {
                DialogUtil.dismissLoadingDialog(InvitationAgentActivity.this);
                Toast.makeText(InvitationAgentActivity.this, "保存成功！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailed(String exception) {
                DialogUtil.dismissLoadingDialog(InvitationAgentActivity.this);
                Toast.makeText(InvitationAgentActivity.this, "保存失败！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the current preview's image to a local path and passes that path, with the given
     * type, to shareImg; a failed fetch only closes the dialog, with no message.
     */
    private void sharedWeiXin(final int type) {
        DialogUtil.showLoadingDialog(this);
        KWApplication.getInstance().getImageByUrl(imgUrls[indexUrl], new ImageDownloadCallBack() {
            @Override
            public void onFinished(String path) {
                DialogUtil.dismissLoadingDialog(InvitationAgentActivity.this);
                wxShare.shareImg(type, path);
            }

            @Override
            public void onFailed(String exception) {
                DialogUtil.dismissLoadingDialog(InvitationAgentActivity.this);
            }
        });

    }


}
