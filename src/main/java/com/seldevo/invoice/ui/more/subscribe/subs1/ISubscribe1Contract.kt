/*
 * Defines the view and presenter roles for the first subscribe screen: the presenter's loadPage
 * takes a LifecycleOwner and responds by asking the view to wire its click listeners.
 */
package com.seldevo.invoice.ui.more.subscribe.subs1

import androidx.lifecycle.LifecycleOwner

import com.seldevo.mvp.ILifeCircle
import com.seldevo.mvp.IMvpView
import com.seldevo.mvp.MvpControl

interface ISubscribe1Contract {

    interface IView : IMvpView {
        fun setViewListener()
    }

    interface IPresenter : ILifeCircle {
        /**
         * The shown presenter calls IView.setViewListener from here, so listeners exist only after
         * loadPage runs.
         */
        fun loadPage(owner: LifecycleOwner)
    }

    companion object {
        /**
         * No-op view returned by getEmptyView. Every getMvpControl call creates a new MvpControl.
         */
        val EmptyView = object : IView {
            override fun getMvpControl(): MvpControl = MvpControl()

            override fun setViewListener() {
            }

        }
    }
}
