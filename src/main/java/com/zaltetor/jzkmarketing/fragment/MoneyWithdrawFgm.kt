/*
 * Lets the user withdraw from the wallet handed in by the caller, and caps the typed amount at the
 * available balance. Pressing the bottom button opens a password dialog: the MD5 of the entered
 * password is kept in pwd and the bound layout posts the withdrawal, while the interceptor adds
 * the selected bank id, pwd and agent id. On success a second request reports the returned trade
 * number to the withdraw state update service, and the screen closes once that request succeeds.
 * The bank card is picked in BankCardFgm and comes back as a "notify_refresh_on_resume" event.
 */
package com.zaltetor.jzkmarketing.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import annotations.ViewAnnotation

import bind.listener.BindListener
import bind.maker.ExecuteMaker

import com.galrolor.baselibrary.dialog.PasswordDialog
import com.zaltetor.jzkmarketing.R
import com.zaltetor.jzkmarketing.YApp
import com.zaltetor.jzkmarketing.base.BaseFragment
import com.zaltetor.jzkmarketing.config.DataMode
import com.zaltetor.jzkmarketing.entity.FieldInterceptor
import com.zaltetor.jzkmarketing.request.LoadingCallback

import data.ObjectCache

import entities.NotifyUpdateEntity

import net.HttpResponse

import org.json.JSONObject

import utils.TypeConverter
import utils.Md5Util
import utils.NumberFormatter

import view.CEditText
import view.CLinearLayout
import view.CTextView

class MoneyWithdrawFgm : BaseFragment() {
    @ViewAnnotation.ClickAnnotation(id = [R.id.tv_bottom])
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentLayout(R.layout.lyo_money_withdraw)
        super.onCreate(savedInstanceState)
    }

    override fun onViewClick(view: View) {
        super.onViewClick(view)

        when (view.id) {
            R.id.tv_bottom -> {
                // No password is asked for while a load is running or while the inputs fail
                // validation.
                if (isLoadBlocked() || !isInputValid())
                    return
                val dialog =
                    PasswordDialog(getActivity())
                dialog.setListener(object : PasswordDialog.PasswordListener {
                    override fun onComplete(psw: String) {
                        // pwd must hold the hash before post() is called, because the interceptor
                        // reads it while the request is being built.
                        pwd = Md5Util.md5(psw)
                        dialog.dismiss()
                        mLyoBind.layoutBinder.post()
                    }
                })
                dialog.animateIn()
            }
            R.id.tv_money_withdraw -> {
                if (isLoadBlocked())
                    return
                val fgm: BankCardFgm = BankCardFgm()
                // BankCardFgm gets this class as its target, and the picked card comes back here
                // through onNotifyUpdate.
                fgm.targetClass = MoneyWithdrawFgm::class.java
                startFragment(fgm)
            }
            else -> {
            }
        }
    }

    @ViewAnnotation.FindAnnotation(id = R.id.lyo_app_bind)
    lateinit var mLyoBind: CLinearLayout

    @ViewAnnotation.FindAnnotation(id = R.id.et_withdraw_money)
    lateinit var mEtWith: CEditText

    @ViewAnnotation.FindAnnotation(click = true, id = R.id.tv_money_withdraw)
    lateinit var mTvWith: CTextView

    //可提现余额
    var available: Double = 0.0
        private set

    override fun initViews() {
        super.initViews()
        setTopbarName(getString(R.string.str_app_30012))

        // wallet must be assigned before initViews. A missing or unparsable available value gives
        // 0.0, so typing 5 is then replaced by the formatted zero.
        available = TypeConverter.toDouble(wallet.optString("available"), 0.0)

        mLyoBind.layoutBinder.setMakerIntercept(object : BindListener() {
            override fun beforeExecute(maker: ExecuteMaker) {
                super.beforeExecute(maker)
                // When no card has been picked, bankInfo is the empty object, so optString sends
                // an empty bankid.
                maker.putParam("bankid", bankInfo.optString("bankid"))
                maker.putParam("pwd", pwd)
                maker.putParam("agentid", YApp.currentUser.agentId)
            }
        })
        mEtWith.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Example: with available at 120.0, typing 150 makes the field show 120 formatted
                // to at most two decimals. Text that does not parse counts as 0.0 and is left as
                // typed.
                if (TypeConverter.toDouble(s, 0.0) > available) {
                    mEtWith.setText(NumberFormatter.formatUpToTwoDecimals(available))
                }
            }
        })
        mLyoBind.layoutBinder.setConnectCallback(object : LoadingCallback(this) {
            override fun onSuccess(response: HttpResponse?) {
                super.onSuccess(response)
                // The out_trade_no from the withdrawal response is reported in a separate request,
                // and close() waits for that second call to succeed.
                ExecuteMaker()
                    .setPostKey(getString(R.string.api_c_withdraw_state_update))
                    .putParam(
                        "no",
                        ObjectCache.instance.getByPath(null, response?.json)
                            .optString("out_trade_no")
                    )
                    .setListener(object : LoadingCallback(this@MoneyWithdrawFgm) {
                        override fun onSuccess(response: HttpResponse?) {
                            super.onSuccess(response)
                            close()
                        }
                    })
                    .execute()
            }
        })
        // The bound views are filled from the wallet only after the interceptor and the callback
        // are in place.
        mLyoBind.layoutBinder.fill(wallet)
    }

    private var payMode: DataMode = DataMode.New

    //提交的银行卡信息
    var bankInfo = JSONObject()
        private set

    //提交的支付密码
    var pwd: String = ""

    override fun onNotifyUpdate(event: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(event)
            when (event.notifyTag) {

                "notify_create" -> {
                }

                //修改银行卡后的返回
                "notify_refresh_on_resume" -> {
                    // event.obj must be a JSONObject. Any other type throws a ClassCastException,
                    // which the catch below hands to handleException.
                    bankInfo = event.obj as JSONObject
                    // The card number is shown through FieldInterceptor.bankCard and not as raw
                    // text.
                    mTvWith.setText(FieldInterceptor.bankCard(bankInfo.optString("no")))
                }
                else -> {
                }
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    //可提现的额度
    var wallet = JSONObject()
}
