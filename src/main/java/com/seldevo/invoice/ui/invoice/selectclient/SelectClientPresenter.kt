/*
 * Fetches clients and sidebar entries from ClientsHelper and pushes them to the view. It also
 * turns sidebar labels into list positions, and search keys into either a result list or the
 * no-found view. loadPage must run first, because it sets up the title bar and listeners before
 * the first data arrives. mSearchMode and mSearchKey hold the last mode and key that were set.
 */
package com.seldevo.invoice.ui.invoice.selectclient

import com.seldevo.invoice.helper.ClientsHelper
import com.seldevo.invoice.utils.L
import com.seldevo.mvp.IMvpView
import com.seldevo.mvp.base.BaseMvpPresenter

class SelectClientPresenter constructor(iMvpView: IMvpView) :
    BaseMvpPresenter<ISelectClientContract.IView>(iMvpView),
    ISelectClientContract.IPresenter {

    private var mSearchMode = false
    private var mSearchKey: String? = null

    override fun getEmptyView(): ISelectClientContract.IView {
        return ISelectClientContract.EmptyView
    }

    override fun loadPage() {
        view.setTitleBar()
        view.setViewListener()
        obtainClients()
    }

    /**
     * The sidebar's own position is not used; the list index comes from
     * ClientsHelper.getContentPosition for the label.
     */
    override fun slideToPosition(position: Int, itemContent: String?) {
        if (itemContent.isNullOrEmpty()) return
        val index = ClientsHelper.getContentPosition(itemContent)
        L.v("XXX", "slideToPosition index: $index")
        view.slideToPosition(index)
    }

    /**
     * Runs the same fetch as loadPage, reloading both the client list and the sidebar entries.
     */
    override fun updateViewDataSkipCache() {
        obtainClients()
    }

    /**
     * The key is passed to ClientsHelper unchanged, including an empty string, so what an empty
     * key returns depends on searchClients.
     */
    override fun searchItemsByKey(key: String) {
        mSearchKey = key
        val list = ClientsHelper.searchClients(key)
        L.v("XXX", "search items size: ${list.size}")
        val size = list.size
        // On no match, the no-found view is shown over an empty list.
        if (size <= 0) {
            view.showSearchNoFoundView()
        } else {
            view.showSearchResult(list)
        }
    }

    override fun setSearchMode(searchMode: Boolean) {
        mSearchMode = searchMode
        if (searchMode) {
            view.searchMode()
        } else {
            view.normalMode()
        }
    }

    /**
     * Both lists are fetched fresh on each call and sent in one view call.
     */
    private fun obtainClients() {
        val clients = ClientsHelper.obtainClients()
        val sidebarList = ClientsHelper.obtainSidebarList()
        view.showClientsView(clients, sidebarList)
    }
}
