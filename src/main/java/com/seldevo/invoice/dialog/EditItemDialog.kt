/*
 * A bottom-anchored dialog for editing one invoice line item. newInstance packs the item and a
 * tax-edit flag into the fragment arguments, and initView unpacks them and fills the fields.
 * saveItem writes the field values back into that same item object and passes it to the callback.
 * Text watchers on unit cost, discount amount and quantity call setTotal, so the shown total
 * follows the inputs. The chosen discount type is held in mDiscountType, not in the item, until
 * the user saves.
 */
package com.seldevo.invoice.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.base.BaseDialogFragment
import com.seldevo.invoice.callback.DecimalInputTextWatcher
import com.seldevo.invoice.callback.EditItemCallback
import com.seldevo.invoice.callback.InputChangeCallback
import com.seldevo.invoice.callback.SelectDiscountCallback
import com.seldevo.invoice.db.InvoiceItem
import com.seldevo.invoice.db.Item
import com.seldevo.invoice.utils.ScreenUtil
import com.seldevo.invoice.utils.StringUtils
import com.seldevo.invoice.widget.CustomEditText
import com.suke.widget.SwitchButton

@ViewInDef(bindLayoutId = R.layout.dialog_edit_item)
class EditItemDialog : BaseDialogFragment() {

    private lateinit var mItem: InvoiceItem
    /**
     * The tax row shows only when this flag and the tax switch are both on.
     */
    private var mShowEditTax: Boolean = false
    // 0: no discount, 1: percentage discount, 2: fixed amount discount
    private var mDiscountType: Int = 0
    /**
     * When no callback is set, saving still writes into mItem and closes the dialog, but no one is
     * told about the edit.
     */
    private var mCallback: EditItemCallback? = null

    fun setCallback(callback: EditItemCallback?) {
        mCallback = callback
    }

    override fun initView(view: View) {
        // Without arguments, initView returns before any listener is attached or any field is
        // filled.
        val data = arguments ?: return
        mItem = data.getSerializable("EDIT_ITEM") as InvoiceItem
        mShowEditTax = data.getBoolean("SHOW_EDIT_TAX")
        // Cancel only dismisses, so the callback is not called and the item keeps its old values.
        this.view?.findViewById<TextView>(R.id.mTvCancel)!!.setOnClickListener { dismiss() }
        this.view?.findViewById<TextView>(R.id.mTvSave)!!.setOnClickListener { saveItem() }
        this.view?.findViewById<FrameLayout>(R.id.mDiscountLayout)!!.setOnClickListener { showSelectDiscountDialog() }
        setViewByItem()
    }

    private fun setViewByItem() {
        // The selector and saveItem read the discount type from this copy, so choosing a new type
        // leaves mItem.discount unchanged until save.
        mDiscountType = mItem.discount
        view?.findViewById<EditText>(R.id.mEtDescription)?.setText(mItem.description)
        view?.findViewById<EditText>(R.id.mEtUnitCost)?.setText(StringUtils.double2String2(mItem.unitCost))
        view?.findViewById<CustomEditText>(R.id.mEtQuantity)?.setText(mItem.quantity.toString())
        setDiscountAmountView()
        // This overwrites any total that setDiscountAmountView just computed, so the dialog first
        // shows the item's stored price string.
        view?.findViewById<TextView>(R.id.mTvTotal)?.text = mItem.priceStr

        view?.findViewById<SwitchButton>(R.id.mSwitchBtn)?.isChecked = mItem.applyTaxes
        view?.findViewById<EditText>(R.id.mEtDetails)?.setText(mItem.details)
        setTaxRateView(mItem.applyTaxes)

        if (mItem.taxRate > 0) {
            view?.findViewById<EditText>(R.id.mEtTaxRate)!!.setText(StringUtils.formatPercentage(mItem.taxRate))
        }

        // All watchers are attached after the fields are filled above, so filling them does not
        // call setTotal.
        val taxRateWatcher = DecimalInputTextWatcher(view?.findViewById<EditText>(R.id.mEtTaxRate))
        view?.findViewById<EditText>(R.id.mEtTaxRate)?.addTextChangedListener(taxRateWatcher)
        view?.findViewById<SwitchButton>(R.id.mSwitchBtn)?.setOnCheckedChangeListener { _, isChecked -> setTaxRateView(isChecked) }

        val unitCostWatcher = DecimalInputTextWatcher(view?.findViewById<EditText>(R.id.mEtUnitCost)).apply {
            setInputChangeCallback(object : InputChangeCallback {
                override fun inputChange(content: String) {
                    setTotal()
                }
            })
        }
        view?.findViewById<EditText>(R.id.mEtUnitCost)?.addTextChangedListener(unitCostWatcher)
        val discountAmountWatcher = DecimalInputTextWatcher(view?.findViewById<EditText>(R.id.mEtDiscountAmount)).apply {
            setInputChangeCallback(object : InputChangeCallback {
                override fun inputChange(content: String) {
                    setTotal()
                }
            })
        }
        view?.findViewById<EditText>(R.id.mEtDiscountAmount)?.addTextChangedListener(discountAmountWatcher)
        val quantityWatcher = DecimalInputTextWatcher(view?.findViewById<CustomEditText>(R.id.mEtQuantity)).apply {
            setInputChangeCallback(object : InputChangeCallback {
                override fun inputChange(content: String) {
                    setTotal()
                }
            })
        }
        view?.findViewById<CustomEditText>(R.id.mEtQuantity)?.addTextChangedListener(quantityWatcher)
    }

