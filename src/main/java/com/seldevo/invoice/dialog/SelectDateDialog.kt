/*
 * A bottom list of date labels passed in through newInstance. Tapping a row reports its position
 * through SelectCallback.selected, then the dialog dismisses. obtainDates reads the list back from
 * the arguments. When the list is missing or empty, it shows the current year as the only row, so
 * there is always something to pick.
 */
package com.seldevo.invoice.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.adapter.SelectDateAdapter
import com.seldevo.invoice.base.BaseDialogFragment
import com.seldevo.invoice.callback.SelectCallback
import com.seldevo.invoice.utils.ScreenUtil
import com.seldevo.invoice.utils.TimeUtils
import java.io.Serializable

@ViewInDef(bindLayoutId = R.layout.dialog_select_date)
class SelectDateDialog : BaseDialogFragment() {

    private var mCallback: SelectCallback? = null

    fun setSelectCallback(callback: SelectCallback?) {
        mCallback = callback
    }


    override fun initView(view: View) {
        getView()?.findViewById<RecyclerView>(R.id.mRvSelectDate)!!.layoutManager = LinearLayoutManager(mContext)
        // The callback gets only the position, so the caller must match it against the list it
        // passed in. Position 0 means the current year when that list was empty.
        val selectDateAdapter = SelectDateAdapter(obtainDates())
        getView()?.findViewById<RecyclerView>(R.id.mRvSelectDate)!!.adapter = selectDateAdapter
        selectDateAdapter.setOnItemClickListener { _, _, position ->
            mCallback?.selected(position)
            dismiss()
        }
    }

    private fun obtainDates(): MutableList<String> {
        // Missing arguments or a missing entry fall back to a new empty list. A stored value that
        // is not a list fails this cast with ClassCastException.
        val dialogLogs = arguments?.getSerializable("DIALOG_LIST_DATA") as MutableList<String>? ?: mutableListOf()
        if (dialogLogs.isEmpty()) {
            // For example, an empty input becomes a single row holding the current year as text.
            dialogLogs.add(TimeUtils.obtainCurrentYear().toString())
        }
        return dialogLogs
    }

    override fun setDialogGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun setDialogWidth(): Int {
        return ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext, 20f)
    }

    override fun setDialogHeight(): Int {
        return 0
    }


    companion object {
        fun newInstance(dates: List<String>): SelectDateDialog {
            val fragment = SelectDateDialog()
            val args = Bundle()
            // The list must itself be Serializable, such as an ArrayList, or this cast throws.
            args.putSerializable("DIALOG_LIST_DATA", dates as Serializable?)
            fragment.arguments = args
            return fragment
        }
    }
}
