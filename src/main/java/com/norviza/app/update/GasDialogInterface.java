/*
 * Builds full-screen Android dialogs from a DialogMessage. Each builder inflates a layout, fills
 * in the title and message, shows or hides the left and right buttons, and adds a tap-to-dismiss
 * backdrop when Cancelable is true. It then attaches any listeners given and wraps the Dialog in a
 * GasAlertDialog or GasProgressDialog. The instance keeps no fields, so calls do not affect one
 * another; the returned dialog has not yet been shown.
 */
package com.norviza.app.update;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norviza.app.R;

public class GasDialogInterface
{
    private static GasDialogInterface dialogBase;
    /**
     * Creates the shared instance on the first call and returns that same instance on every later
     * call.
     */
    public static GasDialogInterface getDialogBase()
    {
        if (GasDialogInterface.dialogBase == null)
        {
            GasDialogInterface.dialogBase = new GasDialogInterface();
        }
        return GasDialogInterface.dialogBase;
    }
    public GasAlertDialog getAfertDialog(Context context, DialogMessage message)
    {
        View parentView = LayoutInflater.from(context).inflate(R.layout.dialog_alert, null);
        View root = parentView.findViewById(R.id.layout_back);
        // Setting even a null listener makes the inner panel clickable, so taps on it are consumed
        // there and never reach the backdrop's dismiss listener set below.
        root.setOnClickListener(null);

        TextView dialog_title = parentView.findViewById(R.id.dialog_title);
        TextView dialog_message = parentView.findViewById(R.id.dialog_message);
        TextView dialog_btn_left = parentView.findViewById(R.id.dialog_btn_left);
        TextView dialog_btn_right = parentView.findViewById(R.id.dialog_btn_right);

        dialog_title.setText(message.title);
        dialog_message.setText(message.message);
        // When Button_Left is false the button is GONE and takes no space, and its text and
        // listener are ignored; the right button follows the same rule.
        if (message.Button_Left) {
            dialog_btn_left.setVisibility(View.VISIBLE);
            dialog_btn_left.setText(message.Button_Left_Text);
            dialog_btn_left.setOnClickListener(message.Button_Left_OnClick);
        } else {
            dialog_btn_left.setVisibility(View.GONE);
        }

        if (message.Button_Right) {
            dialog_btn_right.setVisibility(View.VISIBLE);
            dialog_btn_right.setText(message.Button_Right_Text);
            dialog_btn_right.setOnClickListener(message.Button_Right_OnClick);
        } else {
            dialog_btn_right.setVisibility(View.GONE);
        }

        final Dialog dialog = new Dialog(context, R.style.Dialog_Fullscreen);
        // Cancelable controls only this backdrop tap, and the Dialog's own cancelable flag keeps
        // its default. The tap calls dismiss rather than cancel, so onDismiss runs but OnCancel
        // does not.
        if (message.Cancelable) {
            parentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
        dialog.setContentView(parentView);
        // Each listener is attached only when it is non-null; otherwise the Dialog keeps its
        // defaults.
        if (message.OnCancel != null)
        {
            dialog.setOnCancelListener(message.OnCancel);
        }
        if (message.onDismiss != null)
        {
            dialog.setOnDismissListener(message.onDismiss);
        }
        if (message.onKeyListener != null)
        {
            dialog.setOnKeyListener(message.onKeyListener);
        }

        // The wrapper only holds the Dialog, and showing it is left to the caller.
        GasAlertDialog GAD = new GasAlertDialog();
        GAD.dialog = dialog;
        return GAD;
    }
    /**
     * Builds the same dialog as getAfertDialog, with an extra detail line and a progress bar whose
     * views are handed to the returned wrapper.
     */
    public GasProgressDialog getProgressBarDialog(Context context, DialogMessage message)
    {
        View parentView = LayoutInflater.from(context).inflate(R.layout.dialog_progress_bar, null);
        View root = parentView.findViewById(R.id.layout_back);
        root.setOnClickListener(null);

        TextView dialog_title = parentView.findViewById(R.id.dialog_title);
        TextView dialog_message = parentView.findViewById(R.id.dialog_message);
        TextView dialog_btn_left = parentView.findViewById(R.id.dialog_btn_left);
        TextView dialog_btn_right = parentView.findViewById(R.id.dialog_btn_right);
        TextView dialog_detail = parentView.findViewById(R.id.dialog_detail);
        final ProgressBar m_ProgressBar = parentView.findViewById(R.id.dialog_progressBar);
        // Until a caller updates it, the bar starts at 20 out of 100. The left text is not changed
        // here, so it does not show that 20 until setProgress is called.
        m_ProgressBar.setMax(100);
        m_ProgressBar.setProgress(20);
        final TextView m_ProgressTextLeft = parentView.findViewById(R.id.progressBar_left_text);
        final TextView m_ProgressTextRight = parentView.findViewById(R.id.progressBar_right_text);

        // Only a null detail hides the line; an empty string keeps it visible but blank.
        if (message.detail != null) {
            dialog_detail.setText(message.detail);
        } else
        {
            dialog_detail.setVisibility(View.GONE);
        }
        dialog_title.setText(message.title);
        dialog_message.setText(message.message);


        if (message.Button_Left) {
            dialog_btn_left.setVisibility(View.VISIBLE);
            dialog_btn_left.setText(message.Button_Left_Text);
            dialog_btn_left.setOnClickListener(message.Button_Left_OnClick);
        } else {
            dialog_btn_left.setVisibility(View.GONE);
        }

        if (message.Button_Right) {
            dialog_btn_right.setVisibility(View.VISIBLE);
            dialog_btn_right.setText(message.Button_Right_Text);
            dialog_btn_right.setOnClickListener(message.Button_Right_OnClick);
        } else {
            dialog_btn_right.setVisibility(View.GONE);
        }

        // create custom dialog
        final Dialog dialog = new Dialog(context, R.style.Dialog_Fullscreen);
        if (message.Cancelable)
        {
            parentView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    dialog.dismiss();
                }
            });
        }
        dialog.setContentView(parentView);
        if (message.OnCancel != null)
        {
            dialog.setOnCancelListener(message.OnCancel);
        }
        if (message.onDismiss != null)
        {
            dialog.setOnDismissListener(message.onDismiss);
        }
        if (message.onKeyListener != null)
        {
            dialog.setOnKeyListener(message.onKeyListener);
        }

        // Passing the bar and both text views to the wrapper lets its setters update this layout
        // after the dialog has been built.
        GasProgressDialog GAD = new GasProgressDialog();
        GAD.m_ProgressBar = m_ProgressBar;
        GAD.dialog = dialog;
        GAD.m_ProgressTextLeft = m_ProgressTextLeft;
        GAD.m_ProgressTextRight = m_ProgressTextRight;
        return GAD;
    }
}