    private fun setTaxRateView(isShow: Boolean) {
        // For example, with the switch on but mShowEditTax false, both tax views are GONE.
        val taxView = if (isShow && mShowEditTax) View.VISIBLE else View.GONE
        view?.findViewById<View>(R.id.mTaxLineView)?.visibility = taxView
        view?.findViewById<LinearLayout>(R.id.mTaxLayout)?.visibility = taxView
    }

    private fun saveItem() {
        val description = view?.findViewById<EditText>(R.id.mEtDescription)?.text.toString()
        val unitCost = view?.findViewById<EditText>(R.id.mEtUnitCost)?.text.toString()
        // A missing description or unit cost opens the discard prompt instead of saving, and mItem
        // is not changed.
        if (description.isEmpty() || unitCost.isEmpty()) {
            showExitTipDialog()
            return
        }
        mItem.description = description
        mItem.unitCost = StringUtils.string2Double(unitCost)
        val quantity = view?.findViewById<CustomEditText>(R.id.mEtQuantity)!!.text.toString()
        // Quantity is saved through string2Int, while setTotal reads the same text with
        // string2Double.
        mItem.quantity = StringUtils.string2Int(quantity)
        mItem.discount = mDiscountType
        val discountAmount = view?.findViewById<EditText>(R.id.mEtDiscountAmount)!!.text.toString()
        mItem.discountAmount = StringUtils.string2Double(discountAmount)

        mItem.applyTaxes = view?.findViewById<SwitchButton>(R.id.mSwitchBtn)!!.isChecked
        mItem.details = view?.findViewById<EditText>(R.id.mEtDetails)!!.text.toString()
        // The tax rate is read even when the tax views are hidden, so any text left in that field
        // is still saved.
        val taxRate = view?.findViewById<EditText>(R.id.mEtTaxRate)!!.text.toString()
        mItem.taxRate = StringUtils.string2Double(taxRate)

        // The callback receives the same mItem instance that was just changed in place.
        mCallback?.updateItem(mItem)
        dismiss()
    }

