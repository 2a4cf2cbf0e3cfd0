/*
 * Base activity that sets a translucent status bar, records the screen width on the application
 * object, and wraps EasyPermissions so subclasses can ask for permissions with one callback per
 * request code. performCodeWithPermission either calls back at once or stores the callback and the
 * permission array under the request code. The system result is routed through EasyPermissions
 * into onPermissionsGranted, onPermissionsDenied or onDialog, which look up those stored entries.
 * Entries are never removed, so reusing a request code replaces the earlier callback.
 */
package com.norviza.app;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.norviza.app.status_bar_set.StatusBarUtil;
import com.norviza.app.ui.permission.EasyPermissions;
import com.norviza.app.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AbsActivity extends AppCompatActivity implements EasyPermissions.PermissionWithDialogCallbacks {
    /**
     * Nine permissions, protected so subclasses can read or replace the set.
     */
    protected String[] needPermissions = {
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);

        // Runs on every creation, so a recreated activity, for example after rotation, refreshes
        // the shared width.
        KWApplication.getInstance().displayWidth = CommonUtils.getDisplayWidth(this);
    }

    /**
     * Both maps are keyed by request code and created lazily on the first request that needs the
     * system prompt. They stay null while every check passes at once.
     */
    private Map<Integer, PermissionCallback> mPermissonCallbacks = null;
    private Map<Integer, String[]> mPermissions = null;
    //调用api方法
    public void performCodeWithPermission(int rationale, int requestCode, @NonNull String[] perms, @NonNull PermissionCallback callback ){
        // When every permission is already held, the callback runs synchronously and nothing is
        // stored.
        if (EasyPermissions.hasPermissions(this, perms)){
            //有权限，直接调用
            callback.hasPermission(Arrays.asList(perms));
        }else {
            //没有权限，请求
            if (mPermissonCallbacks==null){
                mPermissonCallbacks=new HashMap<>();
            }
            mPermissonCallbacks.put(requestCode,callback);
            if (mPermissions==null){
                mPermissions=new HashMap<>();
            }
            mPermissions.put(requestCode,perms);
            // Storing must come before this call, because the result handlers return silently for
            // a code with no stored entry.
            EasyPermissions.requestPermissions(this,rationale,requestCode,perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode,permissions,grantResults,this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (mPermissonCallbacks==null||!mPermissonCallbacks.containsKey(requestCode)) {
            return;
        }
        if (mPermissions==null||!mPermissions.containsKey(requestCode)){
            return;
        }
        // Fires only when the granted count equals the requested count. For example, 2 of 3
        // granted makes no call here.
        if (mPermissions.get(requestCode).length == perms.size()){
            //全部权限许可
            mPermissonCallbacks.get(requestCode).hasPermission(Arrays.asList(mPermissions.get(requestCode)));
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (mPermissonCallbacks==null||!mPermissonCallbacks.containsKey(requestCode)) {
            return;
        }
        if (mPermissions==null||!mPermissions.containsKey(requestCode)){
            return;
        }
        // Holds every requested permission absent from the denied list, so it also includes ones
        // held before the request. For example, requesting CAMERA and CALL_PHONE with CAMERA
        // denied yields [CALL_PHONE].
        List<String> grantedPerms=new ArrayList<>();
        for (String perm:mPermissions.get(requestCode)) {
            if (!perms.contains(perm)){
                grantedPerms.add(perm);
            }
        }
        //是否有用户拒绝许可并选择下次不再提示
        if (EasyPermissions.somePermissionPermanentlyDenied(this,perms)){
            // isAlwaysDeny is true when EasyPermissions reports any of the denied permissions as
            // permanently denied.
            mPermissonCallbacks.get(requestCode).noPermission(perms,grantedPerms,true);
        }else {
            mPermissonCallbacks.get(requestCode).noPermission(perms,grantedPerms,false);
        }
    }

    @Override
    public void onDialog(int requestCode, int rationale, EasyPermissions.DialogCallback callback) {
        if (mPermissonCallbacks==null||!mPermissonCallbacks.containsKey(requestCode)) {
            return;
        }
        // Only the callback map is checked here. The rationale and the DialogCallback are handed
        // to the subclass's callback so it can show its own dialog.
        mPermissonCallbacks.get(requestCode).showDialog(rationale,callback);
    }

    public interface PermissionCallback{
        /**
         * 请求权限返回
         * @param perms 被拒绝的权限
         * @param grantedPerms 其余已请求的权限
         * @param isAlwaysDeny 是否有权限择下次不再提示
         */
        void noPermission(List<String> perms, List<String> grantedPerms, Boolean isAlwaysDeny);

        /**
         * 已获得全部目标权限时调用
         * @param perms
         */
        void hasPermission(List<String>perms);

        /**
         * 自定义Dialog请求
         * @param rationale
         * @param callback
         */
        void showDialog(int rationale, EasyPermissions.DialogCallback callback);
    }
}
