package com.zaltetor.jzkmarketing.fragment

import android.Manifest
import android.os.Bundle
import android.os.Environment
import android.view.View
import annotations.ViewAnnotation
import bind.binder.RecyclerBinder
import bind.listener.BindListener
import bind.maker.ExecuteMaker
import com.zaltetor.jzkmarketing.R
import com.zaltetor.jzkmarketing.YApp
import com.zaltetor.jzkmarketing.base.BaseFragment
import com.zaltetor.jzkmarketing.dialog.ConfirmDialog
import com.zaltetor.jzkmarketing.excel.ExcelWriter
import entities.NotifyUpdateEntity
import java.io.File
import java.util.Calendar
import java.util.Date
import obj.ViewHolderHelper
import org.json.JSONObject
import uicontrols.DatePicker
import utils.ClipboardUtils
import utils.ColorUtils
import utils.DateUtil
import view.CFragment
import view.CRecyclerView
import view.CTextView

/**
 * 我推荐的
 */
class InviteListFgm : BaseFragment() {

    @ViewAnnotation.FindAnnotation(id = R.id.rv_invite)
    lateinit var recyclerView: CRecyclerView

    @ViewAnnotation.FindAnnotation(id = R.id.tv_time_start, click = true)
    lateinit var startTimeView: CTextView
    @ViewAnnotation.FindAnnotation(id = R.id.tv_time_end, click = true)
    lateinit var endTimeView: CTextView

    lateinit var timePicker: DatePicker
    var type: Type = Type.Shop

    enum class Type {Shop, Consumer}

    private fun getExportDir(): String {
        var sdDir: File? = null
        val sdcardExist = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
        if (sdcardExist) {
            sdDir = Environment.getExternalStorageDirectory()
        }
        return (sdDir ?: activity.filesDir).toString()
    }

    override fun onViewClick(v: View) {
        super.onViewClick(v)
        when (v.id) {
            R.id.tv_time_start -> {
                if (endTimeView.text.isNotEmpty()) {
                    val max = Calendar.getInstance()
                    max.time = DateUtil.parseFlexible(endTimeView.text.toString())
                    timePicker.maxDate = max
                    timePicker.selectedDate = max
                } else {
                    timePicker.selectedDate = null
                    timePicker.maxDate = Calendar.getInstance()
                }
                timePicker.minDate = null
                timePicker.onDateSelectListener = object : DatePicker.OnDateSelectListener {
                    override fun onDateSelect(date: Date) {
                        startTimeView.text = DateUtil.formatDate("yyyy-MM-dd", date)
                        recyclerView.recyclerBinder.loadNew()
                    }
                }
                timePicker.show()
            }
            R.id.tv_time_end -> {
                if (startTimeView.text.isNotEmpty()) {
                    val min = Calendar.getInstance()
                    min.time = DateUtil.parseFlexible(startTimeView.text.toString())
                    min.add(Calendar.DAY_OF_MONTH, 1)
                    timePicker.minDate = min
                    timePicker.selectedDate = min
                } else {
                    timePicker.minDate = null
                    timePicker.selectedDate = null
                }
                timePicker.maxDate = Calendar.getInstance()
                timePicker.onDateSelectListener = object : DatePicker.OnDateSelectListener {
                    override fun onDateSelect(date: Date) {
                        endTimeView.text = DateUtil.formatDate("yyyy-MM-dd", date)
                        recyclerView.recyclerBinder.loadNew()
                    }
                }
                timePicker.show()
            }
        }
    }

