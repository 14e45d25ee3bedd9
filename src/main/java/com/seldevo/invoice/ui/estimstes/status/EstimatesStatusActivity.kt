/*
 * Lets the user edit an estimate's status and accepted date, then hands the edited EstStatus back
 * to the caller. handlerIntent reads the object from the "ESTIMATE_STATUS" extra, builds the
 * status, month and year pickers, and fills the text views. Picker callbacks write straight into
 * mEstStatus and the selected date fields, and the day picker is rebuilt whenever the month or
 * year changes. Tapping the status or accepted row toggles which picker panel is visible, tracked
 * by mSelectType. The Back and Save buttons and the system back key all save the accepted-by text
 * and return the object with RESULT_OK.
 */
package com.seldevo.invoice.ui.estimstes.status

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
import com.seldevo.invoice.helper.AddEstimatesHelper
import com.seldevo.invoice.model.EstStatus
import com.seldevo.invoice.model.PickerItem
import com.seldevo.invoice.utils.L
import com.seldevo.invoice.utils.StringUtils
import com.seldevo.invoice.utils.TimeUtils
import java.util.Calendar
import top.defaults.view.PickerView

@ViewInDef(bindLayoutId = R.layout.activity_estimates_status)
class EstimatesStatusActivity : BaseActivity(){

    /**
     * The object being edited. It is only assigned in handlerIntent, so anything that touches it
     * must run after that.
     */
    private lateinit var mEstStatus: EstStatus
    /**
     * Which panel is open: 0 for none, 1 for the status picker, 2 for the date panel.
     */
    private var mSelectType = 0
    /**
     * The date fields hold a 1-based month, unlike Calendar.
     */
    private var mSelectDateDay = 0
    private var mSelectDateMonth = 0
    private var mSelectDateYear = 0

    override fun initView() {
        // Both title-bar actions call clickBack, so Back and Save both return the current edits
        // with RESULT_OK, and there is no discard path.
        initTitleBar(getString(R.string.Status), {
            clickBack()
        }, getString(R.string.Save), {
            clickBack()
        })
        setViewListener()
    }

    override fun handlerIntent(intent: Intent) {
        // If the extra is missing or null, editing starts from the default object that
        // AddEstimatesHelper supplies.
        mEstStatus = intent.getSerializableExtra("ESTIMATE_STATUS") as EstStatus? ?: AddEstimatesHelper.obtainEstimateStatus()
        initPickerView()
        setViewByData()
    }


    private fun initPickerView() {
        findViewById<PickerView>(R.id.mStatusPickerView).apply {
            setCurved(true)
            val statusItems = AddEstimatesHelper.obtainStatus(mContext)
            setItems(statusItems) {
                // The chosen item's display text is mapped back to a status value, and the label
                // is refreshed.
                mEstStatus.status = AddEstimatesHelper.obtainStatus(mContext, it.text)
                setStatusText()
            }
            // The current status is matched by its display string, so the first item is selected
            // if no string matches.
            setSelectedItemPosition(obtainCurIndex(statusItems, AddEstimatesHelper.obtainStatusStr(mContext, mEstStatus.status)))
        }
        val selectDate = Calendar.getInstance().apply {
            timeInMillis = mEstStatus.accepted
        }
        mSelectDateYear = selectDate.get(Calendar.YEAR)
        // Calendar.MONTH is 0-based, so March reads as 2 and is stored as 3.
        mSelectDateMonth = selectDate.get(Calendar.MONTH) + 1
        mSelectDateDay = selectDate.get(Calendar.DAY_OF_MONTH)
        // The day picker (mPickerView2) is not built here. Only the month and year callbacks build
        // it, through setSelectDateDays.
        findViewById<PickerView>(R.id.mPickerView1).apply {
            setCurved(true)
            val monthItems = TimeUtils.obtainMonth()
            setItems(monthItems) {
                mSelectDateMonth = TimeUtils.formatMonth2Int(it.text)
                // The day list is recomputed from the new year and month before the date is saved.
                setSelectDateDays()
                updateDate()
            }
            setSelectedItemPosition(obtainCurIndex(monthItems, TimeUtils.formatMonth(mSelectDateMonth)))
        }
        findViewById<PickerView>(R.id.mPickerView3).apply {
            setCurved(true)
            val yearItems = TimeUtils.obtainYear()
            setItems(yearItems) {
                mSelectDateYear = it.text.toInt()
                setSelectDateDays()
                updateDate()
            }
            setSelectedItemPosition(obtainCurIndex(yearItems, StringUtils.formatInt2Str(mSelectDateYear)))
        }
    }

