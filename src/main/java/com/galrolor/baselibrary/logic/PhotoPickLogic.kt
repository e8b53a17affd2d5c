/*
 * Runs a photo-picking flow for a BaseFragment: a dialog offers the camera or the gallery, each
 * choice checks permissions first, and the chosen images may be cropped and then downscaled before
 * a PhotoCallback receives them. The constructor attaches three listeners to the fragment. Option
 * selection starts the camera intent or opens PhotoGalleryFgm. The notify-update listener receives
 * the gallery's ok and cancel tags. The activity-result listener handles both camera and crop
 * results, which it tells apart by request code. Gallery picks are cropped one at a time, mode
 * tells each crop result which flow it belongs to, and compression runs in an AsyncTask behind a
 * progress dialog.
 */
package com.galrolor.baselibrary.logic

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Environment
import android.os.Parcelable
import android.provider.MediaStore
import base.BaseFragment
import com.galrolor.baselibrary.R
import com.galrolor.baselibrary.base.BaseApplication
import com.galrolor.baselibrary.constant.Constant
import com.galrolor.baselibrary.dialog.OptionsDialog
import com.galrolor.baselibrary.fragment.PhotoGalleryFgm
import com.soundcloud.android.crop.Crop
import entities.NotifyUpdateEntity
import io.CFile
import java.io.File
import obj.CApplication
import obj.TreeNode
import orm.PickerItem
import utils.BitmapUtil
import utils.StreamSaver
import utils.ToastUtils
import view.CFragment

