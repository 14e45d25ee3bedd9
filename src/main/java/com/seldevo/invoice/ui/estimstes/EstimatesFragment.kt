/*
 * Runs the estimates screen: a title bar that can switch into a search box, three tabs over a
 * ViewPager, an empty view and a subscribe banner. The fragment only changes views, and
 * EstimatesPresenter decides what to show. initView calls loadPage, and the presenter then calls
 * back setViewListener, initViewPager and the show/hide/select methods. Typed text goes to the
 * presenter, which posts it as a search key. Tab clicks only move the pager, and the pager's
 * page-change listener reports the new page to the presenter, which sets the tab highlight.
 */
package com.seldevo.invoice.ui.estimstes

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.adapter.InvoiceViewPageAdapter
import com.seldevo.invoice.base.BaseFragment
import com.seldevo.invoice.callback.SimpleTextWater
import com.seldevo.invoice.ui.estimstes.addestimates.AddEstimatesActivity
import com.seldevo.invoice.ui.more.subscribe.subs2.Subscribe2Activity
import com.seldevo.invoice.utils.ClickUtil
import com.seldevo.invoice.utils.ScreenUtil
import com.seldevo.invoice.utils.SubscribeUtil
import kotlinx.android.synthetic.main.fragment_estimates.*

@ViewInDef(bindLayoutId = R.layout.fragment_estimates)
class EstimatesFragment : BaseFragment(), View.OnClickListener,
    IEstimatesContract.IView {
    // Built at construction with this fragment as its view; the presenter holds the three list
    // fragments and the last selected page index.
    private val mPresenter = EstimatesPresenter(this)
    override fun initView(view: View) {
        // exitSearch runs before loadPage, and the text watcher is attached only inside loadPage
        // through setViewListener. So the setText("") in clearInputText posts no search key here.
        // Both exitSearch and searchMode cast mContext to Activity for the keyboard calls.
        exitSearch()
        mPresenter.loadPage(mContext)
    }

    override fun setViewListener() {
        mImageSearch?.setOnClickListener(this)
        mBtnCreateEstimate?.setOnClickListener(this)
        mImageAddEstimate?.setOnClickListener(this)
        mTvAll?.setOnClickListener(this)
        mTvPending?.setOnClickListener(this)
        mTvDone?.setOnClickListener(this)
        mTvCancelSearch?.setOnClickListener(this)
        mImageClearInputText?.setOnClickListener(this)
        mBtnSubscribe?.setOnClickListener(this)
        // Every text change posts a key, including the empty string set by clearInputText, so
        // clearing the box also sends a search for "".
        mEtSearch.addTextChangedListener(object: SimpleTextWater(){
            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // The clear button is visible only while the box holds at least one character.
                if(s == null || s.isEmpty()){
                    mImageClearInputText.visibility = View.GONE
                }else{
                    mImageClearInputText.visibility = View.VISIBLE
                }
                // A null sequence becomes "", so the presenter always receives a non-null key.
                val key = s?.toString() ?: ""
                mPresenter.searchEstimateByKey(key)
            }

        })
    }

    override fun initViewPager(fragments: Array<Fragment?>) {
        val vpAdapter = InvoiceViewPageAdapter(childFragmentManager, fragments)
        // With three pages, a limit of 3 keeps every list page created while swiping between tabs.
        mEstimateViewPager.offscreenPageLimit = 3
        mEstimateViewPager.adapter = vpAdapter
        // This listener is the only place tab selection reaches the presenter, so a tab click
        // updates its highlight only through setCurrentItem firing onPageSelected.
        mEstimateViewPager.addOnPageChangeListener(object: ViewPager.SimpleOnPageChangeListener(){
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                mPresenter.onSelectPage(position)
            }
        })
    }

    // Hides the search icon too, so search mode cannot be entered while there are no estimates.
    override fun showEmptyView() {
        mEmptyLayout?.visibility = View.VISIBLE
        mEstimateDataLayout?.visibility = View.GONE
        mImageSearch?.visibility = View.GONE
    }

    override fun showEstimateView() {
        mEmptyLayout?.visibility = View.GONE
        mEstimateDataLayout?.visibility = View.VISIBLE
        mImageSearch?.visibility = View.VISIBLE
    }

    // One rounded white background marks the selected tab, and the other two lose their
    // background; the pending and done variants follow the same pattern.
    override fun setAllTabSelect() {
        mTvAll?.setBackgroundResource(R.drawable.radius7_white_bg)
        mTvPending?.background = null
        mTvDone?.background = null
    }

    override fun setPendingTabSelect() {
        mTvAll?.background = null
        mTvPending?.setBackgroundResource(R.drawable.radius7_white_bg)
        mTvDone?.background = null
    }

    override fun setDoneTabSelect() {
        mTvAll?.background = null
        mTvPending?.background = null
        mTvDone?.setBackgroundResource(R.drawable.radius7_white_bg)
    }

    override fun showAddEstimateBtn() {
        mImageAddEstimate?.visibility = View.VISIBLE
    }

    override fun hideAddEstimateBtn() {
        mImageAddEstimate?.visibility = View.GONE
    }

    override fun showSubscribeView() {
        mSubscribeLayout?.visibility = View.VISIBLE
    }

    override fun hideSubscribeView() {
        mSubscribeLayout?.visibility = View.GONE
    }

    override fun setSubsEstimateTip(text: String) {
        mTvSubsEstimateTip?.text = text
    }

    //开始新建估价单
    private fun toAddEstimate(){
        //如果可以新建估价单，则启动新建估价单界面
        if(!SubscribeUtil.toSubsForCreateEst()){
            // toSubsForCreateEst returning false means creation is allowed, so the add screen
            // opens; otherwise the subscribe screen opens.
            AddEstimatesActivity.start(mContext, false)
            return
        }
        //否则启动订阅界面
        startSubscribe()
    }

    override fun onClick(v: View?) {
        // ClickUtil.isTooFast throttles every click handled here, so a quick double tap cannot
        // open an activity twice.
        if(ClickUtil.isTooFast()){
            return
        }

        when(v?.id){
            R.id.mImageSearch -> searchMode()

            // The large create button and the small add icon share one path, so both respect the
            // subscription limit.
            R.id.mBtnCreateEstimate,
            R.id.mImageAddEstimate -> toAddEstimate()

            R.id.mTvAll -> {
                // Indices 0, 1 and 2 match the presenter's order ALL, PENDING, DONE. Clicking the
                // tab that is already shown does nothing.
                if(mEstimateViewPager.currentItem == 0){
                    return
                }
                mEstimateViewPager.setCurrentItem(0)
            }

            R.id.mTvPending -> {
                if(mEstimateViewPager.currentItem == 1){
                    return
                }
                mEstimateViewPager.setCurrentItem(1)
            }

            R.id.mTvDone -> {
                if(mEstimateViewPager.currentItem == 2){
                    return
                }
                mEstimateViewPager.setCurrentItem(2)
            }

            R.id.mTvCancelSearch -> exitSearch()

            R.id.mImageClearInputText -> clearInputText()

            R.id.mBtnSubscribe -> startSubscribe()

        }
    }

    //进入搜索模式
    private fun searchMode(){
        // Swaps the title, search and add icons for the input field, search glyph and cancel
        // button, then focuses input by raising the keyboard.
        mTvEstimateTitle?.visibility = View.GONE
        mImageSearch?.visibility = View.GONE
        mImageAddEstimate?.visibility = View.GONE

        mEtSearch?.visibility = View.VISIBLE
        mImageSearchIcon?.visibility = View.VISIBLE
        mTvCancelSearch?.visibility = View.VISIBLE

        //弹出键盘
        ScreenUtil.showKeyboard(mContext as Activity, mEtSearch)
    }

    //退出搜索模式
    private fun exitSearch(){
        // Reverses searchMode and also hides the clear button, which searchMode never shows
        // directly.
        mTvEstimateTitle?.visibility = View.VISIBLE
        mImageSearch?.visibility = View.VISIBLE
        mImageAddEstimate?.visibility = View.VISIBLE

        mEtSearch?.visibility = View.GONE
        mImageSearchIcon?.visibility = View.GONE
        mTvCancelSearch?.visibility = View.GONE
        mImageClearInputText?.visibility = View.GONE

        //隐藏键盘
        ScreenUtil.hintKeyboard(mContext as Activity, mEtSearch)
        // Runs after hiding the keyboard. Once the watcher is attached, emptying the box posts ""
        // so the lists get an empty key.
        clearInputText()
    }

    //清除已输入信息
    private fun clearInputText(){
        mEtSearch?.setText("")
    }

    private fun startSubscribe(){
        // Used by both the banner button and the blocked create path.
        startActivity(Intent(mContext, Subscribe2Activity::class.java))
    }

}
