/*
 * Hosts the three-step guide, with the GuidePresenter deciding every step change. Button taps and
 * the back key go to the presenter, which calls back into this activity to stack or unstack
 * fragments in one container and to set the title, button text and back/skip visibility. Leaving
 * the guide either opens MainActivity or, from the first step, finishes and ends the process.
 */
package com.seldevo.invoice.ui.splash.guide

import android.os.Process
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.base.BaseActivity
import com.seldevo.invoice.ui.invoice.addinvoice.AddInvoiceActivity
import com.seldevo.invoice.ui.main.MainActivity
import com.seldevo.invoice.utils.L

/**
 * Describe:引导页
 */
@ViewInDef(bindLayoutId = R.layout.activity_guide)
class GuideActivity : BaseActivity(), IGuideContract.IView {

    /**
     * The presenter keeps the step index and fragment list; this activity only applies what the
     * presenter asks for.
     */
    private val mPresenter: GuidePresenter = GuidePresenter(this)

    /**
     * loadPage calls back into setViewListener and adds step 1, so listeners are bound through the
     * presenter.
     */
    override fun initView() {
        mPresenter.loadPage(mContext)
    }

    override fun setViewListener() {
        findViewById<ImageView>(R.id.mImageBack).setOnClickListener {
            mPresenter.previous()
        }
        findViewById<TextView>(R.id.mTvSkip).setOnClickListener {
            mPresenter.skip()
        }
        findViewById<TextView>(R.id.mTvNext).setOnClickListener {
            mPresenter.next()
        }
    }

    override fun showBack() {
        findViewById<ImageView>(R.id.mImageBack).visibility = View.VISIBLE
    }

    override fun hideBack() {
        findViewById<ImageView>(R.id.mImageBack).visibility = View.GONE
    }

    override fun showSkip() {
        findViewById<TextView>(R.id.mTvSkip).visibility = View.VISIBLE

    }

    override fun hideSkip() {
        findViewById<TextView>(R.id.mTvSkip).visibility = View.GONE

    }

    override fun setTvTitle(title: String) {
        findViewById<TextView>(R.id.mTvGuideTitle).text = title
    }

    override fun setNextBtnText(btnText: String) {
        findViewById<TextView>(R.id.mTvNext).text = btnText
    }

    /**
     * A null hide means this is step 1, with no earlier fragment to hide. commitAllowingStateLoss
     * lets the commit go through after state is saved, at the cost of that change being lost if
     * state is restored.
     */
    override fun addAndHideFragment(add: Fragment, hide: Fragment?) {
        if (hide == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.mFrameContent, add)
                    .show(add)
                    .commitAllowingStateLoss()
        } else {
            supportFragmentManager.beginTransaction()
                    .add(R.id.mFrameContent, add)
                    .show(add)
                    .hide(hide)
                    .commitAllowingStateLoss()
        }
        L.d("XXX", "GuideActivity addAndHideFragment")
    }

    /**
     * With a null show, only the remove runs and nothing new becomes visible.
     */
    override fun removeAndShowFragment(remove: Fragment, show: Fragment?) {
        if (show == null) {
            supportFragmentManager.beginTransaction()
                    .remove(remove)
                    .commitAllowingStateLoss()
        } else {
            supportFragmentManager.beginTransaction()
                    .remove(remove)
                    .show(show)
                    .commitAllowingStateLoss()
        }
    }

    /**
     * Reached when back is pressed on step 1; the process is killed right after finishing.
     */
    override fun finishActivity() {
        finish()
        Process.killProcess(Process.myPid())
    }

    override fun saveDataToMain() {
        startActivity(MainActivity::class.java)
        finish()
    }

    /**
     * Back steps the guide back instead of the default finish, until step 1 is reached.
     */
    override fun onBackPressed() {
        mPresenter.previous()
    }

    /**
     * MainActivity is started first so it sits under AddInvoiceActivity once this activity
     * finishes.
     */
    fun startToCreateInvoice(){
        startActivity(MainActivity::class.java)
        startActivity(AddInvoiceActivity::class.java)
        finish()
    }

}
