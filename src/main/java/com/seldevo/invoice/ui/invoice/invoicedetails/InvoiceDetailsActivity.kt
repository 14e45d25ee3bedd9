/*
 * Lets the user edit an invoice's number, date, payment terms, due date and PO number, then
 * returns the edited InvoiceDetails to the caller. handlerIntent loads the details from the
 * "INVOICE_DETAILS" extra, or from AddInvoiceHelper when the extra is absent, builds the wheel
 * pickers, fills the views, and only then sets mInitData. Picker listeners write the picked values
 * into the mSelectDate* and mSelectDue* fields, and updateDate and updateDueOn copy those fields
 * into the text views and into mInvoiceDetails. Changing the terms recomputes the due date through
 * updateDueOnByTerms. Tapping one of three rows opens its picker and closes the others, and
 * leaving the screen needs a non-empty invoice number.
 */
package com.seldevo.invoice.ui.invoice.invoicedetails

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.view.View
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
import com.seldevo.invoice.utils.contracts.InvoiceTerms
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_invoice_details.*
import top.defaults.view.PickerView

@ViewInDef(bindLayoutId = R.layout.activity_invoice_details)
class InvoiceDetailsActivity : BaseActivity() {

    /**
     * The model being edited; it is set only in handlerIntent, every picker listener writes into
     * it, and clickBack returns it as the result.
     */
    private lateinit var mInvoiceDetails: InvoiceDetails
    /**
     * Checked only in updateDueOn, so while handlerIntent builds the pickers and fills the views,
     * a due-date update cannot change the terms.
     */
    private var mInitData = false //初始数据是否已设置 为防止 Terms选项滚动变化 导致 dueon 变化

    /**
     * The title bar's back action runs the same clickBack as the system back key, so both paths
     * validate and return the data in the same way.
     */
    override fun initView() {
        val title = getString(R.string.InvoiceDetails)
        initTitleBar(title) {
            clickBack()
        }

        setViewListener()

    }

    /**
     * Invoice date as picked: month is 1..12, not Calendar's zero-based month, day is the day of
     * month and year is the full year.
     */
    private var mSelectDateYear: Int = 0
    private var mSelectDateMonth: Int = 0
    private var mSelectDateDay: Int = 0

