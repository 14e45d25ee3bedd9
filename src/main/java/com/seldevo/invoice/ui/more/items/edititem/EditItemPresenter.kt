/*
 * Backs a screen that adds or edits one Item. loadPage reads the intent to choose ADD or EDIT
 * mode, sets up the item, caches its numbers and fills the view. It must run first, because
 * mContext and mPageType throw if read before they are set. The input callbacks update cached unit
 * cost, quantity and discount amount, then redraw the total. clickBack then leaves, warns, or
 * copies the field text into the item and saves or updates it through ItemHelper.
 */
package com.seldevo.invoice.ui.more.items.edititem

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.seldevo.invoice.db.Item
import com.seldevo.invoice.helper.ItemHelper
import com.seldevo.invoice.utils.L
import com.seldevo.invoice.utils.StringUtils
import com.seldevo.mvp.IMvpView
import com.seldevo.mvp.base.BaseMvpPresenter
import kotlin.properties.Delegates

class EditItemPresenter(iMvpView: IMvpView) : BaseMvpPresenter<IEditItemContract.IView>(iMvpView), IEditItemContract.IPresenter{

    /**
     * Bound to the main looper, so the delayed finish in clickBack runs on the UI thread.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    companion object {
        const val TAG = "EditItemPresenter"
        // Only compared for equality with mPageType, to choose the title and whether to save or
        // update.
        const val ADD = 0x100
        const val EDIT = 0x200
    }

    private lateinit var mContext: Context
    /**
     * Reading this before initItem assigns it throws IllegalStateException.
     */
    private var mPageType by Delegates.notNull<Int>()
    /**
     * When true, the page runs in ADD mode even if an EDIT_ITEM extra is present, and the
     * save-to-items view is shown.
     */
    private var mTempItem = false
    private var mApplyTaxes = true
    private var mDiscount = 0
    private var mQuantity = 1

    /**
     * Cached inputs for setTotal, kept current by the input callbacks instead of being read back
     * from the view.
     */
    private var mUnitCost = 0.0
    private var mDiscountAmount = 0.0
    private var mItem: Item? = null

    override fun getEmptyView(): IEditItemContract.IView {
        return IEditItemContract.EmptyView
    }

    override fun loadPage(context: Context, intent: Intent) {
        mContext = context
        initItem(intent)
    }

    override fun deleteItem() {
        ItemHelper.deleteItem()
        view.finishThisAndResult()
    }

    /**
     * Shows the cached mDiscountAmount as a percentage or as a two-decimal amount, to match the
     * discount type. Any other value leaves the amount view as it was. It then recomputes the
     * total.
     */
    override fun selectDiscount(discount: Int) {
        mDiscount = discount
        view.setDiscountText(Item.getDiscountStr(mContext, discount))
        when(discount){
            Item.NONE->{
                view.hideDiscountAmountView()
            }
            Item.PERCENTAGE->{
                view.showDiscountAmountView()
                view.setDiscountAmountText("${StringUtils.formatPercentage(mDiscountAmount)}%")
            }
            Item.AMOUNT->{
                view.showDiscountAmountView()
                view.setDiscountAmountText(StringUtils.double2String2(mDiscountAmount))
            }
        }
        setTotal()
    }

    override fun applyTaxes(apply: Boolean) {
        // Only stored: setTotal ignores taxes. The value is compared in checkDataChange and
        // written to the item on save.
        mApplyTaxes = apply
    }

    override fun unitCostInputChange(unitCost: String?) {
        mUnitCost = StringUtils.string2Double(unitCost)
        setTotal()
    }

    override fun quantityInputChange(quantity: String) {
        mQuantity = StringUtils.string2Int(quantity)
        setTotal()
    }

    override fun discountAmountInputChange(discountAmount: String?) {
        mDiscountAmount = StringUtils.string2Double(discountAmount)
        setTotal()
    }

