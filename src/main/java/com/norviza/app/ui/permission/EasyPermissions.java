package com.norviza.app.ui.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions with the rationale dialog left to the host: where Android says a rationale
 * should be shown, the host's onDialog gets a DialogCallback whose onGranted() makes the request.
 * host is the asking Activity.
 */
public class EasyPermissions {

    public interface PermissionWithDialogCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);

        /** rationale is the caller's dialog type, passed through; callback goes on with the action. */
        void onDialog(int requestCode, int rationale, DialogCallback callback);
    }

    public interface DialogCallback {
        void onGranted();
    }

    public static boolean hasPermissions(Context context, String... perms) {
        // Before Android 6.0 permissions are granted at install, so every check passes. With no
        // perms, the result is also true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Before the first request and after "don't ask again", Android reports no rationale, so the
     * request goes straight out.
     */
    public static void requestPermissions(final Activity host, int rationale, final int requestCode, final String... perms) {
        boolean shouldShowRationale = false;
        for (String perm : perms) {
            // One permission needing a rationale is enough to route the whole request through
            // onDialog.
            shouldShowRationale = shouldShowRationale || ActivityCompat.shouldShowRequestPermissionRationale(host, perm);
        }
        // A host without the callbacks gets the system request with no rationale.
        if (shouldShowRationale && host instanceof PermissionWithDialogCallbacks) {
            ((PermissionWithDialogCallbacks) host).onDialog(requestCode, rationale, new DialogCallback() {
                @Override
                public void onGranted() {
                    // If the host never calls onGranted, no request is made and no result arrives.
                    ActivityCompat.requestPermissions(host, perms, requestCode);
                }
            });
        } else {
            ActivityCompat.requestPermissions(host, perms, requestCode);
        }
    }

    /** Splits the result into granted and denied lists and reports each non-empty one to every receiver. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission with no matching entry in grantResults counts as denied.
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // Receivers without PermissionWithDialogCallbacks are skipped. A receiver can get both
        // calls, granted first.
        for (Object receiver : receivers) {
            if (!(receiver instanceof PermissionWithDialogCallbacks)) {
                continue;
            }
            PermissionWithDialogCallbacks callbacks = (PermissionWithDialogCallbacks) receiver;
            if (!granted.isEmpty()) {
                callbacks.onPermissionsGranted(requestCode, granted);
            }
            if (!denied.isEmpty()) {
                callbacks.onPermissionsDenied(requestCode, denied);
            }
        }
    }

    /** True when one of perms is denied and Android will no longer ask ("don't ask again"). */
    public static boolean somePermissionPermanentlyDenied(Activity host, List<String> perms) {
        // Meaningful only after a denial: before any request the rationale flag is also false, so
        // a never-asked permission counts too.
        for (String perm : perms) {
            boolean denied = ContextCompat.checkSelfPermission(host, perm) != PackageManager.PERMISSION_GRANTED;
            if (denied && !ActivityCompat.shouldShowRequestPermissionRationale(host, perm)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the host (onDialog with rationale) and, on onGranted(), opens this app's system settings
     * page for result settingsRequestCode.
     */
    public static void goSettingsPermissions(final Activity host, int rationale, int requestCode,
                                             final int settingsRequestCode) {
        // Hosts without the callbacks get nothing; settings open only through onDialog.
        if (!(host instanceof PermissionWithDialogCallbacks)) {
            return;
        }
        ((PermissionWithDialogCallbacks) host).onDialog(requestCode, rationale, new DialogCallback() {
            @Override
            public void onGranted() {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", host.getPackageName(), null));
                // settingsRequestCode comes back in onActivityResult, where permissions can be
                // checked again with hasPermissions.
                host.startActivityForResult(intent, settingsRequestCode);
            }
        });
    }
}
