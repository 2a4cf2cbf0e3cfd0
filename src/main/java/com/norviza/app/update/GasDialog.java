package com.norviza.app.update;

import android.app.Dialog;

/**
 * Wrapper around the platform Dialog that GasDialogInterface builds and assigns to dialog. Every
 * method is safe before a dialog is set and when it is not showing.
 */
public class GasDialog
{
    /**
     * Package-private, so only code in this package assigns the dialog.
     */
    Dialog dialog;

    public void show()
    {
        // Calling this is allowed before the dialog exists or while it is showing; both cases do
        // nothing.
        if (dialog != null && !dialog.isShowing())
        {
            dialog.show();
        }
    }

    public void dismiss()
    {
        if (dialog != null && dialog.isShowing())
        {
            try
            {
                // Dismissing after the owning activity's window has gone throws; that case is
                // swallowed.
                dialog.dismiss();
            }
            catch (IllegalArgumentException e)
            {
                // The window is already gone with its activity.
            }
        }
    }

    public boolean isShowing()
    {
        return dialog != null && dialog.isShowing();
    }
}
