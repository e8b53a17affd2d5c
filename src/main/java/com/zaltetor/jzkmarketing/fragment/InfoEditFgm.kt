/*
 * Edits the current agent's profile: a male/female toggle and front and back ID-card photos, with
 * the other fields bound through the layout binder. Picking a photo only stores its local path and
 * shows a preview. Saving uploads any pending photos first, turns them into URLs, and only then
 * posts the form. The binder's intercept adds the gender, the agent id and any ID-card URLs to
 * each request. A successful post closes the fragment.
 */
package com.zaltetor.jzkmarketing.fragment

import android.os.Bundle
import android.view.View

import annotations.ViewAnnotation

import com.galrolor.baselibrary.logic.PhotoPickLogic
import com.zaltetor.jzkmarketing.R
import com.zaltetor.jzkmarketing.YApp
import com.zaltetor.jzkmarketing.base.BaseFragment
import com.zaltetor.jzkmarketing.config.DataMode
import com.zaltetor.jzkmarketing.entity.UserEntity

import entities.NotifyUpdateEntity

import view.CImageView
import view.CLinearLayout
import view.CTextView

import app.upload.UploadCallback
import app.upload.OssUploader
import app.upload.OssUploader.UploadResult
import bind.listener.BindListener
import bind.maker.ExecuteMaker
import com.zaltetor.jzkmarketing.request.LoadingCallback
import net.HttpResponse

internal class InfoEditFgm:BaseFragment(){
    // 编辑模式
    private var dataMode = DataMode.New

    /**
     * The binder on this container is filled from UserEntity.agent in initViews and posts the form
     * on save, with extra params added by the intercept.
     */
    @ViewAnnotation.FindAnnotation(id = R.id.lyo_app_bind) // 布局
    lateinit var mLyoBind: CLinearLayout

    /**
     * The male and female labels form a two-way toggle, but only the male state is sent, as the
     * boolean gendar param.
     */
    @ViewAnnotation.FindAnnotation(id = R.id.tv_sex_male)
    lateinit var mTvMale: CTextView

    @ViewAnnotation.FindAnnotation(id = R.id.tv_sex_female)
    lateinit var mTvFemale: CTextView

    /**
     * These previews show the locally picked file, not the uploaded URL.
     */
    @ViewAnnotation.FindAnnotation(id = R.id.iv_idcard_front)
    lateinit var mIvFront: CImageView

    @ViewAnnotation.FindAnnotation(id = R.id.iv_idcard_back)
    lateinit var mIvBack: CImageView

    // 图片路径
    var frontPath = ""
    // url
    var frontUrl = ""

    // 图片路径
    var backPath = ""
    // 图片url
    var backUrl = ""


    /**
     * The ids listed here are the gender and ID-card taps handled in onViewClick; the top-bar save
     * button is wired separately in initViews.
     */
    @ViewAnnotation.ClickAnnotation(id = [R.id.tv_sex_male, R.id.tv_sex_female, R.id.lyo_idcard_front, R.id.lyo_idcard_back])
    override fun onCreate(arguments: Bundle?) {
        // The layout is set before delegating to BaseFragment.onCreate.
        setContentLayout(R.layout.lyo_info_edit)
        super.onCreate(arguments)
    }

