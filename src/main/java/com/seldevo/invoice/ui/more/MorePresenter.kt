/*
 * Runs the "More" screen: it shows the app version and subscription state, and it drives
 * spreadsheet export, database backup, data restore and purchase restore. Each long task sets
 * mProType, opens a progress view and starts a simulated progress bar ticked by a main-looper
 * Handler, while a coroutine does the real work and sets mFinishProgress when done. The ticking
 * runnable then speeds up to 100, hides the progress and reports the result that matches mProType.
 * loadPage must run first because it sets mContext, which the other methods read. onViewDestroy
 * cancels any pending tick.
 */
package com.seldevo.invoice.ui.more

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.seldevo.invoice.GlobalApp
import com.seldevo.invoice.R
import com.seldevo.invoice.helper.InvoiceHelper
import com.seldevo.invoice.utils.BillingUtil
import com.seldevo.invoice.utils.DbBackupUtil
import com.seldevo.invoice.utils.ExcelUtil
import com.seldevo.invoice.utils.FileUtils
import com.seldevo.invoice.utils.L
import com.seldevo.invoice.utils.SubscribeUtil
import com.seldevo.invoice.utils.T
import com.seldevo.invoice.utils.TimeUtils
import com.seldevo.invoice.utils.storage.ConfigStorage
import com.seldevo.mvp.IMvpView
import com.seldevo.mvp.base.BaseMvpPresenter
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

class MorePresenter(iMvpView: IMvpView) : BaseMvpPresenter<IMoreContract.IView>(iMvpView), IMoreContract.IPresenter {

    private val mHandler = Handler(Looper.getMainLooper())
    private lateinit var mContext: Context
    /**
     * Shown percentage, reset to 0 by startRunProgress and raised by one on each tick.
     */
    private var mProgress = 0

    // 100 备份, 101 恢复, 102 导出
    private var mProType = 0
    /**
     * Written only on the main thread (from Main coroutines or startRunProgress), the same thread
     * that runs the ticks, so the runnable sees it without extra synchronisation.
     */
    var mFinishProgress = false
    /**
     * Written on the IO thread by exportSpreadsheet before the finish flag is set, and read by the
     * runnable once the bar reaches 100.
     */
    private var mSheetPath = ""     // 导出的表格的路径

    /**
     * Each run adds one percent and posts at most one follow-up tick. Once the work finishes,
     * ticks come every 100 ms, so a bar stuck at 95 needs 5 more ticks, about 0.5 s, to reach 100
     * and report.
     */
    private val mProgressRunnable = object : Runnable {
        override fun run() {
            mProgress++
            if(mProgress <= 100) {
                view.updateProgress(mProgress)
                if(mProgress < 100) {
                    if(mFinishProgress) {
                        // 已经到结束时机了
                        mHandler.postDelayed(this, 100)
                    } else {
                        // Until the work finishes, the bar slows down as it nears 100. From 0 to
                        // 83 at 200 ms a step takes about 17 s.
                        // One tick is posted each time, so a single chain runs.
                        if(mProgress <= 83) {
                            mHandler.postDelayed(this, 200)
                        } else if(mProgress <= 92) {
                            // 84 - 92
                            mHandler.postDelayed(this, 800)
                        } else if(mProgress < 99) {
                            // 93 - 98
                            mHandler.postDelayed(this, 10000)
                        } else {
                            // 等待很久
                            mHandler.postDelayed(this, 120000)
                        }
                    }
                } else {
                    // mProgress = 100
                    view.hideProgress()
                    // Drops any tick still queued, so the completion branch runs once.
                    mHandler.removeCallbacks(this)
                    // Picks the success feedback by task code: a toast for backup, a toast plus
                    // restart dialog for restore, and the file path for export.
                    when(mProType) {
                        100 -> {
                            val str = mContext.getString(R.string.DataBackupSuccessful)
                            T.showShort(str)
                        }
                        101 -> {
                            val str = mContext.getString(R.string.DataRestoredSuccessfully)
                            T.showShort(str)
                            // 需要重启app
                            view.showRestartDialog()
                        }
                        102 -> {
                            view.exportSuccessful(mSheetPath)
                        }
                    }
                }
            } else {
                // Guards against a stray tick past 100 by just closing the progress view.
                view.hideProgress()
                mHandler.removeCallbacks(this)
            }
        }
    }

    override fun getEmptyView(): IMoreContract.IView = IMoreContract.EmptyView

    override fun loadPage(context: Context) {
        // The context must also be a LifecycleOwner, because setSubscribeStatus casts it to one to
        // observe subscription changes.
        mContext = context

        view.setViewListener()
        val version = "V${obtainVersion(context)}"
        view.setTextVersion(version)
        setSubscribeStatus()
    }

    private fun setSubscribeStatus() {
        if (SubscribeUtil.isSubscribe()) {
            showSubscribeView()
        } else {
            showUnSubscribeView()
        }
        //添加订阅监听
        SubscribeUtil.mSubscribe.observe(mContext as LifecycleOwner, Observer {
            if (it) {
                //Vip
                showSubscribeView()
            } else {
                showUnSubscribeView()
            }
        })
    }

    private fun showUnSubscribeView() {
        view.hideSubscribeDate()
        view.showSubscribeBtn()
        val subscribeStr = mContext.resources.getString(R.string.SubscribeToUnlock)
        view.setTextSubscribe(subscribeStr)
    }

