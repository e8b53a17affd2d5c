package com.galrolor.baselibrary.dialog;

import android.app.Activity;
import android.view.View;

/**
 * Asks for confirmation and runs an action when the user confirms.
 */
public class ConfirmHelper {

    public static void showWithAction(Activity activity, String message, final Runnable onConfirm) {
        ConfirmDialog.create(activity, message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onConfirm must not be null; it is read on confirm, not when the dialog is built.
                onConfirm.run();
            }
        }).show();
    }
}
