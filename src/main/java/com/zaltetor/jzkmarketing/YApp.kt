package com.zaltetor.jzkmarketing

import android.content.Context
import androidx.multidex.MultiDex
import android.text.TextUtils
import bind.callback.ComplexSubmitter as ApiConnect
import com.galrolor.baselibrary.entity.ConfigEntity
import com.zaltetor.jzkmarketing.activity.LoginActivity
import com.zaltetor.jzkmarketing.config.Constant
import com.zaltetor.jzkmarketing.config.EncryptedPrefs
import com.zaltetor.jzkmarketing.entity.FieldInterceptor
import com.zaltetor.jzkmarketing.entity.UserEntity
import data.ObjectCache
import helper.CrashReporter
import http.HttpRequest.ConnectionConfigurer
import obj.CApplication
import org.json.JSONObject
import utils.ClipboardUtils
import utils.ColorUtils
import utils.DateUtil
import utils.PreferenceUtils
import view.CImageView
import java.net.URLConnection

/**
 * Application class that sets global options at start-up, picks the request header setter and owns
 * the login session and logout.
 */
class YApp : CApplication() {

    /**
     * Adds the same headers as HeaderSetter plus "mode" = "test"; onCreate installs it until
     * onConfigLoaded swaps it out.
     */
    private object TestHeaderSetter : ConnectionConfigurer {
        override fun configure(conn: URLConnection) {
            // Read on every request, so a login or logout takes effect on the next call without
            // reinstalling the setter.
            conn.setRequestProperty("rid", UserSession.loginUserId)
            conn.setRequestProperty("source", "1")
            conn.setRequestProperty("mode", "test")
            conn.setRequestProperty("configTime", ConfigEntity.configEntity.c90000)
        }
    }


    private object HeaderSetter : ConnectionConfigurer {
        override fun configure(conn: URLConnection) {
            conn.setRequestProperty("rid", UserSession.loginUserId)
            conn.setRequestProperty("source", "1")
            conn.setRequestProperty("configTime", ConfigEntity.configEntity.c90000)
        }
    }

    /**
     * The config must be stored before the setter is swapped, because HeaderSetter reads
     * configEntity.c90000 on each request.
     */
    override fun onConfigLoaded(appConfig: String) {
        ConfigEntity.setConfigEntity(appConfig)
        ApiConnect.setGlobalHandler(HeaderSetter)
    }

    /**
     * Reports the crash and prints its trace; a failure while reporting is printed too, so it
     * cannot throw out of the handler.
     */
    private object UncaughtExceptionLogger : Thread.UncaughtExceptionHandler {

        override fun uncaughtException(t: Thread?, e: Throwable?) {
            try {
                CrashReporter.report(e)
                e!!.printStackTrace()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

        }
    }
    /**
     * Login state is kept in UserEntity.LoginUserID, with a copy under "loginid" in EncryptedPrefs
     * and the user data in ObjectCache.
     */
    companion object UserSession {

        /** ID of the login user, taken from UserEntity.getLoginUserID(). */
        val loginUserId: String get() = UserEntity.getLoginUserID()

        /**
         * Checks the given ID, or the stored one when it is empty, against the cache
         * and saves it as the login user ID when it is valid.
         */
        fun saveLoginUserId(userId: String?): Boolean {
            var userId = userId
            // With a null or empty argument, the ID saved at the last login is tried, which lets a
            // session come back after a restart.
            if (TextUtils.isEmpty(userId)) {
                userId = EncryptedPrefs.get("loginid")
            }

            // The ID counts only if it is not empty and the cache restore succeeds; if not,
            // nothing is changed and false is returned.
            val saved = !TextUtils.isEmpty(userId) &&
                    (ObjectCache.instance
                            .restore(CApplication.context, userId))

            if (saved) {
                UserEntity.LoginUserID = userId!!
                EncryptedPrefs.put("loginid", userId)
            }

            return saved
        }

        /** Whether a login user ID is set. */
        val isLoggedIn: Boolean get() = !TextUtils.isEmpty(loginUserId)

        /** Cached data of the login user. */
        val loginUserInfo: JSONObject?
                get() =
                    ObjectCache.instance
                        .getObjectById(
                                CApplication.context,
                                loginUserId
                        )


        /** The login user built from the cached data. */
        val currentUser: UserEntity
                get() = UserEntity(loginUserInfo)

        /**
         * Checks the validity of the login user in the cache.
         *
         * @return the validity of login
         */
        fun isLoginValid(): Boolean {
            return ObjectCache.instance.saveById(loginUserId)
        }

        /** Saves the cached data of the login user, so that a restart sees its changes. */
        fun refresh(): Boolean = ObjectCache.instance.saveById(loginUserId)

        private var encryptCode: String = ""
    }

    private val exceptionHandler: Thread.UncaughtExceptionHandler = YApp.UncaughtExceptionLogger


    /**
     * Clears the cached user, the login id, the encrypt code and the stored "loginid", then goes to
     * LoginActivity; it always returns true.
     */
    override fun logout(): Boolean {
        ObjectCache.instance.deleteFromStorage(UserSession.loginUserId)
        UserEntity.LoginUserID = ""
        ApiConnect.EncryptCode = ""
        encryptCode = ApiConnect.EncryptCode
        EncryptedPrefs.remove("loginid")
        CImageView.clearCache()
        ClipboardUtils.navigateTo(LoginActivity::class.java)


        return true
    }


    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs right after attachBaseContext so that classes from secondary dex files can load
        // before onCreate.
        MultiDex.install(base)
    }


    override fun onCreate() {
        super.onCreate()
        // A failure in any step is only printed, so the app still starts, and the steps after it
        // are skipped.
        try {

            CApplication.setDebugMode(CApplication.DebugMode.Debug)

            DateUtil.dateTimePattern = "yyyy-MM-dd HH:mm:ss"

            //全局主题颜色
            Constant.ThemeColor = ColorUtils.getColor(this, R.color.app_theme)

            //程序崩溃
            Thread.setDefaultUncaughtExceptionHandler(exceptionHandler)
            CApplication.projectName = "jzkmarketing"

            //服务器地址
            ApiConnect.baseUrl = "https://api.service.example/app_api/common"
            CApplication.funcClassName = FieldInterceptor::class.java.name
            ApiConnect.setGlobalHandler(TestHeaderSetter)

            PreferenceUtils.addPreferenceNamePrefix("jzkmarketing")
            CrashReporter.init()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


}
