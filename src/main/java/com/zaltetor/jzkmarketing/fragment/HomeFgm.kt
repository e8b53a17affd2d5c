/*
 * Runs the home screen: a pull-to-refresh page whose bound layout loads agent data, shortcuts to
 * the money, business, employee, invite and profile screens, and a logout confirmation. In
 * initViews a ComplexSubmitter is created and given to the layout binder. An agent-info request is
 * added to it as well, unless the stored login info already has agent_state 100. api.execute()
 * runs the submitter on each pull-to-refresh and on "notify_create". The binder's success stores
 * the wallet, and the agent-info success stores the agent and fills the info panel.
 */
package com.zaltetor.jzkmarketing.fragment

import android.os.Bundle
import android.view.View
import annotations.ViewAnnotation
import bind.callback.ComplexSubmitter
import bind.callback.DefaultBindListener
import bind.maker.ExecuteMaker
import com.zaltetor.jzkmarketing.R
import com.zaltetor.jzkmarketing.YApp
import com.zaltetor.jzkmarketing.base.BaseFragment
import com.zaltetor.jzkmarketing.dialog.ConfirmDialog
import com.zaltetor.jzkmarketing.entity.UserEntity
import com.zaltetor.jzkmarketing.entity.WalletEntity
import com.zaltetor.jzkmarketing.request.LoadingCallback
import data.ObjectCache
import entities.NotifyUpdateEntity
import me.dkzwm.widget.srl.SmoothRefreshLayout
import net.HttpResponse
import obj.CApplication
import view.CLinearLayout
import view.CSmoothRefreshLayout

class HomeFgm : BaseFragment() {

    @ViewAnnotation.FindAnnotation(id = R.id.lyo_refresh)
    lateinit var refreshLayout: CSmoothRefreshLayout

    @ViewAnnotation.FindAnnotation(id = R.id.lyo_app_bind)
    lateinit var bindLayout: CLinearLayout

    @ViewAnnotation.FindAnnotation(id = R.id.lyo_user_info)
    lateinit var infoLayout: CLinearLayout
    /**
     * Assigned in initViews. The refresh listener and onNotifyUpdate both call execute on it, so
     * neither may run before initViews.
     */
    lateinit var api: ComplexSubmitter

    @ViewAnnotation.ClickAnnotation(id = [R.id.tv_home_money, R.id.tv_home_business, R.id.tv_home_employee, R.id.tv_home_invite, R.id.lyo_user_info])
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentLayout(R.layout.lyo_app_index_fgm)
        super.onCreate(savedInstanceState)
        try {
            // Wrapped in try so that a failure here goes to handleException instead of aborting
            // onCreate after the layout is set.
            setExitToBackground(true)
        } catch (e: Exception) {
            handleException(e)
        }
    }

    override fun initViews() {
        super.initViews()
        rightIcon1.setOnClickListener(clickListener)
        bindLayout.layoutBinder.setMakerIntercept(HomeAgentInterceptor())
        bindLayout.layoutBinder.setConnectCallback(object : LoadingCallback(this@HomeFgm) {
            override fun onSuccess(response: HttpResponse?) {
                super.onSuccess(response)
                // The spinner is stopped before the wallet is read, so it also stops when the
                // response holds no wallet.
                refreshLayout.refreshComplete()
                WalletEntity.wallet =
                    ObjectCache.instance.getByPath(null, response?.json)
            }
        })
        refreshLayout.setOnRefreshListener(object : SmoothRefreshLayout.OnRefreshListener {
            override fun onRefreshBegin(isAutoRefresh: Boolean) {
                // api is read only when a refresh begins, so assigning it a few lines below is
                // enough.
                api.execute()
            }

            override fun onRefreshComplete(isAutoRefresh: Boolean) {
            }
        })

        api = ComplexSubmitter()
        // The binder registers with the same submitter that may receive the agent-info maker
        // below. The refresh and notify paths call only api.execute().
        bindLayout.layoutBinder.complexPost(api)
        val info = YApp.loginUserInfo
        // A null login info takes the else branch too. Only a stored agent_state of exactly 100
        // hides the panel and skips the agent-info request.
        if (info != null && info.optInt("agent_state") == 100) {
            infoLayout.visibility = View.GONE
        } else {
            val maker = ExecuteMaker()
            maker.setPostKey(getString(R.string.api_agent_info))
                .putParam("agentid", YApp.currentUser.agentId)
                .setListener(object : DefaultBindListener() {
                    override fun onSuccess(response: HttpResponse?) {
                        super.onSuccess(response)
                        UserEntity.agent = response?.json
                        // The panel is selected only when the agent's state is 10.
                        infoLayout.isSelected =
                            (UserEntity.agent != null
                                    && UserEntity.agent!!.optInt("state") == 10)
                        // For state 100, put writes agent_state 100 into the login info in place
                        // and passes that object to the cache. This is the value the check at the
                        // top of this branch reads.
                        if (UserEntity.agent != null
                            && UserEntity.agent!!.optInt("state") == 100) {
                            // 用户信息
                            ObjectCache.instance
                                .update(CApplication.context,
                                    YApp.loginUserInfo?.put("agent_state",
                                        100))
                        }
                        infoLayout.layoutBinder.fill(UserEntity.agent)

                        YApp.refresh()
                    }
                })
            api.addMaker(maker)
        }
    }

    override fun onViewClick(v: View) {
        try {
            super.onViewClick(v)
            when (v.id) {
                R.id.tv_home_money -> {
                    // Only the money shortcut and the logout icon check isLoadBlocked before
                    // acting.
                    if (isLoadBlocked()) return
                    startFragment(MoneyManageFgm())
                }

                R.id.tv_home_invite -> {
                    startFragment(InviteLinkFgm())
                }

                R.id.tv_home_employee -> {
                    startFragment(EmployeeManageFgm())
                }

                R.id.tv_home_business -> {
                    startFragment(BusinessManageFgm())
                }

                R.id.btn_app_topbar_right_ic1 -> {
                    if (isLoadBlocked()) return
                    // Confirming runs LogoutClickListener.
                    ConfirmDialog
                        .create("",
                            getString(R.string.str_app_30070),
                            LogoutClickListener).showDialog(fragmentManager)
                }

                R.id.lyo_user_info -> {
                    startFragment(InfoEditFgm())
                }
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    override fun onNotifyUpdate(notifyUpdateEntity: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(notifyUpdateEntity)
            when (notifyUpdateEntity.notifyTag) {
                "notify_create" -> api.execute()
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

}
