/*
 * Runs a two-step wallet payment-password setup. The first instance, with no password set, gathers
 * six digits through a PasswordDialog bound to six text views. When the entry is submitted, it
 * opens a second instance that carries the digits and the code. The second instance checks a fresh
 * entry against the carried digits. On a match it posts the MD5 of the password with the wallet
 * id, code and user mobile, sets hasPwd to 1 in the shared wallet JSON, and closes. setPassword
 * and setCode must be called before the fragment is shown, because initViews reads password to
 * choose the title.
 */
package com.zaltetor.jzkmarketing.fragment.common

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import annotations.ViewAnnotation
import bind.maker.BaseMaker
import bind.maker.ExecuteMaker
import com.galrolor.baselibrary.dialog.PasswordDialog
import com.zaltetor.jzkmarketing.R
import com.zaltetor.jzkmarketing.YApp
import com.zaltetor.jzkmarketing.base.BaseFragment
import com.zaltetor.jzkmarketing.entity.WalletEntity
import com.zaltetor.jzkmarketing.request.LoadingCallback
import entities.NotifyUpdateEntity
import net.HttpResponse
import org.json.JSONException
import utils.Md5Util
import view.CTextView

class PayPasswordFgm : BaseFragment() {
    @ViewAnnotation.ClickAnnotation(id = [R.id.btn_app_bottom, R.id.tv_app_password1, R.id.tv_app_password2, R.id.tv_app_password3, R.id.tv_app_password4, R.id.tv_app_password5, R.id.tv_app_password6])
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentLayout(R.layout.lyo_write_cash_password_fgm)
        super.onCreate(savedInstanceState)
    }

    private var dialog: PasswordDialog? = null
    /**
     * Passed through unchanged to the next page and to the update request.
     */
    private var code: String? = null
    /**
     * Null or empty on the first page; a value here marks this instance as the confirmation page.
     */
    private var password: String? = null

    fun setCode(code: String?) {
        this.code = code
    }

    fun setPassword(password: String) {
        this.password = password
    }

    override fun onViewClick(v: View) {
        try {
            this.hideKeyboard()
            super.onViewClick(v)
            when (v.id) {
                // Tapping any digit box brings the dialog's input back up.
                R.id.tv_app_password1, R.id.tv_app_password2, R.id.tv_app_password3, R.id.tv_app_password4, R.id.tv_app_password5, R.id.tv_app_password6 -> dialog?.animateIn()
                // btn_close is the dialog's hidden close button, which onComplete clicks from
                // code, so entering the sixth digit follows the same path as pressing the bottom
                // button.
                R.id.btn_app_bottom,R.id.btn_close -> {
                    if (isLoadBlocked() || !isInputValid()) return
                    if (TextUtils.isEmpty(password)) {
                        // first entry: open a second page to confirm the entered password
                        val fgm = PayPasswordFgm()
                        fgm.setPassword(dialog?.password.toString())
                        fgm.setCode(code)
                        // The dialog is cleared before leaving, so coming back to this page starts
                        // with an empty entry.
                        dialog?.clear()
                        dialog?.dismiss()
                        startFragment(fgm)
                    } else updatePassword()
                }
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    private fun updatePassword() {
        // A mismatch shows an error and clears the entry, leaving the user on this page to try
        // again; no request is sent.
        if (dialog?.password!=password){
            showErrorRes(R.string.str_app_20551)
            dialog?.clear()
        } else ExecuteMaker().setPostKey(getString(R.string.api_wallet_update))
                .setExecuteType(BaseMaker.ActionType.execute)
                .putParam("walletid", WalletEntity.wallet.optString("walletid"))
                .putParam("code", code)
                .putParam("mobile", YApp.currentUser.mobile)
                .putParam("pwd", Md5Util.md5(password))
                .setListener(object : LoadingCallback(this) {
                    override fun onSuccess(result: HttpResponse) {
                        super.onSuccess(result)
                        showToastRes(R.string.str_app_20550)
                        // The cached wallet object is changed in place after the server accepts
                        // the update.
                        WalletEntity.wallet.put("hasPwd",1)
                        close()
                    }
                })
                .execute()
    }

    override fun onNotifyUpdate(notifyUpdateEntity: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(notifyUpdateEntity)
            when (notifyUpdateEntity.notifyTag) {
                "notify_create" -> {
                }
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    @Throws(JSONException::class)
    override fun initViews() {
        super.initViews()
        // An empty password gives the first-entry title; otherwise the confirmation title is
        // shown.
        setTopbarName(getString(if (TextUtils.isEmpty(password)) R.string.str_app_text259 else R.string.str_app_text260))
        dialog = PasswordDialog(activity)
        dialog?.setPwdViews(findView(R.id.tv_app_password1) as CTextView, findView(R.id.tv_app_password2) as CTextView, findView(R.id.tv_app_password3) as CTextView, findView(R.id.tv_app_password4) as CTextView, findView(R.id.tv_app_password5) as CTextView, findView(R.id.tv_app_password6) as CTextView)
        // The close button stays hidden and only serves as the click target for onComplete.
        dialog?.closeButton?.visibility=View.GONE
        dialog?.closeButton?.setOnClickListener(clickListener)
        dialog?.setListener(object : PasswordDialog.PasswordListener{
            override fun onComplete(password: String) {
                dialog?.closeButton?.performClick()
            }
        })
        dialog?.show()
    }

    override fun onPause() {
        super.onPause()
        // stop and start follow the fragment lifecycle, pausing the dialog while the page is off
        // screen.
        dialog?.stop()
    }

    override fun onResume() {
        super.onResume()
        dialog?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        dialog?.stop()
    }
}
