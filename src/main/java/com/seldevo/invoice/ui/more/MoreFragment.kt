/*
 * A fragment implements the "more" screen's view, sends its actions to MorePresenter and draws
 * whatever the presenter asks through the IView methods. Clicks go through one onClick, which
 * drops taps that come too fast and dispatches by view id. Backup, recovery and export first ask
 * for storage permissions through PermissionX. The presenter is called only if all of them are
 * granted. A flag set on the way to the subscription screen is read back in onResume to decide
 * whether to offer a rating prompt.
 */
package com.seldevo.invoice.ui.more

import android.Manifest
import android.content.Intent
import android.os.Process
import android.view.View
import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.base.BaseFragment
import com.seldevo.invoice.callback.RestartCallback
import com.seldevo.invoice.dialog.ProgressDialog
import com.seldevo.invoice.dialog.RateGuideDialog
import com.seldevo.invoice.dialog.RestartAppDialog
import com.seldevo.invoice.ui.more.design.DesignInvoiceActivity
import com.seldevo.invoice.ui.more.items.ItemsActivity
import com.seldevo.invoice.ui.more.more.MoreSettingActivity
import com.seldevo.invoice.ui.more.region.RegionActivity
import com.seldevo.invoice.ui.more.setting.SettingActivity
import com.seldevo.invoice.ui.more.subscribe.subs2.Subscribe2Activity
import com.seldevo.invoice.ui.splash.SplashActivity
import com.seldevo.invoice.utils.ClickUtil
import com.seldevo.invoice.utils.ExcelUtil
import com.seldevo.invoice.utils.RateGuideUtil
import com.seldevo.invoice.utils.T
import com.permissionx.guolindev.PermissionX
import kotlinx.android.synthetic.main.fragment_more.*

@ViewInDef(bindLayoutId = R.layout.fragment_more)
class MoreFragment : BaseFragment(), IMoreContract.IView, View.OnClickListener {

    // Kept between showProgress and hideProgress so that updateProgress reaches the open dialog.
    // While it is null, the ?. calls do nothing.
    private var mProgressDialog: ProgressDialog? = null
    // Set when the user leaves for the subscription screen and cleared in onResume, so the rate
    // prompt is tried once for each return from that screen.
    private var mToSubs: Boolean = false
    // The presenter receives this fragment as its view when it is constructed.
    private val mPresenter = MorePresenter(this)

    override fun initView(view: View) {
        // Hands page setup to the presenter, together with the fragment's context.
        mPresenter.loadPage(mContext)
    }

    // Every view registered here reaches onClick, which dispatches by id. A view missing from this
    // list never triggers its branch.
    override fun setViewListener() {
        mBtnUnlockAll.setOnClickListener(this)
        mDesignInvoiceLayout.setOnClickListener(this)
        mSettingLayout.setOnClickListener(this)
        mRegionLayout.setOnClickListener(this)
        mItemsLayout.setOnClickListener(this)
        mBackupDataLayout.setOnClickListener(this)
        mRecoveryDataLayout.setOnClickListener(this)
        mExportLayout.setOnClickListener(this)
        mRestoreLayout.setOnClickListener(this)
        mImageMoreSetting.setOnClickListener(this)
    }

    override fun setTextVersion(version: String) {
        mTvVersion.text = version
    }

    override fun setTextSubscribe(textSubscribe: String) {
        mTvSubscribeText.text = textSubscribe
    }

    override fun showSubscribeBtn() {
        mBtnUnlockAll.visibility = View.VISIBLE
    }

    override fun hideSubscribeBtn() {
        mBtnUnlockAll.visibility = View.GONE
    }

    override fun showSubscribeDate(date: String) {
        mTvSubscribeDate.visibility = View.VISIBLE
        mTvSubscribeDate.text = date
    }

    override fun hideSubscribeDate() {
        mTvSubscribeDate.visibility = View.GONE
    }

    override fun showLoad() {
        showLoading()
    }

    override fun hideLoad() {
        hideLoading()
    }

    override fun showProgress(proType: Int) {
        // Each call makes a new dialog for proType and replaces the held reference.
        mProgressDialog = ProgressDialog.newInstance(proType)
        mProgressDialog?.show(childFragmentManager, "ProgressDialog")
    }

    override fun hideProgress() {
        mProgressDialog?.dismiss()
        // Clearing the reference turns later updateProgress calls into no-ops until showProgress
        // runs again.
        mProgressDialog = null
    }