    override fun onNotifyUpdate(notifyUpdateEntity: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(notifyUpdateEntity)
            when (notifyUpdateEntity.notifyTag) {
                "notify_create", "notify_refresh_on_resume" -> {
                    recyclerView.recyclerBinder.loadNew()
                }
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    override fun initViews() {
        super.initViews()
        timePicker = DatePicker.build(activity)
                .selectType(DatePicker.SelectType.Date)
                .titleColor(ColorUtils.getColor(activity, R.color.app_text_theme))
        timePicker.minDate = Calendar.getInstance()
        recyclerView.recyclerBinder.setMakerIntercept(object : BindListener() {
            override fun beforeExecute(maker: ExecuteMaker) {
                super.beforeExecute(maker)
                maker.putParam("employeeid", YApp.currentUser.employeeId)
                if (startTimeView.text.isNotEmpty()) {
                    maker.putParam("start", startTimeView.text.toString())
                }
                if (endTimeView.text.isNotEmpty()) {
                    maker.putParam("end", endTimeView.text.toString())
                }
            }
        })
        recyclerView.recyclerBinder.setOnSetDataListener(object : RecyclerBinder.OnSetDataListener<Any>() {
            override fun setData(position: Int, cell: ViewHolderHelper, item: JSONObject, extra: Any?) {
                super.setData(position, cell, item, extra)
                cell.findView(R.id.tv_invite_phone)?.setOnClickListener {
                    checkPermissions(arrayOf(Manifest.permission.CALL_PHONE), object : CFragment.PermissionCallback {
                        override fun onGranted() {
                            ConfirmDialog.create("", getString(R.string.str_app_20637, item.optString("mobile")), View.OnClickListener {
                                ClipboardUtils.copyText(item.optString("mobile"))
                            }).showDialog(fragmentManager)
                        }

                        override fun onDenied(deniedPermissions: List<String>?) {
                            showErrorRes(R.string.str_app_20633)
                        }
                    })
                }
                cell.findView(R.id.lyo_invite_detail)?.setOnClickListener {
                    val inviteDetailFgm = InviteDetailsFgm()
                    inviteDetailFgm.json = item
                    inviteDetailFgm.type = type
                    startFragment(inviteDetailFgm)
                }
            }
        })
        recyclerView.recyclerBinder.setUnique(getString(if (type == InviteListFgm.Type.Shop)
            R.string.api_st_agent_shop_list else R.string.api_st_agent_consumer_list))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentLayout(R.layout.lyo_invite_list)
        super.onCreate(savedInstanceState)
    }

    fun exportExcel() {
        if (startTimeView.text.isEmpty() || endTimeView.text.isEmpty()) {
            showWarningRes(R.string.str_app_30058)
            return
        }
        val data = java.util.ArrayList<java.util.ArrayList<String>>()
        var filename = ""
        val sheetname: String
        val columns: Array<String>
        if (type == InviteListFgm.Type.Shop) {
            filename = getExportDir() + "/jzk/shop_" + startTimeView.text.toString().replace("-", "") + "_" +
                    endTimeView.text.toString().replace("-", "") + ".xls"
            sheetname = "店铺"
            columns = arrayOf("店铺名称", "联系方式", "是否已经付费", "订单流水金额", "备注", "推荐人")
        } else {
            filename = getExportDir() + "/jzk/consumer_" + startTimeView.text.toString().replace("-", "") + "_" +
                    endTimeView.text.toString().replace("-", "") + ".xls"
            sheetname = "消费者"
            columns = arrayOf("姓名", "联系方式", "总消费金额", "备注", "推荐人")
        }
        ExcelWriter.writeTable(filename, sheetname, columns)
        val recyclerJsonList = recyclerView.recyclerBinder.jsonList
        recyclerJsonList.forEach { t ->
            val list = java.util.ArrayList<String>()
            list.add(t.optString("name"))
            list.add(t.optString("mobile"))
            val f = if (type == InviteListFgm.Type.Shop) {
                list.add(if (t.optInt("pay_level") > 0) "是" else "否")
                t.optString("total_income", null) ?: "0"
            } else {
                t.optString("total_expenditure", null) ?: "0"
            }
            list.add(f)
            list.add(t.optString("remark"))
            list.add(t.optString("invite_name"))
            data.add(list)
        }
        ExcelWriter.exportWorkbook(data, filename)
    }
}
