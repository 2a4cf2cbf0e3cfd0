/*
 * Builds the app's four-tab main screen and runs an in-app upgrade flow. onCreate only starts a
 * permission check. Once permissions are granted, initView links a ViewPager to a
 * BottomNavigationView so that swiping and tapping keep each other in step, then asks the server
 * for version info. The response handler compares the installed version name with the reported
 * minimum and current versions and shows a forced or optional upgrade dialog. That dialog either
 * offers to install an APK already downloaded and checked by size and MD5, or starts a download
 * with a progress dialog and checks the MD5 again before installing; the updateInfo field set by
 * the response is read by the dialog, download and progress steps.
 */
package com.norviza.app;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.norviza.app.http.FileDownloadCallBack;
import com.norviza.app.http.ReqUtil;
import com.norviza.app.http.RequestInfo;
import com.norviza.app.navigation.BottomNavigationViewHelper;
import com.norviza.app.navigation.FragmentAgent;
import com.norviza.app.navigation.FragmentHome;
import com.norviza.app.navigation.FragmentPersonal;
import com.norviza.app.navigation.FragmentProduct;
import com.norviza.app.navigation.NavigationAdapter;
import com.norviza.app.ui.dialog.CommonDialog;
import com.norviza.app.ui.permission.EasyPermissions;
import com.norviza.app.update.DialogMessage;
import com.norviza.app.update.GasAlertDialog;
import com.norviza.app.update.GasDialogInterface;
import com.norviza.app.update.GasProgressDialog;
import com.norviza.app.update.UpdateCallBack;
import com.norviza.app.update.UpdateInfo;
import com.norviza.app.update.UpdateInfoParse;
import com.norviza.app.utils.AppUtil;
import com.norviza.app.utils.DialogUtil;
import com.norviza.app.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends AbsActivity implements ViewPager.OnPageChangeListener
{
    /**
     * Assigned only in initView, so it stays null until the permission check succeeds.
     */
    private ViewPager view_pager;
    private BottomNavigationView navigation;

    private String deniedPermsString;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Views are not wired here; initView runs only from the permission callback, so nothing on
        // screen is bound until permissions are granted.
        permissionsCheck();
    }

    /**
     * Runs each time the permission callback reports success, and ends by starting the update
     * request, so the version check also waits for permissions.
     */
    private void initView(){
        // 获取ViewPager组件
        view_pager = findViewById(R.id.view_pager);
        // 获取支持库里的FragmentManager，作为适配器的第一个参数
        FragmentManager fm = getSupportFragmentManager();
        // 创建自定义的适配器对象
        NavigationAdapter adapter = new NavigationAdapter(fm, getFragments());
        // 给ViewPager设置监听器，在页面切换后触发该监听器
        view_pager.addOnPageChangeListener(this);
        // 给ViewPager设置适配器
        view_pager.setOffscreenPageLimit(5);
        view_pager.setAdapter(adapter);

        // 获取BottomNavigationView组件
        navigation = findViewById(R.id.navigation);
        // 禁掉底部Tab平移效果
        BottomNavigationViewHelper.disableShiftMode(navigation);
        // A null tint list shows the menu icons in their own colours instead of tinting them with
        // the theme colour.
        navigation.setItemIconTintList(null);
        // 给BottomNavigationView设置选中监听器
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        reqUpdate();
    }
    /**
     * 初始化Fragment的数组
     */
    private List<Fragment> getFragments() {
        // The order here fixes the page indexes used by the navigation listener and
        // onPageSelected: 0 home, 1 agent, 2 product, 3 personal.
        List<Fragment> fList = new ArrayList<>();
        fList.add(new FragmentHome());//首页
        fList.add(new FragmentAgent());
        fList.add(new FragmentProduct());//产品
        fList.add(new FragmentPersonal());//个人中心
        return fList;
    }

    /**
     * 点击时触发，根据被点击的位置实现页面切换
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
        = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Returning true marks the tapped item as selected; an id not listed returns false and
            // the bar keeps its current item.
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    // Changing the page fires onPageSelected, which selects the matching bar item,
                    // so taps and swipes share one path to the same state.
                    view_pager.setCurrentItem(0);
                    return true;
                case R.id.navigation_agent:
                    view_pager.setCurrentItem(1);
                    return true;
                case R.id.navigation_product:
                    view_pager.setCurrentItem(2);
                    return true;
                case R.id.navigation_personal:
                    view_pager.setCurrentItem(3);
                    return true;
            }
            return false;
        }
    };

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        Log.e("hm", "viewPage position=" + position);
        int id = 0;
        switch (position) {
            case 0:
                id = R.id.navigation_home;
                break;
            case 1:
                id = R.id.navigation_agent;
                break;
            case 2:
                id = R.id.navigation_product;
                break;
            case 3:
                id = R.id.navigation_personal;
                break;
        }
        // Mirrors a swipe back onto the bottom bar so the highlighted tab follows the visible
        // page.
        navigation.setSelectedItemId(id);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void permissionsCheck(){
        // Request code 1001 is the same one later passed to goSettingsPermissions, so a return
        // from settings can be matched to this check.
        performCodeWithPermission(1, 1001, needPermissions, new PermissionCallback() {
            @Override
            public void hasPermission(List<String> allPerms) {
                LogUtil.d("Mainactivity", "allPerms:" + allPerms.toString());

                // The main view is built only when all requested permissions are granted.
                initView();
            }

            @Override
            public void noPermission(List<String> deniedPerms, List<String> grantedPerms, Boolean isAlwaysDeny) {
                LogUtil.d("Mainactivity", "deniedPerms:" + deniedPerms.toString());

                // Only a permanent denial sends the user to the system settings; after a plain
                // denial nothing else happens and the main view is not built.
                if(isAlwaysDeny) {
                    StringBuilder deniedPermsString = new StringBuilder();
                    // 1000 is the request code onActivityResult watches to re-run the permission
                    // check when the user comes back from settings.
                    EasyPermissions.goSettingsPermissions(MainActivity.this, 2, 1001, 1000);
                }
            }

            @Override
            public void showDialog(int type, final EasyPermissions.DialogCallback callback) {

                // Type 1 shows the permission rationale and type 2 asks the user to open settings;
                // in both, only the positive button calls callback.onGranted, so the flow
                // continues only on that press.
                switch (type)
                {
                    case 1:
                        // setCancelable(false) is applied to the shown dialog, so back or an
                        // outside tap cannot close it and the single button is the only way
                        // forward.
                        DialogUtil.getDialogBuilder(MainActivity.this)
                                .setTitle(MainActivity.this.getString(R.string.app_name))
                                .setMessage(MainActivity.this.getString(R.string.dialog_camera_permission))
                                .setPositiveButton("OK")
                                .setBtnClickCallBack(new CommonDialog.DialogBtnCallBack() {
                                    @Override
                                    public void onDialogButClick(boolean isPositiveBt)
                                    {
                                        if(isPositiveBt)
                                        {
                                            callback.onGranted();
                                        }

                                    }
                                })
                                .show()
                                .setCancelable(false);
                        break;
                    case 2:
                        DialogUtil.getDialogBuilder(MainActivity.this)
                                .setTitle(MainActivity.this.getString(R.string.app_name))
                                .setMessage(MainActivity.this.getString(R.string.dialog_rationale_ask_again))
                                .setPositiveButton("设置")
                                .setBtnClickCallBack(new CommonDialog.DialogBtnCallBack() {
                                    @Override
                                    public void onDialogButClick(boolean isPositiveBt)
                                    {
                                        if(isPositiveBt)
                                        {
                                            callback.onGranted();
                                        }
                                    }
                                })
                                .show()
                                .setCancelable(false);
                        break;
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d("Mainactivity", "requestCode:" + requestCode);
        // Coming back from the settings screen re-runs the whole check, which builds the view if
        // the user granted the permissions there.
        if (requestCode == 1000) {
            permissionsCheck();
        }
    }

///**********  主程序升级 start ****************
    private UpdateInfo updateInfo = null;
    /**
     * Replaced on each dialog_update call; the button listeners dismiss whichever dialog this
     * currently holds.
     */
    private GasAlertDialog updateAlertDialog = null;
    private GasProgressDialog progressBar = null;
    /**
     * Holds the running download so the progress dialog's cancel, dismiss and cancel-listener
     * paths can call Stop on it.
     */
    private FileDownloadCallBack mFileDownLoadCallBack=null;

    /**
     * Posts the versionAndroid request; the parsed UpdateInfo arrives as message.obj on the
     * handler below, which decides whether to show an upgrade dialog.
     */
    @SuppressLint("HandlerLeak")
    private void reqUpdate() {
        RequestInfo reqInfo=new RequestInfo();
        reqInfo.context = this;
        //1创建请求路径
        reqInfo.reqUrl="https://www.app-host.example/interface/interface.php";
        //2创建解析器
        reqInfo.parser = new UpdateInfoParse();
        //3申请文件存放的路径
        File cacheDir = new File(KWApplication.getInstance().GetDataPath() + File.separator+"apk"+File.separator);
        // Created ahead of time so the later APK download has a directory to write into.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        reqInfo.reqDataMap=new HashMap<String,String>();
        reqInfo.reqDataMap.put("method1","versionAndroid");

        // A Handler built without a Looper binds to the current thread's looper; reqUpdate runs
        // from initView on the UI thread, so handleMessage can show toasts and dialogs.
        reqInfo.handler=new Handler(){
            @Override
            public void handleMessage(Message message) {
                //获取后台传递来的对象
                if (message.obj instanceof UpdateInfo) {
                    updateInfo = (UpdateInfo) message.obj;
                    // A status of 0 shows the server's msg as a toast and no dialog.
                    if (updateInfo.status == 0) {
                        Toast.makeText(MainActivity.this, updateInfo.msg, Toast.LENGTH_SHORT).show();
                    } else {
                        String oldversion = AppUtil.getVersionName(MainActivity.this);
                        // The code reads a negative compareVersion result as the installed version
                        // being older, e.g. installed 1.2.0 with lowVersion 1.3.0 forces the
                        // update, installed 1.3.5 with currVersion 1.4.0 offers an optional one,
                        // and installed 1.4.0 shows nothing.
                        int isHasNewVersion = AppUtil.compareVersion(oldversion, updateInfo.currVersion);
                        if (AppUtil.compareVersion(oldversion, updateInfo.lowVersion) < 0) {
                            dialog_update(true);
                        } else if (isHasNewVersion < 0) {
                            dialog_update(false);
                        }
                    }
                }
            }
        };

        ReqUtil.getInstance().setReqInfo(reqInfo);

        //3创建请求回调
        UpdateCallBack callBack=new UpdateCallBack(reqInfo);
        //4开启任务
        ReqUtil.getInstance().requestPostJSON(callBack);
    }

    /**
     * isforce hides the cancel button and makes the dialog non-cancelable, so the user must
     * install or download.
     */
    public void dialog_update(boolean isforce){
        //构造用到的对话框数据
        DialogMessage messages = new DialogMessage();
        messages.title = "升级提醒";
        // This path must match the one downApkFile writes to, since it decides whether a finished
        // download already exists.
        final File file = new File(KWApplication.getInstance().GetDataPath() + File.separator+"apk"+File.separator+"kw_client" + updateInfo.currVersion + ".apk");
        // The size must equal filesize exactly, so a partial file, such as 3 MB of a 10 MB
        // package, counts as not complete and leads to the download branch.
        final boolean complete = file.exists() && file.length() == updateInfo.filesize;
        // MD5 is computed only for a full-size file, so partial files are never hashed.
        final boolean verified = complete && matchesMd5(file, updateInfo.md5);
        // Install is offered only when hasSave returns false, meaning the stored md5 and version
        // match this update, and the file passed both checks.
        if (!hasSave() && verified) {
            messages.message = "新版本已下载,是否安装";
            messages.Button_Right = true;
            messages.Button_Left = !isforce;
            messages.Button_Center = false;
            messages.Button_Left_Text = "取消";
            messages.Button_Right_Text = "安装";
            messages.Cancelable = !isforce;
            messages.Button_Right_OnClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtil.installApk(MainActivity.this, file);
                    updateAlertDialog.dismiss();
                }
            };
            // The first back-key press is consumed, so back cannot close this dialog even when
            // Cancelable is true.
            messages.onKeyListener = new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        return true;
                    }
                    return false;
                }
            };
        } else {
            // A stale file is removed first: either the stored metadata does not match this
            // update, e.g. stored version 1.3 against current 1.4, or the file is full-size but
            // fails its checksum.
            if (hasSave() || (complete && !verified)) {
                file.delete();
            }
            // Copied into finals so the click listener below can read them.
            final String update_versionName = updateInfo.currVersion;
            final String md5 = updateInfo.md5;
            final String url = updateInfo.url;
            messages.message = "有新版本,是否升级";
            messages.Button_Right = true;
            messages.Button_Left = !isforce;
            messages.Button_Center = false;
            messages.Button_Left_Text = "取消";
            messages.Button_Right_Text = "下载";
            messages.Cancelable = !isforce;
            messages.Button_Right_OnClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateAlertDialog.dismiss();
                    final SharedPreferences.Editor share_editor;
                    // Metadata is saved only when stored values are missing or differ; after
                    // saving, hasSave returns false for this same update, so a later dialog can
                    // offer to install the verified file.
                    if (hasSave()) {
                        SharedPreferences sharedPreferences = getSharedPreferences("login_info", MODE_PRIVATE);
                        share_editor = sharedPreferences.edit();
                        share_editor.putString("update_url", url);
                        share_editor.putString("update_md5", md5);
                        share_editor.putString("update_versionName", update_versionName);
                        share_editor.apply();
                    }
                    downApkFile();
                }
            };
            messages.onKeyListener = new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        return true;
                    }
                    return false;
                }
            };
        }
        // Shared by both branches; for a forced update Button_Left is false, so this button is not
        // shown.
        messages.Button_Left_OnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateAlertDialog.dismiss();
            }
        };
        this.updateAlertDialog = GasDialogInterface.getDialogBase().getAfertDialog(MainActivity.this, messages);
        updateAlertDialog.show();
    }

    /**
     * Returns true when nothing is stored, or when a stored md5 or version is present and differs
     * from a non-null value in updateInfo, e.g. stored md5 a against current b gives true; false
     * means the stored record matches this update.
     */
    private boolean hasSave() {
        SharedPreferences sharedPreferences = getSharedPreferences("login_info", MODE_PRIVATE);
        String update_md5 = sharedPreferences.getString("update_md5", null);
        String update_versionName = sharedPreferences.getString("update_versionName", null);
        if (update_md5 == null && update_versionName == null) {
            return true;
        }
        if (!(update_md5 == null)&&!(updateInfo.md5==null)&&!update_md5.equals(updateInfo.md5)) {
            return true;
        }
        if (!(update_versionName == null)&&!(updateInfo.currVersion==null)&&!update_versionName.equals(updateInfo.currVersion)) {
            return true;
        }
        return false;
    }

    private void downApkFile(){
        // The progress dialog is created first so progressBar exists before the handler receives
        // any download message.
        showApkDownDialog();
        final RequestInfo reqInfo=new RequestInfo();
        reqInfo.context = this;
        //1创建请求路径
        reqInfo.downUrl=updateInfo.url;
        //3申请请求附加的键值对
        reqInfo.reqDataMap=null;
        //3申请文件存放的路径
        reqInfo.file = new File(KWApplication.getInstance().GetDataPath() + File.separator+"apk"+File.separator+"kw_client" + updateInfo.currVersion + ".apk");
        reqInfo.fileSize=updateInfo.filesize;

        // Download messages carry bytes received in arg1 and total bytes in arg2.
        reqInfo.handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                Log.i("hm",msg.what+":"+msg.arg1+":"+msg.arg2);
                switch (msg.what){
                    case FileDownloadCallBack.WHAT_PROGRESS:
                        int total = msg.arg2;
                        int currentCount = msg.arg1;

                        // Percent complete, e.g. 2,500,000 of 10,000,000 bytes gives 0.25 times
                        // 100, shown as 25.
                        progressBar.setProgress((int)(((double)currentCount*1.0/(double)total)*100));
                        progressBar.setFileSize(currentCount);
                        break;
                    // Messages with what equal to 3 update the progress the same way as
                    // WHAT_PROGRESS.
                    case 3:
                        int total2 = msg.arg2;
                        int currentCount2 = msg.arg1;
                        progressBar.setProgress((int)(((double)currentCount2*1.0/(double)total2)*100));
                        progressBar.setFileSize(currentCount2);
                        break;
                    case FileDownloadCallBack.WHAT_FINISHED:
                        progressBar.dismiss();
                        // The checksum is checked again after download; on a mismatch the file is
                        // deleted so the next prompt downloads again instead of offering a bad
                        // package.
                        if (matchesMd5(reqInfo.file, updateInfo.md5)) {
                            AppUtil.installApk(MainActivity.this, reqInfo.file);
                        } else {
                            reqInfo.file.delete();
                            Toast.makeText(MainActivity.this, "安装包校验失败,请重新下载", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case FileDownloadCallBack.WHAT_STOPPED:
                        int total3 = msg.arg2;
                        int currentCount3 = msg.arg1;
                        progressBar.dismiss();
                        // Tells the user how far the download got before it stopped, using the
                        // same percentage formula as the progress case.
                        Toast.makeText(MainActivity.this, "下载结束,已下载:" +(int)(((double)currentCount3*1.0/(double)total3)*100)+"%", Toast.LENGTH_LONG).show();
                        break;
                }
            }
        };

        // The request info is handed to the shared ReqUtil instance before the call that starts
        // the download, the same order reqUpdate uses.
        ReqUtil.getInstance().setReqInfo(reqInfo);

        // Stored in the field after the progress dialog was built; its listeners read the field
        // only when clicked, so they act on this download.
        mFileDownLoadCallBack=new FileDownloadCallBack(reqInfo);

        //4开启任务
        ReqUtil.getInstance().requestGet(mFileDownLoadCallBack);
    }

    /**
     * Builds a non-cancelable progress dialog whose only button stops the download; Stop can be
     * reached from the button, onDismiss and OnCancel, so it may run more than once for one
     * download.
     */
    private void showApkDownDialog(){
        //构造用到的对话框数据
        final DialogMessage messages = new DialogMessage();
        messages.Cancelable = false;
        messages.Button_Left_Text = "取消";
        messages.Button_Left = true;
        messages.Button_Center = false;
        messages.Button_Left_OnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFileDownLoadCallBack.Stop();
                progressBar.dismiss();
            }
        };
        messages.Button_Right = false;
        messages.title = "升级中";
        messages.message = updateInfo.msg;
        messages.onDismiss = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mFileDownLoadCallBack.Stop();
            }
        };
        messages.OnCancel = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mFileDownLoadCallBack.Stop();
            }
        };
        this.progressBar = GasDialogInterface.getDialogBase().getProgressBarDialog(this, messages);
        progressBar.show();
        // The maximum is set from the expected file size after the dialog is shown.
        progressBar.setFileMax(updateInfo.filesize);

    }

    /**
     * Streams the file in 8 KB chunks into an MD5 digest and compares the hex result with the
     * trimmed expected value, ignoring case; a null argument, a path that is not a regular file or
     * any exception gives false.
     */
    private boolean matchesMd5(File file, String expected) {
        if (file == null || expected == null || !file.isFile()) {
            return false;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking with 0xff keeps each byte as 0 to 255, so a byte of -1 becomes ff, and
                // %02x pads small values such as 10 to 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString().equalsIgnoreCase(expected.trim());
        } catch (Exception e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    // Closed in finally so the stream is released on success, on a mismatch and
                    // after an exception.
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
///**********  主程序升级 end ****************
}
