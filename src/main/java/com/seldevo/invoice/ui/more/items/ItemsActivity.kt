/*
 * Lists saved items with a side-bar index, a search box and an add button, and either opens an
 * item for editing or, in select mode, returns the chosen item to the caller. The activity is the
 * view of ItemsPresenter. initView asks the presenter to load the page, and the presenter calls
 * back setViewListener and then showItemsView or showEmptyView. Text changes and side-bar releases
 * go back through the presenter. The chosen item's position in the full item cache is passed on
 * through ItemHelper, not in an Intent.
 */
package com.seldevo.invoice.ui.more.items

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.adapter.ItemsAdapter
import com.seldevo.invoice.base.BaseActivity
import com.seldevo.invoice.callback.SimpleTextWater
import com.seldevo.invoice.db.Item
import com.seldevo.invoice.helper.ItemHelper
import com.seldevo.invoice.ui.more.items.edititem.EditItemActivity
import com.seldevo.invoice.ui.more.subscribe.subs2.Subscribe2Activity
import com.seldevo.invoice.utils.ClickUtil
import com.seldevo.invoice.utils.ScreenUtil
import com.seldevo.invoice.utils.SubscribeUtil
import com.seldevo.invoice.widget.SideBarView

@ViewInDef(bindLayoutId = R.layout.activity_items)
class ItemsActivity : BaseActivity(), IItemsContract.IView, View.OnClickListener {

    private var mAdapter: ItemsAdapter? = null
    private val mPresenter: ItemsPresenter = ItemsPresenter(this)
    private var mSelectItemMode = false

    override fun initView() {
        mPresenter.loadPage()
    }

    override fun handlerIntent(intent: Intent) {
        // Select mode comes from the SELECT_ITEM extra and defaults to false; here it only
        // retitles the screen, and later it decides what an item click and an editor result do.
        mSelectItemMode = intent.getBooleanExtra("SELECT_ITEM", false)
        if (mSelectItemMode) {
            findViewById<TextView>(R.id.mTvTopTitle)?.text = getString(R.string.SelectItem)
        }
    }

