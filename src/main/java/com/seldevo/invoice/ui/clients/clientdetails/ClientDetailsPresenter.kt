/*
 * Holds the selected client and its invoices for the client details page and drives the view
 * through IClientDetailsContract.IView. loadPage reads the client from ClientsHelper, fills the
 * views via initViewByClient and selects the details tab, then repeats these steps whenever
 * ClientsHelper.mNeedUpdate emits. Two flags carry page state: mSelectDetails records the showing
 * tab and makes repeated tab clicks no-ops, while mEmptyDetails records whether any phone, mobile
 * or email exists.
 */
package com.seldevo.invoice.ui.clients.clientdetails

import androidx.lifecycle.LifecycleOwner

import com.seldevo.invoice.db.Client
import com.seldevo.invoice.db.Invoice
import com.seldevo.invoice.helper.ClientsHelper
import com.seldevo.invoice.utils.L
import com.seldevo.invoice.utils.StringUtils
import com.seldevo.invoice.utils.TimeUtils
import com.seldevo.mvp.IMvpView
import com.seldevo.mvp.base.BaseMvpPresenter

import java.util.Calendar

class ClientDetailsPresenter(iMvpView: IMvpView) :
    BaseMvpPresenter<IClientDetailsContract.IView>(iMvpView), IClientDetailsContract.IPresenter {
    private lateinit var mClient: Client
    private var mInvoices: MutableList<Invoice>? = null
    /**
     * False until the first clickDetails, so that first call passes its guard.
     */
    private var mSelectDetails = false
    /**
     * Cleared by initViewByClient when mobile, phone or email is present; a fax alone leaves it
     * true and the details tab shows the empty panel.
     */
    private var mEmptyDetails = true

    override fun getEmptyView(): IClientDetailsContract.IView {
        return IClientDetailsContract.EmptyView
    }

    override fun loadPage(owner: LifecycleOwner) {
        getView().setViewListener()
        // obtainClient runs before clickDetails so mEmptyDetails already reflects the client when
        // the panel is chosen.
        obtainClient()
        clickDetails()
        ClientsHelper.mNeedUpdate.observe(owner) {
            val client = ClientsHelper.obtainSelectClient()
            if (client != null) {
                // Resetting both flags lets a client who lost all contacts fall back to the empty
                // panel and lets the following clickDetails pass its guard.
                mSelectDetails = false
                mEmptyDetails = true
                mClient = client
                initViewByClient()
                clickDetails()
            }
        }
    }

    override fun editClient() {
        getView().toEditClient(mClient)
    }

    override fun clickDetails() {
        if (mSelectDetails) return
        mSelectDetails = true
        getView().setSelectDetails()
        if (mEmptyDetails) getView().showEmptyView() else getView().showDetailsView()
    }

    override fun clickActivity() {
        if (!mSelectDetails) return
        mSelectDetails = false
        getView().setSelectActivity()
        // The empty panel also covers a client with no invoices in the list.
        if (mInvoices == null || mInvoices!!.size <= 0) {
            getView().showEmptyView()
        } else {
            getView().showActivityView()
        }

    }

    override fun call() {
        // Phone wins and mobile is used when phone is null or empty; initViewByClient disables
        // call and message when both are empty.
        val phone: String? = if (mClient.phone.isNullOrEmpty()) {
            mClient.mobile
        } else {
            mClient.phone
        }
        if (phone != null) getView().callPhone(phone)
    }

    override fun email() {
        val email = mClient.email
        if (email != null && email.isNotEmpty()) getView().sendEmail(email)
    }

    override fun message() {
        val phone: String? = if (mClient.phone.isNullOrEmpty()) {
            mClient.mobile
        } else {
            mClient.phone
        }
        if (phone != null) getView().sendMessage(phone)
    }

    private fun obtainClient() {
        val client = ClientsHelper.obtainSelectClient() ?: return
        mClient = client
        L.i("XXX", "client id: ${client.baseObjId}")
        initViewByClient()
    }

    private fun initViewByClient() {
        val name = mClient.name ?: ""
        getView().setClientName(name)

        // Example: mobile set and phone empty clears mEmptyDetails here and enables call and
        // message below, which then use the mobile.
        val mobile = if (mClient.mobile.isNullOrEmpty()) "" else {
            if (mEmptyDetails) mEmptyDetails = false
            mClient.mobile!!
        }

        val phone = if (mClient.phone.isNullOrEmpty()) "" else {
            mClient.phone!!
        }

        if (mClient.phone.isNullOrEmpty() && mClient.mobile.isNullOrEmpty()) {
            getView().disableCall()
            getView().disableMessage()
        } else {
            getView().enableCall()
            getView().enableMessage()
            if (mEmptyDetails) mEmptyDetails = false
        }

        val email: String = if (mClient.email.isNullOrEmpty()) {
            getView().disableEmail()
            ""
        } else {
            getView().enableEmail()
            if (mEmptyDetails) mEmptyDetails = false
            mClient.email!!
        }

        val fax = if (mClient.fax.isNullOrEmpty()) "" else {
            mClient.fax!!
        }
        // Missing fields arrive as empty strings, so the text views are cleared rather than
        // keeping an earlier client's values.
        getView().initDetailsView(email, phone, mobile, fax)

        //invoice
        mInvoices = ClientsHelper.obtainInvoices(mClient, obtainCurDate())?.toMutableList() ?: ArrayList()
        L.i("XXX", "invoices size: ${mInvoices?.size}")
        // A null result from obtainInvoices became an empty list above, so mInvoices is non-null
        // here and in obtainBalance.
        getView().initActivityView(mInvoices!!)
        val year = TimeUtils.obtainCurrentYear().toString()
        val balance = StringUtils.double2String2(obtainBalance())
        getView().setActivityTopView(year, balance)
    }

    private fun obtainCurDate(): Int {
        val cal = Calendar.getInstance()
        val year = cal[Calendar.YEAR].toString()
        // Appends 0101 to the year digits, giving an int in yyyyMMdd form for January 1 of the
        // current year.
        return "${year}0101".toInt()
    }

    private fun obtainBalance(): Double {
        // Example: unpaid invoices of 120.0 and 30.5 plus a paid one of 80.0 give 150.5.
        var value = 0.0
        mInvoices?.forEach {
            // Only unpaid invoices (not estimates) add their calAmount. All other invoices are
            // ignored.
            if (it.type == Invoice.INVOICE && it.status == Invoice.UNPAID) {
                value += it.calAmount
            }
        }
        return value
    }
}
