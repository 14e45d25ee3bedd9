/*
 * Shows one client's contact details and this year's invoice activity as two tabs, acting as the
 * passive view for ClientDetailsPresenter. initView hands the activity to the presenter, which
 * then wires the listeners and pushes text, enabled states and panel visibility back through the
 * IView overrides. onClick forwards most actions to the presenter, which picks the contact value
 * and calls back callPhone, sendEmail or sendMessage. The stored edit id lets onActivityResult
 * close the page once that client is gone.
 */
package com.seldevo.invoice.ui.clients.clientdetails

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.adapter.ClientActivityAdapter
import com.seldevo.invoice.base.BaseActivity
import com.seldevo.invoice.db.Client
import com.seldevo.invoice.db.Invoice
import com.seldevo.invoice.dialog.CreateForClientDialog
import com.seldevo.invoice.helper.ClientsHelper
import com.seldevo.invoice.ui.clients.editclient.EditClientsActivity
import com.seldevo.invoice.utils.ClickUtil
import com.seldevo.invoice.utils.T
import com.permissionx.guolindev.PermissionX
import kotlinx.android.synthetic.main.activity_client_details.*

@ViewInDef(bindLayoutId = R.layout.activity_client_details)
class ClientDetailsActivity : BaseActivity(), IClientDetailsContract.IView, View.OnClickListener {
    // The presenter receives this activity as its IMvpView and holds all client state; this class
    // keeps only the edit id below.
    private val mPresenter = ClientDetailsPresenter(this)
    override fun initView() {
        // Passing the activity as LifecycleOwner ties the presenter's observer of client updates
        // to this screen's lifecycle.
        mPresenter.loadPage(this)
    }

    override fun enableMessage() {
        // Row and icon are toggled together so the icon's look matches whether the row takes
        // clicks; a disabled row gets no click events, so onClick never sees it.
        mMessageLayout.isEnabled = true
        mImageMessage.isEnabled = true
    }

    override fun disableMessage() {
        mMessageLayout.isEnabled = false
        mImageMessage.isEnabled = false
    }

    override fun enableCall() {
        mCallLayout.isEnabled = true
        mImageCall.isEnabled = true
    }

    override fun disableCall() {
        mCallLayout.isEnabled = false
        mImageCall.isEnabled = false
    }

    override fun enableEmail() {
        mSendEmailLayout.isEnabled = true
        mImageEmail.isEnabled = true
    }

    override fun disableEmail() {
        mSendEmailLayout.isEnabled = false
        mImageEmail.isEnabled = false
    }

    override fun setClientName(name: String) {
        mTvClientName.text = name
    }

    override fun setViewListener() {
        // Every clickable view shares this activity as listener, and onClick tells them apart by
        // id.
        mBackLayout.setOnClickListener(this)
        mTvEdit.setOnClickListener(this)
        mMessageLayout.setOnClickListener(this)
        mCallLayout.setOnClickListener(this)
        mSendEmailLayout.setOnClickListener(this)
        mCreateLayout.setOnClickListener(this)
        mTvDetails.setOnClickListener(this)
        mTvActivity.setOnClickListener(this)
    }

    // Id of the client last sent to the edit page, kept so onActivityResult can look that client
    // up again; it stays 0 until toEditClient runs.
    private var mEditClientId = 0L

    override fun toEditClient(client: Client) {
        mEditClientId = client.baseObjId
        EditClientsActivity.start(mContext, true, false)
    }

