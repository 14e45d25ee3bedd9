/*
 * Defines the contract for the "more" screen. IView lists what a view must show: the version text,
 * the subscription button and date, a loading indicator, a progress dialog, an export result and a
 * restart prompt. IPresenter lists the user actions it handles, namely loading the page, backup,
 * recovery, spreadsheet export and restore, plus the lifecycle hooks of ILifeCircle.
 */
package com.seldevo.invoice.ui.more

import android.content.Context
import com.seldevo.mvp.ILifeCircle
import com.seldevo.mvp.IMvpView
import com.seldevo.mvp.MvpControl

interface IMoreContract {

    interface IView : IMvpView {
        fun setViewListener()
        fun setTextVersion(version: String)
        fun setTextSubscribe(textSubscribe: String)
        fun showSubscribeBtn()
        fun hideSubscribeBtn()
        fun showSubscribeDate(date: String)
        fun hideSubscribeDate()
        fun showLoad()
        fun hideLoad()

        /**
         * In MoreFragment, proType is passed to ProgressDialog.newInstance, and updateProgress
         * only reaches a dialog opened by this call.
         */
        fun showProgress(proType: Int)
        fun hideProgress()
        fun updateProgress(progress: Int)

        fun exportSuccessful(path: String)

        fun showRestartDialog()
    }

    interface IPresenter : ILifeCircle {
        fun loadPage(context: Context)
        fun backupData()
        fun recoveryData()
        fun exportSpreadsheet()
        fun restore()
    }
    
    /**
     * Each method does nothing, so a caller can hold this object instead of a real view and call
     * it without null checks. getMvpControl builds a new MvpControl on every call.
     */
    object EmptyView : IView {
        override fun setViewListener() {}

        override fun setTextVersion(version: String) {}

        override fun setTextSubscribe(textSubscribe: String) {}
        override fun showSubscribeBtn() {}
        override fun hideSubscribeBtn() {}

        override fun showSubscribeDate(date: String) {}

        override fun hideSubscribeDate() {}
        override fun showLoad() {}
        override fun hideLoad() {}

        override fun showProgress(proType: Int) {}

        override fun hideProgress() {}

        override fun updateProgress(progress: Int) {}

        override fun exportSuccessful(path: String) {}
        override fun showRestartDialog() {}

        override fun getMvpControl(): MvpControl = MvpControl()
    }

}
