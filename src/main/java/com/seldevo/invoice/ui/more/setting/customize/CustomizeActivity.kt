/*
 * Shows the stored invoice title, estimate title and business number in three text fields, and
 * when the user leaves by the title bar or system back, stores only the fields whose text differs
 * from what was loaded, then closes. initView fills the fields and the cached values that
 * clickBack later compares against.
 */
package com.seldevo.invoice.ui.more.setting.customize

import android.widget.EditText

import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.base.BaseActivity
import com.seldevo.invoice.utils.storage.ConfigStorage

/**
 * Customize number and title.
 *
 * @see [BaseActivity]
 */
@ViewInDef(bindLayoutId = R.layout.activity_customize)
class CustomizeActivity : BaseActivity() {
    /**
     * Values as loaded from ConfigStorage; they are assigned in initView, and clickBack needs them
     * set before it compares.
     */
    private lateinit var invTitle: String
    private lateinit var estTitle: String
    private lateinit var busNumber: String


    override fun initView() {
        val title = getString(R.string.Customize)
        initTitleBar(title) { clickBack() }

        // Show saved customization.
        initDefaultCustomize()
    }

    private fun initDefaultCustomize() {
        // Get saved invoice title.
        invTitle = ConfigStorage.obtainInvTitle()
        findViewById<EditText>(R.id.mEtInvoiceTitle).setText(invTitle)

        // Get saved estimate title.
        estTitle = ConfigStorage.obtainEstTitle()
        findViewById<EditText>(R.id.mEtEstimateTitle).setText(estTitle)

        // Get saved business number.
        busNumber = ConfigStorage.obtainBusNumber()
        findViewById<EditText>(R.id.mEtBusinessNumber).setText(busNumber)
    }


    /**
     * Sends system back through the same save-then-finish path as the title bar arrow.
     */
    override fun onBackPressed() {
        clickBack()
    }

    private fun clickBack() {
        // Save invoice title.
        val invTitle = findViewById<EditText>(R.id.mEtInvoiceTitle).text.toString()
        // A write happens only on change; if "Invoice" was loaded and the field still reads
        // "Invoice", nothing is saved.
        if (invTitle != this.invTitle) {
            ConfigStorage.saveInvTitle(invTitle)
        }

        // Save estimate title.
        val estTitle = findViewById<EditText>(R.id.mEtEstimateTitle).text.toString()
        if (estTitle != this.estTitle) {
            ConfigStorage.saveEstTitle(estTitle)
        }

        // Save business number.
        val busNumber = findViewById<EditText>(R.id.mEtBusinessNumber).text.toString()
        if (busNumber != this.busNumber) {
            ConfigStorage.saveBusNumber(busNumber)
        }

        finish()
    }
}
