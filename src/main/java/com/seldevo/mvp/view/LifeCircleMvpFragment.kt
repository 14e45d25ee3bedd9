/*
 * Each overridden Fragment callback calls super first and then relays the event to MvpControl. The
 * two create events pass the fragment's arguments Bundle and a null Intent, since a Fragment has
 * no launching Intent. Tearing down the view sends two events, in a fixed order.
 */
package com.seldevo.mvp.view

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.seldevo.mvp.IMvpView
import com.seldevo.mvp.MvpControl

/**
 * Relays the Fragment lifecycle to the presenters saved in its MvpControl.
 */
abstract class LifeCircleMvpFragment : Fragment(), IMvpView {

    /**
     * Created with the object, since presenters register from subclass field initialisers.
     */
    private val mvpControl = MvpControl()

    override fun getMvpControl(): MvpControl = mvpControl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mvpControl.onCreate(savedInstanceState, null, arguments)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mvpControl.activityCreated(savedInstanceState, null, arguments)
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

    override fun onDestroyView() {
        super.onDestroyView()
        // destroyView comes before onViewDestroy; BaseMvpPresenter leaves both empty, so a
        // presenter overrides whichever it needs.
        mvpControl.destroyView()
        mvpControl.onViewDestroy()
    }

    override fun onDestroy() {
        super.onDestroy()
        mvpControl.onDestroy()
    }
}
