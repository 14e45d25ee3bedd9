/*
 * A bottom sheet that offers two chart types. Each text view maps to one ChartType, which is
 * passed to SelectChartCallback.selectChart, and then the dialog dismisses. With no callback set,
 * a tap only closes the dialog.
 */
package com.seldevo.invoice.dialog

import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.base.BaseDialogFragment
import com.seldevo.invoice.callback.SelectChartCallback
import com.seldevo.invoice.utils.ScreenUtil
import com.seldevo.invoice.utils.contracts.ChartType

@ViewInDef(bindLayoutId = R.layout.dialog_select_chart)
class SelectChartDialog : BaseDialogFragment() {
    private var mCallback: SelectChartCallback? = null

    fun setSelectCallback(callback: SelectChartCallback?) {
        mCallback = callback
    }

    override fun initView(view: View) {
        // The !! throws if the layout has no view with this id, so both mTvLineChart and
        // mTvHistogram must exist in dialog_select_chart.
        getView()?.findViewById<TextView>(R.id.mTvLineChart)!!.setOnClickListener {
            mCallback?.selectChart(ChartType.LINE)
            dismiss()
        }
        getView()?.findViewById<TextView>(R.id.mTvHistogram)!!.setOnClickListener {
            mCallback?.selectChart(ChartType.HISTOGRAM)
            dismiss()
        }
    }


    override fun setDialogGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun setDialogWidth(): Int {
        // The width is 16dp narrower than the screen, converted to pixels by dip2px.
        return ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext, 16f)
    }

    override fun setDialogHeight(): Int {
        return 0
    }


    companion object {
        fun newInstance(): SelectChartDialog {
            return SelectChartDialog()
        }
    }
}
