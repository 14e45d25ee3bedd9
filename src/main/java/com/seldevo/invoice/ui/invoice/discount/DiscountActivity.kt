/*
 * Lets the user pick a discount kind from a three-entry picker wheel and enter its value, then
 * hands both back to the calling screen. Incoming extras set the starting type and amount. The
 * picker's index becomes the type, and setRateView uses the type to show or hide the value row and
 * pick its hint. Save, the title back action and the system back key all go through clickBack,
 * which reads the field, returns type and number with RESULT_OK and finishes.
 */
package com.seldevo.invoice.ui.invoice.discount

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
import com.seldevo.invoice.callback.DecimalInputTextWatcher
import com.seldevo.invoice.model.PickerItem
import com.seldevo.invoice.utils.StringUtils

import top.defaults.view.PickerView

@ViewInDef(bindLayoutId = R.layout.activity_discount)
class DiscountActivity : BaseActivity() {

    /**
     * The type also serves as the picker position, so it must stay in step with the order in which
     * obtainPickerData adds its entries.
     */
    private var mDiscountType = 0   // 折扣类型，0：无折扣，1：百分比，2：固定金额
    private var mDiscountNum = 0.0  // 折扣百分比或额度
    /**
     * Starts false on every launch and is flipped only by taps on the discount layout.
     */
    private var mShowOption = false // 折扣选择器是否显示

    override fun initView() {
        if (intent != null) {
            mDiscountType = intent.getIntExtra("DISCOUNT_TYPE", 0)
            mDiscountNum = intent.getDoubleExtra("DISCOUNT_NUM", 0.0)
        }
        val rightTitle = getString(R.string.Save)
        val title = getString(R.string.discount)
        initTitleBar(title, {
            clickBack()
        }, rightTitle, {
            clickBack()
        })
        // Runs after the extras are read, so the wheel position and the value row both reflect the
        // incoming type.
        initPickerView()
        setRateView()
        val layout = findViewById<FrameLayout>(R.id.mDiscountLayout)
        layout?.setOnClickListener {
            if (mShowOption) {
                findViewById<PickerView>(R.id.mDiscountPickerView)?.visibility = View.GONE
            } else {
                findViewById<PickerView>(R.id.mDiscountPickerView)?.visibility = View.VISIBLE
            }
            // The flag flips after visibility is set, so each tap alternates between hiding and
            // showing the wheel.
            mShowOption = !mShowOption
        }
        val textWatcher = DecimalInputTextWatcher(findViewById(R.id.mEtRate))
        findViewById<EditText>(R.id.mEtRate)?.addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.mEtRate)?.setOnClickListener {
            // Moves the cursor to the end of the current text on each tap.
            findViewById<EditText>(R.id.mEtRate)?.setSelection(findViewById<EditText>(R.id.mEtRate).text.length)
        }
    }

    /**
     * 初始化选择器
     */
    private fun initPickerView() {
        val pickerView = findViewById<PickerView>(R.id.mDiscountPickerView)
        pickerView.setCurved(true)
        val arrayList = obtainPickerData()
        pickerView.setItems(arrayList) { pickerItem ->
            mDiscountType = obtainCurIndex(arrayList, pickerItem)
            setDiscountText(pickerItem)
            setRateView()
        }
        pickerView.selectedItemPosition = mDiscountType
    }

    /**
     * 获取选择事件源数据
     */
    private fun obtainPickerData(): List<PickerItem> {
        val arrayList = ArrayList<PickerItem>()
        // 无折扣
        val noDiscount = getString(R.string.NoDiscount)
        arrayList.add(PickerItem(noDiscount))
        // 百分比
        val percentage = getString(R.string.Percentage)
        arrayList.add(PickerItem(percentage))
        // 固定金额
        val flatAmount = getString(R.string.FlatAmount)
        arrayList.add(PickerItem(flatAmount))
        return arrayList
    }

    /**
     * 设置折扣文本
     */
    private fun setDiscountText(pickerItem: PickerItem) {
        findViewById<TextView>(R.id.mTvDiscount)?.text = pickerItem.getText()
    }

    /**
     * 设置折扣值输入视图
     */
    private fun setRateView() {
        if (mDiscountType == 0) {
            findViewById<View>(R.id.mRateLine)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.mRateLayout)?.visibility = View.GONE
        } else {
            findViewById<View>(R.id.mRateLine)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.mRateLayout)?.visibility = View.VISIBLE
            if (mDiscountType == 1) {
                findViewById<EditText>(R.id.mEtRate).hint = getString(R.string.DefaultDiscountAmount)
            } else {
                findViewById<EditText>(R.id.mEtRate).hint = getString(R.string.DefaultTotal)
            }
            // The field is prefilled only for a positive amount; a zero amount leaves it alone, so
            // the hint shows instead.
            if (mDiscountNum > 0.0) {
                findViewById<EditText>(R.id.mEtRate)?.setText(StringUtils.double2String4(mDiscountNum))
            }
        }
    }

    /**
     * 当前条目索引
     */
    private fun obtainCurIndex(arrayList: List<PickerItem>, pickerItem: PickerItem): Int {
        return arrayList.indexOf(pickerItem)
    }

    override fun onBackPressed() {
        clickBack()
    }

    /**
     * 点击返回
     */
    private fun clickBack() {
        val rateText = findViewById<EditText>(R.id.mEtRate)?.text.toString()
        // The field is parsed whatever the type, so type 0 still returns whatever number the
        // hidden field holds.
        mDiscountNum = StringUtils.string2Double(rateText)
        val intent = Intent()
        val bundle = Bundle()
        bundle.putInt("DISCOUNT_TYPE", mDiscountType)
        bundle.putDouble("DISCOUNT_NUM", mDiscountNum)
        intent.putExtras(bundle)
        // Every exit path reports RESULT_OK, so the caller always receives a type and number.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

}
