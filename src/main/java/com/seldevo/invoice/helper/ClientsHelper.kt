/*
 * Keeps one process-wide cache of Client rows loaded through LitePal, with a derived list of first
 * letters for an alphabet side bar and a selection index that several operations act on.
 * obtainClient fills the cache in the background, and screens then read it through obtainClients,
 * obtainSelectClient, searchClients and the side bar getters. Changes to a client, or to the
 * invoices linked to one, are written to the database and to the cached objects, and then
 * announced by bumping the mNeedUpdate counter. A client's invoices are tracked as a
 * pipe-separated id string plus an invoice count and a billed total, which the invoice methods
 * keep in step. recycle drops both lists so that the next obtainClient reloads from the database.
 */
package com.seldevo.invoice.helper

import androidx.lifecycle.MutableLiveData
import com.seldevo.invoice.GlobalApp
import com.seldevo.invoice.comparator.ClientComparator
import com.seldevo.invoice.db.Client
import com.seldevo.invoice.db.Invoice
import com.seldevo.invoice.utils.L
import com.seldevo.invoice.utils.StringUtils
import com.seldevo.invoice.utils.storage.ConfigStorage
import java.util.ArrayList
import java.util.Collections
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.litepal.LitePal

/**
 * 客户信息工具类
 */
object ClientsHelper {

    private const val TAG = "ClientsHelper"

    /**
     * Counter that observers watch for changes; its value only ever grows while the object lives,
     * so each bump is a fresh change to react to.
     */
    val mNeedUpdate = MutableLiveData<Int>()

    /**
     * Position in mClients of the client the user is working on; updateClient,
     * deleteClient(client) and obtainSelectClient all act on this slot, so it must be set before
     * they are called.
     */
    private var mSelectIndex = 0

    /**
     * Null until the first load or obtainClients call; every read method treats null as "no
     * clients".
     */
    private var mClients: MutableList<Client>? = null
    private var mSidebarList: MutableList<String>? = null

     /**
      * Loads from the database only while the cache is null or empty, so a filled cache is never
      * reloaded; call recycle() first to force a reload. The query runs on the IO thread; the list
      * and the side bar are set on the main thread, where the screens read and change them.
      */
     fun obtainClient() {
        CoroutineScope(Dispatchers.IO).launch {
            // A null result means the cache was already filled, so the main-thread step below
            // leaves it as is.
            val clients = if (mClients.isNullOrEmpty()) LitePal.findAll(Client::class.java) else null
            clients?.let { Collections.sort(it, ClientComparator()) }
            withContext(Dispatchers.Main) {
                // Checked again on the main thread because the cache may have been filled while
                // the query ran, and a second load must not replace it.
                if (clients != null && mClients.isNullOrEmpty()) {
                    mClients = clients
                    initSidebarList()
                    if (GlobalApp.DEBUG) {
                        L.d(TAG, "=========================== client info start ===========================")
                        mClients?.forEach {
                            L.i(TAG, "id: ${it.baseObjId}; $it")
                        }
                        L.d(TAG, "=========================== client info end ===========================")
                    }
                }
                if (mClients == null) {
                    mClients = ArrayList()
                }
            }
        }
    }

    /**
     * Returns the cached list itself, not a copy, creating an empty one if none exists, so callers
     * that change the result change the cache.
     */
    fun obtainClients(): MutableList<Client> {
        if (mClients == null) {
            mClients = ArrayList()
        }
        L.v(TAG, "clients size: ${mClients?.size}")
        return mClients!!
    }

    fun saveClient(client: Client?) {
        // The create counter in ConfigStorage is bumped before the null check, so it also moves
        // when client is null.
        ConfigStorage.saveCreateClientNum()
        client?.save()
        if (client != null) {
            mClients?.add(client)
            Collections.sort(mClients!!, ClientComparator())
            // Sorting can move the new client anywhere, so the selection is looked up again to
            // point at it.
            setSelectIndex(client)

            initSidebarList()

            update()
        }
    }

