/*
 * Declares the contract between the payment history screen and its presenter. The view builds,
 * refreshes and closes the payment list and shows or hides a loading state, while the presenter
 * reacts to page load, list refresh and back presses. EmptyView implements every view call as a
 * no-op.
 */
package com.seldevo.invoice.ui.invoice.send.payrecord

import com.seldevo.invoice.db.Payment
import com.seldevo.mvp.ILifeCircle
import com.seldevo.mvp.IMvpView
import com.seldevo.mvp.MvpControl

interface IRecordPaymentContract {
    interface IView : IMvpView {
        fun setViewListener()

        fun initRecordPayment(payments: MutableList<Payment>)

        fun updatePayment(payments: MutableList<Payment>)

        fun showLoadView()

        fun hideLoadView()

        fun finishThis()

    }

    interface IPresenter : ILifeCircle {

        fun clickBack()

        fun loadPage()

        fun updatePayment()

    }

    /**
     * Every method body is empty, so a presenter holding this object can call any view method
     * without effect.
     */
    object EmptyView : IView {
        override fun setViewListener() {}

        override fun initRecordPayment(payments: MutableList<Payment>) {}

        override fun updatePayment(payments: MutableList<Payment>) {}

        override fun showLoadView() {}

        override fun hideLoadView() {}

        override fun finishThis() {}

        override fun getMvpControl(): MvpControl {
            // A new MvpControl is built on each call rather than kept in a field.
            return MvpControl()
        }

    }
}