    /**
     * In EDIT mode with nothing changed, it finishes without a result. With both description and
     * unit cost empty, it finishes without saving. With only one of them empty, it shows the exit
     * dialog. ADD mode skips the change check.
     */
    override fun clickBack(desc: String?, unitCost: String?, quantity: String?, details: String?, amount: String?) {
        if (mPageType == EDIT && !checkDataChange(desc, unitCost, quantity, details, amount)){
            view.finishThis()
            return
        }
        if (desc.isNullOrEmpty() && unitCost.isNullOrEmpty()){
            view.finishThis()
            return
        }
        if (desc.isNullOrEmpty() || unitCost.isNullOrEmpty()){
            view.showExitTipDialog()
            return
        }
        mItem?.description = desc
        mItem?.unitCost = StringUtils.string2Double(unitCost)
        // Empty quantity text leaves the item's quantity as it was.
        if (!quantity.isNullOrEmpty()){
            mItem?.quantity = Integer.parseInt(quantity)
        }
        // The discount amount comes from the amount argument, not from mDiscountAmount.
        mItem?.discountAmount = StringUtils.string2Double(amount)
        mItem?.details = details
        mItem?.discount = mDiscount
        mItem?.applyTaxes = mApplyTaxes

        view.showLoad()
        if(mPageType == EDIT) {
            ItemHelper.updateItem(mItem)
        }else {
            ItemHelper.saveItem(mItem)
        }
        // The loader stays up for 500 ms before the page finishes with a result.
        mHandler.postDelayed({
            view.hideLoad()
            view.finishThisAndResult()
        }, 500)
    }

    private fun initItem(intent: Intent) {
        mTempItem = intent.getBooleanExtra("TEMP_ITEM", false)
        val editItem = intent.getSerializableExtra("EDIT_ITEM")
        // A missing EDIT_ITEM extra also means ADD, with a fresh Item.
        if(mTempItem || editItem == null) {
            mPageType = ADD
            mItem = Item()
        }else {
            mPageType = EDIT
            mItem = editItem as Item
        }
        view.initViewByItem(mItem)
        // Null item fields fall back to quantity 1, unit cost 0.0, discount 0.0 and taxes applied.
        // mDiscount is set later by selectDiscount.
        mQuantity = mItem?.quantity?:1
        mUnitCost = mItem?.unitCost?:0.0
        mDiscountAmount = mItem?.discountAmount?:0.0
        mApplyTaxes = mItem?.applyTaxes?:true
        setViewByType()
    }

    private fun setViewByType(){
        if(mTempItem){
            view.showSaveToItemsView()
        }else{
            view.hideSaveToItemsView()
        }
        if(mPageType == ADD){
            view.initTitleAdd()
        }else{
            view.initTitleEdit()
        }
        // initItem always assigns mItem before this, so the !! holds. This call also sets
        // mDiscount and draws the first total.
        selectDiscount(mItem!!.discount)
    }

    /**
     * Returns false, meaning no change, when there is no item or all seven compared fields match
     * it.
     */
    private fun checkDataChange(desc: String?, unitCost: String?, quantity: String?, details: String?, amount: String?): Boolean{
        if (mItem == null){
            return false
        }
        // Unit cost and amount are compared as parsed doubles. For example, text "5.0" matches a
        // stored 5.0.
        if (desc == mItem?.description &&
            StringUtils.string2Double(unitCost) == mItem?.unitCost &&
            StringUtils.string2Int(quantity) == mItem?.quantity &&
            details == mItem?.details &&
            StringUtils.string2Double(amount) == mItem?.discountAmount &&
            mDiscount == mItem?.discount && mApplyTaxes == mItem?.applyTaxes){
            L.i(TAG,"数据不变")
            return false
        }
        L.i(TAG,"数据修改过")
        return true
    }

    /**
     * Any discount type other than NONE or PERCENTAGE takes the fixed-amount branch. For example,
     * unit cost 20, quantity 3 and 10 percent gives 60 - 6 = 54. A fixed amount of 70 gives -10,
     * which is clamped to 0.
     */
    private fun setTotal(){
        val total: String
        if (mItem == null){
            total = StringUtils.double2String2(0.0)
        }else if (mDiscount == Item.NONE){
            total = StringUtils.double2String2(mUnitCost * mQuantity)
        }else if (mDiscount == Item.PERCENTAGE){
            var dTotal = (mUnitCost * mQuantity) - (mQuantity * mUnitCost * mDiscountAmount / 100.0)
            if (dTotal < 0){
                dTotal = 0.0
            }
            total = StringUtils.double2String2(dTotal)
        }else {
            var dTotal = (mUnitCost * mQuantity) - mDiscountAmount
            if (dTotal < 0){
                dTotal = 0.0
            }
            total = StringUtils.double2String2(dTotal)
        }
        view.setTotal(total)
    }
}
