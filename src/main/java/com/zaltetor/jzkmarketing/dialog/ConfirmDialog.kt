package com.zaltetor.jzkmarketing.dialog

import android.text.TextUtils
import android.view.View
import base.BaseCenterDialogFgm
import com.zaltetor.jzkmarketing.R
import view.CTextView

/**
 * A title, a message and cancel/confirm buttons; each button dismisses the dialog by default.
 */
class ConfirmDialog : BaseCenterDialogFgm() {

    companion object ConfirmDialogFactory {
        /**
         * create a ConfirmDialog.
         *
         * @param title Title bar text, left unchanged when empty
         * @param msg Message text, the message view is hidden when empty
         * @param listener called on confirm before the dialog is dismissed
         * @return ConfirmDialog
         */
        fun create(title: String, msg: String, listener: View.OnClickListener?): ConfirmDialog {
            val dialog = ConfirmDialog()
            // An empty title keeps the one from the layout, and an empty message hides the message
            // view.
            if (!TextUtils.isEmpty(title)) {
                dialog.titleView.text = title
            }

            if (msg.isEmpty())
                dialog.msgView.visibility = View.GONE
            else
                dialog.msgView.text = msg

            if (listener != null) {
                // This replaces the default confirm handler; the wrapper dismisses the dialog
                // after the listener runs.
                dialog.confirmButton.setOnClickListener(DismissingClickListener(listener, dialog))
            }

            return dialog
        }

        private class DismissingClickListener(private val listener: View.OnClickListener, private val dialog: ConfirmDialog) : View.OnClickListener {

            override fun onClick(v: View) {
                listener.onClick(v)
                dialog.dismiss()
            }
        }

    }

    val titleView: CTextView = findView(R.id.tv_dialog_title) as CTextView
    val msgView: CTextView = findView(R.id.tv_dialog_msg) as CTextView
    val cancelButton: CTextView = (findView(R.id.btn_app_cancel) as CTextView).apply { setOnClickListener { dismiss() } }
    val confirmButton: CTextView = (findView(R.id.btn_app_confirm) as CTextView).apply { setOnClickListener { dismiss() } }
    override fun getLayoutId(): Int = R.layout.dia_confirm
}
