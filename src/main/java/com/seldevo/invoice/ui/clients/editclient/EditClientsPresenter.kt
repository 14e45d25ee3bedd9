/*
 * Runs a screen that either adds a new client or edits the selected one, and on back decides
 * whether to save, update or warn. loadPage must run first: it wires listeners, reads the intent
 * flags into the page type and temp flag, then picks which view variant to show. Typed fields are
 * gathered in mInputClient. clickBack then either saves that object as a new client or copies its
 * fields onto the loaded client and updates it, closing the screen with a result. deleteClient
 * removes whatever mClient holds at that moment.
 */
package com.seldevo.invoice.ui.clients.editclient

import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.seldevo.invoice.db.Client
import com.seldevo.invoice.helper.ClientsHelper
import com.seldevo.mvp.IMvpView
import com.seldevo.mvp.base.BaseMvpPresenter
import kotlin.properties.Delegates

class EditClientsPresenter(iMvpView: IMvpView) : BaseMvpPresenter<IEditClientsContract.IView>(iMvpView), IEditClientsContract.IPresenter {

    /**
     * In edit mode this holds the client from ClientsHelper.obtainSelectClient, and in add mode a
     * fresh Client. It is replaced by mInputClient once an add is saved.
     */
    private var mClient: Client? = null
    // 所编辑的客户是否是临时客户，该标志位由intent参数提供
    private var mTempClient: Boolean = false

    private val mHandler = Handler(Looper.getMainLooper())


    /**
     * Only initClient sets this, so reading it earlier, for example by calling clickBack before
     * loadPage, throws because of the notNull delegate.
     */
    private var mPageType by Delegates.notNull<Int>()
    // 新增的联系人信息
    private val mInputClient = Client()
    override fun getEmptyView(): IEditClientsContract.IView = IEditClientsContract.EmptyView


    override fun loadPage(intent: Intent) {
        getView().setViewListener()
        initClient(intent)
        setViewByType()

    }

    override fun deleteClient() {
        ClientsHelper.deleteClient(mClient)
        getView().finishThisAndResult()
    }


    /**
     * Expects at least two entries, the name at index 0 and the phone at index 1. A shorter list
     * throws IndexOutOfBoundsException, and any extra entries are ignored.
     */
    override fun selectedContact(contact: List<String>) {
        mInputClient.name = contact[0]
        mInputClient.phone = contact[1]
        getView().showSelectContact(contact[0], contact[1])
    }

    override fun clickBack(name: String?, email: String?, phone: String?,
                           mobile: String?, fax: String?, address1: String?,
                           address2: String?, address3: String?, city: String?, region: String?,
                           postalCode: String?, country: String?, notes: String?) {
        // Every field is written before any branch, so the emptiness checks below see the latest
        // input.
        mInputClient.setValue(name, email, phone, mobile, fax, address1, address2, address3, city, region, postalCode, country, notes)
        if (mPageType == ADD) {
            if (mInputClient.isEmpty()) { // Edit Text 全部是空
                getView().finishThis()
            } else {
                // For example, if only an email is typed, the client is not empty but has no name,
                // so the exit tip appears instead of a save.
                if (name.isNullOrEmpty()) {
                    // line 1 contains empty
                    getView().showExitTipDialog()

                } else {
                    getView().showLoad()
                    mClient = mInputClient
                    ClientsHelper.saveClient(mClient)
                    // The finish is delayed 500 ms on the main thread so the loading indicator
                    // stays visible briefly. The save call above has already returned by then.
                    mHandler.postDelayed({
                        getView().hideLoad()
                        getView().finishThisAndResult()
                    }, 500)
                }
            }
        } else {
            // In edit mode, an empty name or all-empty fields both show the exit tip. There is no
            // silent exit as there is in add mode.
            if (!mInputClient.isEmpty() && !name.isNullOrEmpty()) { // Edit Text exist not empty text
                conformity(mInputClient)
                ClientsHelper.updateClient(mClient)
                getView().finishThisAndResult()
            } else {
                getView().showExitTipDialog()
            }
        }
    }

    /**
     * Copies each field onto mClient in place, so the loaded object passed to updateClient keeps
     * its identity. If mClient is null, nothing is copied.
     */
    private fun conformity(client: Client) {
        mClient?.name = client.name
        mClient?.email = client.email
        mClient?.phone = client.phone
        mClient?.mobile = client.mobile
        mClient?.fax = client.fax
        mClient?.address1 = client.address1
        mClient?.address2 = client.address2
        mClient?.address3 = client.address3
        mClient?.city = client.city
        mClient?.region = client.region
        mClient?.postalCode = client.postalCode
        mClient?.country = client.country
        mClient?.notes = client.notes
    }

    private fun initClient(intent: Intent) {
        // The temp flag can only survive for adding, because the edit branch below clears it.
        mTempClient = intent.getBooleanExtra("TEMP_CLIENT", false)

        if (intent.getBooleanExtra("EDIT_CLIENT", false)) {
            mPageType = EDIT
            mClient = ClientsHelper.obtainSelectClient()
            // when edit client, mTempClient = false
            mTempClient = false
        } else {
            mPageType = ADD
            mClient = Client()
        }
    }


    /**
     * 按intent参数call方法设置View
     */
    private fun setViewByType() {
        // Temp mode skips both the add and the edit variants and offers saving to the client list
        // instead.
        if (mTempClient) {
            getView().showSaveToClientView()
            getView().showTempClientView()
        } else {
            getView().hideSaveToClientView()
            if (mPageType == ADD) {
                getView().showAddClientView()
            } else {
                // edit
                getView().showEditClientView()
                initViewByClient()
            }
        }
    }

    private fun initViewByClient() {
        getView().initViewByClient(mClient?.name, mClient?.email, mClient?.phone,
                mClient?.mobile, mClient?.fax, mClient?.address1,
                mClient?.address2, mClient?.address3, mClient?.city,
                mClient?.region, mClient?.postalCode, mClient?.country,
                mClient?.notes)
    }

    companion object {
        /**
         * These values are only compared with each other, so any two distinct values would behave
         * the same.
         */
        const val ADD = 0x00000100
        const val EDIT = 0x00000200
    }
}
