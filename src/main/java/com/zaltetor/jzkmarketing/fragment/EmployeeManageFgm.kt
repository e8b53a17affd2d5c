/*
 * Lists the current agent's employees and lets each row be edited, deleted, frozen or unfrozen.
 * The list binder loads from the employee-list key, and EmployeeAgentInterceptor adds agentid to
 * each request. Row buttons are wired in setData. Edit opens EmployeeAddFgm in Edit mode. Delete
 * asks for confirmation first. Freeze and unfreeze post a state value and redraw the row. The list
 * reloads when "notify_create" arrives, or when "notify_refresh_on_resume" arrives, which
 * EmployeeAddFgm posts after a save.
 */
package com.zaltetor.jzkmarketing.fragment

import android.os.Bundle
import android.view.View
import bind.binder.RecyclerBinder
import bind.maker.ExecuteMaker
import com.zaltetor.jzkmarketing.R
import com.zaltetor.jzkmarketing.base.BaseFragment
import com.zaltetor.jzkmarketing.config.DataMode
import com.zaltetor.jzkmarketing.dialog.ConfirmDialog
import com.zaltetor.jzkmarketing.request.LoadingCallback
import data.ObjectCache
import entities.NotifyUpdateEntity
import net.HttpResponse
import obj.ViewHolderHelper
import org.json.JSONObject
import view.CRecyclerView

class EmployeeManageFgm : BaseFragment() {
    /** 绑定器  */
    var listBinder: RecyclerBinder<Any>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentLayout(R.layout.lyo_lv_base)
        super.onCreate(savedInstanceState)
    }

    override fun initViews() {
        super.initViews()
        setTopbarName(getString(R.string.str_app_30006))
        rightText?.setText(R.string.str_app_add)
        rightText?.visibility = View.VISIBLE
        rightText?.setOnClickListener(clickListener)
        listBinder = RecyclerBinder(findView(R.id.lv_app) as CRecyclerView, R.layout.cell_employee)
        listBinder?.setUnique(getString(R.string.api_agent_employee_list))
        listBinder?.setMakerIntercept(EmployeeAgentInterceptor())
        listBinder?.setOnSetDataListener(object : RecyclerBinder.OnSetDataListener<JSONObject>() {
            override fun setData(position: Int,
                                 cell: ViewHolderHelper,
                                 item: JSONObject,
                                 extra: JSONObject?) {
                // Listeners are set again each time a row binds, so each one captures that row's
                // item and extra rather than a recycled row's data.
                super.setData(position, cell, item, extra)
                cell.findView(R.id.tv_employ_edit)?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        if (isLoadBlocked()) return
                        val fgm = EmployeeAddFgm()
                        // mode and editData are set before startFragment because EmployeeAddFgm
                        // reads both in initViews.
                        fgm.mode = DataMode.Edit
                        fgm.editData = item
                        startFragment(fgm)
                    }
                })
                cell.findView(R.id.tv_employee_delete)?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        if (isLoadBlocked()) return
                        // No request is sent until the confirm button is clicked. On success only
                        // this row is removed from the binder, using extra, and the list is not
                        // reloaded.
                        ConfirmDialog.create("",
                            getString(R.string.str_app_30031),
                            object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    ExecuteMaker().setPostKey(getString(R.string.api_agent_employee_delete))
                                        .putParam("employeeid", item.optString("employeeid"))
                                        .setListener(object : LoadingCallback(this@EmployeeManageFgm) {
                                            override fun onSuccess(response: HttpResponse?) {
                                                super.onSuccess(response)
                                                listBinder?.remove(extra)
                                            }
                                        }).execute()
                                }
                            }).showDialog(fragmentManager)
                    }
                })
                cell.findView(R.id.tv_employ_freeze)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // A button that is already selected sends no request, so repeated taps
                            // on a row already in that state do nothing.
                            if (v.isSelected) return
                            // Freeze posts state "90" as a string. After success the same value is
                            // stored in item as the Int 90.
                            ExecuteMaker().setPostKey(getString(R.string.api_agent_employee_update))
                                .putParam("employeeid", item.optString("employeeid"))
                                .putParam("state", "90")
                                .setListener(object : LoadingCallback(this@EmployeeManageFgm) {
                                    override fun onSuccess(response: HttpResponse?) {
                                        super.onSuccess(response)
                                        // JSONObject.put changes item in place and returns it, so
                                        // the cache update and the redrawn row both see the new
                                        // state without a reload.
                                        ObjectCache.instance.update(null,
                                            item.put("state", 90))
                                        listBinder?.notifyItemChanged(extra)
                                    }
                                }).execute()
                        }
                    })
                cell.findView(R.id.tv_employ_unfreeze)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            if (v.isSelected) return
                            // Mirrors freeze, but posts state "100" and stores the Int 100 on
                            // success.
                            ExecuteMaker().setPostKey(getString(R.string.api_agent_employee_update))
                                .putParam("employeeid", item.optString("employeeid"))
                                .putParam("state", "100")
                                .setListener(object : LoadingCallback(this@EmployeeManageFgm) {
                                    override fun onSuccess(response: HttpResponse?) {
                                        super.onSuccess(response)
                                        ObjectCache.instance.update(null,
                                            item.put("state", 100))
                                        listBinder?.notifyItemChanged(extra)
                                    }
                                }).execute()
                        }
                    })
            }
        })
    }

    override fun onViewClick(v: View) {
        super.onViewClick(v)
        when (v.id) {
            // Add opens EmployeeAddFgm in its default New mode; a row's edit opens it in Edit mode
            // with the row's data.
            R.id.btn_app_topbar_right_txt -> startFragment(EmployeeAddFgm())
        }
    }

    override fun onNotifyUpdate(notifyUpdateEntity: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(notifyUpdateEntity)
            when (notifyUpdateEntity.notifyTag) {
                "notify_create", "notify_refresh_on_resume" -> listBinder?.loadNew()
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }
}
