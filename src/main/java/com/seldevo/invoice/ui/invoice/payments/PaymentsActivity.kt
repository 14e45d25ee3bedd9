/*
 * Shows the payments recorded for the invoice being edited, with paid and balance-due totals, and
 * lets the user add, edit or delete them. The invoice total comes from the PAYMENT_TOTAL intent
 * extra. The payment list and its paid sum are read from AddInvoiceHelper, so this screen and
 * EditPaymentsActivity work on the same shared state. Adding or editing opens EditPaymentsActivity
 * for a result, and RESULT_OK reloads the list and totals.
 */
package com.seldevo.invoice.ui.invoice.payments

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.adapter.PaymentAdapter
import com.seldevo.invoice.base.BaseActivity
import com.seldevo.invoice.callback.PaymentCallback
import com.seldevo.invoice.dialog.NormalTipDialog
import com.seldevo.invoice.helper.AddInvoiceHelper
import com.seldevo.invoice.ui.invoice.editpayments.EditPaymentsActivity
import com.seldevo.invoice.utils.ClickUtil
import com.seldevo.invoice.utils.StringUtils
import kotlinx.android.synthetic.main.activity_payments.*

/**
 * 支付列表
 */
@ViewInDef(bindLayoutId = R.layout.activity_payments)
class PaymentsActivity : BaseActivity() {

    private var mAdapter: PaymentAdapter? = null

    // Invoice total from the launching intent. It stays 0.0 when the extra is absent, so the
    // balance due then shows the negative of the amount paid.
    private var mTotalAmount = 0.0

    companion object {
        /**
         * Request codes for EditPaymentsActivity; onActivityResult reloads the list only for these
         * two.
         */
        const val ADD_PAID = 768
        const val EDIT_PAID = 769
    }

    override fun initView() {
        val title = getString(R.string.Payments)
        initTitleBar(title)

        initViewByData()

        mAddPaymentLayout.setOnClickListener {
            if (ClickUtil.isTooFast()) return@setOnClickListener
            addPayment()
        }

    }

    /**
     * 根据数据更新view
     */
    private fun initViewByData() {
        mTotalAmount = intent?.getDoubleExtra("PAYMENT_TOTAL", 0.0) ?: 0.0
        mTvTotal?.text = StringUtils.double2String2(mTotalAmount)

        setPayments()
    }

    /**
     * 设置支付列表
     */
    private fun setPayments() {
        val list = AddInvoiceHelper.obtainPayments()

        // The adapter and its callbacks are built once. Later calls, such as after returning from
        // the edit screen, only hand it the freshly read list.
        if (null == mAdapter) {
            mRvPaid?.layoutManager = LinearLayoutManager(mContext)
            mAdapter = PaymentAdapter(list)
            mRvPaid?.adapter = mAdapter
            mAdapter?.setCallback(object : PaymentCallback {
                override fun delete(position: Int) {
                    if (ClickUtil.isTooFast()) return
                    showDeleteDialog(position)
                }

                override fun clickItem(position: Int) {
                    if (ClickUtil.isTooFast()) return
                    editPayment(position)
                }

            })
        } else {
            mAdapter?.setList(list)
        }

        calAmount()
    }

    /**
     * 新增支付
     */
    private fun addPayment() {
        EditPaymentsActivity.start(this, true, ADD_PAID)
    }

    /**
     * 编辑支付
     */
    private fun editPayment(position: Int) {
        // The edited row's index is stored in AddInvoiceHelper rather than sent in the intent, so
        // it must be set before the edit screen starts.
        AddInvoiceHelper.setEditPaymentIndex(position)
        EditPaymentsActivity.start(this, false, EDIT_PAID)
    }

    /**
     * 展示删除弹窗
     */
    private fun showDeleteDialog(position: Int) {
        val content = getString(R.string.DeletePaymentTip)
        val cancel = getString(R.string.Cancel)
        val confirm = getString(R.string.Delete)

        NormalTipDialog(content, cancel, confirm, null) {
            // The shared list is changed first, then the adapter is told only of the removed row,
            // and the totals are recomputed from the helper.
            AddInvoiceHelper.deletePayment(position)
            mAdapter!!.notifyItemRemoved(position)
            calAmount()
        }.show(supportFragmentManager, "DeleteClient")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == ADD_PAID || requestCode == EDIT_PAID) {
            if (resultCode == Activity.RESULT_OK) {
                setPayments()
            }
        }
    }

    /**
     * 计算支付和剩余支付
     */
    private fun calAmount() {
        val paid = AddInvoiceHelper.obtainPaidTotal()
        mTvPaid?.text = StringUtils.double2String2(paid)

        // Example: a 100.0 total with 30.0 paid shows 70.0 due, and overpaying gives a negative
        // value.
        val balanceDue = mTotalAmount - paid
        mTvBalanceDue?.text = StringUtils.double2String5(balanceDue)
    }

}
