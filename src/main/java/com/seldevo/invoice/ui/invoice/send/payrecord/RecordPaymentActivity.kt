/*
 * Shows the selected invoice's payments in a list and lets the user add or edit one in
 * EditPaymentsActivity. Page setup, list refreshes and closing all go through
 * RecordPaymentPresenter, which calls back into this activity through the view interface. When the
 * editor returns RESULT_OK, the presenter reloads the list. Back presses, from the title bar or
 * the system button, go to the presenter rather than finishing directly, so changed payments can
 * be saved first.
 */
package com.seldevo.invoice.ui.invoice.send.payrecord

import android.app.Activity
import android.content.Intent

import androidx.recyclerview.widget.LinearLayoutManager

import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.adapter.PaymentHistoryAdapter
import com.seldevo.invoice.base.BaseActivity
import com.seldevo.invoice.db.Payment
import com.seldevo.invoice.helper.AddInvoiceHelper
import com.seldevo.invoice.ui.invoice.editpayments.EditPaymentsActivity
import com.seldevo.invoice.utils.ClickUtil
import kotlinx.android.synthetic.main.activity_record_payment.*

@ViewInDef(bindLayoutId = R.layout.activity_record_payment)
class RecordPaymentActivity : BaseActivity(), IRecordPaymentContract.IView {

    // The presenter receives this activity as its view at construction, before initView runs.
    private val mPresenter = RecordPaymentPresenter(this)
    private var mAdapter: PaymentHistoryAdapter? = null

    override fun initView() {
        initTitleBar(getString(R.string.PaymentHistory)) {
            mPresenter.clickBack()
        }
        // loadPage makes the presenter call setViewListener and initRecordPayment on this
        // activity.
        mPresenter.loadPage()
    }

    override fun setViewListener() {
        mBtnAddRecord?.setOnClickListener {
            // Fast repeat taps are ignored, so a double tap does not open the editor twice.
            if (ClickUtil.isTooFast()) return@setOnClickListener
            start2AddPayment()
        }
    }

    override fun initRecordPayment(payments: MutableList<Payment>) {

        mRecordPaymentRv.layoutManager = LinearLayoutManager(mContext)
        // The adapter gets the list from the presenter, and later updates replace it through
        // setList.
        mAdapter = PaymentHistoryAdapter(payments)
        mRecordPaymentRv.adapter = mAdapter

        mAdapter?.setOnItemClickListener { _, _, index ->
            if (ClickUtil.isTooFast()) return@setOnItemClickListener
            start2EditPayment(index)
        }

    }

    private fun start2AddPayment() {
        EditPaymentsActivity.start(this, true, REQUEST_CODE_ADD)

    }

    private fun start2EditPayment(index: Int) {
        // The start call passes only a flag and a request code, so the tapped position is stored
        // in AddInvoiceHelper before the editor opens.
        AddInvoiceHelper.setEditPaymentIndex(index)
        EditPaymentsActivity.start(this, false, REQUEST_CODE_EDIT)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled edit or any other request code leaves the list unchanged.
        if ((requestCode == REQUEST_CODE_ADD
                || requestCode == REQUEST_CODE_EDIT)
            && resultCode == Activity.RESULT_OK
        ) {
            mPresenter.updatePayment()
        }
    }

    override fun updatePayment(payments: MutableList<Payment>) {
        mAdapter?.setList(payments)
    }

    override fun showLoadView() {
        showLoading()
    }

    override fun hideLoadView() {
        hideLoading()
    }

    override fun finishThis() {
        finish()
    }

    override fun onBackPressed() {
        // Routing back through the presenter lets it save changed payments before finishing.
        mPresenter.clickBack()
    }

    companion object {
        /**
         * These codes let onActivityResult tell this screen's add (0x300, 768) and edit (0x301,
         * 769) results apart from others.
         */
        private const val REQUEST_CODE_ADD = 0X300
        private const val REQUEST_CODE_EDIT = 0X301
    }
}
