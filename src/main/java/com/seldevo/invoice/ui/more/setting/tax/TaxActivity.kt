/*
 * Lets the user edit one tax setting: how tax applies (none, on the total, deducted or per item),
 * its label, its rate and whether it is inclusive. initView loads a Tax from the "INVOICE_TAX"
 * extra, or from TaxStorage when none is passed, then fills the views. The picker updates mIndex,
 * and mIndex decides which rows are visible. On leaving, clickBack writes the fields back into
 * mTax, stores it when saving applies and always returns it in the result. mIndex is the shared
 * state that ties the picker position to the visible rows and to the saved type, rate and
 * inclusive flag.
 */
package com.seldevo.invoice.ui.more.setting.tax

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.base.BaseActivity
import com.seldevo.invoice.db.Invoice
import com.seldevo.invoice.model.PickerItem
import com.seldevo.invoice.model.Tax
import com.seldevo.invoice.utils.L
import com.seldevo.invoice.utils.StringUtils
import com.seldevo.invoice.utils.storage.TaxStorage
import com.suke.widget.SwitchButton
import top.defaults.view.PickerView
import java.util.ArrayList

@ViewInDef(
    bindLayoutId = R.layout.activity_tax
)
class TaxActivity : BaseActivity() {
    // Picker position: 0 none, 1 on the total, 2 deducted, 3 per item
    private var mIndex: Int = 0
    /**
     * Toggled by each tap on the tax row. Starting at false, the first tap makes the picker
     * visible.
     */
    private var mShowPickerView = false

    /**
     * This is null only until initTax runs. Later code dereferences it with !!.
     */
    private var mTax: Tax? = null
    /**
     * This defaults to true. clickBack replaces it with the switch state only when that switch's
     * own visibility is VISIBLE.
     */
    private var mSaveToSetting = true

    override fun initView() {
        // The switch is set here, before initTax decides whether its row is shown.
        findViewById<SwitchButton>(R.id.mSwitchSaveAsDefaultBtn)?.isChecked = mSaveToSetting
        initTitleBar(
            getString(R.string.Tax),
            View.OnClickListener { clickBack() },
            getString(R.string.Save),
            View.OnClickListener { clickBack() })
        initTax()
        setViewListener()
    }

    private fun initTax() {
        intent?.apply {
            if (getSerializableExtra("INVOICE_TAX") != null) {
                mTax =
                    getSerializableExtra("INVOICE_TAX") as Tax
            }
        }
        // With no tax passed in, the stored default is edited directly, so the save-as-default row
        // is hidden.
        if (mTax == null) {
            mTax = TaxStorage.obtainTax()
            findViewById<FrameLayout>(R.id.mSaveAsDefaultLayout)?.visibility = View.GONE
        } else {
            findViewById<FrameLayout>(R.id.mSaveAsDefaultLayout)?.visibility = View.VISIBLE
        }
        setViewByTax()
    }

    private fun setViewByTax() {
        // mIndex must be set first, because every view method below reads it.
        mIndex = mTax!!.obtainIndex()
        setTaxText()
        setRateView()
        setTaxRate()
        initPickerView()
        findViewById<SwitchButton>(R.id.mSwitchInclusiveBtn)?.isChecked =
            mTax?.inclusive ?: false
        findViewById<EditText>(R.id.mEtLabel)?.setText(mTax!!.label)
    }

    private fun initPickerView() {
        findViewById<PickerView>(R.id.mTaxPickerView).setCurved(true)
        val data = obtainPickerData()
        // indexOf gives -1 for an unmatched item. Then setRateView changes no row, and obtainType
        // falls back to NONE.
        findViewById<PickerView>(R.id.mTaxPickerView).setItems(data) { selected ->
            mIndex = obtainCurIndex(data, selected)
            setTaxText(selected)
            setRateView()
        }
        // The stored position is applied after setItems, so the wheel opens on the current type.
        findViewById<PickerView>(R.id.mTaxPickerView).setSelectedItemPosition(mIndex)
    }

    private fun setViewListener() {
        findViewById<FrameLayout>(R.id.mTaxLayout).setOnClickListener {
            if (mShowPickerView) {
                findViewById<PickerView>(R.id.mTaxPickerView)?.visibility = View.GONE
            } else {
                findViewById<PickerView>(R.id.mTaxPickerView)?.visibility = View.VISIBLE
            }
            mShowPickerView = !mShowPickerView
        }
        findViewById<EditText>(R.id.mEtRate)?.apply {
            // A tap on the rate field moves the cursor to the end of its text.
            setOnClickListener {
                setSelection(findViewById<EditText>(R.id.mEtRate).text.length)
            }
        }
    }

    private fun setTaxText() {
        val taxString: String = when (mIndex) {
            1 -> getString(R.string.OnTheTotal)
            2 -> getString(R.string.Deducted)
            3 -> getString(R.string.PerItem)
            else -> getString(R.string.None)
        }
        findViewById<TextView>(R.id.mTvTax)?.text = taxString
    }

    private fun setTaxText(selected: PickerItem) {
        findViewById<TextView>(R.id.mTvTax)?.text = selected.text
    }