class PhotoPickLogic(private val fragment: BaseFragment) {
    companion object{
        /**
         * The first two keys identify the dialog options, and the last two are the notify tags
         * that the gallery fragment sends back.
         */
        protected var takePhotoKey = "takePhoto"
        protected var galleryKey = "gallery"
        protected var cancelKey = "result_cancel"
        protected var okKey = "result_ok"
        /**
         * These two codes are how onActivityResult tells the camera's return apart from the crop
         * screen's return.
         */
        private var takePhotoRequestCode = 10000
        private var cropRequestCode = 20000
        private var imageSuffix = ".jpg"
    }
    /**
     * 存放相机拍摄的照片,需与SD/DCIM/Camera中路径相同
     */
    private val cameraDir: File = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath+"/Camera")
    lateinit var photoDialog: OptionsDialog
    lateinit var progressDialog: ProgressDialog
    /**
     * This is the side limit passed to BitmapUtil.limitMaxSide; a value of 0 skips decoding
     * entirely and hands back the original paths.
     */
    private var compressSize: Int = 1800
    private var maxSelect: Int = 1
    /**
     * These are gallery paths still waiting to be cropped, and index 0 is always the one currently
     * on the crop screen.
     */
    private var pendingFiles = ArrayList<String>()
    /**
     * This collects the cropped gallery images across crop rounds and is compressed as a whole
     * once pendingFiles runs empty.
     */
    private val resultFiles = ArrayList<String>()
    /**
     * Cropping is enabled by a positive product of each pair. For example, aspectX 1 and aspectY 1
     * give 1 > 0, while any zero gives 0 and disables that constraint. The camera flow checks only
     * maxWidth * maxHeight.
     */
    private var maxWidth = 0
    private var maxHeight = 0
    private var aspectX = 0
    private var aspectY = 0
    /**
     * Set when the camera or the gallery starts, so a later crop result knows whether to return
     * one photo or continue a batch.
     */
    private enum class Mode{
        TakePhoto,
        Gallery
    }
    /**
     * 当前模式：拍照/相册
     */
    private var mode = Mode.TakePhoto
    /**
     * onPhotosPicked receives the final paths from onPostExecute, and onRefresh runs when the
     * gallery reports the cancel tag.
     */
    open class PhotoCallback{
        open fun onPhotosPicked(photoArr:List<String>){

        }
        fun onRefresh(){

        }
    }
    private var photoCallback:PhotoCallback? = null
    /**
     * setupCallbacks only registers listeners here. Properties declared further down get their
     * initial values after this block, and those listeners read them only later.
     */
    init{
        setupCallbacks()
    }
    /**
     * Returns this so it can be chained after the constructor.
     */
    fun setCompressSize(compressSize: Int):PhotoPickLogic {
        this.compressSize = compressSize
        return this
    }
    fun setPhotoCallback(photoCallback: PhotoCallback){
        this.photoCallback = photoCallback
    }
    /**
     * This is the file the camera is told to write into. It is deleted on a failed capture, and
     * its name is reused for the cached crop.
     */
    private var currentPhotoFile:CFile? = null
    private var galleryFragment: PhotoGalleryFgm? = null
    private fun returnSinglePhoto(path:String){
        val list = ArrayList<String>()
        list.add(path)
        compressPhotos(list)
    }
    /**
     * prepareCrop replaces this before every crop, and the crop result decodes the image from it.
     */
    private var cropOutputUri: Uri? = null
    private fun compressPhotos(photoPaths:List<String>){
        // The dialog is shown on the calling thread and dismissed only after the callback has run
        // in onPostExecute.
        progressDialog.show()
        object:AsyncTask<Void,Void,List<String>>(){
            override fun doInBackground(vararg params: Void): List<String> {
                if(compressSize==0)
                    return photoPaths
                val list = ArrayList<String>()
                for(path in photoPaths){
                    // A file that cannot be decoded is left out of the result.
                    val bitmap = BitmapUtil.loadBitmapFromUri(CApplication.appContext , StreamSaver.getUriForPath(fragment.activity, path)) ?: continue
                    val scaledBitmap = BitmapUtil.limitMaxSide(bitmap, compressSize)
                    // The scaled copy goes into the app temp directory under the source file's
                    // name and is written through saveBitmapAsPng.
                    val imageFile = CFile(Constant.SD_APP_TEMP, CFile(path).name)
                    BitmapUtil.saveBitmapAsPng(scaledBitmap,imageFile)
                    list.add(imageFile.absolutePath)
                }
                return list
            }

            // AsyncTask runs this on the main thread, so the callback may touch UI.
            override fun onPostExecute(list: List<String>) {
                photoCallback?.onPhotosPicked(list)
                progressDialog.dismiss()
            }
        }.execute()
    }
    private fun prepareCrop(photoPath:String){
        // A fresh empty file, named by the current time in milliseconds, is created with its
        // directories so the crop screen has an existing target behind cropOutputUri.
        val cropFile = CFile(Constant.getTempFilePath(System.currentTimeMillis().toString() + imageSuffix))
        cropFile.createNewFileAndDirectory()
        cropOutputUri = StreamSaver.getUriForFile(fragment.activity, cropFile)
        val file = CFile(photoPath)
        val uri = StreamSaver.getUriForFile(fragment.activity, file)
        startCrop(uri, cropOutputUri)
    }
    /**
     * Builds both dialogs, then wires option selection, gallery notifications and activity results
     * onto the fragment.
     */
    private fun setupCallbacks(){
        // 操作选项选择对话框
        photoDialog = OptionsDialog(fragment.activity)
        progressDialog = ProgressDialog(fragment.activity)
        progressDialog.setMessage("处理中。。。")
        photoDialog.addOption(TreeNode(takePhotoKey, BaseApplication.appContext.getString(R.string.str_constant_takephoto)))
        photoDialog.addOption(TreeNode(galleryKey, BaseApplication.appContext.getString(R.string.str_constant_photo)))
        // With cancel hidden, the dialog offers only the two options added above.
        photoDialog.hideCancel()
        photoDialog.setSelector(object:OptionsDialog.OptionSelector(){
            override fun select(option: PickerItem<*>) {
                try {
                    photoDialog.dismiss()
                    val key = option.key
                    if(key==takePhotoKey){
                        takePhoto()
                    }else if(key==galleryKey){
                        // When the fragment reports that loading is blocked, the gallery is not
                        // opened and the dialog is already gone.
                        if(fragment.isLoadBlocked())
                            return 
                        fragment.checkPermissions(arrayOf<String>(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), object:CFragment.PermissionCallback{
                            override fun onGranted() {
                                // Both lists are cleared so files from an earlier batch cannot mix
                                // into this one. The fragment is set as notify listener so the
                                // gallery's result arrives in onNotifyUpdate below.
                                mode = Mode.Gallery
                                pendingFiles.clear()
                                resultFiles.clear()
                                galleryFragment = PhotoGalleryFgm()
                                galleryFragment?.setNotifyListener(fragment)
                                galleryFragment?.setMaxSelect(maxSelect)
                                fragment.startFragment(galleryFragment)
                            }

                            // A denial shows the storage message and reports it to the
                            // application.
                            override fun onDenied(permissions: List<String>) {
                                ToastUtils.showError(BaseApplication.appContext.getString(R.string.str_permission_text1))
                                (CApplication.appContext as CApplication).onPermissionDenied()
                            }
                        })
                    }else{
                        //提升给custom接口，如果有的话
                        optionSelector.select(option)
                    }
                } catch (e: Exception) {
                    // Any failure in handling a selection is only printed, after the dialog has
                    // already been dismissed.
                    e.printStackTrace()
                }
            }
        })
        fragment.setNotifyUpdateListener(object:CFragment.NotifyUpdateListener(){
            override fun onNotifyUpdate(notifyUpdateEntity: NotifyUpdateEntity) {
                try {
                    val notify = notifyUpdateEntity.notifyTag
                    if (notify == cancelKey) {
                        photoCallback?.onRefresh()
                    } else if (notify == okKey) {
                        //一张一张的进行切图，随后压缩得到返回结果
                        pendingFiles = notifyUpdateEntity.obj as ArrayList<String>
                        //需要切图时的操作
                        if (aspectX * aspectY > 0 || maxWidth * maxHeight > 0) {
                            // Only the first file is cropped here; each crop result removes it and
                            // starts the next. An empty ok list makes index 0 throw, which the
                            // catch below prints.
                            prepareCrop(pendingFiles[0])
                        } else {
                            //需要压缩
                            compressPhotos(pendingFiles)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        fragment.setActivityResultListener(object:CFragment.ActivityResultListener(){
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

                // A non-OK result of the camera, or of the crop of its photo, deletes the current
                // camera file; other results leave it, as it may have been delivered already. If no
                // photo was taken, the null assertion throws and the empty catch swallows it.
                if (resultCode != Activity.RESULT_OK) {
                    //失败，删除临时文件
                    try {
                        // The && binds first, so a failed crop removes the camera file only in
                        // TakePhoto mode.
                        if (requestCode == takePhotoRequestCode || requestCode == cropRequestCode && mode == Mode.TakePhoto)
                            currentPhotoFile!!.delete()
                    } catch (e: Exception) {
                    }

                    return
                }
                try {
                    // The camera has written straight into currentPhotoFile, so the file path is
                    // used and the intent data is not read.
                    if (requestCode == takePhotoRequestCode) {
                        /**
                         * 不需要切图时的操作
                         */
                        //如果不需要切图，直接返回拍摄的照片
                        if (maxWidth * maxHeight <= 0) {
                            // With maxWidth * maxHeight <= 0, the photo is compressed and returned
                            // without cropping; for example, 800 by 600 gives 480000 and goes to
                            // the crop instead.
                            returnSinglePhoto(currentPhotoFile!!.absolutePath)
                            return
                        }
                        //需要切图时的操作
                        prepareCrop(currentPhotoFile!!.absolutePath)
                    } else if (requestCode == cropRequestCode) {//切图返回
                        //将结果保存到指定目录
                        if (data == null) {
                            // A crop result without data returns without touching pendingFiles or
                            // resultFiles.
                            return
                        }
                        /**
                         * 如果是从拍照界面进入,则直接返回切图结果
                         */
                        if (mode == Mode.TakePhoto) {
                            val fileName = currentPhotoFile!!.name
                            val cacheFile = CFile(Constant.SD_APP_TEMP + fileName)
                            // The cropped image is saved as a new cache file; if decoding or
                            // saving fails, no photo is delivered.
                            if (cropOutputUri != null && BitmapUtil.saveBitmapAsPng(BitmapUtil.loadBitmapFromUri(BaseApplication.appContext, cropOutputUri), cacheFile))
                                returnSinglePhoto(cacheFile.absolutePath)
                            return
                        }
                        if (mode != Mode.Gallery)
                            return
                        /**
                         * 选择文件，切图完成
                         */
                        val imgFile = CFile(cameraDir, System.currentTimeMillis().toString() + imageSuffix)
                        // Each gallery crop gets its own timestamped file in cameraDir. If saving
                        // fails, the method returns, leaving the rest of the batch uncropped.
                        if (cropOutputUri != null && BitmapUtil.saveBitmapAsPng(BitmapUtil.loadBitmapFromUri(BaseApplication.appContext, cropOutputUri), imgFile)) {
                            resultFiles.add(imgFile.absolutePath)
                        } else {
                            return
                        }
                        //从待处理文件中移除
                        if (pendingFiles.size > 0)
                            pendingFiles.removeAt(0)
                        //随后检查是否完成所有切图，是则压缩返回结果，否则继续完成切图操作
                        if (pendingFiles.size <= 0) {
                            compressPhotos(resultFiles)
                            return
                        }
                        prepareCrop(pendingFiles[0])
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }
    /**
     * 启动切图
     */
    fun startCrop(imageUri: Uri, outputUri: Uri?) {
        // Aspect and maximum size are applied only when their products are positive. Starting the
        // crop from the fragment returns its result to the listener above with cropRequestCode.
        val cropBuilder = Crop.of(imageUri, outputUri)
        if (aspectX * aspectY > 0)
            cropBuilder.withAspect(aspectX, aspectY)
        if (maxWidth * maxHeight > 0)
            cropBuilder.withMaxSize(maxWidth, maxHeight)

        cropBuilder.start(fragment.activity, fragment, cropRequestCode)
    }
    /**
     * 选择其余按钮时的选择器
     */
    private val optionSelector:OptionSelector = OptionSelector()
    open class OptionSelector{
        fun select(option:PickerItem<*>){

        }
    }

    protected fun takePhoto() {
        fragment.checkPermissions(arrayOf<String>(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), object:CFragment.PermissionCallback{
            override fun onGranted() {
                // The directory is created on demand before the camera is asked to write a file
                // into it.
                if (!cameraDir.exists())
                    cameraDir.mkdirs()
                mode = Mode.TakePhoto
                // A timestamped name gives each capture its own file. Because the URI goes in
                // EXTRA_OUTPUT, the camera writes the full image there and onActivityResult reads
                // that file.
                currentPhotoFile = CFile(cameraDir, System.currentTimeMillis().toString() + imageSuffix)
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                val imageUri = StreamSaver.getUriForFile(fragment.activity, currentPhotoFile)
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri as Parcelable)
                fragment.startActivityForResult(intent, takePhotoRequestCode)
            }

            // Only storage-read and camera denials show a message. onPermissionDenied runs once
            // for each denied permission, so two denials call it twice.
            override fun onDenied(permissions: List<String>) {
                for (p in permissions) {
                    when (p) {
                        Manifest.permission.READ_EXTERNAL_STORAGE
                        -> ToastUtils.showError(BaseApplication.appContext.getString(R.string.str_permission_text1))
                        Manifest.permission.CAMERA -> ToastUtils.showError(BaseApplication.appContext.getString(R.string.str_permission_text3))
                    }
                    (CApplication.appContext as CApplication).onPermissionDenied()
                }
            }
        })
    }
}