    /**
     * Due date as picked, using the same 1-based month convention as the invoice date fields.
     */
    private var mSelectDueYear: Int = 0
    private var mSelectDueMonth: Int = 0
    private var mSelectDueDay: Int = 0
    /**
     * Seeds the date fields from mInvoiceDetails.date and fills the month and year wheels, then
     * does the same for the due date, then fills the terms wheel. Each wheel is positioned on the
     * item whose text matches the current value. The day wheels are not filled here; only
     * setSelectDateDays and setSelectDueDays fill them, and the month and year listeners call
     * those.
     */
    private fun initPickerView() {
        val cl = Calendar.getInstance().apply {
            timeInMillis = mInvoiceDetails.date
        }
        mSelectDateYear = cl[Calendar.YEAR]
        // Calendar.MONTH counts from 0, so March comes back as 2 and is stored as 3.
        mSelectDateMonth = cl[Calendar.MONTH] + 1
        mSelectDateDay = cl[Calendar.DAY_OF_MONTH]
        mPickerView1.setCurved(true)
        val monthItems: List<PickerItem> = TimeUtils.obtainMonth()
        // setSelectDateDays runs before updateDate, so the day written to the model exists in the
        // newly chosen month.
        mPickerView1.setItems(monthItems, PickerView.OnItemSelectedListener<PickerItem> { item ->
            mSelectDateMonth = TimeUtils.formatMonth2Int(item.text)
            //如果月份、年份变化 日期列表也会变化
            setSelectDateDays()
            updateDate()
        })
        // If no item matches, obtainCurIndex returns 0, so the wheel shows the first month.
        val indexM = obtainCurIndex(monthItems, TimeUtils.formatMonth(mSelectDateMonth))
        mPickerView1.setSelectedItemPosition(indexM)


        mPickerView3.setCurved(true)
        val yearItems: MutableList<PickerItem> = TimeUtils.obtainYear()
        mPickerView3.setItems(yearItems, PickerView.OnItemSelectedListener<PickerItem> { item ->
            mSelectDateYear = Integer.parseInt(item.text)
            //如果月份、年份变化 日期列表也会变化
            setSelectDateDays()
            updateDate()
        })
        // A year missing from obtainYear() leaves the wheel on its first item, while
        // mSelectDateYear still holds the real year.
        val indexY = obtainCurIndex(yearItems, StringUtils.formatInt2Str(mSelectDateYear))
        mPickerView3.setSelectedItemPosition(indexY)

        //dueon 的选择器
        val dueLongTime = if (mInvoiceDetails.dueOn <= 0) TimeUtils.obtainCurTimeMillis() else mInvoiceDetails.dueOn
        // The same Calendar is reused for the due date. A dueOn of 0 or less means no due date is
        // set, so the due wheels start at the current time.
        cl.timeInMillis = dueLongTime
        mSelectDueYear = cl[Calendar.YEAR]
        mSelectDueMonth = cl[Calendar.MONTH] + 1
        mSelectDueDay = cl[Calendar.DAY_OF_MONTH]
        mPickerView4.setCurved(true)

        val dueMonthItems: MutableList<PickerItem> = TimeUtils.obtainMonth()
        // Any manual due-date change goes through updateDueOn(false), which after setup switches
        // DUE_ON_RECEIPT terms to CUSTOM.
        mPickerView4.setItems(dueMonthItems, PickerView.OnItemSelectedListener<PickerItem> { item ->
            mSelectDueMonth = TimeUtils.formatMonth2Int(item.text)
            //如果月份、年份变化 日期列表也会变化
            setSelectDueDays()
            updateDueOn(false)
        })
        val indexDM = obtainCurIndex(dueMonthItems, TimeUtils.formatMonth(mSelectDueMonth))
        mPickerView4.setSelectedItemPosition(indexDM)


        mPickerView6.setCurved(true)
        val yItems: MutableList<PickerItem> = TimeUtils.obtainYear()
        mPickerView6.setItems(yItems, PickerView.OnItemSelectedListener<PickerItem> { item ->
            mSelectDueYear = Integer.parseInt(item.text)
            //如果月份、年份变化 日期列表也会变化
            setSelectDueDays()
            updateDueOn(false)
        })
        val indexDY = obtainCurIndex(yItems, StringUtils.formatInt2Str(mSelectDueYear))
        mPickerView6.setSelectedItemPosition(indexDY)


        //terms 选择器
        mTermsPickerView.setCurved(true)
        val tItems: List<PickerItem> = AddInvoiceHelper.obtainTerms()
        // The terms are looked up again from the item's text, and setTermsText then recolours the
        // label and recomputes the due date for the new terms.
        mTermsPickerView.setItems(tItems, PickerView.OnItemSelectedListener<PickerItem> { item ->
            mInvoiceDetails.terms = AddInvoiceHelper.obtainTerms(item.text)
            setTermsText()
        })
        // The wheel is matched by terms.desc, so the picker item texts must equal the desc values
        // of the terms.
        val indexTerm = obtainCurIndex(tItems, mInvoiceDetails.terms.desc)
        mTermsPickerView.setSelectedItemPosition(indexTerm)
    }


    // select types: 1 = date, 2 = terms, 3 = due on
    private fun setViewListener() {
        // Each row toggles its own panel; see showSelectView for the open and close rules.
        mSelectDateLayout.setOnClickListener {
            showSelectView(1)
        }

        mSelectTermsLayout.setOnClickListener {
            showSelectView(2)
        }

        mSelectDueLayout.setOnClickListener {
            showSelectView(3)
        }
    }


    /**
     * Rebuilds the day list for the current year and month, and replaces the listener each time.
     * It ends by reading the day back from the chosen item, so the field always names a day the
     * wheel shows.
     */
    private fun setSelectDateDays() {
        mPickerView2.setCurved(true)
        val dayItems = TimeUtils.obtainDays(mSelectDateYear, mSelectDateMonth)
        L.d("XXX", "dItems: " + dayItems.size)
        mPickerView2.setItems(dayItems, PickerView.OnItemSelectedListener<PickerItem> { item ->
            mSelectDateDay = Integer.parseInt(item.text)
            L.d("XXX", "text: " + item.text + ", select day: " + mSelectDateDay)
            updateDate()
        })
        // If the kept day is missing from the new list, for example 31 in a 30-day month, the
        // picker falls back to index 0, and mSelectDateDay follows it to that day.
        val index = obtainCurIndex(dayItems, StringUtils.formatInt2Str(mSelectDateDay))
        mPickerView2.setSelectedItemPosition(index)
        mSelectDateDay = Integer.parseInt(dayItems[index].text)
    }

