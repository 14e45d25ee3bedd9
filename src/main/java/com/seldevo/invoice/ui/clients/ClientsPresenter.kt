/*
 * Drives the clients screen: pulls clients, side bar entries and search results from ClientsHelper
 * and tells the view which state to show. mSearchMode and mSearchKey remember whether a search is
 * active and its last key, so when ClientsHelper.mNeedUpdate fires, the observer redoes the same
 * search instead of replacing it with the full list. loadPage must run first, since it wires the
 * view's listeners and registers that observer.
 */
package com.seldevo.invoice.ui.clients

import androidx.lifecycle.LifecycleOwner
import com.seldevo.invoice.helper.ClientsHelper
import com.seldevo.invoice.utils.L
import com.seldevo.mvp.IMvpView
import com.seldevo.mvp.base.BaseMvpPresenter

class ClientsPresenter(iMvpView: IMvpView) : BaseMvpPresenter<IClientsContract.IView>(iMvpView),
    IClientsContract.IPresenter {

    private var mSearchMode = false
    /**
     * Last key given to searchItemsByKey; null until the first search, in which case the observer
     * searches with an empty key.
     */
    private var mSearchKey: String? = null

    override fun getEmptyView(): IClientsContract.IView = IClientsContract.EmptyView

    override fun loadPage(owner: LifecycleOwner) {
        getView().setViewListener()
        obtainClients()

        // Refresh either the search result or the full list when client data changes
        ClientsHelper.mNeedUpdate.observe(owner) {
            if (mSearchMode) {
                searchItemsByKey(mSearchKey ?: "")
            } else {
                obtainClients()
            }
        }
    }

    override fun deleteClient(position: Int) {
        ClientsHelper.deleteClient(position)
    }

    override fun slideToPosition(position: Int, itemContent: String?) {
        // Null or empty side bar text is ignored; otherwise ClientsHelper maps the text to a list
        // position to scroll to.
        if (itemContent.isNullOrEmpty()) return

        val index = ClientsHelper.getContentPosition(itemContent)
        L.v("XXX", "slideToPosition index: $index")

        getView().slideToPosition(index)
    }

    override fun updateViewDataSkipCache() {
        obtainClients()
    }

    override fun searchItemsByKey(key: String) {
        mSearchKey = key
        val items = ClientsHelper.searchClients(key)
        L.v("XXX", "search items size: ${items.size}")

        // An empty result shows the not-found text, not the empty-state layout that obtainClients
        // uses.
        if (items.size <= 0) {
            getView().showSearchNoFoundView()

        } else {
            getView().showSearchResult(items)
        }
    }

    override fun setSearchMode(searchMode: Boolean) {
        mSearchMode = searchMode
        if (searchMode) {
            getView().searchMode()
        } else {
            getView().normalMode()
        }
    }

    /**
     * With zero clients only the empty view is shown and no side bar list is built.
     */
    private fun obtainClients() {
        val clients = ClientsHelper.obtainClients()
        if (clients.size <= 0) {
            getView().showEmptyView()
        } else {
            val sidebarList = ClientsHelper.obtainSidebarList()
            getView().showClientsView(clients, sidebarList)
        }
    }
}
