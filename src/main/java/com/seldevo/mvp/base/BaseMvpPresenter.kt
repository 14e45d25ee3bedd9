package com.seldevo.mvp.base

import android.content.Intent
import android.os.Bundle
import com.seldevo.mvp.ILifeCircle
import com.seldevo.mvp.IMvpView
import java.lang.ref.WeakReference

/**
 * Base of the screen presenters: registers with the view's MvpControl and receives its lifecycle
 * events; every event is a no-op here.
 */
abstract class BaseMvpPresenter<T : IMvpView>(iMvpView: IMvpView) : ILifeCircle {
    /**
     * Held weakly so the presenter never keeps a destroyed Activity or Fragment alive.
     */
    private var mWeakReference: WeakReference<T>? = null

    init {
        attachView(iMvpView)
        iMvpView.getMvpControl().savePresenter(this)
    }

    final override fun attachView(mvpView: IMvpView?) {
        mWeakReference = mvpView?.let { WeakReference(it as T) }
    }

    /**
     * Never returns null: falls back to getEmptyView once the view is collected or after onDestroy.
     */
    fun getView(): T = mWeakReference?.get() ?: getEmptyView()

    val view: T
        @JvmName("obtainView") get() = getView()

    protected abstract fun getEmptyView(): T

    override fun onCreate(savedInstanceState: Bundle?, intent: Intent?, arguments: Bundle?) {}

    override fun activityCreated(savedInstanceState: Bundle?, intent: Intent?, arguments: Bundle?) {}

    override fun onStart() {}

    override fun onResume() {}

    override fun onPause() {}

    override fun onStop() {}

    override fun onDestroy() {
        mWeakReference = null
    }

    override fun destroyView() {}

    override fun onViewDestroy() {}

    override fun onNewIntent(intent: Intent?) {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    override fun onSaveInstanceState(outState: Bundle?) {}
}