    /**
     * Due-date twin of setSelectDateDays; it keeps mSelectDueDay equal to a day that exists in
     * mSelectDueYear/mSelectDueMonth.
     */
    private fun setSelectDueDays() {
        mPickerView5.setCurved(true)
        val dayItems = TimeUtils.obtainDays(mSelectDueYear, mSelectDueMonth)
        L.d("XXX", "dItems: " + dayItems.size)
        mPickerView5.setItems(dayItems, PickerView.OnItemSelectedListener<PickerItem> { item ->
            mSelectDueDay = Integer.parseInt(item.text)
            L.d("XXX", "text: " + item.text + ", select day: " + mSelectDueDay)
            updateDueOn(false)
        })
        val index = obtainCurIndex(dayItems, StringUtils.formatInt2Str(mSelectDueDay))
        mPickerView5.setSelectedItemPosition(index)
        mSelectDueDay = Integer.parseInt(dayItems[index].text)
    }


    /**
     * Shows the date as month/day/year built from the three fields, then stores it in the model.
     */
    private fun updateDate() {
        val sb = StringBuffer()
        sb.append("${StringUtils.formatInt2Str(mSelectDateMonth)}/${StringUtils.formatInt2Str(mSelectDateDay)}/$mSelectDateYear")
        mTvDate?.apply {
            text = sb.toString()
        }

        // The model is updated first because updateDueOnByTerms reads mInvoiceDetails.date to add
        // the term days.
        mInvoiceDetails.setDate(mSelectDateYear, mSelectDateMonth, mSelectDateDay)
        // Terms of a fixed number of days count from the invoice date, so the due date follows it.
        if (mInvoiceDetails.terms in listOf(InvoiceTerms.NEXT_15, InvoiceTerms.NEXT_30, InvoiceTerms.NEXT_60)) {
            updateDueOnByTerms()
        }
    }

    /**
     * With clearDueOn set, it blanks the label and stores 0, which initPickerView reads as no due
     * date. Otherwise it shows and stores the picked due fields.
     */
    private fun updateDueOn(clearDueOn: Boolean) {
        if (clearDueOn) {
            mTvDueOn?.apply {
                text = ""
            }
            mInvoiceDetails.dueOn = 0L
        } else {
            val sb = StringBuffer()
            sb.append("${StringUtils.formatInt2Str(mSelectDueMonth)}/${StringUtils.formatInt2Str(mSelectDueDay)}/$mSelectDueYear")
            mTvDueOn?.apply {
                text = sb.toString()
            }

            mInvoiceDetails.setDueOn(mSelectDueYear, mSelectDueMonth, mSelectDueDay)

            // During setup this stays skipped, so loading a DUE_ON_RECEIPT invoice keeps its
            // terms.
            if (mInitData) {
                if (mInvoiceDetails.terms == InvoiceTerms.DUE_ON_RECEIPT) {//如果调了due on 就设为自定义
                    mInvoiceDetails.terms = InvoiceTerms.CUSTOM
                    // Position 1 is taken to be CUSTOM's place in AddInvoiceHelper.obtainTerms(),
                    // so reordering that list would move the wheel to a different term.
                    mTermsPickerView.setSelectedItemPosition(1)
                }
            }
        }
    }

    /**
     * Linear search by exact text equality that returns the first match. It returns 0 both when
     * nothing matches and when the list is empty.
     */
    private fun obtainCurIndex(items: List<PickerItem>, cur: String): Int {
        for (i in items.indices) {
            if (cur == items[i].text) {
                return i
            }
        }
        return 0
    }


    /**
     * The order matters: the model must exist before initPickerView reads it. setViewByData comes
     * next, and its setTermsText call may rewrite the due date. mInitData is raised last so that
     * none of this setup switches the terms to CUSTOM.
     */
    override fun handlerIntent(intent: Intent) {

        val tempDetails = intent.getSerializableExtra("INVOICE_DETAILS")
        mInvoiceDetails = if (tempDetails == null) {
            AddInvoiceHelper.obtainInvoiceDetails()
        } else {
            // The extra is read as Serializable and cast back; the same key is written in
            // clickBack.
            tempDetails as InvoiceDetails
        }
        initPickerView()
        setViewByData()

        mInitData = true
    }


