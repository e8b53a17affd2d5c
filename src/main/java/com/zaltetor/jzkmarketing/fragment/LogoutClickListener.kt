/*
 * A single shared click listener that casts the application context to YApp and calls logout.
 */
package com.zaltetor.jzkmarketing.fragment

import android.view.View
import com.zaltetor.jzkmarketing.YApp
import obj.CApplication

internal object LogoutClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        (CApplication.context as YApp).logout()
    }
}
