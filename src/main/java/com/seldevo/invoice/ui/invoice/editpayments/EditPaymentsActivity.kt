/*
 * Lets the user create or edit one invoice payment, with its amount, notes, method and date, and
 * hands the result to AddInvoiceHelper. start passes an add or edit flag, and initView calls
 * setTitleBar first to read that flag. In edit mode setTitleBar takes the payment from
 * AddInvoiceHelper.obtainPayment, and otherwise it creates a new Payment. initView then wires the
 * listeners and pickers and fills the text fields. Picker callbacks write into mPayment as the
 * user scrolls, but amount and notes are copied only in clickBack. The title bar buttons and the
 * system back key all end in clickBack, which saves and returns RESULT_OK or asks whether to
 * discard.
 */
package com.seldevo.invoice.ui.invoice.editpayments

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.base.BaseActivity
import com.seldevo.invoice.callback.DecimalInputTextWatcher
import com.seldevo.invoice.db.Payment
import com.seldevo.invoice.dialog.NormalTipDialog
import com.seldevo.invoice.helper.AddInvoiceHelper
import com.seldevo.invoice.model.PickerItem
import com.seldevo.invoice.utils.ClickUtil
import com.seldevo.invoice.utils.L
import com.seldevo.invoice.utils.StringUtils
import com.seldevo.invoice.utils.TimeUtils
import top.defaults.view.PickerView
import java.util.ArrayList
import java.util.Calendar

@ViewInDef(bindLayoutId = R.layout.activity_edit_payments)
class EditPaymentsActivity : BaseActivity() {
    /**
     * The payment being edited; setTitleBar assigns it before any other step reads it, and picker
     * callbacks change it in place.
     */
    private var mPayment: Payment? = null
    /**
     * Decides in clickBack whether AddInvoiceHelper adds the payment or updates it.
     */
    private var mIsAdd: Boolean = false
    /**
     * Which panel is open: 0 for none, 1 for the method picker, 2 for the date layout; only
     * showSelectView changes it.
     */
    private var mSelectType: Int = 0

    /**
     * Date parts that drive the pickers; in add mode the month is 1-based, taken from
     * Calendar.MONTH + 1.
     */
    private var mSelectDateYear: Int = 0
    private var mSelectDateMonth: Int = 0
    private var mSelectDateDay: Int = 0


    companion object {
        private const val EDIT_PAYMENT = "EDIT_PAYMENT"

        /**
         * The caller receives the result under code; RESULT_OK is set only after a payment was
         * saved.
         */
        fun start(activity: Activity, isAdd: Boolean, code: Int) {
            val intent = Intent(activity, EditPaymentsActivity::class.java)
            intent.putExtra(EDIT_PAYMENT, isAdd)
            activity.startActivityForResult(intent, code)
        }
    }

    /**
     * Order matters: setTitleBar reads the mode and makes sure mPayment exists, and initPickerView
     * dereferences it with !!.
     */
    override fun initView() {
        setTitleBar()
        setViewListener()
        initPickerView()
        // Only an existing payment prefills the fields; a new one starts with empty amount and
        // notes.
        if (!mIsAdd && mPayment != null) {
            val amount = mPayment!!.amount
            L.v("XXX", "amount: " + amount + ", amountText: " + StringUtils.double2String4(mPayment!!.amount))
            findViewById<EditText>(R.id.mEtAmount)?.setText(StringUtils.double2String4(mPayment!!.amount))
            findViewById<EditText>(R.id.mEtNotes)?.setText(StringUtils.getNotNullStr(mPayment!!.notes))
        }
    }


    private fun setTitleBar() {
        // Without the extra this is edit mode, because the default is false.
        mIsAdd = intent.getBooleanExtra(EDIT_PAYMENT, false)
        if (mIsAdd) {
            // Both the back button and the Save button run clickBack, so leaving with a valid
            // amount also saves; ClickUtil.isTooFast drops rapid repeat taps.
            initTitleBar(getString(R.string.AddPayment), {
                if (!ClickUtil.isTooFast()) {
                    clickBack()
                }
            }, getString(R.string.Save), {
                if (!ClickUtil.isTooFast()) {
                    clickBack()
                }
            })
        } else {
            initTitleBar(getString(R.string.EditPayment), {
                if (!ClickUtil.isTooFast()) {
                    clickBack()
                }
            }, getString(R.string.Save), {
                if (!ClickUtil.isTooFast()) {
                    clickBack()
                }
            })
            // If the helper holds no payment, a new Payment is made below, and clickBack then
            // passes it to updatePayment because mIsAdd is false.
            mPayment = AddInvoiceHelper.obtainPayment()
        }
        if (mPayment == null) {
            mPayment = Payment()
        }
    }

