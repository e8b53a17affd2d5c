/*
 * Shows the logged-in user's invite details by filling the bound layout from YApp.loginUserInfo. A
 * copy tap puts the invite text on the system clipboard and confirms with a toast. Nothing is sent
 * or saved.
 */
package com.zaltetor.jzkmarketing.fragment

import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View

import annotations.ViewAnnotation

import com.zaltetor.jzkmarketing.R
import com.zaltetor.jzkmarketing.YApp
import com.zaltetor.jzkmarketing.base.BaseFragment

import entities.NotifyUpdateEntity

import view.CLinearLayout
import view.CTextView

/** 邀请链接 */
internal class InviteLinkFgm :BaseFragment(){
    //========================================控件========================================
    @ViewAnnotation.FindAnnotation(id = R.id.tv_invite)
    lateinit var mTvInvite: CTextView

    /**
     * This binder is only filled, never posted.
     */
    @ViewAnnotation.FindAnnotation(id = R.id.lyo_app_bind) // 布局
    lateinit var mLyoBind: CLinearLayout

    /**
     * Only the copy action is registered for clicks here.
     */
    @ViewAnnotation.ClickAnnotation(id = [R.id.tv_invite_copy])
    override fun onCreate(arguments: Bundle?) {
        setContentLayout(R.layout.lyo_invite_link)
        super.onCreate(arguments)
    }

    override fun onViewClick(v: View) {
        super.onViewClick(v)
        when (v.id) {
            // ======================================== 复制链接 ========================================
            R.id.tv_invite_copy -> {
                val cmb = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Copies the text as displayed, trimmed of surrounding whitespace.
                cmb.text = mTvInvite.getText().toString().trim()
                showToastRes(R.string.str_app_30063)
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

    override fun initViews() {
        super.initViews()
        setTopbarName(getString(R.string.str_app_30007))
        // Fills the layout once, when the views are created, so it won't show later changes to
        // loginUserInfo.
        mLyoBind.layoutBinder.fill(YApp.loginUserInfo)
    }

}
