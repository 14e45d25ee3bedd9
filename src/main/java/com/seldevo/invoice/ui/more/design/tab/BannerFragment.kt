/*
 * Shows a vertical list of banner styles, each a DesignModel that pairs an image resource with a
 * short code, and highlights the entry whose code equals the string passed in. A tap on a
 * different row moves the highlight in the adapter and posts that row's code through DesignEvent.
 * A tap on the row already selected does nothing. The selection lives in mSelectIndex, and the
 * adapter is told of every change so the two stay in step.
 */
package com.seldevo.invoice.ui.more.design.tab

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.adapter.BannerAdapter
import com.seldevo.invoice.base.BaseFragment
import com.seldevo.invoice.event.DesignEvent
import com.seldevo.invoice.model.DesignModel
import kotlinx.android.synthetic.main.fragment_banner.*

@ViewInDef(bindLayoutId = R.layout.fragment_banner)
class BannerFragment() : BaseFragment() {

    // The value travels in the arguments, so a fragment that the system recreates keeps it.
    constructor(value: String) : this() {
        arguments = Bundle().apply { putString("VALUE", value) }
    }

    // Falls back when the fragment has no arguments; a value that matches no code leaves the
    // selection at index 0.
    private val value: String get() = arguments?.getString("VALUE") ?: ""

    // Index into the list from obtainBanners, and 0 until setCurrentIndex finds a match.
    private var mSelectIndex = 0

    override fun initView(view: View) {
        mRvBanner.layoutManager = LinearLayoutManager(mContext)
        val values = obtainBanners()
        val adapter = BannerAdapter(values)
        mRvBanner.adapter = adapter
        // The position indexes values directly, which holds because the adapter was built from
        // this same list.
        adapter.setOnItemClickListener { _, _, position ->
            if (mSelectIndex == position) {
                return@setOnItemClickListener
            }
            mSelectIndex = position
            adapter.setSelectIndex(mSelectIndex)
            val banner = values[position]
            DesignEvent.post(banner.value)
        }
        // Resolves the starting selection from the argument before highlighting and scrolling, so
        // the stored style is visible on open.
        setCurrentIndex(values)
        adapter.setSelectIndex(mSelectIndex)
        mRvBanner.scrollToPosition(mSelectIndex)
    }

    // Linear scan that stops at the first exact match, for example "d" sets mSelectIndex to 3.
    // With no match the current index is kept.
    private fun setCurrentIndex(values: List<DesignModel>) {
        (0 until values.size).forEach {
            if (values[it].value == value) {
                mSelectIndex = it
                return
            }
        }
    }

    // List order fixes each code's index, so reordering changes which row an incoming value
    // selects; the last entry holds "a" even though it follows "v".
    private fun obtainBanners(): List<DesignModel> {
        val list = ArrayList<DesignModel>()
        list.add(DesignModel(0, "0"))
        list.add(DesignModel(R.mipmap.icon_banner_style1, "b"))
        list.add(DesignModel(R.mipmap.icon_banner_style2, "c"))
        list.add(DesignModel(R.mipmap.icon_banner_style3, "d"))
        list.add(DesignModel(R.mipmap.icon_banner_style4, "e"))
        list.add(DesignModel(R.mipmap.icon_banner_style5, "f"))
        list.add(DesignModel(R.mipmap.icon_banner_style6, "g"))
        list.add(DesignModel(R.mipmap.icon_banner_style7, "h"))
        list.add(DesignModel(R.mipmap.icon_banner_style8, "i"))
        list.add(DesignModel(R.mipmap.icon_banner_style9, "j"))
        list.add(DesignModel(R.mipmap.icon_banner_style10, "k"))
        list.add(DesignModel(R.mipmap.icon_banner_style11, "l"))
        list.add(DesignModel(R.mipmap.icon_banner_style12, "m"))
        list.add(DesignModel(R.mipmap.icon_banner_style13, "n"))
        list.add(DesignModel(R.mipmap.icon_banner_style14, "o"))
        list.add(DesignModel(R.mipmap.icon_banner_style15, "p"))
        list.add(DesignModel(R.mipmap.icon_banner_style16, "q"))
        list.add(DesignModel(R.mipmap.icon_banner_style17, "r"))
        list.add(DesignModel(R.mipmap.icon_banner_style18, "s"))
        list.add(DesignModel(R.mipmap.icon_banner_style19, "t"))
        list.add(DesignModel(R.mipmap.icon_banner_style20, "u"))
        list.add(DesignModel(R.mipmap.icon_banner_style21, "v"))
        list.add(DesignModel(R.mipmap.icon_banner_style22, "a"))
        return list
    }
}
