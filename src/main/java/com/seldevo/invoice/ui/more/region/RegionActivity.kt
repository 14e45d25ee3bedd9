/*
 * Hosts the region settings screen as the passive view of RegionPresenter. initView hands control
 * to the presenter's loadPage, which calls back into setViewListener, initDefaultRegion and
 * setPreview. Each row opens a RegionDialog whose callback forwards the pick to the presenter, and
 * the presenter answers through setLocale, setCurrency or setFormat. Both the title-bar back
 * action and the system back key go to clickBack, so leaving the screen always passes through the
 * presenter's save-and-restart decision.
 */
package com.seldevo.invoice.ui.more.region

import android.content.Intent
import android.os.Process
import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.base.BaseActivity
import com.seldevo.invoice.callback.RegionCallback
import com.seldevo.invoice.callback.RestartCallback
import com.seldevo.invoice.dialog.RegionDialog
import com.seldevo.invoice.dialog.RestartAppDialog
import com.seldevo.invoice.ui.splash.SplashActivity
import com.seldevo.invoice.utils.ClickUtil
import kotlinx.android.synthetic.main.activity_region.*

@ViewInDef(bindLayoutId = R.layout.activity_region)
class RegionActivity : BaseActivity(), IRegionContract.IView {

    // Built with this activity as its view when the activity is constructed, so it already exists
    // when initView calls loadPage.
    private val mPresenter = RegionPresenter(this)

    override fun initView() {
        initTitleBar(getString(R.string.Region)) {
            mPresenter.clickBack()
        }

        mPresenter.loadPage()
    }

    override fun setViewListener() {
        mLocaleLayout?.setOnClickListener {
            if (ClickUtil.isTooFast()) return@setOnClickListener

            // LOCALE, CURRENCY and FORMAT pick the locale, currency and date format rows.
            showRegionDialog(RegionDialog.LOCALE)
        }

        mCurrencyLayout?.setOnClickListener {
            if (ClickUtil.isTooFast()) return@setOnClickListener

            showRegionDialog(RegionDialog.CURRENCY)
        }

        mDateLayout?.setOnClickListener {
            if (ClickUtil.isTooFast()) return@setOnClickListener

            showRegionDialog(RegionDialog.FORMAT)
        }
    }

    override fun initDefaultRegion(locale: String, currency: String, dateFormat: String) {
        mTvLocale?.text = locale
        mTvCurrency?.text = currency
        mTvDateFormat?.text = dateFormat
    }

    // The preview labels show sample output for the chosen settings; they are separate from the
    // row labels that initDefaultRegion fills.
    override fun setPreview(text: String, date: String, currency: String) {
        mPreviewText?.text = text
        mPreviewDate?.text = date
        mPreviewCurrency?.text = currency
    }

    // Each set method updates a row label and its matching preview line together; for example,
    // picking a currency changes both mTvCurrency and mPreviewCurrency.
    override fun setLocale(locale: String, text: String) {
        mTvLocale?.text = locale
        mPreviewText?.text = text
    }

    override fun setCurrency(currency: String, text: String) {
        mTvCurrency?.text = currency
        mPreviewCurrency?.text = text
    }

    override fun setFormat(format: String, text: String) {
        mTvDateFormat?.text = format
        mPreviewDate?.text = text
    }

    // Restarting launches SplashActivity in a new task, passing GOTO_SUBS as false, and then ends
    // this process, so the app comes back through its splash screen.
    override fun showRestartDialog() {
        val restartDialog = RestartAppDialog.newInstance()
        restartDialog.show(supportFragmentManager, "restart")
        restartDialog.setCallback(object : RestartCallback {
            override fun restartApp() {
                // 重启应用
                val intent = Intent(mContext, SplashActivity::class.java)
                intent.putExtra("GOTO_SUBS", false) // 不跳转订阅界面
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                // The process ends right after the launch request, so no further code of this
                // activity runs after this call.
                Process.killProcess(Process.myPid())
            }
        })
    }

    override fun finishThis() {
        finish()
    }

    // A single dialog class serves all three rows, with regionType passed to
    // RegionDialog.newInstance; whichever callback fires only forwards the value to the presenter,
    // and nothing is saved at this point.
    private fun showRegionDialog(regionType: Int) {
        val regionDialog = RegionDialog.newInstance(regionType)
        regionDialog.show(supportFragmentManager, "CURRENCY")
        regionDialog.setCallback(object : RegionCallback {
            override fun selectLocale(locale: String) {
                mPresenter.selectLocale(locale)
            }

            override fun selectCurrency(currency: String) {
                mPresenter.selectCurrency(currency)
            }

            override fun selectDateFormat(dateFormat: String) {
                mPresenter.selectFormat(dateFormat)
            }
        })
    }

    // Replaces the default back behaviour without calling super, so the activity closes only when
    // the presenter calls finishThis or the restart ends the process.
    override fun onBackPressed() {
        mPresenter.clickBack()
    }
}
