/*
 * The screen's view and presenter talk to each other only through this contract. The presenter
 * handles loading, sidebar jumps, searching and switching modes, and answers through the IView
 * methods. EmptyView implements every view method as a no-op and returns a new MvpControl.
 * SelectClientPresenter returns EmptyView from getEmptyView.
 */
package com.seldevo.invoice.ui.invoice.selectclient

import com.seldevo.invoice.db.Client
import com.seldevo.mvp.ILifeCircle
import com.seldevo.mvp.IMvpView
import com.seldevo.mvp.MvpControl

interface ISelectClientContract {

    interface IView : IMvpView {
        fun setTitleBar()

        fun setViewListener()

        /**
         * The full client list and the sidebar entries are always delivered together in one call,
         * so the list and the index bar refresh at the same time.
         */
        fun showClientsView(clients: MutableList<Client>, sidebarList: MutableList<String>)

        fun searchMode()

        fun normalMode()

        fun slideToPosition(position: Int)

        fun showSearchNoFoundView()

        fun showSearchResult(clients: MutableList<Client>)
    }

    interface IPresenter : ILifeCircle {
        fun loadPage()

        /**
         * itemContent may be null; the presenter ignores null or empty content.
         */
        fun slideToPosition(position: Int, itemContent: String?)

        fun updateViewDataSkipCache()

        fun searchItemsByKey(key: String)

        fun setSearchMode(searchMode: Boolean)
    }

    companion object EmptyView : IView {
        override fun getMvpControl(): MvpControl = MvpControl()

        override fun setTitleBar() {
        }

        override fun setViewListener() {
        }

        override fun showClientsView(
            clients: MutableList<Client>,
            sidebarList: MutableList<String>
        ) {
        }

        override fun searchMode() {
        }

        override fun normalMode() {
        }

        override fun slideToPosition(position: Int) {
        }

        override fun showSearchNoFoundView() {
        }

        override fun showSearchResult(clients: MutableList<Client>) {
        }
    }
}
