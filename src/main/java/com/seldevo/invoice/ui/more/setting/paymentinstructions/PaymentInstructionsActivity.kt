package com.seldevo.invoice.ui.more.setting.paymentinstructions

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.base.BaseActivity
import com.seldevo.invoice.model.PaymentInstructions
import com.seldevo.invoice.utils.storage.ConfigStorage

/**
 * 支付方式
 *
 * */
@ViewInDef(
    bindLayoutId = R.layout.activity_payment_instructions
)
class PaymentInstructionsActivity : BaseActivity() {
    private lateinit var mPI: PaymentInstructions

    override fun initView() {
        initTitleBar(getString(R.string.Paymentinstructions), View.OnClickListener { clickBack() })
        initViewByPI()
    }

    private fun initViewByPI() {
        // A payment-instructions object passed in the intent takes precedence, and the stored defaults
        // are shown only when none is given.
        mPI = if (intent.getSerializableExtra("PAYMENT_INSTRUCTIONS") != null)
            intent.getSerializableExtra("PAYMENT_INSTRUCTIONS") as PaymentInstructions
        else ConfigStorage.obtainPaymentInstructions()
        findViewById<EditText>(R.id.mEtPaypalEmail)?.setText(mPI.mPaypalEmail)
        findViewById<EditText>(R.id.mEtChecksPayable)?.setText(mPI.mChecksPayable)
        findViewById<EditText>(R.id.mEtBankTransfer)?.setText(mPI.mBankTransfer)
        findViewById<EditText>(R.id.mEtOther)?.setText(mPI.mPaymentOther)
    }

    override fun onBackPressed() {
        clickBack()
    }

    /**
     * Both the title-bar back and the system back land here. Instructions passed in the intent
     * belong to one document: they go back to the caller in the result. Otherwise leaving always
     * overwrites the stored instructions with the current field text, even when nothing changed,
     * and returns RESULT_OK with no data.
     */
    private fun clickBack() {
        val paypalText = findViewById<EditText>(R.id.mEtPaypalEmail)?.text.toString()
        val checksPayableText = findViewById<EditText>(R.id.mEtChecksPayable)?.text.toString()
        val bankTransferText = findViewById<EditText>(R.id.mEtBankTransfer)?.text.toString()
        val paymentOtherText = findViewById<EditText>(R.id.mEtOther)?.text.toString()
        val paymentInstructions =
            PaymentInstructions().apply {
                mPaypalEmail = paypalText
                mChecksPayable = checksPayableText
                mBankTransfer = bankTransferText
                mPaymentOther = paymentOtherText
            }
        if (intent.getSerializableExtra("PAYMENT_INSTRUCTIONS") != null) {
            setResult(Activity.RESULT_OK, Intent().putExtra("PAYMENT_INSTRUCTIONS", paymentInstructions))
        } else {
            ConfigStorage.savePaymentInstructions(paymentInstructions)
            setResult(Activity.RESULT_OK)
        }
        finish()
    }
}
