/*
 * Shows two InviteListFgm lists, Shop and Consumer, in a pager with two tab labels kept in step
 * with it. A label click only moves the pager, and the page listener then calls selectTab, which
 * clears both labels, marks the new one and records currentTab. The top bar's right text asks for
 * storage permissions and, once granted, exports the list on the current tab.
 */
package com.zaltetor.jzkmarketing.fragment

import android.Manifest
import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import android.view.View
import annotations.ViewAnnotation
import com.galrolor.baselibrary.base.BaseApplication
import com.zaltetor.jzkmarketing.R
import com.zaltetor.jzkmarketing.base.BaseFragment
import entities.NotifyUpdateEntity
import obj.CApplication
import obj.CFragmentPagerAdapter
import view.CFragment
import view.CTextView
import view.CViewPager

/**
 * 营销业务
 */
class BusinessManageFgm : BaseFragment() {
    @ViewAnnotation.FindAnnotation(id = R.id.vp_app)
    lateinit var mVp: CViewPager
    @ViewAnnotation.FindAnnotation(click = true, id = R.id.tv_booking)
    lateinit var mTvShop: CTextView
    @ViewAnnotation.FindAnnotation(click = true, id = R.id.tv_booked)
    lateinit var mTvConsumer: CTextView

    /**
     * Index into adapter of the visible page; it is only changed through selectTab, so the export
     * follows the page the listener last reported.
     */
    var currentTab = 0
        private set
    lateinit var adapter: CFragmentPagerAdapter

    /**
     * Any position other than 0 or 1 leaves both labels unselected, while currentTab still takes
     * the value.
     */
    private fun selectTab(position: Int) {
        resetTabStyles()
        currentTab = position
        when (position) {
            0 -> mTvShop.isSelected = true
            1 -> mTvConsumer.isSelected = true
        }
    }

    private fun resetTabStyles() {
        mTvShop.isSelected = false
        mTvConsumer.isSelected = false
    }

    override fun onViewClick(v: View) {
        super.onViewClick(v)
        when (v.getId()) {
            R.id.tv_booking -> mVp.setCurrentItem(0)
            R.id.tv_booked -> mVp.setCurrentItem(1)
            // onGranted casts the current page to InviteListFgm, which holds because both pages
            // added in initViews are of that type.
            R.id.btn_app_topbar_right_txt -> checkPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    object : CFragment.PermissionCallback {
                        override fun onGranted() {
                            (adapter.getFragment(currentTab) as InviteListFgm).exportExcel()
                        }

                        override fun onDenied(permissions: List<String>) {
                            // On refusal the user sees an error and the application object is told
                            // through onPermissionDenied.
                            showError(BaseApplication.context.getString(R.string.str_permission_text2))
                            (CApplication.context as CApplication).onPermissionDenied()
                        }
                    })
        }
    }

    override fun onNotifyUpdate(notifyUpdateEntity: NotifyUpdateEntity) {
        try {
            super.onNotifyUpdate(notifyUpdateEntity)
            when (notifyUpdateEntity.getNotifyTag()) {
                "notify_create" -> {
                }
            }
        } catch (e: Exception) {
            handleException(e)
        }

    }

    override fun initViews() {
        super.initViews()
        // The right top-bar text gets clickListener, and onViewClick handles its id to start the
        // export.
        rightText.setText(R.string.str_app_30023)
        rightText.visibility = View.VISIBLE
        rightText.setOnClickListener(clickListener)

        adapter = CFragmentPagerAdapter(childFragmentManager)
        // Adding order fixes the indexes: 0 is Shop and 1 is Consumer, matching tv_booking,
        // tv_booked and selectTab.
        var fgm: InviteListFgm
        fgm = InviteListFgm()
        fgm.type = InviteListFgm.Type.Shop
        adapter.addFragment(fgm)

        fgm = InviteListFgm()
        fgm.type = InviteListFgm.Type.Consumer
        adapter.addFragment(fgm)

        mVp.setAdapter(adapter)
        mVp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                try {
                    selectTab(position)
                } catch (e: Exception) {
                    handleException(e)
                }

            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        // The first page is marked directly, as no page change has been reported yet, and this
        // matches currentTab's start value of 0.
        mTvShop.isSelected = true
    }

    override fun onCreate(bundle: Bundle?) {
        setContentLayout(R.layout.lyo_business_manage)
        super.onCreate(bundle)
    }

}
