/*
 * Drives the guide as a stack of up to three step fragments. next adds the following step, saving
 * the one being left, previous pops the top one, and skip or finishing step 3 goes to the main
 * screen. After each push or pop the title, next-button text and back/skip buttons are recomputed
 * from mCurrentIndex. loadPage must run first, as it sets the context the button text needs.
 */
package com.seldevo.invoice.ui.splash.guide

import android.content.Context
import androidx.fragment.app.Fragment
import com.seldevo.invoice.R
import com.seldevo.invoice.ui.splash.guide.step.Step1Fragment
import com.seldevo.invoice.ui.splash.guide.step.Step2Fragment
import com.seldevo.invoice.ui.splash.guide.step.Step3Fragment
import com.seldevo.invoice.utils.L
import com.seldevo.mvp.IMvpView
import com.seldevo.mvp.base.BaseMvpPresenter

class GuidePresenter(iMvpView: IMvpView) : BaseMvpPresenter<IGuideContract.IView>(iMvpView), IGuideContract.IPresenter {
    /**
     * Gives the base presenter a no-op view from the contract.
     */
    override fun getEmptyView(): IGuideContract.IView {
        return IGuideContract.EmptyView
    }

    private lateinit var mContext: Context
    /**
     * Equals the 1-based number of the step on screen after loadPage, and always the size of
     * mFragments.
     */
    private var mCurrentIndex = 0
    /**
     * Index i holds the fragment for step i + 1; the last entry is the visible one.
     */
    private val mFragments: MutableList<Fragment> = ArrayList()

    override fun loadPage(context: Context) {
        mContext = context
        getView().setViewListener()
        addFragment()
    }

    override fun next() {
        addFragment()
        L.d("XXX", "GuidePresenter next")
    }

    override fun previous() {
        removeFragment()
    }

    override fun skip() {
        saveDataToMain()
    }

    private fun setTvTitle() {
        // E.g. index 2 gives "Step 2 of 3".
        val title = "Step $mCurrentIndex of 3"
        getView().setTvTitle(title)
    }

    private fun setNextBtnText() {
        // Only the last step, index 3, shows Finish.
        val nextBtnText = if (mCurrentIndex >= 3) {
            mContext.resources.getString(R.string.Finish)
        } else {
            mContext.resources.getString(R.string.Next)
        }
        getView().setNextBtnText(nextBtnText)
    }

    private fun setTopBtnStatus() {
        // Index 1: back hidden, skip shown; index 2: both shown; index 3: back shown, skip hidden.
        if (mCurrentIndex <= 1) {//隐藏back, 可skip
            getView().hideBack()
            getView().showSkip()
        } else if (mCurrentIndex >= 3) {//隐藏skip, 可back
            getView().showBack()
            getView().hideSkip()
        } else {
            getView().showBack()
            getView().showSkip()
        }
    }

    /**
     * Saves the step being left: step 1 its business info, step 2 its logo; step 3 has nothing to
     * save here.
     */
    private fun saveData() {
        if (mCurrentIndex == 1) {
            val fragment = mFragments[mCurrentIndex - 1] as Step1Fragment
            fragment.saveBusinessInfo()
        } else if (mCurrentIndex == 2) {
            val fragment = mFragments[mCurrentIndex - 1] as Step2Fragment
            fragment.saveBusinessLogo()
        }
    }

    private fun addFragment() {
        // On Finish at step 3 no save runs and no fragment is added.
        if (mCurrentIndex >= 3) {//进入主页
            saveDataToMain()
        } else {//添加Fragment
            var gotoFragment: Fragment
            when {
                mCurrentIndex == 0 -> gotoFragment = Step1Fragment.newInstance()
                mCurrentIndex == 1 -> gotoFragment = Step2Fragment.newInstance()
                else -> gotoFragment = Step3Fragment.newInstance()
            }
            //隐藏的Fragment
            var hideFragment: Fragment? = null
            // On the first add nothing is shown yet, so nothing is hidden or saved.
            if (mCurrentIndex > 0) {
                hideFragment = mFragments[mCurrentIndex - 1]
                saveData()
            }
            // Incrementing before the add keeps the list size equal to the index.
            mCurrentIndex++
            mFragments.add(gotoFragment)
            getView().addAndHideFragment(gotoFragment, hideFragment)
            L.d("XXX", "GuidePresenter mCurrentIndex: $mCurrentIndex")
            setTvTitle()
            setNextBtnText()
            setTopBtnStatus()
        }
    }

    private fun removeFragment() {
        // E.g. index 3 drops to 2, removing mFragments[2] (step 3) and showing mFragments[1] (step
        // 2); at index 1 the activity is closed instead.
        if (mCurrentIndex - 1 > 0) {
            mCurrentIndex--
            val removeFragment = mFragments[mCurrentIndex]
            val showFragment = mFragments[mCurrentIndex - 1]
            mFragments.removeAt(mCurrentIndex)
            getView().removeAndShowFragment(removeFragment, showFragment)
            setTvTitle()
            setNextBtnText()
            setTopBtnStatus()
        } else {
            getView().finishActivity()
        }
    }

    private fun saveDataToMain() {
        getView().saveDataToMain()
    }

}
