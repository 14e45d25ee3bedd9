/*
 * Keeps the presenter's view behind a weak reference so the presenter does not keep the view
 * alive, and falls back to emptyView after onDestroy or garbage collection. The constructor
 * attaches the view and then registers the presenter with the view's control.
 */
package com.seldevo.mvp.presenter

import com.seldevo.mvp.ILifeCircle
import com.seldevo.mvp.IMvpView
import java.lang.ref.WeakReference

/**
 * MvpPresenter 在 Activity 或 Fragment 生命周期中会自动切换
 * */
abstract class LifeCircleMvpPresenter<T : IMvpView>(iMvpView: IMvpView) : ILifeCircle {
    private var mWeakReference: WeakReference<T>? = null

    init {
        attachView(iMvpView)
        iMvpView.getMvpControl().savePresenter(this)
    }

    final override fun attachView(iMvpView: IMvpView) {
        if (mWeakReference == null) {
            mWeakReference = WeakReference(iMvpView as T)
        } else {
            if (mWeakReference?.get() as T != iMvpView) {
                mWeakReference = WeakReference(iMvpView as T)
            }
        }
    }

    /**
     * Never returns null, because a cleared or collected reference yields the subclass's
     * emptyView.
     */
    fun getView() = mWeakReference?.get() ?: emptyView

    protected abstract val emptyView: T

    override fun onDestroy() {
        mWeakReference = null
    }
}
