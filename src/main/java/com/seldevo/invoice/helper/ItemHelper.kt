/*
 * Keeps every Item row from LitePal in a process-wide cache, sorted with ItemComparator, and
 * builds from it a sidebar of first letters padded with empty strings to 27 entries. obtainAllItem
 * fills the cache on its first call and rebuilds the sidebar on every call, so it has to run
 * before the other methods see any data. A shared edit index chooses the item that
 * obtainSelectItem, updateItem and deleteItem act on, and saveItem moves that index to the newly
 * added item. recycle drops both lists, so the next obtainAllItem reads from the database again.
 */
package com.seldevo.invoice.helper

import com.seldevo.invoice.comparator.ItemComparator
import com.seldevo.invoice.db.Item
import com.seldevo.invoice.utils.L
import com.seldevo.invoice.utils.StringUtils
import com.seldevo.invoice.utils.storage.ConfigStorage
import org.litepal.LitePal
import java.util.Collections

object ItemHelper {

    private const val TAG = "ItemHelper"
    /**
     * Null means not loaded yet; once loaded, this list is the one every other method reads and
     * changes.
     */
    private var mAllItems : MutableList<Item>? = null
    private var mSidebarList : MutableList<String>? = null
    /**
     * Position in mAllItems, shared by select, update, delete and save; it is never checked
     * against the list when set.
     */
    private var mEditIndex = 0

    fun obtainAllItem() : MutableList<Item> {
        // Even on a cache hit the sidebar is rebuilt from the current list.
        if (mAllItems != null) {
            initSidebarList()
            return mAllItems!!
        }
        var items = LitePal.findAll(Item::class.java)
        // An empty or null result becomes a fresh mutable list, so saveItem can still append to
        // it.
        if (items == null || items.isEmpty()) {
            items = mutableListOf()
        } else {
            Collections.sort(items, ItemComparator())
        }
        mAllItems = items
        L.i(TAG, "items size: ${items?.size}")
        initSidebarList()
        return mAllItems!!
    }

    fun setEditItemIndex(index : Int) {
        mEditIndex = index
    }

    fun obtainSelectItem() : Item? {
        if (mAllItems != null && mAllItems!!.size > 0 && mEditIndex >= 0
                && mEditIndex < mAllItems!!.size) {
            return mAllItems!![mEditIndex]
        }
        return null
    }

    fun updateItem(item : Item?) {
        // Precondition: mEditIndex must be a valid index into a loaded cache, since get throws
        // otherwise.
        val editItem = mAllItems?.get(mEditIndex)
        editItem?.description = item?.description
        // A null item resets the numeric fields to 0, applyTaxes to true, and description and
        // details to null.
        editItem?.unitCost = item?.unitCost ?: 0.0
        editItem?.quantity = item?.quantity ?: 0
        editItem?.discountAmount = item?.discountAmount ?: 0.0
        editItem?.discount = item?.discount ?: 0
        editItem?.applyTaxes = item?.applyTaxes ?: true
        editItem?.details = item?.details
        editItem?.update(editItem.baseObjId)
    }

    fun deleteItem() {
        // The row is deleted before the entry is removed at the same index; mEditIndex is left
        // unchanged, so it then points at the item that followed.
        mAllItems?.get(mEditIndex)?.delete()
        mAllItems?.removeAt(mEditIndex)
    }

    fun saveItem(item : Item?) {
        if (item == null) return
        // The counter in ConfigStorage goes up before the row is saved.
        ConfigStorage.saveCreateItemNum()
        item.save()
        mAllItems?.add(item)
        if (mAllItems != null && mAllItems!!.size > 0) {
            Collections.sort(mAllItems, ItemComparator())
        }
        // After the sort the index follows the new item; if no cache was loaded, the old index
        // stays.
        mEditIndex = mAllItems?.indexOf(item) ?: mEditIndex
    }

    /**
     * Before initSidebarList has run, this returns an empty list instead of letters.
     */
    fun obtainSidebarList() : MutableList<String> {
        if (mSidebarList == null) {
            mSidebarList = mutableListOf()
        }
        return mSidebarList!!
    }

    private fun initSidebarList() {
        if (mSidebarList == null) {
            mSidebarList = mutableListOf()
        } else {
            mSidebarList!!.clear()
        }
        mAllItems?.let {
            for (item in it) {
                val firstWord = StringUtils.obtainFirstLetter(item.description)
                // Letters come in sorted item order, and each letter is kept only once.
                if (!mSidebarList!!.contains(firstWord)) {
                    mSidebarList?.add(firstWord)
                }
            }
        }
        // Pad the sidebar with empty entries on both sides up to 27 entries
        val padSize = 27 - mSidebarList!!.size
        if (padSize > 0) {
            // With 5 distinct letters, padSize is 22, so 11 go on each side; with 6 letters, 21
            // splits into 10 left and 11 right; with 27 or more letters nothing is added.
            val left = padSize / 2
            val right = padSize - left
            L.d(TAG, "left: $left, right: $right")
            for (i in 0 until  left) {
                mSidebarList?.add(0, "")
            }
            for (i in 0 until right) {
                mSidebarList?.add("")
            }
        }
        L.d(TAG, "size: ${mSidebarList?.size}")
    }

    /**
     * Returns the index of the first item whose first letter equals content; empty content,
     * including a padding entry, or an empty cache gives 0, and no match gives -1.
     */
    fun getContentPosition(content : String) : Int {
        if (content.isEmpty()) return 0
        if (mAllItems == null || mAllItems!!.size <= 0) return 0
        val size = mAllItems!!.size
        for (i in 0 until size) {
            val item = mAllItems!![i]
            val firstWord = StringUtils.obtainFirstLetter(item.description)
            if (firstWord == content) {
                return i
            }
        }
        return -1
    }

    fun searchItems(key : String?) : List<Item> {
        val searchData = mutableListOf<Item>()
        if (mAllItems != null && mAllItems!!.size > 0) {
            // An empty key reloads from the database and returns the full list; otherwise the
            // match is a case-sensitive substring test on the description.
            if (key == null || key.isEmpty()) {
                L.v(TAG, "search key is empty")
                return obtainAllItemSkipCache()
            }
            mAllItems?.let {
                for (item in it) {
                    val name = item.description
                    val notNullDes = StringUtils.getNotNullStr(name)
                    if (notNullDes.contains(key)) {
                        searchData.add(item)
                    }
                }
            }
            L.v(TAG, "1111111111111111")
        }
        return searchData
    }

    private fun obtainAllItemSkipCache(): List<Item> {
        mAllItems = null
        return obtainAllItem()
    }

    fun isNullItem() : Boolean {
        if (mAllItems == null) {
            obtainAllItem()
        }
        if (mAllItems != null && mAllItems!!.size > 0) {
            return false
        }
        return true
    }

    fun recycle() {
        mAllItems?.clear()
        mAllItems = null
        mSidebarList?.clear()
        mSidebarList = null
    }
}
