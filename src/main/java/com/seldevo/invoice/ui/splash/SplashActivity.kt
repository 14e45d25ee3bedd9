/*
 * Shows the splash screen and, two seconds later, opens either the guide, on first launch, or the
 * main screen, then closes itself. Before the wait, the launching intent may restore backed-up
 * config and sets whether the main screen should go on to the subscription page.
 */
package com.seldevo.invoice.ui.splash

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.base.BaseActivity
import com.seldevo.invoice.ui.main.MainActivity
import com.seldevo.invoice.ui.splash.guide.GuideActivity
import com.seldevo.invoice.utils.DbBackupUtil
import com.seldevo.invoice.utils.L
import com.seldevo.invoice.utils.storage.ConfigStorage

/**
 * Describe:启动页
 */
@ViewInDef(bindLayoutId = R.layout.activity_splash)
class SplashActivity : BaseActivity() {
    /**
     * Defaults to true when the intent lacks "GOTO_SUBS" or is null; it is forwarded unchanged to
     * MainActivity.
     */
    private var mGotoSubs = true

    private val mHandler = Handler(Looper.getMainLooper())

    override fun initView() {
        if (intent != null) {
            // The restore runs synchronously here, before the delayed check of
            // ConfigStorage.isFirstOpen().
            if (intent.getBooleanExtra("RECOVERY", false)) {//恢复备份
                DbBackupUtil.restoreConfig()
            }
            mGotoSubs = intent.getBooleanExtra("GOTO_SUBS", true)
        }
        // The posted runnable is removed in onDestroy, so closing the splash within the 2000 ms
        // leaves nothing to run.
        mHandler.postDelayed({
            if (ConfigStorage.isFirstOpen()) {//第一次打开 --> 教程页
                startActivity(GuideActivity::class.java)
            } else {
                start2Subs()
            }
            // Finishing after the start keeps the splash out of the back stack.
            finish()
        }, 2000)
    }

    /**
     * 进入主页, 按使用天数和次数决定开通页类型
     */
    private fun start2Subs() {
        val dn = ConfigStorage.obtainNumOfDay()
        val un = ConfigStorage.obtainUseAppNum()
        val bundle = Bundle()
        L.d("XXX", "initAppConfig --- >> dn == $dn, un: $un")
        // Type 2 only for the three listed pairs; e.g. un 2, dn 1 gives 2, while un 2, dn 2 gives
        // 1.
        if ((un == 1 && dn == 2) || (un == 2 && dn == 1) || (un == 3 && dn == 1)) {
            bundle.putInt("START_SUBS_TYPE", 2)
        } else {
            bundle.putInt("START_SUBS_TYPE", 1)
        }
        bundle.putBoolean("GOTO_SUBS", mGotoSubs)
        startActivity(MainActivity::class.java, bundle)
    }

    override fun onDestroy() {
        // Leaving the splash before the delay ends opens nothing after it.
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
