/*
 * Serves as the create and edit form for an employee, with the mode field choosing which. The
 * bound layout posts the form. In initViews an interceptor is set that adds the id parameter just
 * before each request, and in Edit mode it also switches the post key to the update API. On
 * success, EmployeeManageFgm is notified with "notify_refresh_on_resume" and this screen closes.
 * mode and editData must be set before the fragment starts, because initViews and the interceptor
 * read them.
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
import com.zaltetor.jzkmarketing.config.DataMode
import com.zaltetor.jzkmarketing.request.LoadingCallback
import entities.NotifyUpdateEntity
import net.HttpResponse
import notify.NotifyCenter
import org.json.JSONObject
import view.CLinearLayout

class EmployeeAddFgm : BaseFragment() {
    /**
     * Defaults to New. EmployeeManageFgm sets Edit together with editData before starting this
     * fragment.
     */
    var mode = DataMode.New
    var editData: JSONObject? = null

    @ViewAnnotation.FindAnnotation(id = R.id.lyo_app_bind)
    lateinit var bindLayout: CLinearLayout
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentLayout(R.layout.lyo_employee_edit)
        super.onCreate(savedInstanceState)
    }

    override fun initViews() {
        super.initViews()
        setTopbarName(getString(if (mode === DataMode.New) R.string.str_app_30024 else R.string.str_app_30025))
        rightText?.setText(R.string.str_app_save)
        rightText?.visibility = View.VISIBLE
        rightText?.setOnClickListener(clickListener)
        bindLayout.layoutBinder.setMakerIntercept(object : BindListener() {
            override fun beforeExecute(maker: ExecuteMaker) {
                // In New mode the layout's own post key is kept and agentid comes from the current
                // user. In Edit mode employeeid comes from editData, and it is null when editData
                // is null.
                var idKey = "agentid"
                val id: String?
                if (mode === DataMode.Edit) {
                    maker.setPostKey(getString(R.string.api_agent_employee_update))
                    idKey = "employeeid"
                    id = editData?.optString("employeeid")
                } else {
                    id = YApp.currentUser.agentId
                }
                maker.putParam(idKey, id)
            }
        })
        bindLayout.layoutBinder.setConnectCallback(object : LoadingCallback(this) {
            override fun onSuccess(response: HttpResponse?) {
                super.onSuccess(response)
                NotifyCenter.post(EmployeeManageFgm::class.java,
                    "notify_refresh_on_resume")
                close()
            }
        })
    }

    override fun onNotifyUpdate(notifyUpdateEntity: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(notifyUpdateEntity)
            when (notifyUpdateEntity.notifyTag) {
                "notify_create" -> if (mode === DataMode.Edit) {
                    // The form is filled only in Edit mode, so a New form keeps its empty fields.
                    bindLayout.layoutBinder.fill(editData)
                }
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    override fun loadData() {
        super.loadData()
    }

    override fun onViewClick(v: View) {
        super.onViewClick(v)
        when (v.id) {
            R.id.btn_app_topbar_right_txt -> {
                if (isLoadBlocked()) return
                if (!isInputValid()) return
                // Runs only after the load-blocked and validation checks pass. The interceptor
                // above then adds the id parameter to this post.
                bindLayout.layoutBinder.post()
            }
        }
    }

    companion object
}
