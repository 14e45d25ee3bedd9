/*
 * Declares the contract between the presenter and the view of the invoice design screen, plus a
 * view that does nothing. The presenter loads the page against a LifecycleOwner, reports which tab
 * is checked and swaps fragments for a DesignTab. The view answers with title bar setup,
 * subscription start, web view loading, fragment add, show and hide, finishing, and a set of
 * setters that each take one String. EmptyView implements every view method with an empty body, so
 * a presenter can call it without a null check.
 */
package com.seldevo.invoice.ui.more.design

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner

import com.seldevo.invoice.utils.contracts.DesignTab
import com.seldevo.mvp.ILifeCircle
import com.seldevo.mvp.IMvpView
import com.seldevo.mvp.MvpControl

/**
 * @description MVP-设计发票合同
 */
interface IDesignInvoiceContract {

    interface IPresenter: ILifeCircle {

        fun loadPage(owner: LifecycleOwner)

        fun initInvoicePreview(): Unit

        fun clickBack()

        /**
         * @description 当前选中的tab
         */
        fun getCurrentCheckedId(): Int
        fun replaceFragment(tab: DesignTab)
    }

    interface IView: IMvpView {

        /**
         * @description 设置标题栏
         */
        fun setTitleBar()

        /**
         * @description 开始订阅消息
         */
        fun startSubscribe()

        /**
         * @description 加载webView
         */
        fun loadWebView()

        fun addFragment(fragment: Fragment)

        fun showFragment(fragment: Fragment)

        fun hideFragment(fragment: Fragment)

        /**
         * @description 结束
         */
        fun finishThis()

        fun setPreview(function: String)

        fun setTemplate(function: String)
        fun setFontColor(function: String)
        fun setEyebrow(function: String)
        fun setWatermark(function: String)
        fun setLanguage(function: String)
    }

    object EmptyView: IView{
        /**
         * Builds a new MvpControl on every call, so two calls never return the same instance.
         */
        override fun getMvpControl(): MvpControl {
            return MvpControl()
        }

        override fun setTitleBar() {

        }

        override fun startSubscribe() {
        }

        override fun loadWebView() {

        }

        override fun finishThis() {

        }
        override fun setPreview(function: String){}
        override fun setTemplate(function: String) {}
        override fun setFontColor(function: String) {
        }

        override fun setEyebrow(function: String) {
        }

        override fun setWatermark(function: String) {
        }

        override fun setLanguage(function: String) {
        }

        override fun addFragment(fragment: Fragment) {
        }

        override fun showFragment(fragment: Fragment) {
        }

        override fun hideFragment(fragment: Fragment) {
        }
    }

}
