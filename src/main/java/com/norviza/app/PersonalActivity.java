/*
 * Shows the signed-in user's profile, read from the "login_info" preferences, and lets the user
 * replace the avatar. Tapping the avatar opens a two-item picker. The camera path writes a
 * timestamped PNG under the app's photo folder, and the gallery path returns the chosen image's
 * Uri. Both feed startPhotoZoom, which asks a crop activity to write a 300x300 square to
 * photo.jpg. When the crop result arrives, the file is shown in the avatar view and sent through
 * ReqUtil.requestForm. photoPath, photoName and cropPhoto carry the file names across these
 * activity round trips and are kept in the saved instance state.
 */
package com.norviza.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norviza.app.http.ReqUtil;
import com.norviza.app.http.RequestInfo;
import com.norviza.app.http.ResponseCallback;
import com.norviza.app.http.ResponseInfo;
import com.norviza.app.http.parser.NormalParse;
import com.norviza.app.model.User;
import com.norviza.app.model.VerCode;
import com.norviza.app.status_bar_set.StatusBarUtil;
import com.norviza.app.ui.RoundImageView;
import com.norviza.app.ui.dialog.CustomSelectDialog;
import com.norviza.app.utils.Constants;
import com.norviza.app.utils.DialogUtil;
import com.norviza.app.utils.GsonHelper;
import com.squareup.picasso.Callback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Holds no profile state of its own beyond useData and the three photo file names; every avatar
 * change goes camera or gallery, then crop, then upload.
 */
public class PersonalActivity extends AppCompatActivity {

    //    标题名称
    private String titleName = "个人资料";
    //    标题返回文字
    private String from;

    private RoundImageView head_portrait;
    private TextView job_number;
    private TextView user_name;
    private TextView phone_tv;
    private LinearLayout change_password;