    private fun setViewListener() {
        findViewById<FrameLayout>(R.id.mMethodLayout)?.setOnClickListener {
            showSelectView(1)
        }

        findViewById<FrameLayout>(R.id.mDateLayout)?.setOnClickListener {
            showSelectView(2)
        }

        val decimalInputTextWatcher = DecimalInputTextWatcher(findViewById<EditText>(R.id.mEtAmount))
        findViewById<EditText>(R.id.mEtAmount)?.addTextChangedListener(decimalInputTextWatcher)

    }

    private fun initPickerView() {
        findViewById<PickerView>(R.id.mMethodPickerView).isCurved = true
        val methodItems = obtainMethods()
        // The index of the chosen text in methodItems, not the text itself, is what setMethodText
        // stores as the payment type.
        findViewById<PickerView>(R.id.mMethodPickerView).setItems(methodItems) {
            setMethodText(obtainCurIndex(methodItems, it.text), it.text)
        }
        // Turns the stored method into its label to find its picker position; a label not in the
        // list falls back to index 0, the Other entry.
        val paymentMethod = Payment.obtainPayMethod(mContext, mPayment!!.paymentMethod)
        findViewById<PickerView>(R.id.mMethodPickerView).setSelectedItemPosition(obtainCurIndex(methodItems, paymentMethod))
        // Called directly so the label and mPayment match the initial picker position.
        setMethodText(obtainCurIndex(methodItems, paymentMethod), Payment.obtainPayMethod(mContext, mPayment!!.paymentMethod))

        // Add mode starts on today, and edit mode starts on the payment's own date.
        if (mIsAdd) {
            val calendar = Calendar.getInstance()
            mSelectDateYear = calendar.get(Calendar.YEAR)
            mSelectDateMonth = calendar.get(Calendar.MONTH) + 1
            mSelectDateDay = calendar.get(Calendar.DAY_OF_MONTH)
        } else {
            // A payment with no date yet (0) starts on today, not on 1970.
            val dateArr = TimeUtils.obtainDateByLong(mPayment!!.date.takeIf { it > 0 } ?: TimeUtils.obtainCurTimeMillis())
            mSelectDateYear = dateArr[0]
            mSelectDateMonth = dateArr[1]
            mSelectDateDay = dateArr[2]
        }

        findViewById<PickerView>(R.id.mPickerView1).isCurved = true
        val monthItems = TimeUtils.obtainMonth()
        // A month or year change rebuilds the day list, since its length depends on both, then
        // writes the new date into the payment.
        findViewById<PickerView>(R.id.mPickerView1).setItems(monthItems) {
            mSelectDateMonth = TimeUtils.formatMonth2Int(it.text)
            setSelectDateDays()
            updateDate()
        }
        // formatMonth turns the month number into the picker's text so the picker opens on the
        // current month.
        findViewById<PickerView>(R.id.mPickerView1).setSelectedItemPosition(obtainCurIndex(monthItems, TimeUtils.formatMonth(mSelectDateMonth)))

        findViewById<PickerView>(R.id.mPickerView3).isCurved = true
        val yearItems = TimeUtils.obtainYear()
        findViewById<PickerView>(R.id.mPickerView3).setItems(yearItems) {
            mSelectDateYear = it.text.toInt()
            setSelectDateDays()
            updateDate()
        }
        findViewById<PickerView>(R.id.mPickerView3).setSelectedItemPosition(obtainCurIndex(yearItems, StringUtils.formatInt2Str(mSelectDateYear)))

    }

    /**
     * Rebuilds the day picker for the current year and month and reselects mSelectDateDay by its
     * text; when that day is not in the new list, such as 31 after choosing a 30-day month,
     * obtainCurIndex returns position 0.
     */
    private fun setSelectDateDays() {
        findViewById<PickerView>(R.id.mPickerView2).isCurved = true
        val dayItems = TimeUtils.obtainDays(mSelectDateYear, mSelectDateMonth)
        L.d("XXX", "dItems: " + dayItems.size)
        findViewById<PickerView>(R.id.mPickerView2).setItems(dayItems) {
            mSelectDateDay = it.text.toInt()
            L.d("XXX", "text: " + it.text + ", select day: " + mSelectDateDay)
            updateDate()
        }
        findViewById<PickerView>(R.id.mPickerView2).setSelectedItemPosition(obtainCurIndex(dayItems, StringUtils.formatInt2Str(mSelectDateDay)))
    }

