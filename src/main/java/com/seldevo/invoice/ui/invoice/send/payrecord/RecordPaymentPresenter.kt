/*
 * Loads the selected invoice's payments into AddInvoiceHelper's working list and passes that list
 * to the view. After an edit, the view gets the refreshed list and a flag is set. On back, the
 * flag decides whether to save first or just finish. Temporary helper data is deleted when the
 * presenter is destroyed.
 */
package com.seldevo.invoice.ui.invoice.send.payrecord

import com.seldevo.invoice.db.Invoice
import com.seldevo.invoice.event.UpdateInvoiceEvent
import com.seldevo.invoice.helper.AddInvoiceHelper
import com.seldevo.invoice.helper.InvoiceHelper
import com.seldevo.mvp.IMvpView
import com.seldevo.mvp.base.BaseMvpPresenter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RecordPaymentPresenter(iMvpView: IMvpView) :
    BaseMvpPresenter<IRecordPaymentContract.IView>(iMvpView), IRecordPaymentContract.IPresenter {


    override fun getEmptyView(): IRecordPaymentContract.IView {
        return IRecordPaymentContract.EmptyView
    }

    /**
     * Set in initPayments, so loadPage must run before clickBack can save.
     */
    lateinit var mInvoice: Invoice
    /**
     * Set by updatePayment and never reset, so any edit result causes a save on back.
     */
    private var mNeedUpdate = false
    override fun loadPage() {
        getView().setViewListener()
        initPayments()
    }

    override fun updatePayment() {
        mNeedUpdate = true
        getView().updatePayment(AddInvoiceHelper.obtainPayments())
    }

    override fun clickBack() {
        //判断是否更新过数据
        if (mNeedUpdate) {
            getView().showLoadView()
            // Payments are saved on the IO dispatcher. Saving the invoice, posting the event and
            // closing the screen then run on Main, in that order.
            CoroutineScope(Dispatchers.IO).launch {
                AddInvoiceHelper.savePayments(mInvoice)
                CoroutineScope(Dispatchers.Main).launch {
                    mInvoice.save()
                    //通知发票详情页面更新
                    UpdateInvoiceEvent.post()
                    getView().hideLoadView()
                    getView().finishThis()
                }
            }

        } else {
            getView().finishThis()
        }
    }

    private fun initPayments() {
        mInvoice = InvoiceHelper.obtainSelectInvoice()
        // The return value is discarded here. The no-argument call below supplies the list for the
        // view.
        AddInvoiceHelper.obtainPayments(mInvoice)
        getView().initRecordPayment(AddInvoiceHelper.obtainPayments())
    }

    override fun onDestroy() {
        // Temporary payment data is cleared on every destroy, whether or not it was saved.
        AddInvoiceHelper.deleteTempData()
        super.onDestroy()
    }

}