    private fun setDiscountAmountView() {
        // With no discount, the amount row is hidden and the total is recomputed from unit cost
        // times quantity only. Any text still in the amount field stays there.
        if (mDiscountType == Item.NONE) {
            setTotal()
            view?.findViewById<View>(R.id.mDiscountAmountLine)?.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.mDiscountAmountLayout)?.visibility = View.GONE
        } else {
            view?.findViewById<View>(R.id.mDiscountAmountLine)?.visibility = View.VISIBLE
            view?.findViewById<LinearLayout>(R.id.mDiscountAmountLayout)?.visibility = View.VISIBLE
            // A stored positive amount is written into the field. A percentage gets a "%" suffix.
            // Writing this text fires the discount watcher, which recomputes the total.
            if (mItem.discountAmount > 0) {
                if (mDiscountType == Item.PERCENTAGE) {
                    view?.findViewById<EditText>(R.id.mEtDiscountAmount)?.setText(StringUtils.formatPercentage(mItem.discountAmount) + "%")
                } else {
                    view?.findViewById<EditText>(R.id.mEtDiscountAmount)?.setText(StringUtils.double2String2(mItem.discountAmount))
                }
            } else {
                // With no stored amount, only a hint is set, and the total is not recomputed here.
                if (mDiscountType == Item.PERCENTAGE) {
                    view?.findViewById<EditText>(R.id.mEtDiscountAmount)?.hint = getString(R.string.DefaultDiscountAmount)
                } else {
                    view?.findViewById<EditText>(R.id.mEtDiscountAmount)?.hint = getString(R.string.DefaultTotal)
                }
            }
        }
        // The label text for the current type comes from Item.getDiscountStr.
        view?.findViewById<TextView>(R.id.mTvDiscount)?.text = Item.getDiscountStr(mContext, mDiscountType)
    }

    private fun setTotal() {
        val unitCost = view?.findViewById<EditText>(R.id.mEtUnitCost)!!.text.toString()
        val discountAmount = view?.findViewById<EditText>(R.id.mEtDiscountAmount)!!.text.toString()
        val quantity = view?.findViewById<CustomEditText>(R.id.mEtQuantity)!!.text.toString()
        val unitCostDb = StringUtils.string2Double(unitCost)
        val discountAmountDb = StringUtils.string2Double(discountAmount)
        val quantityDb = StringUtils.string2Double(quantity)
        val total = when (mDiscountType) {
            // For example, a unit cost of 20, a 10 percent discount and a quantity of 3 give (20 -
            // 10*20/100)*3 = 54.
            Item.PERCENTAGE -> ((unitCostDb - discountAmountDb * unitCostDb / 100) * quantityDb)
            // An amount discount is taken once from the line total: 20*3 - 10 = 50 for the same
            // inputs with an amount of 10.
            Item.AMOUNT -> (unitCostDb * quantityDb - discountAmountDb)
            else -> unitCostDb * quantityDb
        }
        view?.findViewById<TextView>(R.id.mTvTotal)!!.text = StringUtils.double2String2(total)
    }

    private fun showSelectDiscountDialog() {
        val dialog = SelectDiscountDialog.newInstance()
        dialog.setSelectCallback(object : SelectDiscountCallback {
            override fun selectDiscount(discount: Int) {
                // Only the local type changes. setDiscountAmountView then shows or hides the
                // amount row and refreshes the label.
                mDiscountType = discount
                setDiscountAmountView()
            }
        })
        dialog.show(childFragmentManager, "SelectDiscountDialog")
    }

    private fun showExitTipDialog() {
        val tipText = getString(R.string.ExitEditingTipText)
        val sure = getString(R.string.Discard)
        val cancel = getString(R.string.Edit)
        // Discard closes this edit dialog without saving. Edit has no action, so only the prompt
        // closes.
        val dialog = NormalTipDialog(tipText, sure, cancel, { dismiss() }, null)
        dialog.show(childFragmentManager, "ExitEdit")
    }

    override fun setDialogWidth(): Int {
        return ScreenUtil.getScreenWidth(mContext)
    }

    override fun setDialogHeight(): Int {
        // The dialog fills the screen height minus 91dp, converted to pixels, and sits at the
        // bottom through setDialogGravity.
        return ScreenUtil.getScreenHeight(mContext) - ScreenUtil.dip2px(mContext, 91F)
    }

    override fun onStart() {
        super.onStart()
        // The window animation is set in onStart, after super.onStart.
        dialog?.window?.setWindowAnimations(R.style.dialogWindowAnim)
    }

    override fun setDialogGravity(): Int {
        return Gravity.BOTTOM
    }

    companion object {
        /**
         * The item and flag are stored under the same keys that initView reads back. A Bundle
         * keeps them across fragment re-creation.
         */
        fun newInstance(item: InvoiceItem, showEditTax: Boolean): EditItemDialog {
            val dialog = EditItemDialog()
            val bundle = Bundle()
            bundle.putSerializable("EDIT_ITEM", item)
            bundle.putBoolean("SHOW_EDIT_TAX", showEditTax)
            dialog.arguments = bundle
            return dialog
        }
    }
}
