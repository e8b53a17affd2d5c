/*
 * Adds the current user's agentid to every request that passes through a binder it intercepts.
 */
package com.zaltetor.jzkmarketing.fragment

import bind.listener.BindListener
import bind.maker.ExecuteMaker
import com.zaltetor.jzkmarketing.YApp

class EmployeeAgentInterceptor : BindListener() {
    override fun beforeExecute(maker: ExecuteMaker) {
        maker.putParam("agentid", YApp.currentUser.agentId)
    }
}