    /**
     * Update client info
     * @param client Client
     */
    fun updateClient(client: Client?) {
        if (client == null) return
        client.update(client.baseObjId)
        if (mClients != null && mSelectIndex >= 0 && mClients!!.size > mSelectIndex) {
            // Copies the edited values onto the cached object at the selection index, so the
            // selection must point at this client before the call.
            mClients!![mSelectIndex]?.setValue(client)
            // A new name can move the client and change the letters, as in saveClient.
            Collections.sort(mClients!!, ClientComparator())
            setSelectIndex(client)
            initSidebarList()
        }
        update()
    }

    /**
     * The row removed from the database and the cache is the one at the selection index; the
     * argument only decides whether anything happens.
     */
    fun deleteClient(client: Client?) {
        if (client != null) {
            mClients?.let { cli ->
                cli[mSelectIndex]?.delete()
            }
            mClients?.let {
                it.removeAt(mSelectIndex)
            }
            initSidebarList()

            update()
        }
    }

    fun deleteClient(position: Int) {
        mClients?.let { cli ->
            if (position < cli.size && position >= 0) {
                cli[position]?.delete()
                cli.removeAt(position)
                initSidebarList()
                update()
            }
        }
    }

    fun setSelectIndex(index: Int) {
        mSelectIndex = index
    }

    fun setSelectIndex(client: Client) {
        mClients?.let {
            if (it.isNullOrEmpty()) return@let
            // indexOf gives -1 when the client is not in the cache, which leaves no valid
            // selection; an empty cache leaves the index unchanged.
            mSelectIndex = it.indexOf(client)
        }
    }

    /**
     * Returns -1 for a null client, a missing or empty cache, or a client not found.
     */
    fun obtainIndex(client: Client?): Int {
        return if (client != null && mClients != null && mClients!!.size > 0) {
            mClients!!.indexOf(client)
        } else {
            -1
        }
    }

    fun obtainSelectClient(): Client? {
        mClients?.let {
            if (mSelectIndex >= 0 && mSelectIndex < it.size) {
                return mClients!![mSelectIndex]
            }
        }
        return null
    }

    /**
     * Obtain client by client id
     * @param id Long
     * @return Client?
     */
    fun obtainClientById(id: Long): Client? {
        mClients?.let {
            if (it.isNullOrEmpty()) return null

            mClients?.forEach { cl ->
                if (cl.baseObjId == id) return cl
            }
        }
        return null
    }

    fun obtainSidebarList(): MutableList<String> {
        if (mSidebarList == null) mSidebarList = ArrayList()
        return mSidebarList!!
    }

    /**
     * Rebuilds the side bar from scratch: each distinct first letter once, in the order the
     * clients are sorted, then padded.
     */
    private fun initSidebarList() {
        if (mSidebarList == null) {
            mSidebarList = ArrayList()
        } else {
            mSidebarList?.clear()
        }

        mClients?.forEach {
            val letter = StringUtils.obtainFirstLetter(it.name)
            if (!mSidebarList!!.contains(letter)) {
                mSidebarList!!.add(letter)
            }
        }

        // pad the sidebar with empty entries on both sides up to 27 slots
        val offset = 27 - mSidebarList!!.size
        // For 6 letters, offset is 21, so 10 blanks go in front and 11 behind; with 27 or more
        // letters nothing is added, and a zero left count makes 1..left an empty range.
        if (offset > 0) {
            val left = offset / 2
            val right = offset - left
            L.d(TAG, "left: $left, right: $right")
            for (index in 1..left) {
                mSidebarList?.add(0, "")
            }

            for (index in 1..right) {
                mSidebarList!!.add("")
            }
        }

        L.d(TAG, "size: ${mSidebarList?.size}")
    }

