/*
 * Bottom-sheet style picker that turns a tapped range row into a start bound, an end bound and a
 * label, hands them to the SelectInvoiceCallback and closes. Each range row calls obtainStart,
 * obtainEndTime and obtainText with the same index (0 for all, 1 to 4 for the 7, 30, 90 and 365
 * day rows), so those three methods must keep agreeing on that mapping. The custom row only calls
 * custom() and leaves the picking of dates to the callback. The callback has to be set through
 * setCallback before a tap; while it is null a tap only dismisses.
 */
package com.seldevo.invoice.dialog

import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.base.BaseDialogFragment
import com.seldevo.invoice.callback.SelectInvoiceCallback
import com.seldevo.invoice.utils.ScreenUtil
import com.seldevo.invoice.utils.TimeUtils
import java.util.Calendar

@ViewInDef(bindLayoutId = R.layout.dialog_select_invoice)
class SelectInvoiceDialog : BaseDialogFragment() {

    /**
     * Receiver of the picked range; stays null until setCallback runs.
     */
    private var mCallback: SelectInvoiceCallback? = null

    companion object {

        fun newInstance(): SelectInvoiceDialog {

            return SelectInvoiceDialog()

        }
    }

    fun setCallback(callback: SelectInvoiceCallback?) {

        mCallback = callback

    }

    override fun initView(view: View) {

        // Index 0 gives a start of 0 from obtainStart and the ALL label, so this range has no
        // lower date bound.
        this.view?.findViewById<TextView>(R.id.mTvAll)?.setOnClickListener {

            val startDate: Int = obtainStart(0)
            val endDate: Int = obtainEndTime()
            val selectDate: String = obtainText(0)
            mCallback?.selectDate(startDate, endDate, selectDate)
            dismiss()

        }
        this.view?.findViewById<TextView>(R.id.mTvLast7Days)?.setOnClickListener {

            val startDate: Int = obtainStart(1)
            val endDate: Int = obtainEndTime()
            val selectDate: String = obtainText(1)
            mCallback?.selectDate(startDate, endDate, selectDate)
            dismiss()

        }
        this.view?.findViewById<TextView>(R.id.mTvLast30Days)?.setOnClickListener {

            val startDate: Int = obtainStart(2)
            val endDate: Int = obtainEndTime()
            val selectDate: String = obtainText(2)
            mCallback?.selectDate(startDate, endDate, selectDate)
            dismiss()

        }
        this.view?.findViewById<TextView>(R.id.mTvLast90Days)?.setOnClickListener {

            val startDate: Int = obtainStart(3)
            val endDate: Int = obtainEndTime()
            val selectDate: String = obtainText(3)
            mCallback?.selectDate(startDate, endDate, selectDate)
            dismiss()

        }
        this.view?.findViewById<TextView>(R.id.mTvLast365Days)?.setOnClickListener {

            val startDate: Int = obtainStart(4)
            val endDate: Int = obtainEndTime()
            val selectDate: String = obtainText(4)
            mCallback?.selectDate(startDate, endDate, selectDate)
            dismiss()

        }
        // No dates are passed here; the callback decides what happens next.
        this.view?.findViewById<TextView>(R.id.mTvCustom)?.setOnClickListener {

            mCallback?.custom()

            dismiss()

        }
        this.view?.findViewById<TextView>(R.id.mTvCancel)?.setOnClickListener { dismiss() }

    }

    /**
     * 结束时间
     */
    private fun obtainEndTime(): Int {

        // Fixed end bound shared by every range row, so the end never depends on today's date.
        return 20990101

    }

    /**
     * 开始时间
     */
    private fun obtainStart(type: Int): Int {

        // Calendar.getInstance() is lenient by default, so a day below 1 rolls back into earlier
        // months and years: on 3 March of a non-leap year, day 3 - 7 = -4 resolves to 24 February.
        val calendar: Calendar = Calendar.getInstance()
        val year: Int = calendar.get(Calendar.YEAR)
        val month: Int = calendar.get(Calendar.MONTH)
        val day: Int = calendar.get(Calendar.DAY_OF_MONTH)

        // Stays 0 for type 0 and for any value outside 1 to 4.
        var startDate = 0

        when (type) {

            1 -> {

                calendar.set(year, month, day - 7)
                // Calendar months are 0-based, hence the + 1 before the date is formatted.
                startDate =
                    TimeUtils.formatDate2Int(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))

            }
            2 -> {

                calendar.set(year, month, day - 30)
                startDate =
                    TimeUtils.formatDate2Int(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))

            }
            3 -> {

                calendar.set(year, month, day - 90)
                startDate =
                    TimeUtils.formatDate2Int(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))

            }
            4 -> {

                calendar.set(year, month, day - 365)
                startDate =
                    TimeUtils.formatDate2Int(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))

            }

        }
        return startDate

    }

    /**
     * 时间文本显示
     */
    private fun obtainText(index: Int): String {

        // Any index other than 1 to 4 falls to the ALL label, matching the 0 start that
        // obtainStart returns for the same indexes.
        val text: String = when (index) {

            1 -> getString(R.string.Last7Days)
            2 -> getString(R.string.Last30Days)
            3 -> getString(R.string.Last90Days)
            4 -> getString(R.string.Last365Days)
            else -> getString(R.string.ALL)

        }
        return text

    }

    override fun setDialogWidth(): Int {

        // Requested width is the full screen width minus 16dp converted to pixels.
        return ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext, 16f)
    }

    override fun setDialogHeight(): Int {

        return 0
    }

    override fun setDialogGravity(): Int {

        // Anchors the dialog to the bottom of the screen.
        return Gravity.BOTTOM
    }
}