    override fun updateProgress(progress: Int) {
        mProgressDialog?.updateProgress(progress)
    }

    override fun exportSuccessful(path: String) {
        ExcelUtil.openExcel(path)
    }

    override fun showRestartDialog() {
        val dialog = RestartAppDialog.newInstance()
        dialog.show(childFragmentManager, "restart")
        // The callback is attached after the dialog is shown. restartApp fires only when the
        // dialog calls it.
        dialog.setCallback(object : RestartCallback {
            override fun restartApp() {
                val intent = Intent(mContext, SplashActivity::class.java)
                intent.putExtra("RECOVERY", true)
                intent.putExtra("GOTO_SUBS", false)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // startActivity has to run before killProcess, so the intent is sent before the
                // process ends.
                startActivity(intent)
                // Relaunch from the splash screen in a fresh process
                Process.killProcess(Process.myPid())
            }
        })
    }

    override fun onClick(v: View?) {
        // ClickUtil.isTooFast decides when a tap arrives too soon after another, and such taps are
        // dropped before dispatch.
        if (ClickUtil.isTooFast()) {
            return
        }
        // A null view gives a null id, which matches no branch, so nothing happens.
        when (v?.id) {
            R.id.mBtnUnlockAll -> toSubscribe()
            R.id.mDesignInvoiceLayout -> toDesignInvoice()
            R.id.mSettingLayout -> toSetting()
            R.id.mRegionLayout -> toRegion()
            R.id.mItemsLayout -> toAddItems()
            R.id.mBackupDataLayout -> backupData()
            R.id.mRecoveryDataLayout -> recoveryData()
            R.id.mExportLayout -> exportSpreadsheet()
            R.id.mRestoreLayout -> restorePurchase()
            R.id.mImageMoreSetting -> start2MoreSetting()
        }
    }

    // The presenter's backup runs only when both storage permissions are granted. If either is
    // denied, a short toast is shown and nothing else happens.
    private fun backupData() {
        PermissionX.init(this)
            .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            .request { allGranted, _, _ ->
                if (allGranted) mPresenter.backupData() else T.showShort("You have denied the necessary permissions")
            }
    }

    // Uses the same permission gate as backupData, leading to the presenter's recoveryData.
    private fun recoveryData() {
        PermissionX.init(this)
            .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            .request { allGranted, _, _ ->
                if (allGranted) mPresenter.recoveryData() else T.showShort("You have denied the necessary permissions")
            }
    }

    private fun toSubscribe() {
        // The flag is set before leaving, so the next onResume, when this fragment is shown again,
        // can offer the rate dialog.
        mToSubs = true
        startActivity(Intent(mContext, Subscribe2Activity::class.java))
    }

    private fun toDesignInvoice() {
        startActivity(Intent(mContext, DesignInvoiceActivity::class.java))
    }

    private fun toSetting() {
        startActivity(Intent(mContext, SettingActivity::class.java))
    }

    private fun toRegion() {
        startActivity(Intent(mContext, RegionActivity::class.java))
    }

    private fun toAddItems() {
        startActivity(Intent(mContext, ItemsActivity::class.java))
    }

    // Uses the same storage-permission gate as backup and recovery. On success the presenter
    // exports, and exportSuccessful later opens the file.
    private fun exportSpreadsheet() {
        PermissionX.init(this)
            .permissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            .request { allGranted, _, _ ->
                if (allGranted) {
                    mPresenter.exportSpreadsheet()
                }
                else{
                    T.showShort("You have denied the necessary permissions")
                }
            }
    }

    private fun restorePurchase() {
        // Goes straight to the presenter with no permission request, unlike backup and export.
        mPresenter.restore()
    }

    private fun start2MoreSetting() {
        startActivity(Intent(mContext, MoreSettingActivity::class.java))
    }

    override fun onResume() {
        super.onResume()
        if (mToSubs) {
            // The flag is reset before the dialog is tried, so later resumes do not offer it
            // again.
            mToSubs = false
            showRateDialog()
        }
    }

    private fun showRateDialog() {
        // RateGuideUtil decides whether the prompt may appear at all. The flag only limits it to
        // the return from subscribing.
        if (!RateGuideUtil.isShowRateDialog()) {
            return
        }
        RateGuideDialog.newInstance().show(childFragmentManager, "Rate")
    }
}
