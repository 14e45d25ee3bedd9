/*
 * Defines the contract between the items screen and its presenter. The presenter loads and
 * searches items and turns a side-bar entry into a list position. The view shows the full list,
 * the search results, or the empty and not-found states.
 */
package com.seldevo.invoice.ui.more.items

import com.seldevo.invoice.db.Item
import com.seldevo.mvp.ILifeCircle
import com.seldevo.mvp.IMvpView
import com.seldevo.mvp.MvpControl

interface IItemsContract {

    interface IPresenter : ILifeCircle {

        fun loadPage()

        fun updateViewData()

        fun updateViewDataSkipCache()

        fun searchItemsByKey(key: String)

        fun slideToPosition(position: Int, itemContent: String?)
    }

    interface IView : IMvpView {

        fun showEmptyView()

        fun showItemsView(items: MutableList<Item>, sidebarList: List<String>)

        fun setViewListener()

        fun showSearchResult(items: MutableList<Item>)

        fun showSearchNoFoundView()

        fun slideToPosition(position: Int)
    }

    /**
     * A view whose methods all do nothing, returned by the presenter's getEmptyView; getMvpControl
     * hands out a new MvpControl on each call.
     */
    object EmptyView : IView {

        override fun getMvpControl(): MvpControl {
            return MvpControl()
        }

        override fun showEmptyView() {

        }

        override fun showItemsView(items: MutableList<Item>, sidebarList: List<String>) {

        }

        override fun setViewListener() {

        }

        override fun showSearchResult(items: MutableList<Item>) {

        }

        override fun showSearchNoFoundView() {

        }

        override fun slideToPosition(position: Int) {

        }
    }
}
