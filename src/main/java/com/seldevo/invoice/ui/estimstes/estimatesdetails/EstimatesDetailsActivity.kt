/*
 * Lets the user edit an estimate's number, PO number, date and expiry date, then hands the edited
 * InvoiceDetails back to the caller. handlerIntent loads the details from the intent, or a fresh
 * object from AddInvoiceHelper, and seeds two month/year/day picker groups from the stored
 * timestamps. Each picker callback updates the selection fields and rebuilds the matching day list
 * when needed. It then writes the date back into both the label and the model. Two tappable rows
 * show at most one picker panel at a time. Leaving by the title back or the system back returns
 * the model with RESULT_OK only when the estimate number is non-empty; otherwise a discard prompt
 * appears.
 */
package com.seldevo.invoice.ui.estimstes.estimatesdetails

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.base.BaseActivity
import com.seldevo.invoice.callback.SimpleTextWater
import com.seldevo.invoice.dialog.NormalTipDialog
import com.seldevo.invoice.helper.AddInvoiceHelper
import com.seldevo.invoice.model.InvoiceDetails
import com.seldevo.invoice.model.PickerItem
import com.seldevo.invoice.utils.L
import com.seldevo.invoice.utils.StringUtils
import com.seldevo.invoice.utils.TimeUtils
import java.util.Calendar
import top.defaults.view.PickerView

@ViewInDef(bindLayoutId = R.layout.activity_estimates_details)
class EstimatesDetailsActivity : BaseActivity() {

    /**
     * Which picker panel is open: 0 none, 1 the date panel, 2 the expiry panel; showSelectView
     * reads and flips it.
     */
    private var mSelectType: Int = 0
    /**
     * Month fields are 1-based (1 to 12), not Calendar's 0-based months, because they are compared
     * with month names via TimeUtils.formatMonth and passed to setDate.
     */
    private var mSelectDateDay = 0
    private var mSelectDateMonth = 0
    private var mSelectDateYear = 0

    /**
     * Expiry selection, kept apart from the date selection so the two picker groups change
     * independently.
     */
    private var mSelectDueDay = 0
    private var mSelectDueMonth = 0
    private var mSelectDueYear = 0

    /**
     * Assigned in handlerIntent; initPickerView, setViewByData and clickBack all read it, so they
     * must not run before that.
     */
    private lateinit var mEstimateDetails: InvoiceDetails

    override fun initView() {
        val title = getString(R.string.Estimatesdetails)
        initTitleBar(title) { clickBack() }
        setViewListener()
    }

    override fun handlerIntent(intent: Intent) {
        // Same key that clickBack uses for the result, so the caller gets back the object it sent,
        // edited in place.
        val data = intent.getSerializableExtra("INVOICE_DETAILS") as InvoiceDetails?
        mEstimateDetails = data ?: AddInvoiceHelper.obtainInvoiceDetails()
        // Pickers are seeded before setViewByData; setViewByData then sets the two labels from the
        // model's own string formatters.
        initPickerView()
        setViewByData()
    }

    private fun initPickerView() {
        //date
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = mEstimateDetails.date
        mSelectDateYear = calendar[Calendar.YEAR]
        // Calendar.MONTH counts from 0, so March (2) becomes 3 here.
        mSelectDateMonth = calendar[Calendar.MONTH] + 1
        mSelectDateDay = calendar[Calendar.DAY_OF_MONTH]
        findViewById<PickerView>(R.id.mPickerView1).curved = true
        val list = TimeUtils.obtainMonth()
        // Picking a month changes how many days the month has, so the day list is rebuilt before
        // the date is written back.
        findViewById<PickerView>(R.id.mPickerView1).setItems(list) { item ->
            mSelectDateMonth = TimeUtils.formatMonth2Int(item.text)
            setSelectDateDays()
            updateDate()
        }
        // Preselects the stored month by matching its display text against the list items.
        val curIndex = obtainCurIndex(list, TimeUtils.formatMonth(mSelectDateMonth))
        findViewById<PickerView>(R.id.mPickerView1).setSelectedItemPosition(curIndex)

        findViewById<PickerView>(R.id.mPickerView3).curved = true
        val yItems = TimeUtils.obtainYear()
        findViewById<PickerView>(R.id.mPickerView3).setItems(yItems) { item ->
            mSelectDateYear = item.text.toInt()
            setSelectDateDays()
            updateDate()
        }
        val curY = obtainCurIndex(yItems, StringUtils.formatInt2Str(mSelectDateYear))
        findViewById<PickerView>(R.id.mPickerView3).setSelectedItemPosition(curY)

        //dueOn
        var cur = mEstimateDetails.dueOn
        // A missing expiry (zero or negative millis) falls back to the current time instead of the
        // epoch.
        if (cur <= 0) {
            cur = TimeUtils.obtainCurTimeMillis()
        }
        calendar.timeInMillis = cur
        mSelectDueYear = calendar[Calendar.YEAR]
        mSelectDueMonth = calendar[Calendar.MONTH] + 1
        mSelectDueDay = calendar[Calendar.DAY_OF_MONTH]
        findViewById<PickerView>(R.id.mPickerView4).curved = true
        val dueList = TimeUtils.obtainMonth()
        // Same flow as the date pickers, but it writes to the due fields and mTvExpires.
        findViewById<PickerView>(R.id.mPickerView4).setItems(dueList) { item ->
            mSelectDueMonth = TimeUtils.formatMonth2Int(item.text)
            setSelectDueDays()
            updateDueOn()
        }
        val duePos = obtainCurIndex(dueList, TimeUtils.formatMonth(mSelectDueMonth))
        findViewById<PickerView>(R.id.mPickerView4).setSelectedItemPosition(duePos)

        findViewById<PickerView>(R.id.mPickerView6).curved = true
        val dueYItems = TimeUtils.obtainYear()
        findViewById<PickerView>(R.id.mPickerView6).setItems(dueYItems) { item ->
            mSelectDueYear = item.text.toInt()
            setSelectDueDays()
            updateDueOn()
        }
        val dueCurY = obtainCurIndex(dueYItems, StringUtils.formatInt2Str(mSelectDueYear))
        findViewById<PickerView>(R.id.mPickerView6).setSelectedItemPosition(dueCurY)


    }

