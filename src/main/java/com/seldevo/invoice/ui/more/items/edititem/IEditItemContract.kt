/*
 * Sets the contract between the edit-item screen and its presenter. The view side lists what the
 * presenter drives: titles, the total, discount display, the loader and finishing. The presenter
 * side takes raw field text from the screen. EmptyView answers every call with nothing.
 */
package com.seldevo.invoice.ui.more.items.edititem

import android.content.Context
import android.content.Intent
import com.seldevo.invoice.db.Item
import com.seldevo.mvp.ILifeCircle
import com.seldevo.mvp.IMvpView
import com.seldevo.mvp.MvpControl

interface IEditItemContract {

    /**
     * The presenter drives each of these: it decides the titles, visibility, total text and when
     * to finish.
     */
    interface IView : IMvpView {
        fun finishThis()
        fun finishThisAndResult()
        fun showExitTipDialog()
        fun initViewByItem(item: Item?)
        fun initTitleAdd()
        fun initTitleEdit()
        fun setTotal(total: String)
        fun setDiscountText(discount: String)
        fun showDiscountAmountView()
        fun hideDiscountAmountView()
        fun setDiscountAmountText(amount: String)
        fun showSaveToItemsView()
        fun hideSaveToItemsView()
        fun showLoad()
        fun hideLoad()
    }

    /**
     * The screen calls these with unparsed field text. loadPage must come before the others.
     */
    interface IPresenter : ILifeCircle {
        fun loadPage(context: Context, intent: Intent)
        fun deleteItem()
        fun selectDiscount(discount: Int)
        fun applyTaxes(apply: Boolean)
        fun unitCostInputChange(unitCost: String?)
        fun quantityInputChange(quantity: String)
        fun discountAmountInputChange(discountAmount: String?)
        /**
         * The fields are passed as text, so the presenter can tell empty input from zero.
         */
        fun clickBack(desc: String?, unitCost: String?, quantity: String?, details: String?, amount: String?)
    }

    /**
     * Returned by getEmptyView, so calls made without an attached view do nothing.
     */
    object EmptyView : IView {
        /**
         * Returns a new MvpControl on each call.
         */
        override fun getMvpControl() = MvpControl()
        override fun finishThis() {}
        override fun finishThisAndResult() {}
        override fun showExitTipDialog() {}
        override fun initViewByItem(item: Item?) {}
        override fun initTitleAdd() {}
        override fun initTitleEdit() {}
        override fun setTotal(total: String) {}
        override fun setDiscountText(discount: String) {}
        override fun showDiscountAmountView() {}
        override fun hideDiscountAmountView() {}
        override fun setDiscountAmountText(amount: String) {}
        override fun showSaveToItemsView() {}
        override fun hideSaveToItemsView() {}
        override fun showLoad() {}
        override fun hideLoad() {}
    }
}