    private fun showSubscribeView() {
        val subscribeTimes = ConfigStorage.obtainSubscribeTime()
        if (subscribeTimes.isNotEmpty()) {
            try {
                // Index 0 is read as the start time and index 1 as the end time. If either read
                // throws, the date line is not shown, but the button and text are still updated.
                val startTime = TimeUtils.getFormatTimeStr3(subscribeTimes[0])
                val endTime = TimeUtils.getFormatTimeStr3(subscribeTimes[1])
                val serviceDate = mContext.resources.getString(R.string.ServiceDate) + startTime + "-" + endTime
                view.showSubscribeDate(serviceDate)
            } catch (e: Exception) {
                L.i("XXX", "obtainSubscribeTime e")
            }
        }
        view.hideSubscribeBtn()
        val subscribeStr = mContext.resources.getString(R.string.YouHaveUnlocked)
        view.setTextSubscribe(subscribeStr)
    }

    override fun exportSpreadsheet() {
        mProType = 102
        view.showProgress(mProType)

        startRunProgress()

        // File name and sheet name both come from the same timestamp ct, so they always match.
        CoroutineScope(Dispatchers.IO).launch {
            val ct = TimeUtils.obtainCurTimeMillis()
            mSheetPath = obtainSheetPath(ct)
            val sheetName = obtainSheetName(ct)

            // 1、先从数据库中获取账目数据
            val objList = InvoiceHelper.obtainAllInvoices()

            // 2、exportSpreadsheet
            ExcelUtil.writeObjListToExcel(objList, mSheetPath, sheetName)

            // finish
            CoroutineScope(Dispatchers.Main).launch {
                // Setting the flag on Main keeps it on the thread that runs the progress ticks.
                mFinishProgress = true
            }
        }

    }

    override fun backupData() {
        mProType = 100
        view.showProgress(mProType)
        startRunProgress()

        // The backup flow runs on IO through flowOn and is collected on Main. An emitted "1" marks
        // completion. Any exception from the flow lands in the catch, which stops the bar and
        // shows a failure toast.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val dbBackupUtil = DbBackupUtil()
                val res = dbBackupUtil.backup(mContext)
                    .flowOn(Dispatchers.IO)
                res.collect {
                    L.d("XXX", it)
                    if(it == "1") {
                        mFinishProgress = true
                    }
                }
            } catch (e: Exception) {
                // 备份失败
                val str = mContext.getString(R.string.DataBackupFail)
                T.showShort(str)
                mHandler.removeCallbacks(mProgressRunnable)
                view.hideProgress()
            }
        }

    }

    override fun recoveryData() {
        mProType = 101
        view.showProgress(mProType)
        startRunProgress()

        // Unlike backup, restore has no catch here. Either "1" or "0" from the flow finishes the
        // bar and leads to the restart dialog.
        CoroutineScope(Dispatchers.Main).launch {
            val dbBackupUtil = DbBackupUtil()
            val res = dbBackupUtil.restore(mContext)
                .flowOn(Dispatchers.IO)
            res.collect {
                L.d("XXX", it)
                if(it == "1" || it == "0") {
                    mFinishProgress = true
                }
            }
        }

    }

    /**
     * 恢复购买
     */
    override fun restore() {
        // Already-subscribed users skip the purchase query and no loader is shown.
        if (SubscribeUtil.isSubscribe()) return
        view.showLoad()
        CoroutineScope(Dispatchers.IO).launch {
            BillingUtil.queryAndConsumePurchase()
            CoroutineScope(Dispatchers.Main).launch {
                // The loader stays up for 500 ms after the query returns.
                Handler(Looper.getMainLooper()).postDelayed({
                    view.hideLoad()
                }, 500)
            }
        }
    }

    private fun obtainSheetPath(ct: Long): String {
        // Files go into a "Spreadsheet" folder inside the app-specific external files directory,
        // which is created if it is missing.
        val dirPath = GlobalApp.mContext.getExternalFilesDir(null)?.absolutePath + File.separator + "Spreadsheet"
        FileUtils.makeRootDirectory(dirPath)

        val sheetName = obtainSheetName(ct)
        // For example, the name Invoice-<yyyyMMdd>-<HHmmss> gives the path
        // <dir>/Spreadsheet/Invoice-<yyyyMMdd>-<HHmmss>.xls.
        return dirPath + File.separator + sheetName + ".xls"
    }

    // 获取表格名称
    private fun obtainSheetName(ct: Long): String {
        // Date and time are formatted separately in the device's default locale and time zone,
        // then joined with hyphens, which gives seconds-level uniqueness.
        val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        val timeFormat = SimpleDateFormat("HHmmss", Locale.getDefault())
        val dateStr = dateFormat.format(ct)
        val timeStr = timeFormat.format(ct)

        return "Invoice-$dateStr-$timeStr"
    }

    // obtain app version name
    private fun obtainVersion(context: Context): String {
        val packageManager = context.packageManager
        val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
        // Returns the versionName declared for this package, which loadPage prefixes with "V".
        return packageInfo.versionName
    }

    // 开启进度条
    private fun startRunProgress() {
        // Cancelling the queued tick before resetting keeps a single chain when a new task starts
        // during another one.
        mHandler.removeCallbacks(mProgressRunnable)
        mFinishProgress = false

        mProgress = 0
        // The first tick comes after 200 ms, the same pace used up to 83 percent.
        mHandler.postDelayed(mProgressRunnable, 200)
    }

    override fun onViewDestroy() {
        // Stops the tick chain so the runnable no longer calls the view after the screen is
        // destroyed.
        mHandler.removeCallbacks(mProgressRunnable)
        super.onViewDestroy()
    }
}