    private fun setSelectDateDays() {
        findViewById<PickerView>(R.id.mPickerView2).curved = true
        // The day list depends on both year and month, e.g. February 2024 gives 29 items. It is
        // only built from the month and year callbacks.
        val dItems = TimeUtils.obtainDays(mSelectDateYear, mSelectDateMonth)
        L.d("XXX", "dItems: ${dItems.size}")
        findViewById<PickerView>(R.id.mPickerView2).setItems(dItems) { item ->
            mSelectDateDay = item.text.toInt()
            L.d("XXX", "text: ${item.text}, select day: $mSelectDateDay")
            updateDate()
        }
        // If the kept day is absent from the new list, e.g. 31 after a switch to April,
        // obtainCurIndex returns 0, so the first item is selected.
        val curD = obtainCurIndex(dItems, StringUtils.formatInt2Str(mSelectDateDay))
        findViewById<PickerView>(R.id.mPickerView2).setSelectedItemPosition(curD)
    }

    private fun setSelectDueDays() {
        findViewById<PickerView>(R.id.mPickerView5).curved = true
        val dItems = TimeUtils.obtainDays(mSelectDueYear, mSelectDueMonth)
        L.d("XXX", "dItems: ${dItems.size}")
        findViewById<PickerView>(R.id.mPickerView5).setItems(dItems) { item ->
            mSelectDueDay = item.text.toInt()
            L.d("XXX", "text: ${item.text}, select day: $mSelectDueDay")
            updateDueOn()
        }
        val curD = obtainCurIndex(dItems, StringUtils.formatInt2Str(mSelectDueDay))
        findViewById<PickerView>(R.id.mPickerView5).setSelectedItemPosition(curD)
    }

    private fun updateDate() {
        val month = StringUtils.formatInt2Str(mSelectDateMonth)
        val day = StringUtils.formatInt2Str(mSelectDateDay)
        // Shown as month/day/year, for example 3/15/2024 before any padding that formatInt2Str
        // adds.
        val txt = "${month}/${day}/$mSelectDateYear"
        findViewById<TextView>(R.id.mTvDate)?.text = txt
        // Keeps the model in sync on every picker change, so clickBack needs no extra date step.
        mEstimateDetails.setDate(mSelectDateYear, mSelectDateMonth, mSelectDateDay)
    }

    private fun updateDueOn() {
        val month = StringUtils.formatInt2Str(mSelectDueMonth)
        val day = StringUtils.formatInt2Str(mSelectDueDay)
        val txt = "${month}/${day}/$mSelectDueYear"
        findViewById<TextView>(R.id.mTvExpires)?.text = txt
        mEstimateDetails.setDueOn(mSelectDueYear, mSelectDueMonth, mSelectDueDay)
    }

    /**
     * Linear search by exact text; the first match wins, and 0 is returned when nothing matches or
     * the list is empty.
     */
    private fun obtainCurIndex(list: List<PickerItem>, cur: String): Int {
        var result = 0
        for (i in list.indices) {
            if (cur == list[i].text) {
                result = i
                break
            }
        }
        return result
    }

