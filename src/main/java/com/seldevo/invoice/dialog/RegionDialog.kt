/*
 * Shows a bottom-anchored list of locales, currency symbols or date formats, picked by the integer
 * type that newInstance stores under "REGION_TYPE", and hands the tapped string to a
 * RegionCallback before closing. The type must be in the arguments before the view is built, or
 * initView returns without attaching an adapter. setCallback should be called before the user
 * taps, otherwise a tap only dismisses the dialog.
 */
package com.seldevo.invoice.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.adapter.RegionAdapter
import com.seldevo.invoice.base.BaseDialogFragment
import com.seldevo.invoice.callback.RegionCallback
import com.seldevo.invoice.utils.ConfigUtils
import com.seldevo.invoice.utils.ScreenUtil

@ViewInDef(bindLayoutId = R.layout.dialog_region)
class RegionDialog : BaseDialogFragment() {

    /**
     * Kept only on this instance and not in the arguments bundle, so a fragment re-created by the
     * system has no callback until setCallback runs again.
     */
    private var mCallback: RegionCallback? = null

    fun setCallback(callback: RegionCallback?) {
        this.mCallback = callback
    }


    override fun initView(view: View) {
        // With no arguments there is no type to choose a list from, so the RecyclerView is left
        // without a layout manager or adapter.
        val bundle = arguments ?: return
        val regionType = bundle.getInt("REGION_TYPE")

        // An unknown type yields an empty list, so no rows are shown and the click handler below
        // cannot fire.
        val datas = when (regionType) {
            LOCALE -> {
                ConfigUtils.obtainLocales()
            }

            CURRENCY -> {
                ConfigUtils.obtainSymbols()
            }

            FORMAT -> {
                ConfigUtils.obtainDateFormats()
            }

            else -> {
                arrayListOf<String>()
            }
        }

        getView()?.findViewById<RecyclerView>(R.id.mRvRegion)!!.layoutManager = LinearLayoutManager(mContext)
        val regionAdapter = RegionAdapter(datas)
        getView()?.findViewById<RecyclerView>(R.id.mRvRegion)!!.adapter = regionAdapter
        regionAdapter.setOnItemClickListener { _, _, position ->
            val value = datas[position]
            // Any type other than LOCALE or CURRENCY, FORMAT included, is reported through
            // selectDateFormat.
            when (regionType) {
                LOCALE -> mCallback?.selectLocale(value)
                CURRENCY -> mCallback?.selectCurrency(value)
                else -> mCallback?.selectDateFormat(value)
            }

            dismiss()
        }

    }


    override fun setDialogGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun setDialogWidth(): Int {
        // The width is the screen width minus 32dp, converted to pixels by dip2px.
        return ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext, 32f)
    }

    override fun setDialogHeight(): Int {
        return 0
    }

    companion object {
        /**
         * initView compares the value read from the bundle against these same constants.
         */
        const val LOCALE = 256
        const val CURRENCY = 512
        const val FORMAT = 768
        fun newInstance(type: Int): RegionDialog {
            val args = Bundle()
            args.putInt("REGION_TYPE", type)
            val fragment = RegionDialog()
            fragment.arguments = args
            return fragment
        }
    }
}
