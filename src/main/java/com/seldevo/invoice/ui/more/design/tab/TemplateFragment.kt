/*
 * Shows a horizontal strip of invoice templates and highlights the one whose code equals the
 * argument. Each DesignModel pairs a preview image resource with a one-letter code. A tap on a
 * different template updates mSelectIndex and the adapter together and posts the code through
 * DesignEvent. A tap on the template already selected does nothing.
 */
package com.seldevo.invoice.ui.more.design.tab

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.adapter.TemplateAdapter
import com.seldevo.invoice.base.BaseFragment
import com.seldevo.invoice.event.DesignEvent
import com.seldevo.invoice.model.DesignModel
import kotlinx.android.synthetic.main.fragment_template.*

@ViewInDef(bindLayoutId = R.layout.fragment_template)
class TemplateFragment(): BaseFragment() {

    // The value travels in the arguments, so a fragment that the system recreates keeps it.
    constructor(value: String) : this() {
        arguments = Bundle().apply { putString("VALUE", value) }
    }

    // Falls back when arguments are absent; an unmatched value keeps the first template selected.
    private val value: String get() = arguments?.getString("VALUE") ?: ""

    private var mSelectIndex = 0

    override fun initView(view: View) {
        mRvTemplate.layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
        val values = obtainTemplate()
        setCurrentIndex(values)
        val adapter = TemplateAdapter(values)
        mRvTemplate.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            if (mSelectIndex == position) {
                return@setOnItemClickListener
            }
            mSelectIndex = position
            adapter.setSelectIndex(mSelectIndex)
            val template = values[position]
            DesignEvent.post(template.value)
        }
        setCurrentIndex(values)
        adapter.setSelectIndex(mSelectIndex)
        // Brings the selected template into view on the horizontal strip.
        mRvTemplate.scrollToPosition(mSelectIndex)
    }

    // Stops at the first exact match, for example "d" gives index 2, because no "c" entry sits
    // between "b" and "d".
    private fun setCurrentIndex(values: List<DesignModel>) {
        (0 until values.size).forEach {
            if (values[it].value == value) {
                mSelectIndex = it
                return
            }
        }
    }

    // Seven entries whose order sets the indices; codes skip "c" and resources skip template3, so
    // code letters and positions do not line up.
    private fun obtainTemplate(): MutableList<DesignModel> {
        val list = ArrayList<DesignModel>()
        list.add(DesignModel(R.mipmap.icon_design_template1, "a"))
        list.add(DesignModel(R.mipmap.icon_design_template2, "b"))
        list.add(DesignModel(R.mipmap.icon_design_template4, "d"))
        list.add(DesignModel(R.mipmap.icon_design_template5, "e"))
        list.add(DesignModel(R.mipmap.icon_design_template6, "f"))
        list.add(DesignModel(R.mipmap.icon_design_template7, "g"))
        list.add(DesignModel(R.mipmap.icon_design_template8, "h"))
        return list
    }
}
