/*
 * Defines the main screen's MVP contract. The presenter loads the page, swaps fragments for each
 * bottom tab, and turns an invoice into a PDF by rendering it as H5 in a WebView. The view shows,
 * hides and adds fragments, loads the preview page, and is told when PDF creation is finished.
 */
package com.seldevo.invoice.ui.main

import android.webkit.WebView
import androidx.fragment.app.Fragment
import com.seldevo.invoice.db.Invoice
import com.seldevo.invoice.model.PreviewModel
import com.seldevo.invoice.utils.contracts.MainTab
import com.seldevo.mvp.ILifeCircle
import com.seldevo.mvp.IMvpView
import com.seldevo.mvp.MvpControl

interface IMainContract {

    interface IView : IMvpView {

        /**
         * 处理事件
         */
        fun handlerEvent()

        /**
         * 显示Fragment
         */
        fun showFragment(fragment: Fragment)

        fun hideFragment(fragment: Fragment)

        fun addFragment(fragment: Fragment)

        /**
         * 创建PDF文件完成
         */
        fun finishCreatePDF()

        /**
         * 加载网页
         */
        fun loadWebView(preview: PreviewModel, invoiceId: String?)

    }

    interface IPresenter : ILifeCircle {
        /**
         * 加载页面数据
         */
        fun loadPage()

        /**
         * 控制Fragment的替换
         */
        fun replaceFragment(tab: MainTab)

        /**
         * 获取当前选中底部按钮
         */
        fun getCurrentCheckedId(): Int

        /**
         * 创建PDF文件
         */
        fun createInvoicePDF(invoice: Invoice)

        /**
         * 将H5转为PDF
         */
        fun h52Pdf(webView: WebView, invoiceId: String?)

    }

    /**
     * A no-op IView whose methods ignore their arguments, usable wherever a view reference is
     * required but nothing should react.
     */
    companion object EmptyView : IView {
        override fun getMvpControl(): MvpControl {
            // Builds a new MvpControl on every call, so callers never share one through this
            // object.
            return MvpControl()
        }

        override fun handlerEvent() {

        }

        override fun showFragment(fragment: Fragment) {

        }

        override fun hideFragment(fragment: Fragment) {

        }

        override fun addFragment(fragment: Fragment) {

        }

        override fun finishCreatePDF() {

        }

        override fun loadWebView(preview: PreviewModel, invoiceId: String?) {

        }

    }

}
