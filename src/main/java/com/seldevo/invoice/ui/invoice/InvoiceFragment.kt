/*
 * Shows the invoice screen: a ViewPager of invoice pages under All/Unpaid/Paid tabs, a search bar,
 * an add-invoice button and a subscription prompt. The fragment is the view for InvoicePresenter.
 * initView resets the search bar and then asks the presenter to load the page. The presenter then
 * calls back into initViewPager, setViewListener and the show/hide and tab-highlight methods.
 * Typing in the search field and page changes go to the presenter. Tab clicks only move the pager,
 * and the pager's page-change listener then reports the new position. Every widget is looked up by
 * id through the fragment's root view on each use.
 */
package com.seldevo.invoice.ui.invoice

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.adapter.InvoiceViewPageAdapter
import com.seldevo.invoice.base.BaseFragment
import com.seldevo.invoice.callback.SimpleTextWater
import com.seldevo.invoice.ui.invoice.addinvoice.AddInvoiceActivity
import com.seldevo.invoice.ui.more.subscribe.subs2.Subscribe2Activity
import com.seldevo.invoice.utils.ClickUtil
import com.seldevo.invoice.utils.ScreenUtil
import com.seldevo.invoice.utils.SubscribeUtil

@ViewInDef(bindLayoutId = R.layout.fragment_invoice)
class InvoiceFragment : BaseFragment(), IInvoiceContract.IView, View.OnClickListener {
    /**
     * Built when the fragment is constructed, before any view exists, and given this fragment as
     * its view.
     */
    private val mPresenter = InvoicePresenter(this)

    /**
     * exitSearch runs first so the header starts out of search mode with an empty field. It reads
     * mEtSearch with !!, so the layout must already be reachable through view at this point.
     */
    override fun initView(view: View) {
        exitSearch()

        mPresenter.loadPage(mContext)

    }

