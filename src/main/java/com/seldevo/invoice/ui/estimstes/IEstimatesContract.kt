/*
 * Declares the view and presenter contract for the estimates screen, which pages its content
 * through a ViewPager of fragments. The presenter takes page loading, page selection and keyword
 * search. It answers by driving the view through tab selection, empty or estimate display, the add
 * button and the subscription tip.
 */
package com.seldevo.invoice.ui.estimstes

import android.content.Context
import androidx.fragment.app.Fragment
import com.seldevo.mvp.ILifeCircle
import com.seldevo.mvp.IMvpView
import com.seldevo.mvp.MvpControl

interface IEstimatesContract {

    interface IView : IMvpView {
        // 初始化，绑定View监听事件
        fun setViewListener()

        // 初始化ViewPager
        fun initViewPager(fragments: Array<Fragment?>)

        // 显示空View
        fun showEmptyView()

        // 显示EstimateView
        fun showEstimateView()

        // 设置全部tab被选中
        fun setAllTabSelect()

        // 设置Done状态Tab被选中
        fun setDoneTabSelect()

        // 设置Pending状态Tab被选中
        fun setPendingTabSelect()

        // 隐藏添加账单按钮
        fun hideAddEstimateBtn()

        // 显示添加账单按钮
        fun showAddEstimateBtn()

        // 显示订阅View
        fun showSubscribeView()

        // 隐藏订阅View
        fun hideSubscribeView()

        // 设置订阅相关提示text
        fun setSubsEstimateTip(text: String)
    }

    interface IPresenter : ILifeCircle {
        // 初始化数据
        fun loadPage(context: Context)

        // ViewPager页面选中监听
        fun onSelectPage(position: Int)

        // 按关键字搜索账单
        fun searchEstimateByKey(key: String)
    }

    /**
     * A single shared object that accepts every view call and does nothing, so it can be held
     * where no real view is attached.
     */
    object EmptyView : IView {
        /**
         * Each call builds a fresh MvpControl, so callers never share control state through this
         * object.
         */
        override fun getMvpControl(): MvpControl {
            return MvpControl()
        }

        override fun setViewListener() { /*EmptyImplement*/ }

        override fun initViewPager(fragments: Array<Fragment?>) { /*EmptyImplement*/ }

        override fun showEmptyView() { /*EmptyImplement*/ }

        override fun showEstimateView() { /*EmptyImplement*/ }

        override fun setAllTabSelect() { /*EmptyImplement*/ }

        override fun setDoneTabSelect() { /*EmptyImplement*/ }

        override fun setPendingTabSelect() { /*EmptyImplement*/ }

        override fun hideAddEstimateBtn() { /*EmptyImplement*/ }

        override fun showAddEstimateBtn() { /*EmptyImplement*/ }

        override fun showSubscribeView() { /*EmptyImplement*/ }

        override fun hideSubscribeView() { /*EmptyImplement*/ }

        override fun setSubsEstimateTip(text: String) { /*EmptyImplement*/ }

    }
}
