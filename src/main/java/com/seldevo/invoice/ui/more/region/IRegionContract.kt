/*
 * Defines how the region settings screen and its presenter work together: the presenter loads the
 * saved values, records each selection and decides on back whether to save and restart, while the
 * view only renders the strings it is given.
 */
package com.seldevo.invoice.ui.more.region

import com.seldevo.mvp.ILifeCircle
import com.seldevo.mvp.IMvpView
import com.seldevo.mvp.MvpControl

interface IRegionContract {
    interface IView : IMvpView {

        fun setViewListener()

        /**
         * Fills the three setting rows with the values the presenter read on loading.
         */
        fun initDefaultRegion(locale: String, currency: String, dateFormat: String)

        fun setPreview(text: String, date: String, currency: String)

        fun setLocale(locale: String, text: String)

        fun setCurrency(currency: String, text: String)

        fun setFormat(format: String, text: String)

        /**
         * Called in place of finishThis when at least one setting changed before going back.
         */
        fun showRestartDialog()

        fun finishThis()

    }

    interface IPresenter : ILifeCircle {

        fun loadPage()

        fun selectLocale(locale: String)

        fun selectCurrency(currency: String)

        fun selectFormat(format: String)

        fun clickBack()
    }

    /**
     * A do-nothing IView with empty methods, returned by RegionPresenter.getEmptyView;
     * getMvpControl builds a fresh MvpControl on every call.
     */
    object EmptyView : IView {
        override fun getMvpControl(): MvpControl {
            return MvpControl()
        }

        override fun setViewListener() {
        }

        override fun initDefaultRegion(locale: String, currency: String, dateFormat: String) {
        }

        override fun setPreview(text: String, date: String, currency: String) {
        }

        override fun setLocale(locale: String, text: String) {
        }

        override fun setCurrency(currency: String, text: String) {
        }

        override fun setFormat(format: String, text: String) {
        }

        override fun showRestartDialog() {
        }

        override fun finishThis() {
        }
    }
}
