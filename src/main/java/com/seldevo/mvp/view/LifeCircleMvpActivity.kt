/*
 * Each overridden Activity callback calls super first and then relays the same event to
 * MvpControl, so presenters see the Activity already in that state. MvpControl is built with the
 * instance, which lets presenters save themselves into it before onCreate runs. Create events
 * carry the launching Intent and no arguments Bundle. On save, presenters get the same outState
 * after the framework has written its own state.
 */
package com.seldevo.mvp.view

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.seldevo.mvp.IMvpView
import com.seldevo.mvp.MvpControl

/**
 * Relays the Activity lifecycle to the presenters saved in its MvpControl.
 */
abstract class LifeCircleMvpActivity : AppCompatActivity(), IMvpView {

    /**
     * Created with the object, since presenters register from subclass field initialisers.
     */
    private val mvpControl = MvpControl()

    override fun getMvpControl(): MvpControl = mvpControl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments slot is null because an Activity receives its input through the Intent.
        mvpControl.onCreate(savedInstanceState, intent, null)
    }

    override fun onStart() {
        super.onStart()
        mvpControl.onStart()
    }

    override fun onResume() {
        super.onResume()
        mvpControl.onResume()
    }

    override fun onPause() {
        super.onPause()
        mvpControl.onPause()
    }

    override fun onStop() {
        super.onStop()
        mvpControl.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        mvpControl.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        mvpControl.onNewIntent(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mvpControl.onActivityResult(requestCode, resultCode, data)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Presenters may add entries to outState here, alongside the framework's saved state.
        mvpControl.onSaveInstanceState(outState)
    }
}
