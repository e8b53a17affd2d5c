/*
 * Shows the wallet management screen, whose bound layout loads wallet data and leads the user to
 * bank cards, payment password setup or withdrawal. Every request the bound layout builds gets the
 * current agent id added by AgentIdInterceptor, and each successful response is stored in
 * WalletEntity.wallet, which PhoneValidFgm later reads for its walletid parameter. Clicks on the
 * three entries go through onViewClick, which creates and configures the next fragment before
 * starting it, and a "notify_create" event makes the layout post its request again.
 */
package com.zaltetor.jzkmarketing.fragment

import android.os.Bundle
import android.view.View

import annotations.ViewAnnotation

import bind.listener.BindListener
import bind.maker.ExecuteMaker

import com.zaltetor.jzkmarketing.R
import com.zaltetor.jzkmarketing.YApp
import com.zaltetor.jzkmarketing.base.BaseFragment
import com.zaltetor.jzkmarketing.dialog.ConfirmDialog
import com.zaltetor.jzkmarketing.entity.WalletEntity
import com.zaltetor.jzkmarketing.request.LoadingCallback

import data.ObjectCache

import entities.NotifyUpdateEntity

import net.HttpResponse

import view.CLinearLayout

class MoneyManageFgm : BaseFragment() {
    @ViewAnnotation.ClickAnnotation(id = [R.id.lyo_money_bankcard, R.id.lyo_money_pay_pwd, R.id.lyo_money_withdraw])
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentLayout(R.layout.lyo_money_manage)
        super.onCreate(savedInstanceState)
    }

    @ViewAnnotation.FindAnnotation(id = R.id.lyo_app_bind)
    lateinit var mLyoBind: CLinearLayout

    override fun onViewClick(view: View) {
        super.onViewClick(view)
        if (isLoadBlocked())
            return
        // Only the bank card and withdraw branches assign this, and every other branch returns
        // first, so the single startFragment call at the end always has a value.
        val fgm: BaseFragment

        when (view.id) {
            //银行卡
            R.id.lyo_money_bankcard -> fgm = BankCardFgm()
            //支付密码
            R.id.lyo_money_pay_pwd -> {
                // mobile, unique and operate must be set before the fragment is started, because
                // PhoneValidFgm reads them in its initViews.
                val phoneValidFgm = PhoneValidFgm()
                phoneValidFgm.mobile = YApp.currentUser.mobile
                phoneValidFgm.unique = getString(R.string.api_agent_valid_code)
                phoneValidFgm.operate = PhoneValidFgm.Operate.PayPass
                startFragment(phoneValidFgm)
                return
            }
            //提现
            R.id.lyo_money_withdraw -> {
                if (isLoadBlocked())
                    return
                // A withdrawal sends a hashed payment password, so when the wallet has none the
                // user gets a dialog whose listener opens the same phone verification setup as the
                // payment password entry.
                if (!WalletEntity.hasPwd()) {
                    val dialog: ConfirmDialog =
                        ConfirmDialog.create(
                            getString(R.string.str_app_20052),
                            getString(R.string.str_app_20577),
                            View.OnClickListener {
                                val phoneValidFgm = PhoneValidFgm()
                                phoneValidFgm.mobile = YApp.currentUser.mobile
                                phoneValidFgm.unique = getString(R.string.api_agent_valid_code)
                                phoneValidFgm.operate = PhoneValidFgm.Operate.PayPass
                                startFragment(phoneValidFgm)
                            })
                    dialog.cancelButton.setText(R.string.str_app_20578)
                    dialog.confirmButton.setText(R.string.str_app_20579)
                    dialog.showDialog(fragmentManager)
                    return
                }
                // MoneyWithdrawFgm reads wallet in its initViews, so the data held by the bound
                // layout is assigned here, before startFragment.
                fgm = MoneyWithdrawFgm()
                (fgm as MoneyWithdrawFgm).wallet =
                    mLyoBind.layoutBinder.bindData
            }
            else -> return
        }

        startFragment(fgm)
    }

    class AgentIdInterceptor : BindListener() {
        override fun beforeExecute(maker: ExecuteMaker) {
            super.beforeExecute(maker)
            maker.putParam("agentid", YApp.currentUser.agentId)
        }
    }//增加代理商id

    override fun initViews() {
        super.initViews()
        setTopbarName(getString(R.string.str_app_30004))
        mLyoBind.layoutBinder.setMakerIntercept(AgentIdInterceptor())
        mLyoBind.layoutBinder.setConnectCallback(object : LoadingCallback(this) {
            override fun onSuccess(response: HttpResponse?) {
                super.onSuccess(response)
                // The object ObjectCache derives from the response JSON replaces the shared
                // wallet, and PhoneValidFgm later reads its walletid.
                WalletEntity.wallet =
                    ObjectCache.instance.getByPath(null, response?.json)
            }
        })
    }

    override fun onNotifyUpdate(event: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(event)
            when (event.notifyTag) {
                "notify_create" -> {
                    // Another screen reporting a creation makes this screen post its wallet
                    // request again.
                    mLyoBind.layoutBinder.post()
                }
                else -> {
                }
            }
        } catch (e: Exception) {
            // Exceptions from the base handler or the reload go to handleException and are not
            // thrown out of the notification.
            handleException(e)
        }
    }
}
