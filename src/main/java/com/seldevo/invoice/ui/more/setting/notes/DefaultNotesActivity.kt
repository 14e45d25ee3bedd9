/*
 * Edits two default notes texts on one screen, one for invoices and one for estimates. initView
 * reads both from ConfigStorage into their fields and keeps each original string. Leaving by the
 * title bar or system back compares each field with its own original, writes only the ones that
 * changed, then finishes.
 */
package com.seldevo.invoice.ui.more.setting.notes

import android.widget.EditText
import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.base.BaseActivity
import com.seldevo.invoice.utils.storage.ConfigStorage

@ViewInDef(bindLayoutId = R.layout.activity_default_notes)
class DefaultNotesActivity : BaseActivity() {

    /**
     * Both originals are set in initView and read in clickBack, so a back action is only valid
     * after initView has run.
     */
    private lateinit var invoiceNotes: String
    private lateinit var estimateNotes: String

    override fun initView() {
        initTitleBar(getString(R.string.DefaultNotes)) { clickBack() }

        invoiceNotes = obtainDefaultNotesInvoice()
        findViewById<EditText>(R.id.mEtNotesInvoice).setText(invoiceNotes)
        estimateNotes = obtainDefaultNotesEstimates()
        findViewById<EditText>(R.id.mEtNotesEstimates).setText(estimateNotes)
    }

    private fun obtainDefaultNotesInvoice(): String {
        return ConfigStorage.obtainInvoiceNotes()
    }

    private fun obtainDefaultNotesEstimates(): String {
        return ConfigStorage.obtainEstimateNotes()
    }

    override fun onBackPressed() {
        clickBack()
    }

    private fun clickBack() {
        val invoiceMessage = findViewById<EditText>(R.id.mEtNotesInvoice).text.toString()
        if (invoiceMessage != invoiceNotes) {
            ConfigStorage.saveInvoiceNotes(invoiceMessage)
        }
        val estimateMessage = findViewById<EditText>(R.id.mEtNotesEstimates).text.toString()
        if (estimateMessage != estimateNotes) {
            ConfigStorage.saveEstimateNotes(estimateMessage)
        }
        finish()
    }
}
