/*
 * Lists clients with an index sidebar and a search field, and ends with RESULT_OK once a client is
 * picked or created. initView passes control to the presenter, which calls back setTitleBar,
 * setViewListener and showClientsView. After that, taps, sidebar releases and text changes are
 * forwarded to the presenter, which answers through the IView methods. The picked client is
 * recorded through ClientsHelper.setSelectIndex, not placed in a result Intent.
 */
package com.seldevo.invoice.ui.invoice.selectclient

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.adapter.SelectClientAdapter
import com.seldevo.invoice.base.BaseActivity
import com.seldevo.invoice.callback.SimpleTextWater
import com.seldevo.invoice.db.Client
import com.seldevo.invoice.helper.ClientsHelper
import com.seldevo.invoice.ui.clients.editclient.EditClientsActivity
import com.seldevo.invoice.ui.more.subscribe.subs2.Subscribe2Activity
import com.seldevo.invoice.utils.ClickUtil
import com.seldevo.invoice.utils.ScreenUtil
import com.seldevo.invoice.utils.SubscribeUtil
import com.seldevo.invoice.widget.SideBarView
import kotlinx.android.synthetic.main.activity_select_client.*

@ViewInDef(bindLayoutId = R.layout.activity_select_client)
class SelectClientActivity : BaseActivity(), ISelectClientContract.IView, View.OnClickListener {

    // This field initializer runs when the activity is constructed, so the presenter exists before
    // initView calls loadPage.
    private val mPresenter = SelectClientPresenter(this)
    // Stays null until the first showClientsView call; the search methods use ?. so calls made
    // before that do nothing.
    private var mAdapter: SelectClientAdapter? = null

    override fun initView() {
        mPresenter.loadPage()
    }

    override fun setTitleBar() {
        initTitleBar(getString(R.string.SelectClient))
    }

    override fun setViewListener() {
        mBtnAddClient.setOnClickListener(this)
        mInputMaskView.setOnClickListener(this)

        mTvCancelSearch.setOnClickListener(this)
        mImageClearInputText.setOnClickListener(this)

        // Fires when a sidebar item is released; the position and label are passed on as they
        // arrive.
        mSideBarView.setOnClickListener(object : SideBarView.OnClickListenerImpl() {
            override fun onItemUp(position: Int, itemContent: String?) {
                mPresenter.slideToPosition(position, itemContent)
            }
        })

        // Every text change starts a search, including clearing to an empty string through
        // clearInputText; null text is searched as "".
        mEtSearch.addTextChangedListener(object : SimpleTextWater() {
            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                if (s.isNullOrEmpty()) {
                    mImageClearInputText.visibility = View.GONE
                } else {
                    mImageClearInputText.visibility = View.VISIBLE
                }
                mPresenter.searchItemsByKey(s?.toString() ?: "")
            }
        })
    }

    override fun onClick(v: View?) {
        // Taps that ClickUtil reports as too fast are dropped before any action runs.
        if (ClickUtil.isTooFast()) return
        when (v?.id) {
            R.id.mBtnAddClient -> {
                toCreateClient()
            }
            // The mask view is visible only in normal mode, so tapping it is how search mode
            // starts.
            R.id.mInputMaskView -> {
                mPresenter.setSearchMode(true)
            }
            R.id.mTvCancelSearch -> {
                mPresenter.setSearchMode(false)
            }
            R.id.mImageClearInputText -> {
                clearInputText()
            }
        }
    }

    // The first call creates the layout manager, adapter and click listener; later calls only
    // replace the adapter's data. The sidebar list is reset on every call.
    override fun showClientsView(clients: MutableList<Client>, sidebarList: MutableList<String>) {
        mClientLayout?.visibility = View.VISIBLE
        if (mAdapter == null) {
            mRvClients.layoutManager = LinearLayoutManager(mContext)
            mAdapter = SelectClientAdapter(clients)
            mRvClients.adapter = mAdapter
            // position indexes the adapter's current data, so while searching it picks from the
            // filtered results.
            mAdapter!!.setOnItemClickListener { _, _, position ->
                val client = mAdapter!!.data[position]
                ClientsHelper.setSelectIndex(client)
                setResult(Activity.RESULT_OK)
                finish()
            }
        } else {
            mAdapter?.setNewInstance(clients)
        }
        mSideBarView.setContentDataList(sidebarList)
    }

    override fun slideToPosition(position: Int) {
        mRvClients?.smoothScrollToPosition(position)
    }

    // The adapter is emptied so that rows from an earlier search do not stay behind the no-found
    // text.
    override fun showSearchNoFoundView() {
        mTvNoFound.visibility = View.VISIBLE
        mAdapter?.setNewInstance(mutableListOf())
    }

    override fun showSearchResult(clients: MutableList<Client>) {
        mTvNoFound.visibility = View.GONE
        mAdapter?.setNewInstance(clients)
    }

    // The sidebar is hidden while searching; normalMode makes it visible again.
    override fun searchMode() {
        mInputMaskView.visibility = View.GONE
        ScreenUtil.showKeyboard(mContext as Activity, mEtSearch)
        mTvCancelSearch.visibility = View.VISIBLE
        mSideBarView.visibility = View.GONE
    }

    override fun normalMode() {
        mTvCancelSearch.visibility = View.GONE
        // Clearing the text fires the watcher, which pushes the search result for "". The
        // updateViewDataSkipCache call at the end then reloads the full list and sidebar, so the
        // unfiltered data is what remains on screen.
        clearInputText()
        mInputMaskView.visibility = View.VISIBLE
        ScreenUtil.hintKeyboard(mContext as Activity, mEtSearch)
        mSideBarView.visibility = View.VISIBLE

        mTvNoFound.visibility = View.GONE
        mPresenter.updateViewDataSkipCache()
    }

    private fun clearInputText() {
        mEtSearch.setText("")
    }

    private fun toCreateClient() {
        // Depending on SubscribeUtil, the tap opens either the subscription screen or the client
        // editor.
        if (SubscribeUtil.toSubsForCreateClient()) {
            startActivity(Subscribe2Activity::class.java)
        } else {
            EditClientsActivity.start(mContext, false, false)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result with EditClientsActivity.REQUEST_CODE and RESULT_OK also closes this screen
        // with RESULT_OK, the same outcome as picking a client from the list.
        if (EditClientsActivity.REQUEST_CODE == requestCode && Activity.RESULT_OK == resultCode) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