    override fun setViewListener() {
        view?.findViewById<ImageView>(R.id.mImageSearch)?.setOnClickListener(this)
        view?.findViewById<Button>(R.id.mBtnCreateInvoice)?.setOnClickListener(this)
        view?.findViewById<ImageButton>(R.id.mImageAddInvoice)?.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.mTvAll)?.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.mTvUnpaid)?.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.mTvPaid)?.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.mTvCancelSearch)?.setOnClickListener(this)
        view?.findViewById<ImageView>(R.id.mImageClearInputText)?.setOnClickListener(this)
        view?.findViewById<Button>(R.id.mBtnSubscribe)?.setOnClickListener(this)
        // Unlike the lines above, this lookup uses !!, so a missing root view or search field
        // throws instead of being skipped.
        view?.findViewById<EditText>(R.id.mEtSearch)!!.addTextChangedListener(object : SimpleTextWater() {
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                // The clear icon is visible only while the field has text. Every change, including
                // one that empties the field, is sent to the presenter, and a null text is sent as
                // "".
                if (text.isNullOrEmpty()) {
                    view?.findViewById<ImageView>(R.id.mImageClearInputText)!!.visibility = View.GONE
                } else {
                    view?.findViewById<ImageView>(R.id.mImageClearInputText)!!.visibility = View.VISIBLE
                }

                mPresenter.searchInvoiceByKey(text?.toString() ?: "")
            }
        })
    }


    override fun initViewPager(fragments: Array<Fragment?>) {
        // Uses childFragmentManager because the pages are fragments nested inside this one.
        val adapter = InvoiceViewPageAdapter(childFragmentManager, fragments)

        // A limit of 3 keeps up to three pages on each side of the current one alive. With the
        // three tabs, this means no page is destroyed when switching tabs.
        view?.findViewById<ViewPager>(R.id.mInvoiceViewPager)!!.offscreenPageLimit = 3
        view?.findViewById<ViewPager>(R.id.mInvoiceViewPager)!!.adapter = adapter
        // Fires both for swipes and for the currentItem changes made by tab clicks, so the
        // presenter hears about both the same way.
        view?.findViewById<ViewPager>(R.id.mInvoiceViewPager)!!.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                mPresenter.onSelectPage(position)
            }
        })

    }

    /**
     * The search icon is hidden along with the list, so search mode cannot be entered from the
     * empty state.
     */
    override fun showEmptyView() {
        view?.findViewById<LinearLayout>(R.id.mEmptyLayout)?.visibility = View.VISIBLE
        view?.findViewById<LinearLayout>(R.id.mInvoiceDataLayout)?.visibility = View.GONE

        view?.findViewById<ImageView>(R.id.mImageSearch)?.visibility = View.GONE

    }

    override fun showInvoiceView() {
        view?.findViewById<LinearLayout>(R.id.mEmptyLayout)?.visibility = View.GONE
        view?.findViewById<LinearLayout>(R.id.mInvoiceDataLayout)?.visibility = View.VISIBLE

        view?.findViewById<ImageView>(R.id.mImageSearch)?.visibility = View.VISIBLE

    }

    /**
     * Exactly one tab gets the rounded white background and the other two are set to null. The
     * Unpaid and Paid variants below follow the same pattern.
     */
    override fun setAllTabSelect() {
        view?.findViewById<TextView>(R.id.mTvAll)?.setBackgroundResource(R.drawable.radius7_white_bg)
        view?.findViewById<TextView>(R.id.mTvUnpaid)?.background = null
        view?.findViewById<TextView>(R.id.mTvPaid)?.background = null
    }

    override fun setUnpaidTabSelect() {
        view?.findViewById<TextView>(R.id.mTvAll)?.background = null
        view?.findViewById<TextView>(R.id.mTvUnpaid)?.setBackgroundResource(R.drawable.radius7_white_bg)
        view?.findViewById<TextView>(R.id.mTvPaid)?.background = null
    }

    override fun setPaidTabSelect() {
        view?.findViewById<TextView>(R.id.mTvAll)?.background = null
        view?.findViewById<TextView>(R.id.mTvUnpaid)?.background = null
        view?.findViewById<TextView>(R.id.mTvPaid)?.setBackgroundResource(R.drawable.radius7_white_bg)
    }

    override fun showAddInvoiceBtn() {
        view?.findViewById<ImageButton>(R.id.mImageAddInvoice)?.visibility = View.VISIBLE
    }

    override fun hideAddInvoiceBtn() {
        view?.findViewById<ImageButton>(R.id.mImageAddInvoice)?.visibility = View.GONE
    }

    override fun showSubscribeView() {
        view?.findViewById<LinearLayout>(R.id.mSubscribeLayout)?.visibility = View.VISIBLE
    }

    override fun hideSubscribeView() {
        view?.findViewById<LinearLayout>(R.id.mSubscribeLayout)?.visibility = View.GONE
    }

    override fun setTvSubsInvoicesTip(text: String) {
        view?.findViewById<TextView>(R.id.mTvSubsInvoicesTip)?.text = text
    }

    /**
     * When SubscribeUtil.toSubsForCreateInv() returns true, the user is sent to the subscription
     * screen and no invoice screen opens.
     */
    private fun toAddInvoice(){
        if (SubscribeUtil.toSubsForCreateInv()) {
            startSubscribe()
            return
        }
        AddInvoiceActivity.start(mContext, false)
    }

    override fun onClick(v: View?) {
        // A click that ClickUtil judges too soon after the previous one is dropped, and this
        // includes tab clicks.
        if (ClickUtil.isTooFast()) {
            return
        }

        when (v?.id) {

            R.id.mImageSearch -> {
                searchMode()
            }



            R.id.mBtnCreateInvoice -> {
                toAddInvoice()
            }


            R.id.mImageAddInvoice -> {
                toAddInvoice()
            }


            // Tabs map to pager positions 0 (All), 1 (Unpaid) and 2 (Paid). The position is set
            // only when it differs from the current one.
            R.id.mTvAll -> {
                view?.findViewById<ViewPager>(R.id.mInvoiceViewPager)!!.let {
                    if (it.currentItem != 0)
                        it.currentItem = 0
                }
            }


            R.id.mTvUnpaid -> {
                view?.findViewById<ViewPager>(R.id.mInvoiceViewPager)!!.let {
                    if (it.currentItem != 1)
                        it.currentItem = 1
                }
            }


            R.id.mTvPaid -> {
                view?.findViewById<ViewPager>(R.id.mInvoiceViewPager)!!.let {
                    if (it.currentItem != 2)
                        it.currentItem = 2
                }
            }


            R.id.mTvCancelSearch -> {
                exitSearch()
            }


            R.id.mImageClearInputText -> {
                clearInputText()
            }



            R.id.mBtnSubscribe -> {
                startSubscribe()
            }

        }
    }

    /**
     * Swaps the title, search icon and add button for the search field, search glyph and cancel
     * text. It then opens the keyboard. mContext must be an Activity here or the cast throws.
     */
    private fun searchMode() {
        view?.findViewById<TextView>(R.id.mTvInvoiceTitle)?.visibility = View.GONE
        view?.findViewById<ImageView>(R.id.mImageSearch)?.visibility = View.GONE
        view?.findViewById<ImageButton>(R.id.mImageAddInvoice)?.visibility = View.GONE
        view?.findViewById<EditText>(R.id.mEtSearch)?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.mImageSearchIcon)?.visibility = View.VISIBLE
        view?.findViewById<TextView>(R.id.mTvCancelSearch)?.visibility = View.VISIBLE
        ScreenUtil.showKeyboard((mContext as Activity), view?.findViewById<EditText>(R.id.mEtSearch)!!)
    }

    /**
     * Reverses searchMode and also hides the clear icon and the keyboard. The search and add
     * buttons are shown regardless of their state before search mode was entered.
     */
    private fun exitSearch() {
        view?.findViewById<TextView>(R.id.mTvInvoiceTitle)?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.mImageSearch)?.visibility = View.VISIBLE
        view?.findViewById<ImageButton>(R.id.mImageAddInvoice)?.visibility = View.VISIBLE
        view?.findViewById<EditText>(R.id.mEtSearch)?.visibility = View.GONE
        view?.findViewById<ImageView>(R.id.mImageSearchIcon)?.visibility = View.GONE
        view?.findViewById<TextView>(R.id.mTvCancelSearch)?.visibility = View.GONE
        view?.findViewById<ImageView>(R.id.mImageClearInputText)?.visibility = View.GONE

        ScreenUtil.hintKeyboard((mContext as Activity), view?.findViewById<EditText>(R.id.mEtSearch)!!)

        // setText fires the text watcher once it is attached, so clearing here hides the clear
        // icon and sends an empty key to the presenter.
        clearInputText()
    }


    private fun clearInputText() {
        view?.findViewById<EditText>(R.id.mEtSearch)?.setText("")
    }

    /**
     * Opens the subscription screen without waiting for a result.
     */
    private fun startSubscribe(){
        startActivity(Intent(mContext, Subscribe2Activity::class.java))
    }

}