    private fun setStatusText() {
        val status = AddEstimatesHelper.obtainStatus(mContext, mEstStatus.status)
        findViewById<TextView>(R.id.mTvStatus).apply {
            text = status
        }
    }

    private fun setSelectDateDays() {
        findViewById<PickerView>(R.id.mPickerView2).apply {
            setCurved(true)
            val dayItems = TimeUtils.obtainDays(mSelectDateYear, mSelectDateMonth)
            L.d("XXX", "dItems: ${dayItems.size}")
            setItems(dayItems) {
                mSelectDateDay = it.text.toInt()
                L.d("XXX", "text: ${it.text}, select day: $mSelectDateDay")
                updateDate()
            }
            // This keeps the previously chosen day if it is still in the new list. Otherwise
            // obtainCurIndex falls back to the first item.
            setSelectedItemPosition(obtainCurIndex(dayItems, StringUtils.formatInt2Str(mSelectDateDay)))
        }
    }

    private fun updateDate() {
        // This joins the parts in month/day/year order. For example, month 3, day 7 and year 2024
        // become formatInt2Str(3) + "/" + formatInt2Str(7) + "/2024".
        val dateText = StringUtils.formatInt2Str(mSelectDateMonth) + "/" + StringUtils.formatInt2Str(mSelectDateDay) + "/" + mSelectDateYear
        findViewById<TextView>(R.id.mTvAccepted)?.apply {
            text = dateText
        }
        // The model is updated on every month, year or day change, not only on save.
        mEstStatus.setAccepted(mSelectDateYear, mSelectDateMonth, mSelectDateDay)
    }

    /**
     * A linear search by display text. It returns 0 both for a match at the first item and for an
     * empty list or no match.
     */
    private fun obtainCurIndex(items: List<PickerItem>, cur: String): Int {
        for (index in (0..(items.size-1))) {
            if (cur == items[index].text) {
                return index
            }
        }
        return 0
    }

    private fun setViewByData() {
        findViewById<TextView>(R.id.mTvStatus).apply {
            text = AddEstimatesHelper.obtainStatusStr(mContext, mEstStatus.status)
        }
        findViewById<TextView>(R.id.mTvAccepted).apply {
            text = mEstStatus.obtainAcceptedStr()
        }
        findViewById<EditText>(R.id.mEtAcceptedBy).apply {
            setText(StringUtils.getNotNullStr(mEstStatus.acceptedBy))
        }
    }

    private fun setViewListener() {
        // The numbers passed here are the mSelectType codes.
        findViewById<FrameLayout>(R.id.mStatusLayout).setOnClickListener {
            showSelectView(1)
        }
        findViewById<FrameLayout>(R.id.mAcceptedLayout).setOnClickListener {
            showSelectView(2)
        }
    }

    /**
     * Tapping the same row again hides its panel and resets the type to 0. Opening one panel
     * always hides the other, so at most one is visible.
     */
    private fun showSelectView(type: Int) {
        when (type) {
            1 -> {
                if (mSelectType == 1) {
                    findViewById<PickerView>(R.id.mStatusPickerView)?.apply {
                        visibility = View.GONE
                    }
                    mSelectType = 0
                } else {
                    findViewById<PickerView>(R.id.mStatusPickerView)?.apply {
                        visibility = View.VISIBLE
                    }
                    findViewById<LinearLayout>(R.id.mSelectDateView)?.apply {
                        visibility = View.GONE
                    }
                    mSelectType = 1
                }
            }
            2 -> {
                if (mSelectType == 2) {
                    findViewById<LinearLayout>(R.id.mSelectDateView)?.apply {
                        visibility = View.GONE
                    }
                    mSelectType = 0
                } else {
                    findViewById<PickerView>(R.id.mStatusPickerView)?.apply {
                        visibility = View.GONE
                    }
                    findViewById<LinearLayout>(R.id.mSelectDateView)?.apply {
                        visibility = View.VISIBLE
                    }
                    mSelectType = 2
                }
            }
        }
    }

    /**
     * The system back key saves too, just like the title-bar buttons.
     */
    override fun onBackPressed() {
        clickBack()
    }

    private fun clickBack() {
        // The accepted-by text is read from the EditText only here, at exit, not as the user
        // types.
        mEstStatus.acceptedBy = findViewById<EditText>(R.id.mEtAcceptedBy).text.toString()
        val intent = Intent()
        intent.putExtra("ESTIMATE_STATUS", mEstStatus)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
