/*
 * Presenter for the first subscribe screen: it gives the base class the contract's EmptyView, and
 * loadPage only asks the view to attach click listeners.
 */
package com.seldevo.invoice.ui.more.subscribe.subs1

import androidx.lifecycle.LifecycleOwner

import com.seldevo.mvp.IMvpView
import com.seldevo.mvp.base.BaseMvpPresenter

class Subscribe1Presenter(iMvpView: IMvpView) :
    BaseMvpPresenter<ISubscribe1Contract.IView>(iMvpView),
    ISubscribe1Contract.IPresenter {
    override fun getEmptyView(): ISubscribe1Contract.IView {
        return ISubscribe1Contract.EmptyView
    }

    override fun loadPage(owner: LifecycleOwner) {

        view.setViewListener()
    }

}
