/*
 * Shows one invite entry from json and saves a remark for it. The caller sets json and type before
 * initViews runs. An entry without a remark sends an add request, with the agent id and either a
 * shop or a consumer id. An entry that already has a remark is updated by remarkid. On success the
 * invite list is told to refresh, and the page closes.
 */
package com.zaltetor.jzkmarketing.fragment

import android.os.Bundle
import android.view.View

import annotations.ViewAnnotation

import com.zaltetor.jzkmarketing.R
import com.zaltetor.jzkmarketing.YApp
import com.zaltetor.jzkmarketing.base.BaseFragment

import entities.NotifyUpdateEntity

import view.CLinearLayout
import view.CTextView

import bind.listener.BindListener
import bind.maker.ExecuteMaker
import com.zaltetor.jzkmarketing.request.LoadingCallback
import net.HttpResponse
import notify.NotifyCenter

import org.json.JSONObject

/** 邀请详情页面 */
internal class InviteDetailsFgm:BaseFragment(){

    // 邀请信息
    var json = JSONObject()

    /**
     * This binder is filled from json and posts the remark.
     */
    @ViewAnnotation.FindAnnotation(id = R.id.lyo_app_bind) // 布局
    lateinit var mLyoBind: CLinearLayout

    /**
     * The label text depends on type: one string for shops, another for consumers.
     */
    @ViewAnnotation.FindAnnotation(id = R.id.tv_invite_user) // 用户名
    lateinit var mTvName: CTextView

    // 跳转类型
    var type = InviteListFgm.Type.Shop

    /**
     * The layout is set before delegating to BaseFragment.onCreate.
     */
    override fun onCreate(arguments: Bundle?) {
        setContentLayout(R.layout.lyo_invite_details)
        super.onCreate(arguments)
    }

    override fun onViewClick(v: View) {
        super.onViewClick(v)
        when (v.id) {
            // ======================================== 保存 ========================================
            R.id.btn_app_topbar_right_txt -> {
                // Returns before validation or posting while isLoadBlocked is true.
                isLoadBlocked.let {
                    if (it) return
                }
                if (!isInputValid()) return
                mLyoBind.layoutBinder.post()
            }
        }
    }


    override fun onNotifyUpdate(notify: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(notify)
            when (notify.notifyTag) {
                // ======================================== 创建 ========================================
                "notify_create" -> {

                }
            }
        } catch (e: java.lang.Exception) {
            handleException(e)
        }

    }

    /**
     * Reads type and json once here, so both must be set before the view is built.
     */
    override fun initViews() {
        super.initViews()
        rightText?.setText(R.string.str_app_save)
        rightText?.visibility = View.VISIBLE
        rightText?.setOnClickListener(clickListener)
        setTopbarName(getString(R.string.str_app_30030))
        if (type == InviteListFgm.Type.Shop){
            mTvName.setText(getString(R.string.str_app_30064))
        }else{
            mTvName.setText(getString(R.string.str_app_30026))
        }
        // Fills the fields from json before the remark check, so an existing remark appears for
        // editing.
        mLyoBind.layoutBinder.fill(json)

        val remark = json.optString("remark")
        if (remark.isEmpty()) {
            // With no remark yet, the binder's unique value is replaced with the add-remark API
            // string, so the save creates a remark.
            mLyoBind.layoutBinder.setUnique(getString(R.string.api_agent_remark_add))
        }
        mLyoBind.layoutBinder.setMakerIntercept(object : BindListener() {
            override fun beforeExecute(maker: ExecuteMaker) {
                super.beforeExecute(maker)
                // The remark is read again from json at send time, using the same empty test that
                // chose the add path above.
                val remark = json.optString("remark")
                // 新增
                if (remark.isEmpty()) {
                    maker.putParam("agentid",YApp.currentUser.agentId)
                    // Shop entries send shopid; every other type sends consumerid.
                    if (type == InviteListFgm.Type.Shop){
                        maker.putParam("shopid",json.optString("shopid"))
                    }else{
                        maker.putParam("consumerid",json.optString("consumerid"))
                    }
                }else{
                    // Editing sends only remarkid here, and the other values come from the bound
                    // fields.
                    maker.putParam("remarkid",json.optString("remarkid"))
                }
            }
        })
        // ======================================== 绑定回调 ========================================
        mLyoBind.layoutBinder.setConnectCallback(object : LoadingCallback(this) {
            override fun onSuccess(response: HttpResponse?) {
                super.onSuccess(response)
                // Posts notify_refresh_on_resume to InviteListFgm before closing, so the list
                // reloads.
                NotifyCenter.post(InviteListFgm::class.java, "notify_refresh_on_resume")
                close()
            }
        })
    }
}
