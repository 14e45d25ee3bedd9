/*
 * Add/edit screen for one invoice item. It fills the input fields from an Item that the presenter
 * passes to initViewByItem, then sends each edit to EditItemPresenter: quantity, unit cost,
 * discount amount, discount type and the tax switch. The presenter calls back through the IView
 * methods to update the total, show or hide the discount-amount row, and finish. Back and Save
 * both collect the raw field text and hand it to the presenter's clickBack. Delete only reaches
 * the presenter after a confirmation dialog. The screen is opened through the companion start,
 * which writes the intent extras that loadPage receives.
 */
package com.seldevo.invoice.ui.more.items.edititem

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View

import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.base.BaseActivity
import com.seldevo.invoice.callback.CustomTextChanged
import com.seldevo.invoice.callback.DecimalInputTextWatcher
import com.seldevo.invoice.callback.InputChangeCallback
import com.seldevo.invoice.callback.SelectDiscountCallback
import com.seldevo.invoice.db.Item
import com.seldevo.invoice.dialog.NormalTipDialog
import com.seldevo.invoice.dialog.SelectDiscountDialog
import com.seldevo.invoice.utils.ClickUtil
import com.seldevo.invoice.utils.StringUtils
import com.seldevo.invoice.utils.T
import kotlinx.android.synthetic.main.activity_edit_item.*

@ViewInDef(bindLayoutId = R.layout.activity_edit_item)
class EditItemActivity : BaseActivity(), IEditItemContract.IView {

    // Created with the activity and holds this view, so presenter callbacks land on the methods
    // below.
    private val mPresenter = EditItemPresenter(this)

    override fun initView() {
        // Gives the presenter the launching intent, which carries the EDIT_ITEM and TEMP_ITEM
        // extras written by start.
        mPresenter.loadPage(mContext, intent)

        mDiscountLayout?.let {
            it.setOnClickListener {
                // Drops repeated taps so that one quick double tap opens only one discount dialog.
                if (ClickUtil.isTooFast())
                    return@setOnClickListener
                showSelectDiscountDialog()
            }
        }
        mSwitchBtn?.let{
            // Each toggle of the switch is passed to the presenter as the item's tax flag.
            it.setOnCheckedChangeListener { _, isChecked ->
                mPresenter.applyTaxes(isChecked)
            }
        }
    }

    override fun initTitleEdit() {
        // In edit mode the right-hand title button deletes, but only after the confirmation
        // dialog.
        initTitleBar(getString(R.string.EditItem), lListener = {
            clickBack()
        }, rText = getString(R.string.Delete), rListener = {
            if (ClickUtil.isTooFast())
                return@initTitleBar
            showDeleteItemDialog()
        })
    }

    override fun initTitleAdd() {
        initTitleBar(getString(R.string.AddItem), lListener = {
            clickBack()
        }, rText = getString(R.string.Save), rListener = {
            clickSave()
        })
    }

    override fun initViewByItem(item: Item?) {
        // With no item the fields stay blank, and none of the text watchers below are attached.
        item ?: return

        mEtDescription?.let { it.setText(StringUtils.getNotNullStr(item.description)) }
        mEtUnitCost?.let { it.setText(StringUtils.double2String3(item.unitCost)) }
        mEtQuantity?.let { it.setText(StringUtils.int2String(item.quantity)) }
        // The quantity callback is attached after its text is set, so the prefill does not trigger
        // quantityInputChange.
        mEtQuantity?.let {
            it.setTextChangedCallback(object : CustomTextChanged {
                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // A null CharSequence is sent as an empty string, so the presenter always
                    // receives a String.
                    var content = ""
                    if (s != null) {
                        content = s.toString()
                    }
                    mPresenter.quantityInputChange(content)
                }
            })
        }
        mTvDiscount?.let { it.setText(Item.getDiscountStr(mContext, item.discount)) }
        // The field format depends on the discount type. AMOUNT uses three-decimal text.
        // PERCENTAGE uses formatPercentage followed by "%". Any other discount value leaves the
        // field untouched.
        if (item.discount == Item.AMOUNT) {
            mEtDiscountAmount?.let {
                it.setText(StringUtils.double2String3(item.discountAmount))
            }
        } else if (item.discount == Item.PERCENTAGE) {
            mEtDiscountAmount?.let {
                it.setText(
                    StringUtils.formatPercentage(item.discountAmount) + "%"
                )
            }
        }
        mSwitchBtn?.let { it.setChecked(item.applyTaxes) }
        mEtDetails?.let { it.setText(StringUtils.getNotNullStr(item.details)) }

