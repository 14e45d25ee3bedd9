/*
 * Fans each lifecycle callback out to every registered ILifeCircle, so a host only has to forward
 * its own events to one MvpControl. MvpControl itself implements ILifeCircle, so it could be
 * registered inside another one. Every override passes its arguments through unchanged and returns
 * nothing.
 */
package com.seldevo.mvp

import android.content.Intent
import android.os.Bundle

class MvpControl : ILifeCircle {

    /**
     * A hash set, so registering the same object twice keeps one entry, and calls go out in no
     * fixed order rather than in registration order.
     */
    private val iLifeCircles = hashSetOf<ILifeCircle>()

    /**
     * 保存Presenter
     */
    fun savePresenter(iLifeCircle: ILifeCircle) {
        // Registration must happen before the lifecycle calls it should receive, because later
        // registrants miss earlier events.
        iLifeCircles.add(iLifeCircle)
    }

    /**
     * Activity,Fragment传递参数
     */
    override fun onCreate(savedInstanceState: Bundle?, intent: Intent?, arguments: Bundle?) {
        iLifeCircles.forEach {
            it.onCreate(savedInstanceState, intent, arguments)
        }
    }

    override fun activityCreated(savedInstanceState: Bundle?, intent: Intent?, arguments: Bundle?) {
        iLifeCircles.forEach {
            it.activityCreated(savedInstanceState, intent, arguments)
        }
    }

    override fun onStart() {
        iLifeCircles.forEach {
            it.onStart()
        }
    }

    override fun onResume() {
        iLifeCircles.forEach {
            it.onResume()
        }
    }

    override fun onPause() {
        iLifeCircles.forEach {
            it.onPause()
        }
    }

    override fun onStop() {
        iLifeCircles.forEach {
            it.onStop()
        }
    }

    override fun onDestroy() {
        iLifeCircles.forEach {
            it.onDestroy()
        }
    }

    override fun destroyView() {
        iLifeCircles.forEach {
            it.destroyView()
        }
    }

    override fun onViewDestroy() {
        iLifeCircles.forEach {
            it.onViewDestroy()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        iLifeCircles.forEach {
            it.onNewIntent(intent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        iLifeCircles.forEach {
            it.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        iLifeCircles.forEach {
            it.onSaveInstanceState(outState)
        }
    }

    /**
     * Hands the possibly null view to each registrant as given.
     */
    override fun attachView(mvpView: IMvpView?) {
        iLifeCircles.forEach {
            it.attachView(mvpView)
        }
    }
}
