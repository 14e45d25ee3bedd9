/*
 * Presenter for the items screen that reads all its data from ItemHelper and tells the view which
 * state to show. loadPage has to run first, because it makes the view wire its listeners before
 * the first updateViewData call shows the list or the empty state.
 */
package com.seldevo.invoice.ui.more.items

import com.seldevo.invoice.db.Item
import com.seldevo.invoice.helper.ItemHelper
import com.seldevo.invoice.utils.L
import com.seldevo.mvp.IMvpView
import com.seldevo.mvp.base.BaseMvpPresenter

class ItemsPresenter : BaseMvpPresenter<IItemsContract.IView>, IItemsContract.IPresenter {

    constructor(iMvpView: IMvpView) : super(iMvpView)

    override fun getEmptyView(): IItemsContract.IView {
        return IItemsContract.EmptyView
    }

    override fun loadPage() {
        view.setViewListener()
        updateViewData()
    }

    override fun updateViewData() {
        updateView(ItemHelper.obtainAllItem())
    }

    /**
     * This path runs the same code as updateViewData and fetches the full list from ItemHelper.
     */
    override fun updateViewDataSkipCache() {
        updateView(ItemHelper.obtainAllItem())
    }

    /**
     * An empty list shows the empty view; the side-bar list is fetched only when there are items.
     */
    private fun updateView(items: MutableList<Item>) {
        if (items.size <= 0) {
            view.showEmptyView()
        } else {
            val sidebarList = ItemHelper.obtainSidebarList()
            view.showItemsView(items, sidebarList)
        }
    }

    override fun searchItemsByKey(key: String) {
        val list = ItemHelper.searchItems(key)
        L.v("XXX", "search items size: " + list.size)
        // With no matches, the not-found text is shown over an empty list.
        if (list.size <= 0) {
            view.showSearchNoFoundView()
        } else {
            view.showSearchResult(list.toMutableList())
        }
    }

    /**
     * A null or empty side-bar text is ignored; otherwise ItemHelper maps it to a list position
     * and the view scrolls there.
     */
    override fun slideToPosition(position: Int, itemContent: String?) {
        if (itemContent.isNullOrEmpty()) {
            return
        }
        val index = ItemHelper.getContentPosition(itemContent)
        L.v("XXX", "slideToPosition index: $index")
        view.slideToPosition(index)
    }
}