    private fun setViewByData() {
        findViewById<EditText>(R.id.mEtEstNo)?.setText(mEstimateDetails.invNo)

        // On blur with an empty number, the hint turns into a red required message. On focus it
        // goes back to the normal grey hint, and typed text is left alone.
        findViewById<EditText>(R.id.mEtEstNo).setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                val invNo = findViewById<EditText>(R.id.mEtEstNo).text
                if (invNo == null || invNo.isEmpty()) {
                    findViewById<EditText>(R.id.mEtEstNo)
                        .setHint(getString(R.string.InvNoRequired))
                    findViewById<EditText>(R.id.mEtEstNo)
                        .setHintTextColor(resources.getColor(R.color.color_FF4B00))
                }
            } else {
                val invNo = findViewById<EditText>(R.id.mEtEstNo).text
                if (invNo == null || invNo.isEmpty()) {
                    findViewById<EditText>(R.id.mEtEstNo).setHint(getString(R.string.Invno))
                    findViewById<EditText>(R.id.mEtEstNo)
                        .setHintTextColor(resources.getColor(R.color.color_B8B8B8))
                }
            }
        }

        // Only the last character is checked. "EST1" hides the tip, while "EST-" shows it, and
        // empty text hides it.
        findViewById<EditText>(R.id.mEtEstNo).addTextChangedListener(object : SimpleTextWater() {
            override fun afterTextChanged(s: Editable?) {
                if (s.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.mTvEtEstimateNOTip)?.visibility = View.GONE
                    return
                }

                val content = s.toString()
                if (content.isEmpty()) {
                    findViewById<TextView>(R.id.mTvEtEstimateNOTip)?.visibility = View.GONE
                    return
                }

                // Takes the final character only; content is known to be non-empty here, so length
                // - 1 is at least 0.
                val lastWord = content.substring(content.length - 1, content.length)

                if (StringUtils.isNumeric(lastWord)) {
                    findViewById<TextView>(R.id.mTvEtEstimateNOTip)?.visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.mTvEtEstimateNOTip)?.visibility = View.VISIBLE
                }
            }

        })
        findViewById<TextView>(R.id.mTvDate).text = mEstimateDetails.obtainDateStr()
        findViewById<TextView>(R.id.mTvExpires).text = mEstimateDetails.obtainDueOnStr()
        findViewById<EditText>(R.id.mEtPONumber)
            .setText(StringUtils.getNotNullStr(mEstimateDetails.poNum))
    }

    private fun setViewListener() {
        // Both rows route to showSelectView, which keeps the two panels mutually exclusive.
        findViewById<FrameLayout>(R.id.mSelectDateLayout).setOnClickListener { showSelectView(1) }
        findViewById<FrameLayout>(R.id.mSelectDueLayout).setOnClickListener { showSelectView(2) }
    }

    private fun showSelectView(type: Int) {
        when (type) {
            1 -> {
                // Tapping the open panel's row closes it. Tapping the other row swaps panels: it
                // hides one and shows the other, e.g. state 2 then a date tap gives state 1.
                if (mSelectType == 1) {
                    findViewById<LinearLayout>(R.id.mSelectDateView)?.visibility = View.GONE
                    mSelectType = 0
                } else {
                    findViewById<LinearLayout>(R.id.mSelectDateView)?.visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.mSelectDueView)?.visibility = View.GONE
                    mSelectType = 1
                }
            }
            2 -> {
                if (mSelectType == 2) {
                    findViewById<LinearLayout>(R.id.mSelectDueView)?.visibility = View.GONE
                    mSelectType = 0
                } else {
                    findViewById<LinearLayout>(R.id.mSelectDateView)?.visibility = View.GONE
                    findViewById<LinearLayout>(R.id.mSelectDueView)?.visibility = View.VISIBLE
                    mSelectType = 2
                }
            }
        }
    }

    override fun onBackPressed() {
        // System back goes through the same check as the title-bar back, so an empty number can't
        // be returned.
        clickBack()
    }

    private fun clickBack() {

        // toString on a missing view's null text yields "null", which is non-empty and would pass
        // the check below.
        val invNo = findViewById<EditText>(R.id.mEtEstNo)?.text.toString()
        if (invNo.isEmpty()) {
            showExitTip()
        } else {
            // The number and PO number are copied into the model only here on exit, unlike the
            // dates, which sync on every change.
            mEstimateDetails.invNo = invNo
            mEstimateDetails.poNum = findViewById<EditText>(R.id.mEtPONumber).text.toString()
            val intent = Intent()
            intent.putExtra("INVOICE_DETAILS", mEstimateDetails)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    private fun showExitTip() {
        val content = getString(R.string.ExitEditingTipText)
        val lText = getString(R.string.Discard)
        val rText = getString(R.string.Edit)
        // The left (Discard) action finishes without setResult, so the caller sees no OK result.
        // The right action is null.
        NormalTipDialog(content, lText, rText, { finish() }, null).show(
            supportFragmentManager,
            "ExitEdit"
        )
    }

}