    override fun setViewListener() {
        findViewById<ImageView>(R.id.mImageBack).setOnClickListener(this)
        findViewById<Button>(R.id.mAddItemsBtn).setOnClickListener(this)
        findViewById<View>(R.id.mInputMaskView).setOnClickListener(this)
        findViewById<ImageView>(R.id.mImageClearInputText).setOnClickListener(this)
        findViewById<TextView>(R.id.mTvCancelSearch).setOnClickListener(this)
        // Runs on every change, including the one caused by clearing the box. Each change sends
        // the whole current text to the presenter, and the clear button shows only while there is
        // text.
        findViewById<EditText>(R.id.mEtSearch).addTextChangedListener(object : SimpleTextWater() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.isNullOrEmpty()) {
                    findViewById<ImageView>(R.id.mImageClearInputText).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.mImageClearInputText).visibility = View.VISIBLE
                }
                mPresenter.searchItemsByKey(s?.toString() ?: "")
            }
        })
        // On release over a side-bar entry, its position and text go to the presenter, which finds
        // the matching list position.
        findViewById<SideBarView>(R.id.mSideBarView).setOnClickListener(object : SideBarView.OnClickListenerImpl() {
            override fun onItemUp(position: Int, itemContent: String?) {
                mPresenter.slideToPosition(position, itemContent)
            }
        })
    }

    /**
     * The title is hidden along with the list; showItemsView turns it back on.
     */
    override fun showEmptyView() {
        findViewById<TextView>(R.id.mTvTopTitle).visibility = View.GONE
        findViewById<LinearLayout>(R.id.mEmptyLayout).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.mItemsLayout).visibility = View.GONE
    }

    override fun showItemsView(items: MutableList<Item>, sidebarList: List<String>) {
        findViewById<TextView>(R.id.mTvTopTitle).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.mEmptyLayout).visibility = View.GONE
        findViewById<LinearLayout>(R.id.mItemsLayout).visibility = View.VISIBLE
        setItems(items, sidebarList)
    }

    override fun showSearchResult(items: MutableList<Item>) {
        findViewById<TextView>(R.id.mTvNoFound).visibility = View.GONE
        // Replaces only the adapter rows; the side bar and the cached list stay as they are.
        mAdapter?.setList(items)
    }

    override fun showSearchNoFoundView() {
        findViewById<TextView>(R.id.mTvNoFound).visibility = View.VISIBLE
        // A null list leaves the adapter with no rows while the not-found text shows.
        mAdapter?.setList(null)
    }

    override fun slideToPosition(position: Int) {
        findViewById<RecyclerView>(R.id.mRvItems)?.smoothScrollToPosition(position)
    }

    private fun setItems(items: MutableList<Item>, sidebarList: List<String>) {
        // The adapter and its click listener are made once, on the first call; later calls only
        // swap the rows.
        if (mAdapter == null) {
            findViewById<RecyclerView>(R.id.mRvItems).layoutManager = LinearLayoutManager(mContext)
            // The adapter gets its own copy: search results replace its rows, never the cache.
            mAdapter = ItemsAdapter(items.toMutableList())
            findViewById<RecyclerView>(R.id.mRvItems).adapter = mAdapter
            mAdapter!!.setOnItemClickListener { _, _, position ->
                val item = mAdapter!!.data[position]
                // The clicked position counts rows in whatever the adapter shows, possibly search
                // results, so the item is looked up again in the full cache; indexOf gives -1 when
                // the item is not there.
                val index = ItemHelper.obtainAllItem().indexOf(item)
                if (mSelectItemMode) {
                    // The chosen item's place in the cache is stored in ItemHelper for the
                    // caller. The result carries only RESULT_OK and no data Intent.
                    ItemHelper.setEditItemIndex(index)
                    setResult(RESULT_OK)
                    finish()
                } else {
                    ItemHelper.setEditItemIndex(index)
                    EditItemActivity.start(mContext, item, false)
                }
            }
        } else {
            mAdapter?.setList(items)
        }
        // The side bar is refreshed on every call, even when only the rows change.
        findViewById<SideBarView>(R.id.mSideBarView).setContentDataList(sidebarList)
    }

    override fun onClick(v: View?) {
        // Clicks that come too soon after the previous one are dropped before any branch runs.
        if (ClickUtil.isTooFast()) {
            return
        }
        when (v?.id) {
            R.id.mImageBack -> {
                finish()
            }
            R.id.mAddItemsBtn -> {
                addItems()
            }
            R.id.mInputMaskView -> {
                clickInputMaskView()
            }
            R.id.mImageClearInputText -> {
                clearInputText()
            }
            R.id.mTvCancelSearch -> {
                exitSearch()
            }
        }
    }

    private fun addItems() {
        // When SubscribeUtil reports that creating an item needs a subscription, the subscription
        // screen opens and the editor does not.
        if (SubscribeUtil.toSubsForCreateItem()) {
            startActivity(Subscribe2Activity::class.java)
            return
        }
        EditItemActivity.start(mContext, null, false)
    }

    /**
     * The mask covers the search box until it is tapped. Removing it lets the box take focus and
     * enter search mode, which hides the side bar and the add button so only the results and the
     * cancel button remain.
     */
    private fun clickInputMaskView() {
        findViewById<View>(R.id.mInputMaskView).visibility = View.GONE
        val et = findViewById<EditText>(R.id.mEtSearch)
        ScreenUtil.showKeyboard(this, et)
        findViewById<TextView>(R.id.mTvCancelSearch).visibility = View.VISIBLE
        findViewById<SideBarView>(R.id.mSideBarView).visibility = View.GONE
        findViewById<Button>(R.id.mAddItemsBtn).visibility = View.GONE
    }

    private fun clearInputText() {
        val et = findViewById<EditText>(R.id.mEtSearch)
        et.setText("")
    }

    private fun exitSearch() {
        findViewById<TextView>(R.id.mTvCancelSearch).visibility = View.GONE
        // Clearing the text fires the watcher, which runs one more search with an empty key; the
        // reload below then restores the full list and the side bar.
        clearInputText()
        findViewById<View>(R.id.mInputMaskView).visibility = View.VISIBLE
        val et = findViewById<EditText>(R.id.mEtSearch)
        ScreenUtil.hintKeyboard(this, et)
        findViewById<SideBarView>(R.id.mSideBarView).visibility = View.VISIBLE
        findViewById<TextView>(R.id.mTvNoFound).visibility = View.GONE
        findViewById<Button>(R.id.mAddItemsBtn).visibility = View.VISIBLE
        mPresenter.updateViewDataSkipCache()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only the item editor's request code with RESULT_OK is handled. In select mode the
            // result is passed on to this activity's caller and the screen closes; otherwise the
            // list reloads.
            EditItemActivity.REQUEST_CODE -> {
                if (resultCode == RESULT_OK) {
                    if (mSelectItemMode) {
                        setResult(RESULT_OK)
                        finish()
                    } else {
                        mPresenter.updateViewData()
                    }
                }
            }
        }
    }
}
