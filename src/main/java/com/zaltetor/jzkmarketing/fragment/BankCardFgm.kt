/*
 * Shows a list fragment whose rows are loaded by the recycler binder from the bank list API, with
 * every request carrying the current walletid. The top bar's right text opens BankcardCreateFgm. A
 * long press on a row asks for confirmation, then posts a delete and drops the row once the server
 * reports success. When targetClass is set, a tap sends the row back to that class and closes the
 * fragment. A create notice or a refresh-on-resume notice reloads the list from the start.
 */
package com.zaltetor.jzkmarketing.fragment

import android.os.Bundle
import android.view.View
import annotations.ViewAnnotation
import bind.binder.RecyclerBinder
import bind.listener.BindListener
import bind.maker.ExecuteMaker
import com.zaltetor.jzkmarketing.R
import com.zaltetor.jzkmarketing.base.BaseFragment
import com.zaltetor.jzkmarketing.dialog.ConfirmDialog
import com.zaltetor.jzkmarketing.entity.WalletEntity
import com.zaltetor.jzkmarketing.request.LoadingCallback
import entities.NotifyUpdateEntity
import net.HttpResponse
import notify.NotifyCenter
import notify.NotifyListener
import obj.ViewHolderHelper
import org.json.JSONException
import org.json.JSONObject
import view.CRecyclerView

class BankCardFgm : BaseFragment() {

    /**
     * When non-null, a row tap posts that row's JSON to this class with tag
     * notify_refresh_on_resume and then closes. When null, rows react only to long press.
     */
    var targetClass: Class<out NotifyListener>? = null

    @ViewAnnotation.FindAnnotation(id = R.id.lv_app)
    lateinit var recyclerView: CRecyclerView

    override fun onViewClick(v: View) {
        super.onViewClick(v)
        when (v.id) {
            R.id.btn_app_topbar_right_txt -> {
                startFragment(BankcardCreateFgm())
            }
        }
    }

    override fun onNotify(entity: NotifyUpdateEntity) {
        try {
            super.onNotify(entity)
            // Both tags reload through loadNew. Any exception goes to handleException rather than
            // escaping onNotify.
            when (entity.notifyTag) {
                "notify_create", "notify_refresh_on_resume" -> {
                    recyclerView.recyclerBinder.loadNew()
                }
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    @Throws(JSONException::class)
    override fun initViews() {
        super.initViews()
        setTopbarName(getString(R.string.str_app_30010))


        rightText.setText(R.string.str_app_add)

        rightText.visibility = View.VISIBLE
        rightText.setOnClickListener(clickListener)

        recyclerView.recyclerBinder.setUnique(getString(R.string.api_account_bank_list))
        recyclerView.convertViewId = (R.layout.cell_bankcard)
        // Adds walletid to each request the binder builds, before it executes.
        recyclerView.recyclerBinder.setMakerIntercept(WalletIdInjector())
        recyclerView.recyclerBinder.setOnSetDataListener(object : RecyclerBinder.OnSetDataListener<JSONObject>() {
            override fun setData(position: Int, viewHolderHelper: ViewHolderHelper?, item: JSONObject, data: JSONObject?) {
                super.setData(position, viewHolderHelper, item, data)


                viewHolderHelper?.rootView?.setOnLongClickListener({
                    ConfirmDialog.create(getString(R.string.str_app_delete), getString(R.string.str_app_20635), View.OnClickListener {
                        // The row is removed only inside onSuccess, so a delete that does not
                        // succeed leaves the list as it was.
                        ExecuteMaker().setPostKey(getString(R.string.api_account_bank_delete)).putParam("bankid", item.optString("bankid")).setListener(object : LoadingCallback(this@BankCardFgm) {
                            override fun onSuccess(response: HttpResponse?) {
                                super.onSuccess(response)
                                recyclerView.recyclerBinder.remove(data)
                            }
                        }).execute()
                    }).showDialog(fragmentManager);
                    // Returning true consumes the long press, so a click listener on the same row
                    // does not also fire.
                    true
                })

                if (targetClass != null) {
                    viewHolderHelper?.rootView?.setOnClickListener {
                        NotifyCenter.post(targetClass, "notify_refresh_on_resume", item)
                        close()
                    }
                }


            }
        })
    }

    /**
     * The layout id is set before super.onCreate runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentLayout(R.layout.lyo_lv_base)
        super.onCreate(savedInstanceState)
    }

    class WalletIdInjector : BindListener() {
        override fun beforeExecute(maker: ExecuteMaker) {
            super.beforeExecute(maker)
            // Reads walletid at each execute, so the current wallet is used. optString gives an
            // empty string when the key is absent.
            maker.putParam("walletid", WalletEntity.wallet.optString("walletid"))
        }
    }
}
