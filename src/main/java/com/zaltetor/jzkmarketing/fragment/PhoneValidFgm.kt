/*
 * Checks the user's phone with a sent code, then either submits bank card details or moves on to
 * setting the payment password, depending on operate. The caller sets mobile, unique, operate and,
 * for the bank card case, the card fields before the fragment is shown, because initViews and the
 * interceptor read them. In BankCard mode the bound layout posts the card data together with the
 * shared wallet id, and on success BankCardFgm is told to refresh and this screen closes. In
 * PayPass mode the typed code is handed to PayPasswordFgm, which replaces this fragment.
 */
package com.zaltetor.jzkmarketing.fragment

import android.os.Bundle
import android.view.View

import annotations.ViewAnnotation

import bind.listener.BindListener
import bind.maker.ExecuteMaker

import com.zaltetor.jzkmarketing.R
import com.zaltetor.jzkmarketing.base.BaseFragment
import com.zaltetor.jzkmarketing.entity.WalletEntity
import com.zaltetor.jzkmarketing.fragment.common.PayPasswordFgm
import com.zaltetor.jzkmarketing.request.LoadingCallback
import com.belmero.logic.ValidCodeLogic

import entities.NotifyUpdateEntity

import net.HttpResponse

import notify.NotifyCenter

import view.CEditText
import view.CLinearLayout
import view.CTextView

//手机号验证

class PhoneValidFgm : BaseFragment() {
    //操作类型
    enum class Operate { BankCard, PayPass }

    @ViewAnnotation.ClickAnnotation(id = [R.id.tv_bottom])
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentLayout(R.layout.lyo_phone_valid)
        super.onCreate(savedInstanceState)
    }

    @ViewAnnotation.FindAnnotation(id = R.id.lyo_app_bind)
    lateinit var mLyoBind: CLinearLayout

    override fun onViewClick(view: View) {
        super.onViewClick(view)
        when (view.id) {
            R.id.tv_bottom -> {
                if (isLoadBlocked() || !isInputValid())
                    return
                // Both modes need valid input first, and only BankCard mode sends a request from
                // this screen.
                when (operate) {
                    Operate.BankCard ->
                        mLyoBind.layoutBinder.post()
                    Operate.PayPass -> {
                        val payPasswordFgm = PayPasswordFgm()
                        // The typed code is passed on with the next fragment and is not sent in a
                        // request from this one.
                        payPasswordFgm.setCode(mEtCode.getText().toString())
                        switchFragment(payPasswordFgm)
                    }
                    else -> {

                    }
                }
            }
            R.id.v_bank_a -> {
//重新选择
                view.isSelected = !view.isSelected
            }
        }
    }

    override fun onNotifyUpdate(event: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(event)
            when (event.notifyTag) {

                "notify_create" -> {
                }
                else -> {
                }
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    @ViewAnnotation.FindAnnotation(id = R.id.tv_valid_tips)
    lateinit var mTvTips: CTextView

    @ViewAnnotation.FindAnnotation(id = R.id.et_app_code)
    lateinit var mEtCode: CEditText

    var operate: Operate = Operate.BankCard

    override fun initViews() {
        super.initViews()

        setTopbarName(getString(R.string.str_app_20553))
        // mobile needs at least four characters, otherwise substring gets a negative index and
        // throws. For 12345678 the tip shows 5678.
        val lastDigits = mobile.substring(mobile.length.minus(4))
        mTvTips.setMappingValue(lastDigits)
        mLyoBind.layoutBinder.setMakerIntercept(object : BindListener() {
            override fun beforeExecute(maker: ExecuteMaker) {
                super.beforeExecute(maker)
                // walletid comes from the wallet that MoneyManageFgm stored after its last load,
                // and it is read when the request is built.
                maker.putParam("walletid", WalletEntity.wallet.optString("walletid"))
                maker.putParam("bank_code", bankCode)
                maker.putParam("bank", bankName)
                maker.putParam("no", cardNo)
                maker.putParam("city", city)
                maker.putParam("card_type", cardType)
                maker.putParam("owner", owner)
                maker.putParam("account_type", accountType)
                maker.putParam("mobile", mobile)
            }
        })

        mLyoBind.layoutBinder.setConnectCallback(object : LoadingCallback(this) {
            override fun onSuccess(response: HttpResponse?) {
                super.onSuccess(response)
                // BankCardFgm is told to refresh, so the card just submitted can show there after
                // this screen closes.
                NotifyCenter.post(BankCardFgm::class.java, "notify_refresh_on_resume")
                close()
            }
        })
        // The builder links the code input and the send button by id, and unique carries the api
        // key the caller supplied. The code is then sent to mobile.
        ValidCodeLogic.ValidCodeLogicBuilder(this)
            .setUnique(unique)
            .setCodeId(R.id.et_app_code)
            .setSendId(R.id.btn_app_code)
            .let {
                ValidCodeLogic(it)
                    .setAccount(mobile)
            }
    }

    //手机号
    var mobile: String = ""

    var bankCode = "" //银行编码

    var bankName = ""//开户行全称
        set(value) {
            field = value
        }

    /**
     * Sent as account_type, and it stays corporate unless the caller changes it.
     */
    var accountType = "corporate"//对公对私
    var cardNo = ""//银行卡号
    var city = ""//城市
    var cardType = ""//银行卡类型
    private var remark: String = ""
    var owner = ""//持卡人姓名
    var unique: String = ""
}
