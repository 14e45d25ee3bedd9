/*
 * Shows a settings menu whose rows each open a separate settings screen. initView makes this
 * activity the one click listener for seven row layouts. onClick then matches the tapped view's id
 * to a private helper that starts the matching activity. Only the business row passes extras, a
 * bundle with SET_BUSINESS set to true.
 */
package com.seldevo.invoice.ui.more.setting

import android.os.Bundle
import android.view.View

import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.base.BaseActivity
import com.seldevo.invoice.ui.more.setting.business.BusinessActivity
import com.seldevo.invoice.ui.more.setting.customize.CustomizeActivity
import com.seldevo.invoice.ui.more.setting.email.DefaultEmailMessageActivity
import com.seldevo.invoice.ui.more.setting.notes.DefaultNotesActivity
import com.seldevo.invoice.ui.more.setting.number.DefaultNumberActivity
import com.seldevo.invoice.ui.more.setting.paymentinstructions.PaymentInstructionsActivity
import com.seldevo.invoice.ui.more.setting.tax.TaxActivity
import com.seldevo.invoice.utils.ClickUtil
import kotlinx.android.synthetic.main.activity_setting.*

@ViewInDef(bindLayoutId = R.layout.activity_setting)
class SettingActivity : BaseActivity(), View.OnClickListener {
    override fun initView() {
        initTitleBar(getString(R.string.Setting))

        // All rows share this one listener, so every tap goes through onClick. A new row needs
        // both a registration here and a branch in the when below, or tapping it does nothing.
        val listener: View.OnClickListener = this
        mBusinessLayout.setOnClickListener(listener)
        mPaymentLayout.setOnClickListener(listener)
        mTaxLayout.setOnClickListener(listener)
        mDefaultNotesLayout.setOnClickListener(listener)
        mDefaultNumberLayout.setOnClickListener(listener)
        mCustomizeLayout.setOnClickListener(listener)
        mDefaultEmailMessageLayout.setOnClickListener(listener)
    }

    override fun onClick(view: View?) {
        // The tap is dropped whenever ClickUtil.isTooFast() returns true, before the id is
        // checked, so a quick double tap cannot reach two branches.
        if (ClickUtil.isTooFast()) return
        // A null view, or an id with no branch, falls through the when without any action.
        when (view?.id) {
            R.id.mBusinessLayout -> {
                // Business Details
                businessDetails()
            }
            R.id.mPaymentLayout -> {
                // payment details
                paymentInstructions()
            }
            R.id.mTaxLayout -> {
                // Tax Details
                tax()
            }
            R.id.mDefaultNotesLayout -> {
                // default notes
                defaultNotes()
            }
            R.id.mDefaultNumberLayout -> {
                // default number
                defaultNumber()
            }
            R.id.mCustomizeLayout -> {
                // invoice templates
                customize()
            }
            R.id.mDefaultEmailMessageLayout -> {
                // email template
                defaultEmailMessage()
            }

        }
    }

    /*** Business*/
    private fun businessDetails() {
        val bundle = Bundle()
        // BusinessActivity passes its whole intent to its presenter's loadPage, so this key must
        // match the one read on that side.
        bundle.putBoolean("SET_BUSINESS", true)
        startActivity(BusinessActivity::class.java, bundle)
    }

    /*** Payment instructions*/
    private fun paymentInstructions() {
        startActivity(PaymentInstructionsActivity::class.java)
    }

    /*** Tax Details*/
    private fun tax() {
        startActivity(TaxActivity::class.java)
    }

    /*** Default notes*/
    private fun defaultNotes() {
        startActivity(DefaultNotesActivity::class.java)
    }

    /*** Default number*/
    private fun defaultNumber() {
        startActivity(DefaultNumberActivity::class.java)
    }

    /*** Customize Templates*/
    private fun customize() {
        startActivity(CustomizeActivity::class.java)
    }

    /*** Default email message*/
    private fun defaultEmailMessage() {
        startActivity(DefaultEmailMessageActivity::class.java)
    }
}
