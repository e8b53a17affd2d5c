/*
 * Bare fragment that shows the lyo_test layout and keeps the usual overrides with no handling of
 * its own.
 */
package com.zaltetor.jzkmarketing.fragment

import android.os.Bundle
import android.view.View
import com.zaltetor.jzkmarketing.R
import com.zaltetor.jzkmarketing.base.BaseFragment
import entities.NotifyUpdateEntity

/**
 * fragment demo
 */
class DemoFgm : BaseFragment() {
    /**
     * Template fragment. It has no clickable views yet, so nothing is handled after super.onViewClick.
     */
    override fun onViewClick(v: View) {
        super.onViewClick(v)
        when (v.id) {
        }
    }

    override fun onNotifyUpdate(notifyUpdateEntity: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(notifyUpdateEntity)
            // Only "notify_create" is matched, and its branch is empty, so each notification goes
            // through super alone.
            when (notifyUpdateEntity.notifyTag) {
                "notify_create" -> {
                }
            }
        } catch (e: Exception) {
            handleException(e)
        }

    }

    override fun initViews() {
        super.initViews()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentLayout(R.layout.lyo_test)
        super.onCreate(savedInstanceState)
    }
}
