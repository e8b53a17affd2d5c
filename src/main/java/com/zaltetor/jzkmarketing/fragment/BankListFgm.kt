/*
 * Lists banks parsed from the bundled asset ys_bank.json, using the address-book base fragment,
 * and sets the top bar title.
 */
package com.zaltetor.jzkmarketing.fragment

import com.galrolor.baselibrary.base.BaseApplication
import com.galrolor.baselibrary.fragment.BaseAddressBookFgm
import com.zaltetor.jzkmarketing.R
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import utils.ColorUtils
import utils.JsonUtils

class BankListFgm : BaseAddressBookFgm() {

    @Throws(JSONException::class)
    override fun initViews() {
        super.initViews()
        setTopbarName(getString(R.string.str_app_30066))
    }

    @Throws(JSONException::class)
    override fun getContacts(): MutableList<JSONObject> {
        // Builds a JSONArray from the asset text and converts it to a list. Malformed JSON throws
        // JSONException.
        return JsonUtils.jsonArrayToList(JSONArray(ColorUtils.readAsset(BaseApplication.context, "ys_bank.json")))
    }
}
