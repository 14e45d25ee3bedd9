/*
 * Shows the More screen, whose four rows open the terms or privacy page in LoadWebContentActivity,
 * the store's subscription management page, or a mail chooser with a prepared feedback message.
 * Each click handler first asks ClickUtil.isTooFast() and returns early when it is true, so an
 * action runs only on clicks that pass that check. The contact path is asynchronous: the mail
 * intent is built and started only inside the callback of UMConfigure.getOaid, after the ID lookup
 * answers.
 */
package com.seldevo.invoice.ui.more.more

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.base.BaseActivity
import com.seldevo.invoice.ui.web.LoadWebContentActivity
import com.seldevo.invoice.utils.ClickUtil
import com.seldevo.invoice.utils.DeviceInfoUtils
import com.seldevo.invoice.utils.L
import com.umeng.commonsdk.UMConfigure
import kotlinx.android.synthetic.main.activity_more_setting.*
import java.util.Locale
import java.util.TimeZone

@ViewInDef(bindLayoutId = R.layout.activity_more_setting)
class MoreSettingActivity : BaseActivity() {

    /**
     * Recipient of the feedback mail; contactUs places it into a mailto URI.
     */
    private val mFeedbackEmail = "feedback@mail.example"

    override fun initView() {
        initTitleBar(getString(R.string.More))

        // Safe calls mean that a row view which is absent simply gets no listener, and the other
        // rows still work.
        mPrivacyPolicyLayout?.setOnClickListener {
            if (ClickUtil.isTooFast()) return@setOnClickListener

            privacyPolicy()
        }

        mTermsOfUseLayout?.setOnClickListener {
            if (ClickUtil.isTooFast()) return@setOnClickListener

            termsOfUse()
        }

        mCancelSubscriptionLayout?.setOnClickListener {
            if (ClickUtil.isTooFast()) return@setOnClickListener

            cancelSubscription()
        }

        mContactUsLayout?.setOnClickListener {
            if (ClickUtil.isTooFast()) return@setOnClickListener

            contactUs()
        }

    }

    // Terms of Use
    private fun termsOfUse() {
        LoadWebContentActivity.load(
            mContext,
            "https://site.example/terms"
        )
    }

    // Privacy Policy
    private fun privacyPolicy() {
        LoadWebContentActivity.load(
            mContext,
            "https://site.example/privacy-policy"
        )
    }

    /**
     * Opens the subscriptions page with a plain ACTION_VIEW intent, so the system picks which
     * installed app handles the URI.
     */
    private fun cancelSubscription() {
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            val subsUrl = "https://play.google.com/store/account/subscriptions"
            intent.data = Uri.parse(subsUrl)
            startActivity(intent)
        } catch (e: Exception) {
            // When no activity can handle the URI, startActivity throws; catching Exception keeps
            // this screen open and hands the error text to L.d.
            L.d("error", "" + e.toString())
        }
    }

    /**
     * 跳转到邮件系统发送邮件反馈问题
     * 获取Android设备信息，协助定位问题
     */
    private fun contactUs() {
        // The body runs in the getOaid callback, so the mail is composed only after the ID lookup
        // returns; a null or empty ID just leaves out the ID line, because TextUtils.isEmpty
        // covers both.
        UMConfigure.getOaid(mContext) { id ->
            val info = StringBuilder()
            info.append("Android info: ").append("\n")
                .append(DeviceInfoUtils.deviceBrand).append(" - ").append(DeviceInfoUtils.deviceModel).append("\n")

            if (!TextUtils.isEmpty(id)) {
                info.append("ID: ").append(id).append("\n")
            }

            // Adds the OS version, the app version name and code, then the default country code
            // and the short daylight-saving name of the default time zone.
            info.append("Android ").append(DeviceInfoUtils.deviceAndroidVersion).append(" - ")
                .append(DeviceInfoUtils.appVersionName).append(" - ").append(DeviceInfoUtils.appVersionCode)
                .append("\n")
                .append(Locale.getDefault().country).append(" ").append(TimeZone.getDefault().getDisplayName(true, TimeZone.SHORT)).append("\n")
                .append("For better assistance, we will provide the above information to our developers, please do not delete.").append("\n")

            // ACTION_SENDTO with a mailto URI limits the handlers to mail apps, and createChooser
            // makes the user pick one each time.
            val intent = Intent(Intent.ACTION_SENDTO)
            intent.data = Uri.parse("mailto:$mFeedbackEmail")
            intent.putExtra(Intent.EXTRA_SUBJECT, "「Invoice」 Feedback")
            intent.putExtra(Intent.EXTRA_TEXT, info.toString())

            startActivity(Intent.createChooser(intent, "Invoice"))
        }
    }

}
