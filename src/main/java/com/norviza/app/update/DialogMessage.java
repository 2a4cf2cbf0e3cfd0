/*
 * Plain holder of settings for a custom dialog. GasDialogInterface reads its title, message,
 * detail, left and right button, Cancelable and listener fields to build the view and the Dialog.
 */
package com.norviza.app.update;

import android.content.DialogInterface;
import android.view.View;

public class DialogMessage {
    public boolean Button_Left;
    public String Button_Left_Text;
    public View.OnClickListener Button_Left_OnClick;

    public boolean Button_Center;
    public String Button_Center_Text;
    public View.OnClickListener Button_Center_OnClick;

    public boolean Button_Right;
    public String Button_Right_Text;
    public View.OnClickListener Button_Right_OnClick;

    public String title;
    public String detail;
    public String message;

    public String edit_hint;
    public String edit_message;

    /**
     * Defaults to true, so tapping the dialog's backdrop dismisses it unless a caller sets this to
     * false.
     */
    public boolean Cancelable = true;

    public DialogInterface.OnCancelListener OnCancel;
    public DialogInterface.OnDismissListener onDismiss;
    public DialogInterface.OnShowListener onShowListener;
    public DialogInterface.OnKeyListener onKeyListener;
}
