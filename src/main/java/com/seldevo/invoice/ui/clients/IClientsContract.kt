/*
 * Defines the view and presenter contract for the clients screen, plus a companion EmptyView whose
 * methods do nothing. ClientsPresenter returns EmptyView from getEmptyView, and ClientsFragment
 * implements the same IView calls for real. IView extends IMvpView, which is why EmptyView also
 * has to supply getMvpControl, while IPresenter extends ILifeCircle.
 */
package com.seldevo.invoice.ui.clients

import androidx.lifecycle.LifecycleOwner
import com.seldevo.invoice.db.Client
import com.seldevo.mvp.ILifeCircle
import com.seldevo.mvp.IMvpView
import com.seldevo.mvp.MvpControl

interface IClientsContract {

    // No-op view used when no real view is attached
    companion object EmptyView : IView {

        /**
         * Returns a new MvpControl on each call.
         */
        override fun getMvpControl(): MvpControl = MvpControl()

        override fun setViewListener() {}

        override fun showEmptyView() {}

        override fun showClientsView(clients: MutableList<Client>, sidebarList: List<String>) {}

        override fun slideToPosition(position: Int) {}

        override fun normalMode() {}

        override fun searchMode() {}

        override fun showSearchNoFoundView() {}

        override fun showSearchResult(clients: MutableList<Client>) {}
    }

    interface IView : IMvpView {

        fun setViewListener()

        fun showEmptyView()

        fun showClientsView(clients: MutableList<Client>, sidebarList: List<String>)

        fun slideToPosition(position: Int)

        fun normalMode()

        fun searchMode()

        fun showSearchNoFoundView()

        fun showSearchResult(clients: MutableList<Client>)
    }

    interface IPresenter : ILifeCircle {

        fun loadPage(owner: LifecycleOwner)

        /**
         * The value passed here is a ClientsHelper index, as produced by ClientsHelper.obtainIndex
         * in the fragment, not an adapter position.
         */
        fun deleteClient(position: Int)

        fun slideToPosition(position: Int, itemContent: String?)

        fun updateViewDataSkipCache()

        fun searchItemsByKey(key: String)

        fun setSearchMode(searchMode: Boolean)
    }
}
