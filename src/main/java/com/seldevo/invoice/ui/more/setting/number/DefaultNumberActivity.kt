/*
 * Edits the next invoice and estimate numbers. initView fills both fields from the add helpers,
 * then gives each field two listeners. A focus listener swaps the empty-field hint between a red
 * "required" text and a grey placeholder, and a text watcher shows a tip while the last character
 * is not numeric. Leaving through the title bar or system back stores both numbers in
 * ConfigStorage and closes only when both are non-empty. Otherwise a confirm dialog opens instead.
 */
package com.seldevo.invoice.ui.more.setting.number

import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.base.BaseActivity
import com.seldevo.invoice.callback.SimpleTextWater
import com.seldevo.invoice.dialog.NormalTipDialog
import com.seldevo.invoice.helper.AddEstimatesHelper
import com.seldevo.invoice.helper.AddInvoiceHelper
import com.seldevo.invoice.utils.StringUtils
import com.seldevo.invoice.utils.storage.ConfigStorage
import com.seldevo.storage.commit

@ViewInDef(bindLayoutId = R.layout.activity_default_number)
class DefaultNumberActivity : BaseActivity() {

    override fun initView() {
        initTitleBar(getString(R.string.DefaultNumber)) { clickBack() }
        initDefaultNumber()
        initEditView()
    }

    /**
     * Pre-fills both fields with the numbers the add helpers report, so clickBack writes those
     * same values back if the user edits nothing.
     */
    private fun initDefaultNumber() {
        val invoiceNo = AddInvoiceHelper.obtainInvoiceNo()
        findViewById<EditText>(R.id.mEtInvoiceNumber).setText(invoiceNo)
        val estimateNo = AddEstimatesHelper.obtainEstimateNo()
        findViewById<EditText>(R.id.mEtEstimateNumber).setText(estimateNo)
    }

    private fun initEditView() {
        // When the field loses focus while empty, the hint becomes a red required message. When it
        // regains focus still empty, the grey placeholder returns. A non-empty field keeps its
        // hint untouched in both cases.
        findViewById<EditText>(R.id.mEtInvoiceNumber).setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                val text = findViewById<EditText>(R.id.mEtInvoiceNumber).text
                if (text == null || text.isEmpty()) {
                    findViewById<EditText>(R.id.mEtInvoiceNumber).hint =
                        getString(R.string.InvNoRequired)
                    findViewById<EditText>(R.id.mEtInvoiceNumber).setHintTextColor(
                        resources.getColor(R.color.color_FF4B00)
                    )
                }
            } else {
                val text = findViewById<EditText>(R.id.mEtInvoiceNumber).text
                if (text == null || text.isEmpty()) {
                    findViewById<EditText>(R.id.mEtInvoiceNumber).hint = getString(R.string.Invno)
                    findViewById<EditText>(R.id.mEtInvoiceNumber).setHintTextColor(
                        resources.getColor(R.color.color_B8B8B8)
                    )
                }
            }
        }

        // Tip visibility follows the last character as judged by StringUtils.isNumeric. For
        // example, "INV-0012" ends in "2" and hides the tip, while "INV-12A" ends in "A" and shows
        // it. An empty field always hides the tip.
        findViewById<EditText>(R.id.mEtInvoiceNumber).addTextChangedListener(object :
            SimpleTextWater() {
            override fun afterTextChanged(s: Editable?) {
                if (s == null || s.isEmpty()) {
                    findViewById<TextView>(R.id.mTvEtInvoiceNOTip)?.visibility = View.GONE
                    return
                }

                val text = s.toString()
                if (text.isEmpty()) {
                    findViewById<TextView>(R.id.mTvEtInvoiceNOTip)?.visibility = View.GONE
                    return
                }

                // The tip is shown when the number does not end with a digit
                val endStr = text.substring(text.length - 1, text.length)
                if (StringUtils.isNumeric(endStr)) {
                    findViewById<TextView>(R.id.mTvEtInvoiceNOTip)?.visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.mTvEtInvoiceNOTip)?.visibility = View.VISIBLE
                }
            }
        })

        // Uses the same hint switching as the invoice field, with the estimate required text and
        // placeholder.
        findViewById<EditText>(R.id.mEtEstimateNumber).setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                val text = findViewById<EditText>(R.id.mEtEstimateNumber).text
                if (text == null || text.isEmpty()) {
                    findViewById<EditText>(R.id.mEtEstimateNumber).hint =
                        getString(R.string.EstNoRequired)
                    findViewById<EditText>(R.id.mEtEstimateNumber).setHintTextColor(
                        resources.getColor(R.color.color_FF4B00)
                    )
                }
            } else {
                val text = findViewById<EditText>(R.id.mEtEstimateNumber).text
                if (text == null || text.isEmpty()) {
                    findViewById<EditText>(R.id.mEtEstimateNumber).hint = getString(R.string.Estno)
                    findViewById<EditText>(R.id.mEtEstimateNumber).setHintTextColor(
                        resources.getColor(R.color.color_B8B8B8)
                    )
                }
            }
        }

        // Applies the same last-character rule as the invoice watcher, driving the estimate tip
        // view.
        findViewById<EditText>(R.id.mEtEstimateNumber).addTextChangedListener(object :
            SimpleTextWater() {
            override fun afterTextChanged(s: Editable?) {
                if (s == null || s.isEmpty()) {
                    findViewById<TextView>(R.id.mTvEtEstimateNOTip)?.visibility = View.GONE
                    return
                }

                val text = s.toString()
                if (text.isEmpty()) {
                    findViewById<TextView>(R.id.mTvEtEstimateNOTip)?.visibility = View.GONE
                    return
                }

                // The early returns above ensure a length of at least 1, so this range always
                // selects exactly the final character.
                val endStr = text.substring(text.length - 1, text.length)
                if (StringUtils.isNumeric(endStr)) {
                    findViewById<TextView>(R.id.mTvEtEstimateNOTip)?.visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.mTvEtEstimateNOTip)?.visibility = View.VISIBLE
                }
            }
        })
    }

    override fun onBackPressed() {
        clickBack()
    }

    private fun clickBack() {
        val invoiceNo = findViewById<EditText>(R.id.mEtInvoiceNumber)?.text.toString()
        val estimatesNo = findViewById<EditText>(R.id.mEtEstimateNumber)?.text.toString()

        // Both numbers are required. If either is empty, nothing is stored, not even the non-empty
        // one, and the screen stays open.
        if (invoiceNo.isNotEmpty() && estimatesNo.isNotEmpty()) {
            // Each commit stores one field, and both are written even when the values are
            // unchanged.
            ConfigStorage::class.commit { mInvoiceNo = invoiceNo }
            ConfigStorage::class.commit { mEstimateNo = estimatesNo }
            finish()
            return
        }

        showExitTip()
    }

    /**
     * Builds the confirm dialog from the Discard and Edit labels. The only action supplied closes
     * the screen without storing anything, and the other action is null.
     */
    private fun showExitTip() {
        val tip = getString(R.string.ExitEditingTipText)
        val no = getString(R.string.Discard)
        val yes = getString(R.string.Edit)
        NormalTipDialog(tip, no, yes, {
            finish()
        }, null).show(supportFragmentManager, "ExitEdit")
    }
}
