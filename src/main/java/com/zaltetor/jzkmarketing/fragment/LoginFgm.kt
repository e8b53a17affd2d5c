/*
 * Signs in either as an agent with a password or as an employee with an SMS code, by switching the
 * endpoint of a LayoutBinder built over the form in initViews. Picking a mode toggles which input
 * group is visible and re-checks the login button. Every edit to the phone, password or code field
 * re-checks it too. On login the password field holds its MD5 while the form is posted. On success
 * the account, avatar and user object are stored, the user id is saved, the open activities are
 * closed and the home page is opened.
 */
package com.zaltetor.jzkmarketing.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import annotations.ViewAnnotation
import bind.binder.LayoutBinder
import com.zaltetor.jzkmarketing.R
import com.zaltetor.jzkmarketing.YApp
import com.zaltetor.jzkmarketing.base.BaseFragment
import com.zaltetor.jzkmarketing.config.EncryptedPrefs
import com.zaltetor.jzkmarketing.request.LoadingCallback
import com.belmero.logic.ValidCodeLogic
import data.ObjectCache
import entities.NotifyUpdateEntity
import orm.AttrsHost
import net.HttpResponse
import org.json.JSONObject
import utils.Md5Util
import view.CEditText
import view.CLinearLayout
import view.CTextView

/**
 * 登录
 */
class LoginFgm : BaseFragment() {

    /**
     * Created in initViews over lyo_app_bind. Its endpoint is switched per login mode, and it
     * sends the form when login is tapped.
     */
    private var binder: LayoutBinder<JSONObject>? = null

    @ViewAnnotation.FindAnnotation(id = R.id.btn_app_login)
    lateinit var loginButton: CTextView
    // 账号
    @ViewAnnotation.FindAnnotation(id = R.id.et_app_phone)
    var phoneEdit: CEditText? = null
    // 密码
    @ViewAnnotation.FindAnnotation(id = R.id.et_app_pass)
    var passEdit: CEditText? = null

    @ViewAnnotation.FindAnnotation(id = R.id.lyo_login_employee)
    private var employeeLayout: CLinearLayout? = null
    @ViewAnnotation.FindAnnotation(id = R.id.lyo_login_agent)
    private var agentLayout: CLinearLayout? = null
    @ViewAnnotation.FindAnnotation(id = R.id.lyo_login_code)
    private var codeLayout: CLinearLayout? = null
    @ViewAnnotation.FindAnnotation(id = R.id.lyo_login_pwd)
    private var passwordLayout: CLinearLayout? = null

    override fun onViewClick(v: View) {
        try {
            hideKeyboard()
            super.onViewClick(v)
            when (v.id) {
                R.id.iv_app_visible1 -> {
                    // Flips the eye icon's selected state and shows the password as plain text
                    // while it is selected.
                    v.isSelected = if (v.isSelected) false else true
                    passEdit?.setPassWordVisible(v.isSelected)
                }
                R.id.lyo_login_employee->{
                    // The two mode tabs work as a pair, so selecting one clears the other.
                    agentLayout?.isSelected = false
                    v.isSelected = true
                    // 员工使用验证码登陆
                    binder?.setUnique(getString(R.string.api_agent_employee_sms_login))
                    codeLayout?.visibility = View.VISIBLE
                    passwordLayout?.visibility = View.GONE
                    // The button state is recomputed after the visible inputs change.
                    loginButton.isEnabled = isInputValid(true)
                }
                R.id.lyo_login_agent->{
                    employeeLayout?.isSelected = false
                    v.isSelected = true
                    // 代理商使用密码登陆
                    binder?.setUnique(getString(R.string.api_agent_login))
                    codeLayout?.visibility = View.GONE
                    passwordLayout?.visibility = View.VISIBLE
                    loginButton.isEnabled = isInputValid(true)
                }
                R.id.btn_app_login -> {
                    // 登录
                    if (isLoadBlocked()) return
                    if (isInputValid()) {
                        // The field holds the MD5 of the typed password when post() is called. The
                        // callback's onStart then writes the typed text back into the field.
                        val originPass = passEdit?.text.toString()
                        passEdit?.setText(Md5Util.md5(originPass))
                        binder?.setConnectCallback(object : LoadingCallback(this) {
                            override fun onStart() {
                                super.onStart()
                                passEdit?.setText(originPass)
                            }
                            override fun onSuccess(result: HttpResponse) {
                                try {
                                    // Stores the phone number that initViews reads back to prefill
                                    // the account field next time.
                                    EncryptedPrefs.put("account", phoneEdit?.text.toString())
                                    // The first result item is resolved through the object cache
                                    // so its avatar can be stored.
                                    val user = ObjectCache.instance.getByPath(null, result.items.get(0))
                                    EncryptedPrefs.put("avatar", user?.optString("avatar"))
                                    // If saving the user object or its id fails, the handler stops
                                    // here and the login page stays open.
                                    if (!ObjectCache.instance.saveObject(result.items.get(0))) return
                                    if (!YApp.saveLoginUserId(ObjectCache.getObjectId(result.items.get(0)))) return
                                    finishAllActivities()
                                    val homeFgm = HomeFgm()
                                    startFragment(homeFgm)
                                } catch (e: Exception) {
                                    handleException(e)
                                }
                            }
                        })
                        binder?.post()
                    }
                }
                R.id.tv_app_password -> {
                    // 忘记密码
                    if (isLoadBlocked()) return
                    startFragment(ResetPasswordFgm())
                }
                R.id.tv_app_regist -> {
                    if (isLoadBlocked()) return
                    startFragment(RegisterFgm())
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
                "notify_create" -> {
                }
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    override fun initViews() {
        super.initViews()
        setTopbarName(getString(R.string.str_app_login))
        // The binder is null until this runs, and the mode and login branches reach it only
        // through null-safe calls.
        binder = LayoutBinder(findView(R.id.lyo_app_bind) as AttrsHost.BindAttrsHolder)
        // 账号设置为 已经登录过的账号
        phoneEdit?.setText(EncryptedPrefs.get("account"))
        // 默认为代理商登陆
        agentLayout?.isSelected = true
        // One watcher is shared by the phone, password and code fields. Only afterTextChanged
        // acts, re-checking the login button after every edit.
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                loginButton.isEnabled = isInputValid(true)
            }
        }
        // Wires the send-code button to the code endpoint, using the phone and code fields named
        // by their ids.
        ValidCodeLogic(ValidCodeLogic.ValidCodeLogicBuilder(this).setUnique(getString(R.string.api_agent_valid_code))
                .setAccountId(R.id.et_app_phone).setCodeId(R.id.et_app_code).setSendId(R.id.btn_app_code))
        // Sets the initial button state from the prefilled account before any edit happens.
        loginButton.isEnabled = isInputValid(true)
        //输入框设置监听事件
        phoneEdit?.addTextChangedListener(watcher)
        passEdit?.addTextChangedListener(watcher)
        (findView(R.id.et_app_code) as CEditText).addTextChangedListener(watcher)
    }

    /**
     * Taps on these six ids are routed to onViewClick.
     */
    @ViewAnnotation.ClickAnnotation(id = [R.id.tv_app_regist, R.id.tv_app_password, R.id.btn_app_login,
        R.id.iv_app_visible1, R.id.lyo_login_employee, R.id.lyo_login_agent])
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentLayout(R.layout.lyo_login_fgm)
        super.onCreate(savedInstanceState)
    }
}
