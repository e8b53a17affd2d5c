/*
 * Calls the base beforeExecute first, then adds the current user's agentid to each intercepted
 * request.
 */
package com.zaltetor.jzkmarketing.fragment

import bind.listener.BindListener
import bind.maker.ExecuteMaker
import com.zaltetor.jzkmarketing.YApp

class HomeAgentInterceptor : BindListener() {
    override fun beforeExecute(maker: ExecuteMaker) {
        super.beforeExecute(maker)
        maker.putParam("agentid", YApp.currentUser.agentId)
    }
}
