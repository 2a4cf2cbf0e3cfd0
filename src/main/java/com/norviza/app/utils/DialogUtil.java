package com.norviza.app.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norviza.app.R;
import com.norviza.app.ui.dialog.CommonDialog;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loading dialog, at most one per Context (a Fragment's getContext() is its Activity, so both share
 * it). Showing twice keeps one dialog; dismissing when none is showing, or with a null Context,
 * does nothing. Call on the UI thread.
 */
public class DialogUtil {
    /**
     * Weak keys keep a destroyed Activity collectable even if its dialog was never dismissed.
     */
    private static final Map<Context, Dialog> loadingDialogs = new WeakHashMap<>();

    public static void showLoadingDialog(Context context) {
        showLoadingDialog(context, null);
    }

    public static void showLoadingDialog(Context context, String message) {
        if (context == null) {
            return;
        }
        // Reusing the existing dialog is what keeps a second show from stacking another one.
        Dialog dialog = loadingDialogs.get(context);
        if (dialog == null) {
            dialog = new Dialog(context, R.style.core_loading_dialog);
            View view = LayoutInflater.from(context).inflate(R.layout.core_dialog_loading, null);
            dialog.setContentView(view);
            // Only back can cancel it, which the dismiss listener below handles.
            dialog.setCanceledOnTouchOutside(false);
            final Context owner = context;
            final Dialog created = dialog;
            // Back cancels it; forget it then, so the map never keeps a dead dialog (and its Context).
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    // Removes only its own entry, never a newer dialog stored for the same
                    // Context.
                    if (loadingDialogs.get(owner) == created) {
                        loadingDialogs.remove(owner);
                    }
                }
            });
            loadingDialogs.put(context, dialog);
        }
        // The message is updated even when the dialog is already showing; null or "" uses the
        // default text.
        TextView text = dialog.findViewById(R.id.core_loading_text);
        text.setText(StringUtil.isEmpty(message) ? context.getString(R.string.core_loading) : message);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void dismissLoadingDialog(Context context) {
        if (context == null) {
            return;
        }
        // Removed before dismissing, so the listener then finds no entry and does nothing.
        Dialog dialog = loadingDialogs.remove(context);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** A two-button (or, without setNegativeButton, one-button) message dialog. */
    public static CommonDialog.Builder getDialogBuilder(Context context) {
        return new CommonDialog.Builder(context);
    }
}
