/*
 * Shows a poster loaded from the image URL passed in the intent, with a loading dialog while it
 * loads. The "flag" extra sets the title and decides what the ask button does. The caller label
 * becomes the back text.
 */
package com.norviza.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norviza.app.status_bar_set.StatusBarUtil;
import com.norviza.app.utils.DialogUtil;
import com.norviza.app.utils.StringUtil;
import com.squareup.picasso.Callback;

public class ImageDetailActivity extends AppCompatActivity {

    private ImageView poster_iv;
    private Button ask_btn;

    /**
     * Only the value "loanBanner" changes anything. It sets the title and makes the ask button
     * open InvitationAgentActivity.
     */
    private String flag;
    /**
     * Remains empty for any flag other than "loanBanner", so the title then shows no text.
     */
    private String titalName = "";
    private String id, imgUrl, from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);
        setContentView(R.layout.activity_image_detail);

        Intent intent = getIntent();
        if (intent != null) {
            flag = intent.getStringExtra("flag");
            id = intent.getStringExtra("id");
            imgUrl = intent.getStringExtra("imgUrl");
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
        if (flag.equals("loanBanner")){
            titalName = "加入我们";
        }
        titleNameTv.setText(titalName);
        titleBackTv.setText(from);

        poster_iv = findViewById(R.id.image_poster_iv);
        ask_btn = findViewById(R.id.image_ask_btn);

        // The dialog is shown only when a URL is present. The Picasso onSuccess and onError
        // callbacks both dismiss it, so it closes whichever way the load ends.
        if (!StringUtil.isEmpty(imgUrl)) {
            DialogUtil.showLoadingDialog(this);
            KWApplication.getInstance().loadImg(imgUrl, poster_iv, new Callback() {
                @Override
                public void onSuccess() {
                    DialogUtil.dismissLoadingDialog(ImageDetailActivity.this);
                }

                @Override
                public void onError() {
                    DialogUtil.dismissLoadingDialog(ImageDetailActivity.this);
                }
            });
        }else {
            Toast.makeText(this,"暂无海报",Toast.LENGTH_SHORT).show();
        }



        ask_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For any other flag the click does nothing.
                if (flag.equals("loanBanner")){
                    //申请加入我们
                    Intent intent = new Intent(ImageDetailActivity.this, InvitationAgentActivity.class);
                    // Passes this screen's title as the "from" extra, the same key this activity
                    // reads for its own back text.
                    intent.putExtra("from",titalName);
                    startActivity(intent);
                }
            }
        });

    }
}