    override fun onViewClick(v: View) {
        super.onViewClick(v)
        when(v.id){
            // ======================================== 保存 ========================================
            R.id.btn_app_topbar_right_txt -> {
                // Returns before validation or upload while isLoadBlocked is true, so a repeated
                // tap doesn't start a second upload or post.
                isLoadBlocked.let {
                    if (it) return
                }
                if (!isInputValid()) return
                setLoading(true)
                // Paths are added front first, then back, and only when a photo was picked since
                // the last successful upload.
                val pathList = ArrayList<String>()
                if (frontPath.isNotEmpty()) {
                    pathList.add(frontPath)
                }
                if (backPath.isNotEmpty()) {
                    pathList.add(backPath)
                }
                // With no new photos there is nothing to upload, so the form is posted at once and
                // keeps any URLs from an earlier upload.
                if (pathList.size > 0) {
                    OssUploader.instance.uploadFiles(pathList,"agent",object : UploadCallback() {
                        override fun reportAll(successes: MutableList<UploadResult>?, failures: MutableList<UploadResult>?) {
                            super.reportAll(successes, failures)
                            setLoading(false)
                            // Counts as success only when failures is non-null and empty; a null
                            // list is treated as an error.
                            if (failures != null && failures.size == 0) {
                                if (frontPath.isNotEmpty()) {
                                    // Results are matched to photos by position and the head is
                                    // removed after each use. With only the back picked, pathList
                                    // is [back], the front branch is skipped, and backUrl takes
                                    // successes[0].
                                    frontUrl = successes?.get(0)?.url.toString()
                                    successes?.removeAt(0)
                                    // Clearing the path means a later save won't upload this photo
                                    // again; the URL keeps it in the request.
                                    frontPath = ""
                                }
                                if (backPath.isNotEmpty()){
                                    backUrl = successes?.get(0)?.url.toString()
                                    successes?.removeAt(0)
                                    backPath = ""
                                }
                                // Posts only after both URLs are set, because the intercept reads
                                // them when the request is built.
                                mLyoBind.layoutBinder.post()
                            } else {
                                // Any failed upload shows a network error and posts nothing; the
                                // picked paths stay, so the next save retries them.
                                setLoading(false)
                                showErrorRes(R.string.str_net_error)
                            }
                        }
                    })
                }else{
                    mLyoBind.layoutBinder.post()
                }

            }
            // ======================================== 正面 ========================================
            R.id.lyo_idcard_front -> {
                // A new picker is built on each tap, and its callback only records the choice;
                // uploading waits until save.
                val photoHelper = PhotoPickLogic(this).setCompressSize(0)
                photoHelper?.setPhotoCallback(object : PhotoPickLogic.PhotoCallback() {
                    override fun onPhotosPicked(photoArr: List<String>) {

                        try {
                            // An empty result leaves the previous pick and preview as they were.
                            if (photoArr.isEmpty()) {
                                return
                            }
                            // Only the first picked photo is used.
                            frontPath = photoArr[0]
                            mIvFront.setImageUrl(frontPath)
                        } catch (e: java.lang.Exception) {
                            handleException(e)
                        }

                    }

                })
                photoHelper?.photoDialog?.animateIn()
            }
            // ======================================== 反面 ========================================
            R.id.lyo_idcard_back -> {
                val photoHelper = PhotoPickLogic(this).setCompressSize(0)
                photoHelper?.setPhotoCallback(object : PhotoPickLogic.PhotoCallback() {
                    override fun onPhotosPicked(photoArr: List<String>) {
                        try {
                            if (photoArr.isEmpty()) {
                                return
                            }
                            backPath = photoArr[0]
                            mIvBack.setImageUrl(backPath)
                        } catch (e: java.lang.Exception) {
                            handleException(e)
                        }


                    }

                })
                photoHelper?.photoDialog?.animateIn()
            }
            // ======================================== 男 ========================================
            R.id.tv_sex_male -> {
                // Tapping the already selected label does nothing, so exactly one of the pair
                // stays selected.
                if (v.isSelected) return
                v.isSelected = true
                mTvFemale.isSelected = false
            }
            // ======================================== 女 ========================================
            R.id.tv_sex_female -> {
                if (v.isSelected) return
                v.isSelected = true
                mTvMale.isSelected = false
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
        setTopbarName(getString(R.string.str_app_30051))
        // The top-bar right text becomes the save button and routes to onViewClick through
        // clickListener.
        rightText?.setText(R.string.str_app_save)
        rightText?.visibility = View.VISIBLE
        rightText?.setOnClickListener(clickListener)
        // Runs before each binder request and adds params that aren't plain form fields.
        mLyoBind.layoutBinder.setMakerIntercept(object : BindListener() {
            override fun beforeExecute(maker: ExecuteMaker) {
                super.beforeExecute(maker)
                // The value is true when male is selected and false otherwise.
                maker.putParam("gendar",mTvMale.isSelected)
                maker.putParam("state","10")
                maker.putParam("agentid",YApp.currentUser.agentId)
                // ID-card URLs are sent only once an upload has produced them, so an empty value
                // never replaces a stored one.
                if (frontUrl.isNotEmpty()){
                    maker.putParam("idcard_front",frontUrl)
                }
                if (backUrl.isNotEmpty()){
                    maker.putParam("idcard_back",backUrl)
                }
            }
        })
        // ======================================== 绑定回调 ========================================
        mLyoBind.layoutBinder.setConnectCallback(object : LoadingCallback(this) {
            override fun onSuccess(response: HttpResponse?) {
                super.onSuccess(response)
                close()
            }
        })

        // In New mode male is preselected, so gendar starts with a defined value.
        dataMode.let {
            if (it == DataMode.New){
                mTvMale.isSelected = true
            }
        }

        // Fills the bound fields from the current agent entity after the intercept and callback
        // are in place.
        mLyoBind.layoutBinder.fill(UserEntity.agent)

    }
}
