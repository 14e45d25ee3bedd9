/*
 * Presents the estimates screen through the IView contract. loadPage is the single entry point and
 * its order matters: it stores the context, has the view attach listeners, sets the empty/data
 * state and tip, builds the three list fragments, applies subscription status, and then observes
 * update and add-button events on the context as a LifecycleOwner. mFragments and mPosition are
 * shared between initViewPager and onSelectPage. Search keys are not filtered here; each key is
 * posted as a SearchEstimateEvent.
 */
package com.seldevo.invoice.ui.estimstes

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import com.seldevo.invoice.R
import com.seldevo.invoice.event.HideAddEstimateBtnEvent
import com.seldevo.invoice.event.SearchEstimateEvent
import com.seldevo.invoice.event.UpdateEstimateEvent
import com.seldevo.invoice.helper.EstimatesHelper
import com.seldevo.invoice.ui.estimstes.IEstimatesContract.IPresenter
import com.seldevo.invoice.ui.estimstes.IEstimatesContract.IView
import com.seldevo.invoice.ui.estimstes.list.EstimateListFragment
import com.seldevo.invoice.utils.L
import com.seldevo.invoice.utils.SubscribeUtil
import com.seldevo.mvp.IMvpView
import com.seldevo.mvp.base.BaseMvpPresenter

class EstimatesPresenter(iMvpView: IMvpView) : BaseMvpPresenter<IView>(iMvpView),
    IPresenter {

    override fun getEmptyView(): IView = IEstimatesContract.EmptyView

    override fun loadPage(context: Context) {
        // Must be assigned first: setViewByData reaches setSubsEstimateTip, which reads the
        // lateinit mContext through getString.
        mContext = context
        view.setViewListener()
        setViewByData()
        initViewPager()
        // The context must also be a LifecycleOwner. The initial status is applied at once, and
        // later changes come through the observer.
        setSubscribeStatus(context as LifecycleOwner)

        // Every estimate update rechecks the empty state and refreshes the subscription tip.
        UpdateEstimateEvent.mUpdateEstimate.observe(mContext as LifecycleOwner, {
            setViewByData()
        })

        HideAddEstimateBtnEvent.mHideAddEstimateBtnEvent.observe(mContext as LifecycleOwner, { event ->
            if(event.isHide){
                view.hideAddEstimateBtn()
            }else{
                view.showAddEstimateBtn()
            }
        })
    }

    //全部、待处理、已完成三个列表页
    private fun initViewPager(){
        // Array indices are the pager and tab indices the fragment uses: 0 all, 1 pending, 2 done.
        mFragments[0] = EstimateListFragment.newInstance(EstimateListFragment.ALL)
        mFragments[1] = EstimateListFragment.newInstance(EstimateListFragment.PENDING)
        mFragments[2] = EstimateListFragment.newInstance(EstimateListFragment.DONE)
        view.initViewPager(mFragments)
    }

    //根据页面下标变更tab的状态
    private var mPosition = 0
    override fun onSelectPage(position: Int) {
        // mPosition starts at 0, so selecting page 0 before any other page makes no view calls.
        if(mPosition == position){
            return
        }
        mPosition = position
        // Any position other than 0 or 1 selects the done tab.
        when(position){
            0 -> { view.setAllTabSelect() }
            1 -> {view.setPendingTabSelect() }
            else -> { view.setDoneTabSelect() }
        }

        // The add button follows the newly shown list's date-selection mode. A missing fragment
        // counts as false, so the button is shown.
        val isSelectedDateMode: Boolean = mFragments[mPosition]?.let {
            (it as EstimateListFragment).isSelectDateMode
        } ?: false
        if(isSelectedDateMode) {
            view.hideAddEstimateBtn()
        } else {
            view.showAddEstimateBtn()
        }
    }

    private lateinit var mContext: Context
    private val mFragments = arrayOfNulls<Fragment>(3)

    override fun searchEstimateByKey(key: String) {
        SearchEstimateEvent.post(key)
    }

    private fun setSubscribeStatus(owner: LifecycleOwner) {
        val subscribe = SubscribeUtil.isSubscribe()
        L.i("XXX", "setSubscribeStatus subscribe: $subscribe")
        if(subscribe) {
            view.hideSubscribeView()
        } else {
            view.showSubscribeView()
        }
        SubscribeUtil.mSubscribe.observe(owner) {
            if(it) {
                view.hideSubscribeView()
            } else {
                view.showSubscribeView()
            }
        }
    }

    //设置订阅升级可以创建的 估价单数量
    private fun setSubsEstimateTip(){
        // The allowed count fills the SubscribeEstimateTipText format string through
        // String.format.
        val count = SubscribeUtil.canCreateEstNum()
        val format = mContext.getString(R.string.SubscribeEstimateTipText)
        val text = String.format(format, count)
        view.setSubsEstimateTip(text)
    }

    private fun setViewByData() {
        // Runs on load and on each update event, switching between the empty view and the list
        // view.
        if(EstimatesHelper.isEmptyEstimate()){
            view.showEmptyView()
        }else{
            view.showEstimateView()
        }

        setSubsEstimateTip()
    }

}
