/*
 * Declares the guide's presenter and view roles, plus a view that does nothing. The presenter
 * receives user actions and the view performs every screen change it requests.
 */
package com.seldevo.invoice.ui.splash.guide

import android.content.Context
import androidx.fragment.app.Fragment
import com.seldevo.mvp.ILifeCircle
import com.seldevo.mvp.IMvpView
import com.seldevo.mvp.MvpControl

interface IGuideContract {
    /**
     * 生命周期
     */
    interface IPresenter : ILifeCircle {

        /**
         * The context is kept for reading string resources.
         */
        fun loadPage(context: Context)

        fun next()

        fun previous()

        fun skip()

    }

    interface IView : IMvpView {

        /**
         * 设置按钮控制操作
         */
        fun setViewListener()

        fun showBack()

        fun hideBack()

        fun showSkip()

        fun hideSkip()

        fun setTvTitle(title: String)

        fun setNextBtnText(btnText: String)

        /**
         * hide is null only when the first step is added.
         */
        fun addAndHideFragment(add: Fragment, hide: Fragment?)

        fun removeAndShowFragment(remove: Fragment, show: Fragment?)

        fun finishActivity()

        fun saveDataToMain()

    }

    /**
     * Every method ignores its call, and getMvpControl returns a new MvpControl on each call.
     */
    object EmptyView : IView {
        override fun getMvpControl(): MvpControl {
            return MvpControl()
        }

        override fun setViewListener() {
        }

        override fun showBack() {
        }

        override fun hideBack() {
        }

        override fun showSkip() {
        }

        override fun hideSkip() {
        }

        override fun setTvTitle(title: String) {
        }

        override fun setNextBtnText(btnText: String) {
        }

        override fun addAndHideFragment(add: Fragment, hide: Fragment?) {
        }

        override fun removeAndShowFragment(remove: Fragment, show: Fragment?) {
        }

        override fun finishActivity() {
        }

        override fun saveDataToMain() {
        }

    }
}