    /**
     * The edit page returns RESULT_OK after a save and after a delete. A save keeps this page; a
     * deleted client has no details left to show, so the page closes too.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null from obtainClientById for the stored id is what marks a deletion; after a save
        // the client is still found and the page stays open.
        if (requestCode == EditClientsActivity.REQUEST_CODE && resultCode == RESULT_OK
            && ClientsHelper.obtainClientById(mEditClientId) == null) {
            finish()
        }
    }

    override fun setSelectDetails() {
        // The selected tab is bold on the rounded white background, the other is normal weight
        // with no background; setSelectActivity mirrors this.
        mTvDetails.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        mTvDetails.setBackgroundResource(R.drawable.radius7_white_bg)

        mTvActivity.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        mTvActivity.setBackground(null)
    }

    override fun setSelectActivity() {
        mTvDetails.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        mTvDetails.setBackground(null)

        mTvActivity.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        mTvActivity.setBackgroundResource(R.drawable.radius7_white_bg)
    }

    override fun showEmptyView() {
        // After each of these three methods exactly one panel is visible, and the empty panel
        // serves both tabs.
        mEmptyLayout.visibility = View.VISIBLE
        mDetailsLayout.visibility = View.GONE
        mActivityLayout.visibility = View.GONE
    }

    override fun showDetailsView() {
        mEmptyLayout.visibility = View.GONE
        mDetailsLayout.visibility = View.VISIBLE
        mActivityLayout.visibility = View.GONE
    }

    override fun showActivityView() {
        mEmptyLayout.visibility = View.GONE
        mDetailsLayout.visibility = View.GONE
        mActivityLayout.visibility = View.VISIBLE
    }

    override fun initActivityView(invoices: MutableList<Invoice>) {
        // A new layout manager and adapter are set each time the presenter reloads the client, so
        // the list shows the latest invoices passed in.
        mRvActivity.layoutManager = LinearLayoutManager(mContext)
        val adapter = ClientActivityAdapter(invoices)
        mRvActivity.adapter = adapter
    }

    override fun setActivityTopView(year: String, balance: String) {
        mTvSelectTime?.text = year
        mTvBalance?.text = balance
    }

    override fun initDetailsView(email: String, phone: String, mobile: String, fax: String) {
        mTvEmail.text = email
        mTvPhone.text = phone
        mTvMobile.text = mobile
        mTvFax.text = fax
    }

    override fun callPhone(phone: String) {
        // ACTION_CALL dials without user confirmation and needs CALL_PHONE, so PermissionX
        // requests it first; the intent starts only when it is granted, otherwise a toast reports
        // the denial.
        PermissionX.init(this)
            .permissions(Manifest.permission.CALL_PHONE)
            .request { allGranted, grantedList, deniedList ->
                if (allGranted) {
                    val intent = Intent()
                    intent.action = Intent.ACTION_CALL
                    intent.data = Uri.parse("tel:$phone")
                    startActivity(intent)
                } else {
                    T.showShort("You have denied the necessary permissions")
                }
            }
    }

    override fun sendEmail(email: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_SENDTO
        // A mailto: URI with ACTION_SENDTO addresses an email app to the recipient, with no
        // subject or body.
        intent.data = Uri.parse("mailto:$email")
        startActivity(intent)
    }

    override fun sendMessage(phone: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_SENDTO
        intent.data = Uri.parse("smsto:$phone")
        startActivity(intent)
    }

    override fun onClick(v: View?) {
        // When ClickUtil.isTooFast() reports true the click is dropped, so a quick double tap does
        // not run an action twice.
        if (ClickUtil.isTooFast()) return
        // Back and create are handled here; every other id goes to the presenter, which holds the
        // client the action needs.
        when (v?.id) {
            R.id.mBackLayout -> {
                finish()
            }
            R.id.mTvEdit -> {
                mPresenter.editClient()
            }
            R.id.mMessageLayout -> {
                mPresenter.message()
            }
            R.id.mCallLayout -> {
                mPresenter.call()
            }
            R.id.mSendEmailLayout -> {
                mPresenter.email()
            }
            R.id.mCreateLayout -> {
                create()
            }
            R.id.mTvDetails -> {
                mPresenter.clickDetails()
            }
            R.id.mTvActivity -> {
                mPresenter.clickActivity()
            }

        }
    }

    private fun create() {
        val dialog = CreateForClientDialog.newInstance()
        dialog.show(supportFragmentManager, "CreateForClient")
    }


    companion object {
        /**
         * Starts the page with no extras; details load only when
         * ClientsHelper.obtainSelectClient() returns a client.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, ClientDetailsActivity::class.java))
        }
    }

}