    /**
     * Profile parsed from the stored JSON in onCreate; stays null when nothing usable was stored,
     * and initViewData then leaves the views untouched.
     */
    private User useData;
    private VerCode verCodeData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);
        setContentView(R.layout.activity_personal);

        // "from" is the previous screen's title, shown as this screen's back-button text.
        Intent intent = getIntent();
        if (intent != null) {
            from = intent.getStringExtra("from");
        }
        // After recreation, the pending camera or crop result still needs the file names chosen
        // before the other app started, so they are read back here.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath");
            photoName = savedInstanceState.getString("photoName");
            cropPhoto = savedInstanceState.getString("cropPhoto");
        }

        // The user JSON saved under "user_info" is the only profile source; an empty default
        // string is handed to GsonHelper, and the null check in initViewData covers a failed
        // parse.
        SharedPreferences spf = getSharedPreferences("login_info", Context.MODE_PRIVATE);
        String userStr = spf.getString("user_info", "");
        useData = GsonHelper.fromJson(userStr, User.class);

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
        head_portrait = findViewById(R.id.personal_head_portrait);
        head_portrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomDialog();
            }
        });
        job_number = findViewById(R.id.personal_job_number_tv);
        user_name = findViewById(R.id.personal_user_name_tv);
        phone_tv = findViewById(R.id.personal_phone_tv);
        change_password = findViewById(R.id.personal_change_password_lay);
        change_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Password change reuses ForgetPasswordActivity and passes this screen's title as
                // its back text.
                Intent intent = new Intent(PersonalActivity.this, ForgetPasswordActivity.class);
                intent.putExtra("from", titleName);
                startActivity(intent);
            }
        });

        initViewData();
    }

    private void initViewData() {
        if (useData != null) {
            job_number.setText(useData.distinguish);
            user_name.setText(useData.name);
            phone_tv.setText(useData.mobilePhone);
            // The avatar loads from useData.pic; on a load error the bundled head_portrait image
            // is decoded and shown instead, and success needs no extra step.
            KWApplication.getInstance().loadImg(useData.pic, head_portrait, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    Bitmap imgDefaultBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.head_portrait);
                    head_portrait.setImageBitmap(imgDefaultBitmap);
                }
            });
        }
    }

    private void showCustomDialog() {
        // List order fixes the positions tested below: 0 opens the camera, 1 opens the gallery.
        final List<String> names = new ArrayList<String>();
        names.add("拍照");
        names.add("从相册选择");
        showDialog(new CustomSelectDialog.SelectDialogListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                Toast.makeText(PersonalActivity.this, names.get(position), Toast.LENGTH_SHORT).show();
                if (position == 0) {
                    openCamera();
                } else if (position == 1) {
                    // The pick result comes back under PHOTO_REQUEST_GALLERY, and its data Uri
                    // goes straight to cropping.
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    //设置返回的多媒体类型
                    intent.setType("image/*");
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    //请求相册
                    startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
                }
            }
        }, names);
    }

    /**
     * The dialog is shown only while the activity is not finishing, since a window cannot attach
     * to a closing activity; the dialog object is returned either way.
     */
    private CustomSelectDialog showDialog(CustomSelectDialog.SelectDialogListener listener, List<String> names) {
        CustomSelectDialog dialog = new CustomSelectDialog(this, R.style.transparentFrameWindowStyle, listener, names);
        dialog.setItemColor(R.color.blue_btn, R.color.blue_btn);
        //显示dialog
        if (!this.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Shared by openCamera, onActivityResult, startPhotoZoom and sendPhotoRequest: the folder, the
     * camera file name and the fixed crop file name.
     */
    String photoPath;
    String photoName;
    String cropPhoto;

    // The camera or crop app may outlive this screen, so its file names are kept for the result.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", photoPath);
        outState.putString("photoName", photoName);
        outState.putString("cropPhoto", cropPhoto);
    }

    /**
     * The file name is a 14-digit timestamp plus ".png", so shots sort by capture time to the
     * second; two shots taken in the same second get the same name.
     */
    private void openCamera() {
        // 用于保存调用相机拍照后所生成的文件
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        Date dateTaken = new Date();
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(dateTaken);
        photoPath = KWApplication.getInstance().GetDataPath() + Constants.PATH_PHOTO;
        photoName = timeStamp + ".png";
        File photoFile = new File(photoPath, photoName);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri photoUri = FileProvider.getUriForFile(this, "com.norviza.app.provider", photoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra("return-data", true);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        }
        startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
    }

    /**
     * Request codes that route each returned result in onActivityResult to the right step.
     */
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 结果

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent imageReturnIntent) {
        switch (requestCode) {
            case PHOTO_REQUEST_TAKEPHOTO:
                // A cancelled or failed capture is dropped here, since the target file may never
                // have been written.
                if (resultCode != RESULT_OK) {
                    break;
                }
                // Rebuilds the same Uri openCamera gave the camera, from the restored name, and
                // passes it on for cropping.
                File picture = new File(photoPath, photoName);
                Uri photoUri = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    photoUri = FileProvider.getUriForFile(this, "com.norviza.app.provider", picture);
                } else {
                    photoUri = Uri.fromFile(picture);
                }
                Log.e("hm", "photoUri=" + photoUri.toString());
                startPhotoZoom(photoUri);
                break;
            case PHOTO_REQUEST_GALLERY:
                // Only a non-null result Intent is handled; its data Uri is the chosen image.
                if (imageReturnIntent != null) {
                    Uri uri = imageReturnIntent.getData();
                    startPhotoZoom(uri);
                }
                break;
            case PHOTO_REQUEST_CUT:
                // The cropped image is read from the file the crop activity wrote and shown at
                // once, before the upload finishes.
                if (imageReturnIntent != null) {
                    String path = photoPath + cropPhoto;
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    head_portrait.setImageBitmap(bitmap);
                    sendPhotoRequest();
                }
                break;
            default:
                break;
        }
        // Passed on to the superclass so fragments still receive their results.
        super.onActivityResult(requestCode, resultCode, imageReturnIntent);
    }

    @SuppressLint("HandlerLeak")
    private void sendPhotoRequest() {
        DialogUtil.showLoadingDialog(this);
        RequestInfo loginfo = new RequestInfo();
        loginfo.context = this;
        loginfo.reqUrl = "https://www.app-server.example/interface/interface.php";
        loginfo.parser = new NormalParse();

        HashMap<String, Object> map = new HashMap<>();
        // The server selects its action by "method1"; "agentpic" is the value this upload uses.
        map.put("method1", "agentpic");

        HashMap<String, Object> fileMap = new HashMap<>();
        File file = new File(photoPath, cropPhoto);
        // The map carries the file's absolute path under "pic", not its bytes; ReqUtil reads the
        // file from that path.
        fileMap.put("pic", file.getAbsolutePath());
        loginfo.fileDataMap = fileMap;

        loginfo.reqDataMap = map;
        loginfo.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseInfo data = (ResponseInfo) msg.obj;
                // Status 1 counts as success; any other status shows the server's msg text.
                if (data.status == 1) {
                    DialogUtil.dismissLoadingDialog(PersonalActivity.this);
                    Toast.makeText(PersonalActivity.this, "头像上传成功", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(PersonalActivity.this, data.msg, Toast.LENGTH_LONG).show();
                    DialogUtil.dismissLoadingDialog(PersonalActivity.this);
                }
                super.handleMessage(msg);
            }
        };
        ResponseCallback callback = new ResponseCallback(loginfo);
        // ReqUtil is a shared instance, so the request info must be set before requestForm is
        // called.
        ReqUtil.getInstance().setReqInfo(loginfo);
        ReqUtil.getInstance().requestForm(callback);
    }

    /**
     * Every crop writes to the same fixed name, so a new avatar replaces the last one. The folder
     * is created if missing, and any old file is deleted first so stale output is not read as a
     * new result.
     */
    private void startPhotoZoom(Uri uri) {
        cropPhoto = "photo.jpg";

        photoPath = KWApplication.getInstance().GetDataPath() + Constants.PATH_PHOTO;
        File dir = new File(photoPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(photoPath, cropPhoto);
        try {
            if (file.exists()) {// 在开始的地方删除
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 输出图片文件
        Uri imageUri = Uri.fromFile(file);

        Intent intent = new Intent("com.android.camera.action.CROP");
        // On N and above, the crop app needs these grants to read a content Uri from the camera or
        // gallery.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);    //权限
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "image/*");

        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX,aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);

        intent.putExtra("scale", true);

        intent.putExtra("return-data", true);

        Log.e("hm", "cropUri = " + imageUri.toString());

        //指定输出到文件
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection

        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }
}