    /**
     * Fills the views from the model and attaches the invoice-number listeners. The due-on label
     * is filled after setTermsText, so it shows the due date as updateDueOnByTerms left it.
     */
    private fun setViewByData() {
        // 发票编号InvoiceNO
        mEtInvNo?.apply {
            setText(mInvoiceDetails.invNo)
        }

        // 编辑框输入变化监听
        mEtInvNo.addTextChangedListener(object : SimpleTextWater() {
            // The tip is shown only when the last character is not numeric. For example, "INV-12"
            // hides it and "12A" shows it; an empty field hides it.
            override fun afterTextChanged(s: Editable?) {
                if (s == null || s.isEmpty()) {
                    mTvEtInvoiceNOTip?.apply {
                        visibility = View.GONE
                    }
                    return
                }

                val content: String = s.toString()
                if (content.isEmpty()) {
                    mTvEtInvoiceNOTip?.apply {
                        visibility = View.GONE
                    }
                    return
                }
                // Takes only the final character, so earlier letters in the number do not affect
                // the tip.
                val lastStr = content.substring(content.length - 1, content.length)
                if (StringUtils.isNumeric(lastStr)) {
                    mTvEtInvoiceNOTip?.apply {
                        visibility = View.GONE
                    }
                } else {
                    mTvEtInvoiceNOTip?.apply {
                        visibility = View.VISIBLE
                    }
                }
            }
        })

        // When an empty field gains focus it shows the normal grey hint; when it loses focus while
        // still empty it shows the "required" hint in orange.
        mEtInvNo.setOnFocusChangeListener { v, hasFocus ->
            val s = mEtInvNo.text
            if (hasFocus) {
                if (s == null || s.isEmpty()) {
                    mEtInvNo.hint = getString(R.string.Invno)
                    mEtInvNo.setHintTextColor(resources.getColor(R.color.color_B8B8B8))
                }
            } else {
                if (s == null || s.isEmpty()) {
                    mEtInvNo.hint = getString(R.string.InvNoRequired)
                    mEtInvNo.setHintTextColor(resources.getColor(R.color.color_FF4B00))
                }
            }
        }

        // 日期
        mTvDate.apply {
            // Uses the model's own formatting for the initial text; later picker changes replace
            // it with updateDate's month/day/year text.
            text = mInvoiceDetails.obtainDateStr()
        }
        // term
        setTermsText()
        // due on
        mTvDueOn.apply {
            text = mInvoiceDetails.obtainDueOnStr()
        }
        // PO number
        mEtPONumber.apply {
            setText(StringUtils.getNotNullStr(mInvoiceDetails.poNum))
        }
    }


    /**
     * NONE is drawn in black and every other term in orange. Every call ends by recomputing the
     * due date, so any term change, including the one during setup, can overwrite dueOn.
     */
    private fun setTermsText() {
        mTvTerms.apply {
            text = mInvoiceDetails.terms.desc
        }

        if (mInvoiceDetails.terms == InvoiceTerms.NONE) {
            mTvTerms.apply {
                setTextColor(resources.getColor(R.color.black))
            }
        } else {
            mTvTerms.apply {
                setTextColor(resources.getColor(R.color.color_FF4B00))
            }
        }
        //更新dueon
        updateDueOnByTerms()
    }

    /**
     * DUE_ON_RECEIPT, and any term not listed here, clears the due date. NEXT_15, NEXT_30 and
     * NEXT_60 add that many days to the invoice date. CUSTOM resets the due date to today and
     * moves the due wheels there.
     */
    private fun updateDueOnByTerms() {
        when (mInvoiceDetails.terms) {
            InvoiceTerms.DUE_ON_RECEIPT -> {
                updateDueOn(true)
            }
            InvoiceTerms.NEXT_15 -> {
                val sCalendar = Calendar.getInstance().apply {
                    timeInMillis = mInvoiceDetails.date
                }
                // The Calendar is lenient by default, so an overflowing day rolls into the next
                // month. For example, January 20 plus 15 sets day 35, which reads back as February
                // 4.
                sCalendar.set(sCalendar[Calendar.YEAR], sCalendar[Calendar.MONTH], sCalendar[Calendar.DATE] + 15)
                mSelectDueYear = sCalendar[Calendar.YEAR]
                mSelectDueMonth = sCalendar[Calendar.MONTH] + 1
                mSelectDueDay = sCalendar[Calendar.DAY_OF_MONTH]
                updateDueOn(false)
            }
            InvoiceTerms.NEXT_30 -> {
                val sCalendar = Calendar.getInstance().apply {
                    timeInMillis = mInvoiceDetails.date
                }
                sCalendar.set(sCalendar[Calendar.YEAR], sCalendar[Calendar.MONTH], sCalendar[Calendar.DATE] + 30)
                mSelectDueYear = sCalendar[Calendar.YEAR]
                mSelectDueMonth = sCalendar[Calendar.MONTH] + 1
                mSelectDueDay = sCalendar[Calendar.DAY_OF_MONTH]
                updateDueOn(false)
            }
            InvoiceTerms.NEXT_60 -> {
                val sCalendar = Calendar.getInstance().apply {
                    timeInMillis = mInvoiceDetails.date
                }
                sCalendar.set(sCalendar[Calendar.YEAR], sCalendar[Calendar.MONTH], sCalendar[Calendar.DATE] + 60)
                mSelectDueYear = sCalendar[Calendar.YEAR]
                mSelectDueMonth = sCalendar[Calendar.MONTH] + 1
                mSelectDueDay = sCalendar[Calendar.DAY_OF_MONTH]
                updateDueOn(false)
            }
            InvoiceTerms.CUSTOM -> {
                // The indexes are computed on freshly built year, month and day lists, which
                // assumes they match the items the due wheels were given.
                val cl = Calendar.getInstance()
                mSelectDueYear = cl[Calendar.YEAR]
                mSelectDueMonth = cl[Calendar.MONTH] + 1
                mSelectDueDay = cl[Calendar.DAY_OF_MONTH]

                val indexDY = obtainCurIndex(TimeUtils.obtainYear(), StringUtils.formatInt2Str(mSelectDueYear))
                mPickerView6.setSelectedItemPosition(indexDY)
                val indexDM = obtainCurIndex(TimeUtils.obtainMonth(), TimeUtils.formatMonth(mSelectDueMonth))
                mPickerView4.setSelectedItemPosition(indexDM)
                val index = obtainCurIndex(TimeUtils.obtainDays(mSelectDueYear, mSelectDueMonth), StringUtils.formatInt2Str(mSelectDueDay))
                mPickerView5.setSelectedItemPosition(index)
                updateDueOn(false)
            }
            else -> {
                updateDueOn(true)
            }
        }
    }