    /**
     * Returns 0 for an empty letter or an empty or missing cache, -1 when no client starts with
     * that letter, and otherwise the index of the first client that does.
     */
    fun getContentPosition(content: String): Int {
        if (content.isEmpty()) return 0
        mClients?.let {
            if (!it.isNullOrEmpty() && it.size > 0) {
                for (index in mClients!!.indices) {
                    if (StringUtils.obtainFirstLetter(it[index].name) == content)  {
                        return index
                    }
                }
                return -1
            }
        }
        return 0
    }

    /**
     * Return a new list
     * @param key String?
     */
    fun searchClients(key: String?): MutableList<Client> {
        val newList = mutableListOf<Client>()

        // An empty key returns the live cache list rather than a new one.
        if (key.isNullOrEmpty()) {
            L.v(TAG, "search key is empty")
            return obtainClients()
        }

        mClients?.let { cli ->
            cli.forEach {
                // The match is case-insensitive and may appear anywhere in the name; lowercasing
                // with Locale.ROOT keeps the result from depending on the device language.
                if (StringUtils.getNotNullStr(it.name?.lowercase(Locale.ROOT)).contains(key.lowercase(Locale.ROOT))) {
                    newList.add(it)
                }
            }
            return newList
        }
        return newList
    }

    /**
     * MutableLiveData.setValue must run on the main thread, so every method that reaches this one
     * must be called there.
     */
    private fun update() {
        mNeedUpdate.value?.let {
            mNeedUpdate.value = it + 1
        } ?: run {
            mNeedUpdate.value = 1
        }
    }




    /**
     * Also creates the empty cache list when none exists, as a side effect of the check.
     */
    fun isNullClient(): Boolean {
        if (mClients == null) {
            obtainClients()
        }

        mClients?.let {
            if (it.size > 0) return false
        }
        return true
    }


    fun addInvoiceToClient(invoice: Invoice, add: Boolean) {
        if (add) {
            addInvoice2Client(invoice)
        } else {
            editInvoice2Client(invoice)
        }
    }

    fun deleteInvoiceToClient(invoice: Invoice) {
        // Invoices with no client or a non-positive client id touch no client.
        if (invoice.clientId == null || invoice.clientId!! <= 0) return
        mClients?.let {
            for (client in it) {
                if (client.baseObjId == invoice.clientId) {
                    // The count and the billed total are clamped at zero; the invoice id stays in
                    // the client's id string.
                    client.invoices--
                    if (client.invoices < 0) {
                        client.invoices = 0
                    }

                    client.billed -= invoice.calAmount
                    if (client.billed < 0) {
                        client.billed = 0.0
                    }

                    client.update(client.baseObjId)
                    client.save()

                    update()
                    break
                }
            }
        }
    }

    private fun addInvoice2Client(invoice: Invoice) {
        if (invoice.clientId == null || invoice.clientId!! <= 0) return
        mClients?.let {
            for (client in it) {
                if (client.baseObjId == invoice.clientId) {
                    // The ids are kept as one string joined by "|"; for example, "3|7" with
                    // invoice 9 becomes "3|7|9", and an id already present is not added again.
                    val invoiceIds = if (client.invoiceIds != null) client.invoiceIds!!.split("|") else null
                    if (invoiceIds.isNullOrEmpty()) {
                        client.invoiceIds = "${invoice.baseObjId}"
                    } else {
                        if (!invoiceIds.contains("${invoice.baseObjId}")) {
                            client.invoiceIds = "${client.invoiceIds}|${invoice.baseObjId}"
                        }
                    }

                    client.invoices++
                    client.billed = client.billed + invoice.calAmount

                    // Persists the change through LitePal's update by id and then save before
                    // observers are told.
                    client.update(client.baseObjId)
                    client.save()

                    update()
                    break
                }
            }
        }
    }

