/*
 * Shows the watermark styles as a five-column grid, highlights the one whose value came in through
 * the arguments, and posts the value of each newly chosen style through DesignEvent. initView
 * builds the style list once and hands that same list instance to WatermarkAdapter and to the
 * click handler, so a clicked position indexes both alike. mSelectIndex is the only mutable state.
 * setCurrentIndex sets it from the argument value before the adapter is told what to highlight,
 * and the click handler updates it afterwards.
 */
package com.seldevo.invoice.ui.more.design.tab

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.adapter.WatermarkAdapter
import com.seldevo.invoice.base.BaseFragment
import com.seldevo.invoice.event.DesignEvent
import com.seldevo.invoice.model.DesignModel
import kotlinx.android.synthetic.main.fragment_watermark.*

@ViewInDef(bindLayoutId = R.layout.fragment_watermark)
class WatermarkFragment() : BaseFragment() {

    // The value travels in the arguments, so a fragment that the system recreates keeps it.
    constructor(value: String) : this() {
        arguments = Bundle().apply { putString("VALUE", value) }
    }

    // Read from the arguments on every access, falling back to an empty string when there are no
    // arguments or no VALUE key; if no style value matches, mSelectIndex keeps its default.
    private val value: String get() = arguments?.getString("VALUE") ?: ""

    // Position of the highlighted style; it stays 0, the first style, when nothing matches.
    private var mSelectIndex: Int = 0

    override fun initView(view: View) {
        // Five columns, so index 12 lands in the third row, third column (12 / 5 = 2, 12 % 5 = 2).
        mRvWatermark.layoutManager = GridLayoutManager(mContext, 5)
        val list = obtainWatermarks()
        setCurrentIndex(list)
        val adapter = WatermarkAdapter(list)
        mRvWatermark.adapter = adapter
        // A click on the style that is already highlighted returns early, so the same value is not
        // posted twice in a row.
        adapter.setOnItemClickListener { _, _, position ->
            if (mSelectIndex == position) {
                return@setOnItemClickListener
            }
            // mSelectIndex and the adapter highlight change before the event goes out, so the grid
            // matches the posted value.
            mSelectIndex = position
            adapter.setSelectIndex(mSelectIndex)
            val value: String = list[position].value
            DesignEvent.post(value)
        }
        setCurrentIndex(list)
        adapter.setSelectIndex(mSelectIndex)
        // Scrolls so that a preselected style far down the grid, for example index 40 in the ninth
        // row, is in view when the tab opens.
        mRvWatermark.scrollToPosition(mSelectIndex)
    }

    // Selects the first watermark whose value matches the current one
    private fun setCurrentIndex(values: List<DesignModel>) {
        // The return exits setCurrentIndex itself and not just the lambda, since forEachIndexed is
        // inline; the first match wins and later duplicates are ignored.
        values.forEachIndexed { index, designModel ->
            if (designModel.value == value) {
                mSelectIndex = index
                return
            }
        }
    }

    // Each entry's value string is its own position, so value "7" sits at index 7; the order here
    // fixes both the grid order and that mapping.
    private fun obtainWatermarks(): MutableList<DesignModel> {
        val list = arrayListOf<DesignModel>()
        list.add(DesignModel(R.mipmap.icon_watermark_style0, "0"))
        list.add(DesignModel(R.mipmap.icon_watermark_style1, "1"))
        list.add(DesignModel(R.mipmap.icon_watermark_style2, "2"))
        list.add(DesignModel(R.mipmap.icon_watermark_style3, "3"))
        list.add(DesignModel(R.mipmap.icon_watermark_style4, "4"))
        list.add(DesignModel(R.mipmap.icon_watermark_style5, "5"))
        list.add(DesignModel(R.mipmap.icon_watermark_style6, "6"))
        list.add(DesignModel(R.mipmap.icon_watermark_style7, "7"))
        list.add(DesignModel(R.mipmap.icon_watermark_style8, "8"))
        list.add(DesignModel(R.mipmap.icon_watermark_style9, "9"))
        list.add(DesignModel(R.mipmap.icon_watermark_style10, "10"))
        list.add(DesignModel(R.mipmap.icon_watermark_style11, "11"))
        list.add(DesignModel(R.mipmap.icon_watermark_style12, "12"))
        list.add(DesignModel(R.mipmap.icon_watermark_style13, "13"))
        list.add(DesignModel(R.mipmap.icon_watermark_style14, "14"))
        list.add(DesignModel(R.mipmap.icon_watermark_style15, "15"))
        list.add(DesignModel(R.mipmap.icon_watermark_style16, "16"))
        list.add(DesignModel(R.mipmap.icon_watermark_style17, "17"))
        list.add(DesignModel(R.mipmap.icon_watermark_style18, "18"))
        list.add(DesignModel(R.mipmap.icon_watermark_style19, "19"))
        list.add(DesignModel(R.mipmap.icon_watermark_style20, "20"))
        list.add(DesignModel(R.mipmap.icon_watermark_style21, "21"))
        list.add(DesignModel(R.mipmap.icon_watermark_style22, "22"))
        list.add(DesignModel(R.mipmap.icon_watermark_style23, "23"))
        list.add(DesignModel(R.mipmap.icon_watermark_style24, "24"))
        list.add(DesignModel(R.mipmap.icon_watermark_style25, "25"))
        list.add(DesignModel(R.mipmap.icon_watermark_style26, "26"))
        list.add(DesignModel(R.mipmap.icon_watermark_style27, "27"))
        list.add(DesignModel(R.mipmap.icon_watermark_style28, "28"))
        list.add(DesignModel(R.mipmap.icon_watermark_style29, "29"))
        list.add(DesignModel(R.mipmap.icon_watermark_style30, "30"))
        list.add(DesignModel(R.mipmap.icon_watermark_style31, "31"))
        list.add(DesignModel(R.mipmap.icon_watermark_style32, "32"))
        list.add(DesignModel(R.mipmap.icon_watermark_style33, "33"))
        list.add(DesignModel(R.mipmap.icon_watermark_style34, "34"))
        list.add(DesignModel(R.mipmap.icon_watermark_style35, "35"))
        list.add(DesignModel(R.mipmap.icon_watermark_style36, "36"))
        list.add(DesignModel(R.mipmap.icon_watermark_style37, "37"))
        list.add(DesignModel(R.mipmap.icon_watermark_style38, "38"))
        list.add(DesignModel(R.mipmap.icon_watermark_style39, "39"))
        list.add(DesignModel(R.mipmap.icon_watermark_style40, "40"))
        list.add(DesignModel(R.mipmap.icon_watermark_style41, "41"))
        list.add(DesignModel(R.mipmap.icon_watermark_style42, "42"))
        list.add(DesignModel(R.mipmap.icon_watermark_style43, "43"))
        list.add(DesignModel(R.mipmap.icon_watermark_style44, "44"))
        list.add(DesignModel(R.mipmap.icon_watermark_style45, "45"))
        list.add(DesignModel(R.mipmap.icon_watermark_style46, "46"))
        list.add(DesignModel(R.mipmap.icon_watermark_style47, "47"))
        list.add(DesignModel(R.mipmap.icon_watermark_style48, "48"))
        list.add(DesignModel(R.mipmap.icon_watermark_style49, "49"))
        list.add(DesignModel(R.mipmap.icon_watermark_style50, "50"))
        list.add(DesignModel(R.mipmap.icon_watermark_style51, "51"))
        return list
    }
}
