package com.seldevo.invoice.ui.more.setting.business

import android.content.Context
import android.content.Intent

import com.seldevo.invoice.model.Business
import com.seldevo.mvp.ILifeCircle
import com.seldevo.mvp.IMvpView
import com.seldevo.mvp.MvpControl

/**
 * Contact interface for business.
 */
interface IBusinessContract {

    /**
     * Define view interface {@link IMvpView}
     */
    interface IView : IMvpView {

        fun setTitleBar(title: String)

        fun showLoad()

        /**
         * Called right after a logo is selected.
         */
        fun hideLoad()

        fun setViewListener()

        fun showBusinessLogo(logo: String)

        /**
         * Called after the presenter has already cleared its own logo, so the view only needs to
         * update the display.
         */
        fun deleteBusinessLogo()

        fun setViewByBusiness(business: Business)

        /**
         * Receives the stored default flag in SET_BUSINESS mode, and true otherwise.
         */
        fun setSaveToBusinessBtnStatus(isSaveToBusiness: Boolean)

        /**
         * Called both when nothing was entered, with no save, and after saving in SET_BUSINESS
         * mode.
         */
        fun finishThis()

        /**
         * Called only outside SET_BUSINESS mode. The business carries the fields entered on the
         * page.
         */
        fun finishThisAndResult(business: Business)
    }


    /**
     * Define interface for activity.
     */
    interface IPresenter : ILifeCircle {

        /**
         * Load page.
         *
         * @param[context] act.
         *
         * @param[intent] who is start this
         */
        fun loadPage(context: Context, intent: Intent)

        /**
         * Selected logo.
         *
         * @param[logo] the selected logo.
         */
        fun selectedBusinessLogo(logo: String)

        /**
         * Delete selected image.
         */
        fun deleteBusinessLogo()


        /**
         * Set save to default or not.
         *
         * @param[isCheck] true if so, or not.
         */
        fun setCheckDefault(isCheck: Boolean)

        /**
         * Click back/complate button to save business information.
         *
         * @param[business] who is the new business information.
         */
        fun clickBack(business: Business?)
    }


    /**
     * Empty view for {@link IView}
     */
    object EmptyView : IView {

        /**
         * Every method of this object does nothing, so presenter calls made through it have no
         * effect. Each call here builds a new MvpControl.
         */
        override fun getMvpControl(): MvpControl {
            return MvpControl()
        }

        /**
         * Set title for the page.
         *
         * @param[title] is title String.
         */
        override fun setTitleBar(title: String) {
        }

        /**
         * Show the load dialog.
         */
        override fun showLoad() {
        }

        /**
         * Hide the load dialog.
         */
        override fun hideLoad() {
        }

        /**
         * Set listener for click.
         */
        override fun setViewListener() {
        }

        /**
         * Show selected logo.
         *
         * @param[logo] is logo's uri.
         */
        override fun showBusinessLogo(logo: String) {
        }

        /**
         * Delete business logo.
         */
        override fun deleteBusinessLogo() {
        }

        /**
         * Show same information for business.
         *
         * @param[business] already been changed.
         */
        override fun setViewByBusiness(business: Business) {
        }

        /**
         * Set button status that save to default business is true or false.
         *
         * @param[isSaveToBusiness] true if so.
         */
        override fun setSaveToBusinessBtnStatus(isSaveToBusiness: Boolean) {
        }

        /**
         * Finish this page.
         */
        override fun finishThis() {
        }

        /**
         * Finish this page and set activity result.
         *
         * @param[business] already has some information.
         */
        override fun finishThisAndResult(business: Business) {
        }
    }
}