        // The decimal watchers are added only after the prefill, so the initial values do not
        // reach unitCostInputChange or discountAmountInputChange.
        val decimalTextWatcherUnitCost = DecimalInputTextWatcher(mEtUnitCost)
        decimalTextWatcherUnitCost.setInputChangeCallback(object : InputChangeCallback {
            override fun inputChange(content: String) {
                mPresenter.unitCostInputChange(content)
            }
        })
        mEtUnitCost.addTextChangedListener(decimalTextWatcherUnitCost)
        val decimalTextWatcherDiscountAmount = DecimalInputTextWatcher(mEtDiscountAmount)
        decimalTextWatcherDiscountAmount.setInputChangeCallback(object : InputChangeCallback {
            override fun inputChange(content: String) {
                mPresenter.discountAmountInputChange(content)
            }
        })
        mEtDiscountAmount.addTextChangedListener(decimalTextWatcherDiscountAmount)
    }

    override fun showSaveToItemsView() {
        mSaveToItemsLayout?.let { it.visibility = View.VISIBLE }
    }

    override fun hideSaveToItemsView() {
        mSaveToItemsLayout.visibility = View.GONE
    }

    override fun showDiscountAmountView() {
        mDiscountAmountLayout?.let { it.visibility = View.VISIBLE }
        mDiscountAmountLine?.let { it.visibility = View.VISIBLE }
    }

    override fun hideDiscountAmountView() {
        mDiscountAmountLayout?.let { it.visibility = View.GONE }
        mDiscountAmountLine?.let { it.visibility = View.GONE }
    }

    override fun setDiscountText(discount: String) {
        mTvDiscount.setText(discount)
    }

    override fun setDiscountAmountText(amount: String) {
        mEtDiscountAmount.setText(amount)
    }

    override fun finishThis() {
        finish()
    }

    override fun finishThisAndResult() {
        // RESULT_OK reaches the activity that launched this screen with REQUEST_CODE.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun showExitTipDialog() {
        // Discard closes the screen without passing the field values to the presenter. The Edit
        // button has no action attached.
        val tipDialog = NormalTipDialog(getString(R.string.ExitEditingTipText), getString(R.string.Discard), getString(R.string.Edit), lListener = {
            finish()
        }, rListener = null)
        tipDialog.show(supportFragmentManager, "ExitEdit")
    }

    override fun setTotal(total: String) {
        mTvTotal?.let { it.setText(total) }
    }

    override fun showLoad() {
        showLoading()
    }

    override fun hideLoad() {
        hideLoading()
    }

    private fun showDeleteItemDialog() {
        // Only the right-hand Delete button leads to the presenter's deleteItem. Cancel has no
        // action attached.
        val tipDialog = NormalTipDialog(getString(R.string.DeleteItemTip), getString(R.string.Cancel),getString(R.string.Delete), lListener = null, rListener = {
            mPresenter.deleteItem()
        })
        tipDialog.show(supportFragmentManager, "DeleteItem")
    }

    private fun showSelectDiscountDialog() {
        val dialog = SelectDiscountDialog.newInstance()
        dialog.setSelectCallback(object : SelectDiscountCallback {
            override fun selectDiscount(discount: Int) {
                mPresenter.selectDiscount(discount)
            }
        })
        dialog.show(supportFragmentManager, "SelectDiscountDialog")
    }

    // System back takes the same path as the title-bar back button, so the presenter sees the
    // current field values either way.
    override fun onBackPressed() {
        clickBack()
    }

    private fun clickBack() {
        val description = mEtDescription?.text.toString()
        val unitCost = mEtUnitCost?.text.toString()
        val quantity = mEtQuantity?.text.toString()
        val discountAmount = mEtDiscountAmount?.text.toString()
        val details = mEtDetails?.text.toString()
        // The argument order is description, unitCost, quantity, details, discountAmount, which is
        // not the order the fields are read in.
        mPresenter.clickBack(description, unitCost, quantity, details, discountAmount)
    }

    private fun clickSave() {
        // Saving requires a non-empty description; otherwise a hint toast is shown. A valid save
        // then reuses clickBack to hand the values to the presenter.
        if (mEtDescription?.text.toString().isEmpty()) {
            T.showShort(getString(R.string.DescHint))
            return
        }
        clickBack()
    }

    companion object {
        const val REQUEST_CODE = 1024
        /**
         * The context must be an Activity because the cast throws for any other Context. A null
         * item adds no EDIT_ITEM extra, while TEMP_ITEM is always written.
         */
        fun start(context: Context, item: Item?, isTempItem: Boolean) {
            val intent = Intent(context, EditItemActivity::class.java)
            item?.let {
                intent.putExtra("EDIT_ITEM", item)
            }
            intent.putExtra("TEMP_ITEM", isTempItem)
            (context as Activity).startActivityForResult(intent, REQUEST_CODE)
        }
    }
}
