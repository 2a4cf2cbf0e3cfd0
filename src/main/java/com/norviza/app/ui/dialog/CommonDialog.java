/*
 * Shows a message dialog whose text and buttons come from a Builder. The Builder collects the
 * title, message, button labels and callback, and its show() passes itself to the private
 * constructor. The constructor reads those fields once, fills the layout and wires the buttons.
 * Each button click goes through click, which dismisses the dialog before the callback hears which
 * button it was.
 */
package com.norviza.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.norviza.app.R;

/**
 * Message dialog with a title, a message and one or two buttons. A button click reports
 * onDialogButClick(true) for the positive and (false) for the negative button, then dismisses.
 */
public class CommonDialog extends Dialog {

    public interface DialogBtnCallBack {
        void onDialogButClick(boolean isPositive);
    }

    private DialogBtnCallBack callBack;

    /**
     * Private, so dialogs are built only through Builder.show; changes made to the Builder
     * afterwards do not reach a dialog already built.
     */
    private CommonDialog(Context context, Builder builder) {
        super(context, R.style.core_common_dialog);
        setContentView(R.layout.core_dialog_common);
        this.callBack = builder.callBack;

        TextView title = findViewById(R.id.core_dialog_title);
        TextView message = findViewById(R.id.core_dialog_message);
        TextView negative = findViewById(R.id.core_dialog_negative);
        TextView positive = findViewById(R.id.core_dialog_positive);
        View divider = findViewById(R.id.core_dialog_btn_divider);

        title.setText(builder.title);
        message.setText(builder.message);
        positive.setText(builder.positive);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(true);
            }
        });
        // A null negative label hides both the negative button and its divider, leaving one
        // button; the positive button is shown in every case.
        if (builder.negative == null) {
            negative.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            negative.setText(builder.negative);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    click(false);
                }
            });
        }
    }

    private void click(boolean isPositive) {
        // The dialog is closed before the callback runs.
        dismiss();
        // callBack may be null; the click then only closes the dialog.
        if (callBack != null) {
            callBack.onDialogButClick(isPositive);
        }
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String positive;
        private String negative;
        private DialogBtnCallBack callBack;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * The resource is resolved at call time with the Builder's context.
         */
        public Builder setTitle(int titleRes) {
            this.title = context.getString(titleRes);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text) {
            this.positive = text;
            return this;
        }

        /** Without it the dialog has only the positive button. */
        public Builder setNegativeButton(String text) {
            this.negative = text;
            return this;
        }

        public Builder setBtnClickCallBack(DialogBtnCallBack callBack) {
            this.callBack = callBack;
            return this;
        }

        /**
         * Builds and shows in one step; the returned dialog can be kept to dismiss it from code.
         */
        public CommonDialog show() {
            CommonDialog dialog = new CommonDialog(context, this);
            dialog.show();
            return dialog;
        }
    }
}