    /**
     * For example, index 2 (deducted) shows the label and rate rows but hides inclusive, and index
     * 3 (per item) hides the rate rows instead. Any index outside 0 to 3 leaves the rows as they
     * were.
     */
    private fun setRateView() {
        when (mIndex) {
            0 -> {
                findViewById<View>(R.id.mLabelLine)?.visibility = View.GONE
                findViewById<LinearLayout>(R.id.mLabelLayout)?.visibility = View.GONE
                findViewById<View>(R.id.mRateLine)?.visibility = View.GONE
                findViewById<LinearLayout>(R.id.mRateLayout)?.visibility = View.GONE
                findViewById<FrameLayout>(R.id.mInclusiveLayout)?.visibility = View.GONE
            }
            1 -> {
                findViewById<View>(R.id.mLabelLine)?.visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.mLabelLayout)?.visibility = View.VISIBLE
                findViewById<View>(R.id.mRateLine)?.visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.mRateLayout)?.visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.mInclusiveLayout)?.visibility = View.VISIBLE
            }
            2 -> {
                findViewById<View>(R.id.mLabelLine)?.visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.mLabelLayout)?.visibility = View.VISIBLE
                findViewById<View>(R.id.mRateLine)?.visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.mRateLayout)?.visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.mInclusiveLayout)?.visibility = View.GONE
            }
            3 -> {
                findViewById<View>(R.id.mLabelLine)?.visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.mLabelLayout)?.visibility = View.VISIBLE
                findViewById<View>(R.id.mRateLine)?.visibility = View.GONE
                findViewById<LinearLayout>(R.id.mRateLayout)?.visibility = View.GONE
                findViewById<FrameLayout>(R.id.mInclusiveLayout)?.visibility = View.VISIBLE
            }
        }
    }

    private fun setTaxRate() {
        // A rate of zero or less leaves the field unset instead of showing "0%".
        if (mTax == null || mTax!!.rate <= 0) return
        val rateString = "${StringUtils.formatPercentage(mTax!!.rate)}%"
        findViewById<EditText>(R.id.mEtRate)?.setText(rateString)
    }

    /**
     * The item order must match the mIndex numbering used by setTaxText, setRateView and
     * obtainType.
     */
    private fun obtainPickerData(): MutableList<PickerItem> {
        val data: MutableList<PickerItem> = ArrayList()
        data.add(PickerItem(getString(R.string.None)))
        data.add(PickerItem(getString(R.string.OnTheTotal)))
        data.add(PickerItem(getString(R.string.Deducted)))
        data.add(PickerItem(getString(R.string.PerItem)))
        return data
    }

    private fun obtainCurIndex(
        data: List<PickerItem>,
        selected: PickerItem?
    ): Int {
        return data.indexOf(selected)
    }

    /**
     * Both the back paths and Save end here. The edited tax is always returned to the caller, and
     * it is also stored as the default when mSaveToSetting is true.
     */
    private fun clickBack() {
        mTax?.type = obtainType()
        mTax?.label = obtainLabel()
        mTax?.rate = obtainRate()
        mTax?.inclusive = obtainInclusive()
        L.d("XXX", "rate: ${mTax!!.rate}")
        // This checks only the switch's own visibility, not the visibility of its parent row.
        if (findViewById<SwitchButton>(R.id.mSwitchSaveAsDefaultBtn).visibility == View.VISIBLE)
            mSaveToSetting = findViewById<SwitchButton>(R.id.mSwitchSaveAsDefaultBtn)?.isChecked ?: true
        if (mSaveToSetting) {
            TaxStorage.saveTax(mTax)
        }
        val intent = Intent()
        Bundle().apply {
            putSerializable("INVOICE_TAX", mTax)
            intent.putExtras(this)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    // Maps the picker position to the stored tax type code
    private fun obtainType(): Int {
        return when (mIndex) {
            1 -> Invoice.ON_THE_TOTAL
            2 -> Invoice.DEDUCTED
            3 -> Invoice.PER_ITEM
            else -> Invoice.NONE
        }
    }

    private fun obtainLabel(): String {
        val label: String =
            findViewById<EditText>(R.id.mEtLabel)?.text.toString()
        // An empty label falls back to "Tax".
        return if (label.isEmpty()) "Tax" else label
    }

    private fun obtainRate(): Double {
        // None (0) and per item (3) store a rate of 0.0, matching the hidden rate row.
        return if (mIndex == 0 || mIndex == 3) 0.0 else
            StringUtils.string2Double(findViewById<EditText>(R.id.mEtRate)?.text.toString())
    }

    private fun obtainInclusive(): Boolean {
        // Inclusive is forced to false for none and deducted, the cases where its row is hidden.
        // The elvis operator also gives false when the switch is missing.
        return (if (mIndex == 0 || mIndex == 2)
            false else
            findViewById<SwitchButton>(R.id.mSwitchInclusiveBtn)?.isChecked) ?: false
    }

    override fun onBackPressed() {
        clickBack()
    }
}