    /**
     * Writes the three date parts into mPayment and shows the resulting date; the current time is
     * shown only when mPayment is null.
     */
    private fun updateDate() {
        mPayment?.setDate(mSelectDateYear, mSelectDateMonth, mSelectDateDay)
        val dateText = TimeUtils.getFormatTimeStr2(mPayment?.date ?: TimeUtils.obtainCurTimeMillis())
        findViewById<TextView>(R.id.mTvDate)?.text = dateText
    }

    /**
     * Searches for an exact text match and returns 0 when none is found, so an unmatched value
     * selects the first item instead of failing.
     */
    private fun obtainCurIndex(items: List<PickerItem>, text: String): Int {
        for ((index, item) in items.withIndex()) {
            if (text == item.text) {
                return index
            }
        }
        return 0
    }

    private fun setMethodText(payIndex: Int, paymentText: String) {
        findViewById<TextView>(R.id.mTvPaymentMethod)?.text = paymentText
        // Payment.obtainPayType maps the picker index to the stored type.
        mPayment?.paymentMethod = Payment.obtainPayType(payIndex)
    }

    /**
     * Tapping the open panel closes it, and tapping the other panel swaps them, so at most one is
     * visible. Example: tap method (0 to 1), tap date (1 to 2, method hidden), tap date again (2
     * to 0).
     */
    private fun showSelectView(viewType: Int) {
        when (viewType) {
            1 -> {
                if (mSelectType == 1) {
                    findViewById<PickerView>(R.id.mMethodPickerView)?.visibility = View.GONE
                    mSelectType = 0
                } else {
                    findViewById<PickerView>(R.id.mMethodPickerView)?.visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.mSelectDateLayout)?.visibility = View.GONE
                    mSelectType = 1
                }
            }
            2 -> {
                if (mSelectType == 2) {
                    findViewById<LinearLayout>(R.id.mSelectDateLayout)?.visibility = View.GONE
                    mSelectType = 0
                } else {
                    findViewById<PickerView>(R.id.mMethodPickerView)?.visibility = View.GONE
                    findViewById<LinearLayout>(R.id.mSelectDateLayout)?.visibility = View.VISIBLE
                    mSelectType = 2
                }
            }
        }
    }

    /**
     * This order defines the index passed to Payment.obtainPayType, so reordering the list changes
     * which type is saved for each label.
     */
    private fun obtainMethods(): List<PickerItem> {
        val items = ArrayList<PickerItem>()
        items.add(PickerItem(getString(R.string.Other)))
        items.add(PickerItem(getString(R.string.Cash)))
        items.add(PickerItem(getString(R.string.Check)))
        items.add(PickerItem(getString(R.string.Bank)))
        items.add(PickerItem(getString(R.string.CreditCard)))
        items.add(PickerItem(getString(R.string.PayPal)))
        return items
    }

    private fun clickBack() {
        if (mPayment == null) {
            finish()
            return
        }
        // Amount and notes are read only here, unlike method and date, which the pickers write as
        // they change.
        val numText = findViewById<EditText>(R.id.mEtAmount)?.text.toString()
        val amount = StringUtils.string2Double(numText)
        // Empty text, or an amount of zero or below such as "0.00", saves nothing and opens the
        // discard dialog instead.
        if (numText.isEmpty() || amount <= 0) {
            showExitTipDialog()
            return
        }
        L.v("XXX", "numText: " + numText + ", amount: " + amount)
        mPayment?.amount = amount
        mPayment?.notes = findViewById<EditText>(R.id.mEtNotes)?.text.toString()
        if (mIsAdd) {
            AddInvoiceHelper.addPayment(mPayment!!)
        } else {
            AddInvoiceHelper.updatePayment(mPayment!!)
        }
        // RESULT_OK is set only on this path; the discard path finishes without setting a result
        // here.
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun showExitTipDialog() {
        // Passes finish as the dialog's first action, which closes the screen without saving, and
        // null as its second.
        val dialog = NormalTipDialog(getString(R.string.ExitEditingTipText),
                getString(R.string.Discard), getString(R.string.Edit), {
            finish()
        }, null)
        dialog.show(supportFragmentManager, "ExitEdit")
    }


    /**
     * The system back key goes through the same save-or-ask path instead of closing the screen
     * directly.
     */
    override fun onBackPressed() {
        clickBack()
    }

}
