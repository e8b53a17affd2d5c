/*
 * Collects a bank card's number, city, card type, holder name and mobile, checks the number
 * against a remote card-info service, and on a validated reply opens PhoneValidFgm with all of it.
 * loadData must run before the city picker is opened, because it creates areaPicker from the
 * area.json asset and also downloads the bank list into bankJson, which later turns the returned
 * bank code into a name. initViews builds the card type picker, and onViewClick drives both
 * pickers, the agreement toggle and the submit. Both request outcomes end in the callback's
 * onFail, which reads the reply from the payload.
 */
package com.zaltetor.jzkmarketing.fragment

import android.os.Bundle
import android.view.View
import annotations.ViewAnnotation
import http.HttpRequest
import orm.PickerItem
import com.galrolor.baselibrary.base.BaseApplication
import com.galrolor.baselibrary.dialog.ValuePickerDialog
import com.galrolor.baselibrary.entity.AreaEntity
import com.zaltetor.jzkmarketing.R
import com.zaltetor.jzkmarketing.base.ApiRequest
import com.zaltetor.jzkmarketing.base.BaseFragment
import entities.NotifyUpdateEntity
import net.HttpResponse
import obj.TreeNode
import org.json.JSONObject
import utils.ColorUtils
import utils.JsonMapper
import view.CEditText
import view.CTextView
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

class BankcardCreateFgm : BaseFragment() {
    @ViewAnnotation.FindAnnotation(id = R.id.et_bank_no)
    lateinit var mEtBank: CEditText
    @ViewAnnotation.FindAnnotation(id = R.id.tv_bank_city)
    lateinit var mTvCity: CTextView
    @ViewAnnotation.FindAnnotation(id = R.id.tv_bank_type)
    lateinit var mTvType: CTextView
    @ViewAnnotation.FindAnnotation(id = R.id.et_bank_name)
    lateinit var mEtName: CEditText
    @ViewAnnotation.FindAnnotation(id = R.id.et_bank_mobile)
    lateinit var mEtMobile: CEditText
    @ViewAnnotation.FindAnnotation(click = true, id = R.id.v_bank_a)
    lateinit var mVAgreement: View

    private var areaPicker: ValuePickerDialog? = null
    lateinit var mVpBankCard: ValuePickerDialog
    /**
     * Presets for the area picker, replaced by each selection so the picker reopens on the last
     * choice.
     */
    private var province = "广东省"
    private var city = "广州市"
    private var pendingValue = ""
    // Bank names keyed by bank code
    var bankJson: JSONObject? = null
        private set
    /**
     * Key of the chosen card type, for example "debit", set by the type picker and passed on to
     * PhoneValidFgm.
     */
    var cardType = ""

    override fun onViewClick(v: View) {
        super.onViewClick(v)
        when (v.id) {
            R.id.lyo_bank_city -> {
                if (isLoadBlocked) return
                hideKeyboardForPicker()
                (areaPicker as ValuePickerDialog).setSelectListener(object : ValuePickerDialog.SelectListener() {
                    override fun onSelected(selected: Array<PickerItem<*>>) {
                        province = selected[0].value
                        // A one-level selection (province only) gives city "", and the city label
                        // is then shown empty.
                        if (selected.size > 1) {
                            city = selected[1].value
                        } else {
                            city = ""
                        }
                        mTvCity.setText(city)
                    }
                })
                areaPicker?.setPresetValues(province, city)
                areaPicker?.animateIn()
            }
            R.id.lyo_bank_type_select -> mVpBankCard.animateIn()
            R.id.tv_bottom -> {
                // Checks run in this order: loading state, then the field checks, then the
                // agreement box, and only the last shows a warning here.
                if (isLoadBlocked || !isInputValid()) return
                // The agreement view's selected flag is the checkbox state, flipped by the
                // v_bank_a branch below.
                if (!mVAgreement.isSelected) {
                    showWarningRes(R.string.str_app_20546)
                    return
                }
                // The card number goes into the query URL-encoded.
                val url = String.format("https://ccdcapi.alipay.com/validateAndCacheCardInfo.json" +
                        "?_input_charset=utf-8&cardNo=%s&cardBinCheck=true", URLEncoder.encode(mEtBank.getText().toString(), "utf-8"))
                // onStart and onFinish toggle the loading state around the request; the reply
                // itself is handled in onFail.
                val callback = object : HttpRequest.RequestCallback {
                    /** A reply with a state is read the same way as the service's own reply. */
                    fun onBankResult(text: String?) {
                        val response = HttpResponse()
                        response.payload = JSONObject(text)
                        onFail(response)
                    }

                    override fun onStart() {
                        setLoading(true)
                    }

                    override fun onSuccess(response: HttpResponse?) {
                        onBankResult(response?.text)
                    }

                    // The card check reply is read from the payload here
                    override fun onFail(response: HttpResponse?) {
                        try {
                            // A null or non-JSONObject payload makes this cast throw, and the
                            // catch passes that to handleException.
                            val json = response?.payload as JSONObject
                            // optBoolean gives false when "validated" is absent, so such a reply
                            // also shows the error.
                            if (json.optBoolean("validated")) {
                                val fgm = PhoneValidFgm()
                                fgm.bankCode = json.optString("bank")
                                // If bankJson is still null this becomes the text "null"; if the
                                // code is not a key it becomes "".
                                fgm.bankName = bankJson?.optString(json.optString("bank")).toString()
                                fgm.city = city
                                fgm.cardType = cardType
                                fgm.owner = mEtName.getText().toString()
                                fgm.mobile = mEtMobile.getText().toString()
                                fgm.cardNo = mEtBank.getText().toString()
                                fgm.unique = getString(R.string.api_agent_bank_code)
                                switchFragment(fgm)
                            } else {
                                showErrorRes(R.string.str_app_20549)
                            }
                        } catch (e: Exception) {
                            handleException(e)
                        }

                    }

                    override fun onFinish() {
                        setLoading(false)
                    }
                }
                ApiRequest(url, callback, null).execute()
            }
            R.id.v_bank_a -> v.setSelected(!v.isSelected)
        }
    }

