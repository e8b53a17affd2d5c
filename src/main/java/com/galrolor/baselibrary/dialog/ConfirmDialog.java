/*
 * Instances come only from create, which sets the message and stores the confirm listener. Cancel,
 * confirm and a tap on the background each dismiss the dialog.
 */
package com.galrolor.baselibrary.dialog;

import android.app.Activity;
import android.view.View;

import com.galrolor.baselibrary.R;

import base.BaseDialog;

import view.CTextView;

/**
 * A message with cancel and confirm; confirm closes the dialog and then runs its listener.
 */
public class ConfirmDialog extends BaseDialog {

    private View.OnClickListener confirmListener;

    private ConfirmDialog(Activity activity) {
        super(activity, R.layout.dialog_base_confirm);
        findChildView(R.id.btn_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findChildView(R.id.btn_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs; with a null listener, which
                // create accepts, confirm only closes.
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
            }
        });
    }

    public static ConfirmDialog create(Activity activity, String message, View.OnClickListener onConfirm) {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        ((CTextView) dialog.findChildView(R.id.tv_dialog_message)).setText(message);
        dialog.confirmListener = onConfirm;
        return dialog;
    }

    @Override
    public void onBackgroundClick() {
        dismiss();
    }
}
