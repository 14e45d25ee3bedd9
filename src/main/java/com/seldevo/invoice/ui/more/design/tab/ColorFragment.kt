/*
 * Shows a five-column grid of colour swatches and lets the user pick one for the invoice design.
 * Each DesignModel pairs the colour int, parsed from a hex string, with that same string as its
 * value. On open, the swatch whose string equals the argument is highlighted and scrolled into
 * view. A tap on another swatch updates mSelectIndex and the adapter together, then posts the hex
 * string through DesignEvent. A tap on the selected swatch is ignored.
 */
package com.seldevo.invoice.ui.more.design.tab

import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.adapter.ColorsAdapter
import com.seldevo.invoice.base.BaseFragment
import com.seldevo.invoice.event.DesignEvent
import com.seldevo.invoice.model.DesignModel
import kotlinx.android.synthetic.main.fragment_color.*

@ViewInDef(bindLayoutId = R.layout.fragment_color)
class ColorFragment(): BaseFragment() {

    // The value travels in the arguments, so a fragment that the system recreates keeps it.
    constructor(value: String) : this() {
        arguments = Bundle().apply { putString("VALUE", value) }
    }

    // Falls back when no arguments are set; an unmatched value leaves the first swatch selected.
    private val value: String get() = arguments?.getString("VALUE") ?: ""

    // Position in the list from obtainColors, and 0 until a match is found.
    private var mSelectIndex = 0

    override fun initView(view: View) {
        // Five columns turn the 40 swatches into 8 rows, so index 7 ("#FF9E75") sits in the second
        // row, third column.
        mRvColors.layoutManager = GridLayoutManager(context, 5)
        val values = obtainColors()
        setCurrentIndex(values)
        val adapter = ColorsAdapter(values)
        mRvColors.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            if (mSelectIndex == position) {
                return@setOnItemClickListener
            }
            mSelectIndex = position
            adapter.setSelectIndex(mSelectIndex)
            // The hex string is posted, not the parsed int, so listeners receive the same form
            // that setCurrentIndex compares against.
            val color = values[position]
            DesignEvent.post(color.value)
        }
        setCurrentIndex(values)
        adapter.setSelectIndex(mSelectIndex)
        // Scrolls to the chosen swatch so a selection far down the grid shows when the tab opens.
        mRvColors.scrollToPosition(mSelectIndex)
    }

    // Matching is exact and case-sensitive: "#ff4a00" would not match "#FF4A00" and would leave
    // the selection at 0.
    private fun setCurrentIndex(values: List<DesignModel>) {
        (0 until values.size).forEach {
            if (values[it].value == value) {
                mSelectIndex = it
                return
            }
        }
    }

    // Each group of five entries is one hue from dark to light, so every group fills exactly one
    // grid row. Color.parseColor throws IllegalArgumentException on a malformed string, so a new
    // entry must be a valid hex colour.
    private fun obtainColors(): List<DesignModel> {
        val list = ArrayList<DesignModel>()
        list.add(DesignModel(Color.parseColor("#000000"), "#000000"))
        list.add(DesignModel(Color.parseColor("#5B5B5B"), "#5B5B5B"))
        list.add(DesignModel(Color.parseColor("#999999"), "#999999"))
        list.add(DesignModel(Color.parseColor("#C2C2C2"), "#C2C2C2"))
        list.add(DesignModel(Color.parseColor("#EAEAEA"), "#EAEAEA"))
        list.add(DesignModel(Color.parseColor("#FF4A00"), "#FF4A00"))
        list.add(DesignModel(Color.parseColor("#FF7E30"), "#FF7E30"))
        list.add(DesignModel(Color.parseColor("#FF9E75"), "#FF9E75"))
        list.add(DesignModel(Color.parseColor("#FFC0A6"), "#FFC0A6"))
        list.add(DesignModel(Color.parseColor("#FFE1D4"), "#FFE1D4"))
        list.add(DesignModel(Color.parseColor("#FFA500"), "#FFA500"))
        list.add(DesignModel(Color.parseColor("#FFAF00"), "#FFAF00"))
        list.add(DesignModel(Color.parseColor("#FFC369"), "#FFC369"))
        list.add(DesignModel(Color.parseColor("#FFD7A0"), "#FFD7A0"))
        list.add(DesignModel(Color.parseColor("#FFEBD0"), "#FFEBD0"))
        list.add(DesignModel(Color.parseColor("#FDFB00"), "#FDFB00"))
        list.add(DesignModel(Color.parseColor("#FFF749"), "#FFF749"))
        list.add(DesignModel(Color.parseColor("#FFF984"), "#FFF984"))
        list.add(DesignModel(Color.parseColor("#FFFBB1"), "#FFFBB1"))
        list.add(DesignModel(Color.parseColor("#FDFBDA"), "#FDFBDA"))
        list.add(DesignModel(Color.parseColor("#5EBC20"), "#5EBC20"))
        list.add(DesignModel(Color.parseColor("#83D548"), "#83D548"))
        list.add(DesignModel(Color.parseColor("#A3DF7F"), "#A3DF7F"))
        list.add(DesignModel(Color.parseColor("#C6E9AE"), "#C6E9AE"))
        list.add(DesignModel(Color.parseColor("#D9EED0"), "#D9EED0"))
        list.add(DesignModel(Color.parseColor("#00A3DC"), "#00A3DC"))
        list.add(DesignModel(Color.parseColor("#00CBFF"), "#00CBFF"))
        list.add(DesignModel(Color.parseColor("#00D9FF"), "#00D9FF"))
        list.add(DesignModel(Color.parseColor("#77E6FF"), "#77E6FF"))
        list.add(DesignModel(Color.parseColor("#C0F1FF"), "#C0F1FF"))
        list.add(DesignModel(Color.parseColor("#0058DE"), "#0058DE"))
        list.add(DesignModel(Color.parseColor("#0088FF"), "#0088FF"))
        list.add(DesignModel(Color.parseColor("#64A8FF"), "#64A8FF"))
        list.add(DesignModel(Color.parseColor("#9FC7FF"), "#9FC7FF"))
        list.add(DesignModel(Color.parseColor("#CEE3FF"), "#CEE3FF"))
        list.add(DesignModel(Color.parseColor("#9B29BA"), "#9B29BA"))
        list.add(DesignModel(Color.parseColor("#CE3BFB"), "#CE3BFB"))
        list.add(DesignModel(Color.parseColor("#E44BFF"), "#E44BFF"))
        list.add(DesignModel(Color.parseColor("#F08CFF"), "#F08CFF"))
        list.add(DesignModel(Color.parseColor("#F6C8FF"), "#F6C8FF"))
        return list
    }
}