    /**
     * "notify_bank" only changes the type label, and cardType keeps its previous value.
     */
    override fun onNotifyUpdate(notifyUpdateEntity: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(notifyUpdateEntity)
            when (notifyUpdateEntity.getNotifyTag()) {
                "notify_create" -> {
                }
                "notify_bank" -> mTvType.setText(notifyUpdateEntity.obj as String)
            }
        } catch (e: Exception) {
            handleException(e)
        }

    }

    override fun initViews() {
        super.initViews()
        setTopbarName(getString(R.string.str_app_20545))
        val banks = ArrayList<TreeNode?>()
        banks.add(TreeNode("debit", "借记卡"))
        banks.add(TreeNode("credit", "贷记卡"))
        banks.add(TreeNode("unit", "单位结算卡"))
        // One column, with the keys debit, credit and unit and their labels.
        mVpBankCard = ValuePickerDialog.build(activity, banks).setLevel(1).create()
        mVpBankCard.setSelectListener(object : ValuePickerDialog.SelectListener() {
            override fun onSelected(selected: Array<PickerItem<*>>?) {
                super.onSelected(selected)
                mTvType.setText(selected?.get(0)?.value)
                // The key, not the label, is what goes on to PhoneValidFgm as cardType.
                cardType = selected?.get(0)?.key.toString()
            }
        })
    }

    /**
     * tv_app_agreement has no branch in onViewClick here, so only super.onViewClick handles it.
     */
    @ViewAnnotation.ClickAnnotation(id = [R.id.v_bank_a, R.id.tv_bottom, R.id.tv_app_agreement, R.id.lyo_bank_type_select, R.id.lyo_bank_city])
    override fun onCreate(bundle: Bundle?) {
        setContentLayout(R.layout.lyo_bankcard_create)
        super.onCreate(bundle)
    }

    override fun loadData() {
        super.loadData()
        // Two columns, province then city, built from AreaEntity items read from the area.json
        // asset.
        areaPicker = ValuePickerDialog.build(activity, JsonMapper.listFromJsonString(
                ColorUtils.readAsset(BaseApplication.context, "area.json"), AreaEntity::class.java)).setLevel(2).create()
        val url = URL("https://storage.example/bank_list.txt")
        val conn = url.openConnection() as HttpURLConnection
        conn.setDoInput(true)
        conn.connect()
        val br = BufferedReader(InputStreamReader(conn.getInputStream(), "utf-8"))
        val sb = StringBuilder()
        // readLine drops line breaks, so the lines are joined with none before parsing as one JSON
        // object.
        while (true) {
            val line = br.readLine() ?: break
            sb.append(line)
        }
        br.close()
        conn.disconnect()
        // Any connection, read or parse error before this line leaves loadData with an exception
        // and bankJson unset.
        bankJson = JSONObject(sb.toString())
    }

    /** The picker covers the lower screen, so the keyboard goes away first. */
    private fun hideKeyboardForPicker() = hideKeyboard()

    companion object
}