    /**
     * 0 means no panel is open; 1, 2 and 3 mean the date, terms or due-date panel is open.
     */
    private var mSelectType = 0
    /**
     * Tapping the row whose panel is open closes it. Tapping any other row opens its panel and
     * hides the other two, so at most one panel is visible.
     */
    private fun showSelectView(type: Int) {
        when (type) {
            1 -> {
                if (mSelectType == 1) {
                    mSelectDateView?.apply {
                        visibility = View.GONE
                    }
                    mSelectType = 0
                } else {
                    mSelectDateView?.apply {
                        visibility = View.VISIBLE
                    }
                    mTermsPickerView?.apply {
                        visibility = View.GONE
                    }
                    mSelectDueView?.apply {
                        visibility = View.GONE
                    }
                    mSelectType = 1
                }
            }
            2 -> {
                if (mSelectType == 2) {
                    mTermsPickerView?.apply {
                        visibility = View.GONE
                    }
                    mSelectType = 0
                } else {
                    mSelectDateView?.apply {
                        visibility = View.GONE
                    }
                    mTermsPickerView?.apply {
                        visibility = View.VISIBLE
                    }
                    mSelectDueView?.apply {
                        visibility = View.GONE
                    }
                    mSelectType = 2
                }
            }
            3 -> {
                if (mSelectType == 3) {
                    mSelectDueView?.apply {
                        visibility = View.GONE
                    }
                    mSelectType = 0
                } else {
                    mSelectDateView?.apply {
                        visibility = View.GONE
                    }
                    mTermsPickerView?.apply {
                        visibility = View.GONE
                    }
                    mSelectDueView?.apply {
                        visibility = View.VISIBLE
                    }
                    mSelectType = 3
                }
            }
        }
    }

    override fun onBackPressed() {
        clickBack()
    }

    private fun clickBack() {
        // An empty invoice number blocks leaving with a result and offers the exit dialog instead.
        val invNo = mEtInvNo?.text.toString()
        if (invNo.isEmpty()) {
            showExitTip()
            return
        }

        mInvoiceDetails.invNo = invNo

        // The PO number is read from the field only here, when leaving; typing does not update the
        // model.
        mInvoiceDetails.poNum = mEtPONumber.text.toString()

        val intent = Intent()
        // Uses the same key that handlerIntent reads, so the caller can feed the result back into
        // this screen.
        intent.putExtra("INVOICE_DETAILS", mInvoiceDetails)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun showExitTip() {
        val tip = getString(R.string.ExitEditingTipText)
        val left = getString(R.string.Discard)
        val right = getString(R.string.Edit)
        // The given callback finishes without calling setResult, so the caller gets no edited
        // details; null is passed for the other action.
        NormalTipDialog(tip, left, right, {
            finish()
        }, null).show(supportFragmentManager, "ExitEdit")
    }

}