    /**
     * Used when an invoice that is already listed on this client is edited; the billed total is
     * computed again from all of the client's ids rather than adjusted by a difference.
     */
    private fun editInvoice2Client(client: Client, invoice: Invoice) {
        if (client.invoiceIds.isNullOrEmpty()) {
            client.invoiceIds = "${invoice.baseObjId}"
            client.invoices = 1
            client.billed = invoice.calAmount
        } else {
            val invoiceIds = client.invoiceIds?.split("|")?.toMutableList()
            // The id is added and counted only when it is missing from the string, so the count
            // does not grow when the same invoice is saved again.
            if (!client.invoiceIds!!.contains("${invoice.baseObjId}")) {
                invoiceIds!!.add("${invoice.baseObjId}")
                client.invoiceIds = StringUtils.formatIds(invoiceIds)
                client.invoices++
            }
            // need re-calculate invoice amount of client
            val totalAmount = InvoiceHelper.obtainTotalByInvoice(invoiceIds!!)
            client.billed = totalAmount
        }
        client.update(client.baseObjId)
        client.save()

        update()
    }

    /**
     * Finds the first cached client whose id list holds this invoice and decides from the
     * invoice's current clientId whether it stays with that client or moves to another.
     */
    private fun editInvoice2Client(invoice: Invoice) {
        mClients?.forEach {
            val invoiceIds = it.invoiceIds ?: return@forEach
            if (invoiceIds.isNotEmpty()) {
                val ids = invoiceIds.split("|")
                L.v(TAG, "editInvoice2Client invoiceIds: ${it.invoiceIds}")
                if (ids.contains("${invoice.baseObjId}")) {
                    // An unset, non-positive or different clientId means the invoice left this
                    // client; after it is detached, addInvoice2Client returns without changes when
                    // no valid client id is set.
                    if (invoice.clientId == null || invoice.clientId!! <= 0 || (invoice.clientId != null && invoice.clientId != it.baseObjId)) {
                        // client removed or changed: detach from the old client
                        deleteClientInInvoice(it, invoice)
                        addInvoice2Client(invoice)
                        return
                    } else { // same client, re-calculate its billed and invoices
                        editInvoice2Client(it, invoice)
                        return
                    }
                }
            }
        }
        // new invoice
        addInvoice2Client(invoice)
    }

    private fun deleteClientInInvoice(client: Client, invoice: Invoice) {
        if (client.invoiceIds.isNullOrEmpty()) return
        val invoiceIds = client.invoiceIds!!.split("|").toMutableList()
        invoiceIds.remove("${invoice.baseObjId}")

        if (invoiceIds.isNotEmpty()) {
            // delete invoice
            client.invoiceIds = StringUtils.formatIds(invoiceIds)
            // The remaining ids give the new billed total, and the count goes down by one.
            client.billed = InvoiceHelper.obtainTotalByInvoice(invoiceIds)
            client.invoices--
        } else {
            // Removing the last id resets the client to no invoices, with an empty id string and
            // zero billed.
            client.invoiceIds = ""
            client.billed = 0.0
            client.invoices = 0
        }
        client.update(client.baseObjId)
        client.save()

        update()
    }

    /**
     * Gathers this client's invoices and estimates dated on or after date into one list; it
     * returns null only for a null client and an empty list when nothing matches.
     */
    fun obtainInvoices(client: Client?, date: Int): List<Invoice>? {
        if (client == null) return null
        val invoiceList = mutableListOf<Invoice>()
        val invoices = InvoiceHelper.obtainAllInvoices()

        invoices?.forEach {
            if (it.clientId != null && it.clientId == client.baseObjId) {
                if (it.date >= date) {
                    invoiceList.add(it)
                }
            }
        }

        // Estimates are added to the same List<Invoice>, so they are Invoice objects held by a
        // separate helper.
        val estimates = EstimatesHelper.obtainAllEstimates()
        estimates?.forEach {
            if (it.clientId != null && it.clientId == client.baseObjId) {
                if (it.date >= date) {
                    invoiceList.add(it)
                }
            }
        }

        L.i(TAG, "invoices size: ${invoiceList.size}")
        return invoiceList
    }

    fun recycle() {
        // clear() also empties any list that obtainClients or an empty-key search has already
        // handed out, since they share this instance.
        mClients?.clear()
        mClients = null

        mSidebarList?.clear()
        mSidebarList = null
    }

}
