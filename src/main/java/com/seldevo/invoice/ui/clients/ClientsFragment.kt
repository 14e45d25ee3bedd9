/*
 * Shows the client list screen: either an empty state or a list with an alphabet side bar, plus a
 * search mode that filters clients as the user types. The fragment only renders and forwards
 * input; ClientsPresenter decides what to show and calls back through the IView methods here.
 * initView hands the fragment to loadPage, which in turn calls setViewListener and does the first
 * load. Search mode and normal mode switch which controls are visible, and leaving search reloads
 * the full list.
 */
package com.seldevo.invoice.ui.clients

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.adapter.ClientAdapter
import com.seldevo.invoice.base.BaseFragment
import com.seldevo.invoice.callback.ClientItemClickCallback
import com.seldevo.invoice.callback.SimpleTextWater
import com.seldevo.invoice.db.Client
import com.seldevo.invoice.dialog.CreateForClientDialog
import com.seldevo.invoice.helper.ClientsHelper
import com.seldevo.invoice.ui.clients.clientdetails.ClientDetailsActivity
import com.seldevo.invoice.ui.clients.editclient.EditClientsActivity
import com.seldevo.invoice.ui.more.subscribe.subs2.Subscribe2Activity
import com.seldevo.invoice.utils.ClickUtil
import com.seldevo.invoice.utils.ScreenUtil
import com.seldevo.invoice.utils.SubscribeUtil
import com.seldevo.invoice.widget.SideBarView
import kotlinx.android.synthetic.main.fragment_clients.*

@ViewInDef(bindLayoutId = R.layout.fragment_clients)
class ClientsFragment : BaseFragment(), IClientsContract.IView, View.OnClickListener {

    // Created with this fragment as its view, so presenter calls land in the override methods
    // below.
    private val mPresenter = ClientsPresenter(this)
    // Null until the first non-empty client list arrives; showClientsView builds it once and later
    // only swaps its data.
    private var mAdapter: ClientAdapter? = null

    override fun initView(view: View) {
        mPresenter.loadPage(this)
    }

    override fun setViewListener() {
        mBtnAddClient.setOnClickListener(this)
        mImageCreate.setOnClickListener(this)
        mInputMaskView.setOnClickListener(this)
        mTvCancelSearch.setOnClickListener(this)
        mImageClearInputText.setOnClickListener(this)

        // Lifting a finger on a side bar entry passes its index and text to the presenter, which
        // ignores null or empty text.
        mSideBarView.setOnClickListener(object : SideBarView.OnClickListenerImpl() {
            override fun onItemUp(position: Int, itemContent: String?) {
                mPresenter.slideToPosition(position, itemContent)
            }
        })

        // Every text change reruns the search, with a null text sent as an empty key.
        mEtSearch.addTextChangedListener(object : SimpleTextWater() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.isNullOrEmpty()) {
                    mImageClearInputText.visibility = View.GONE
                } else {
                    mImageClearInputText.visibility = View.VISIBLE
                }
                mPresenter.searchItemsByKey(s?.toString() ?: "")
            }
        })
    }

    override fun showEmptyView() {
        mEmptyLayout?.visibility = View.VISIBLE
        mClientLayout?.visibility = View.GONE
    }

    override fun showClientsView(clients: MutableList<Client>, sidebarList: List<String>) {
        mEmptyLayout?.visibility = View.GONE
        mClientLayout?.visibility = View.VISIBLE

        // Runs only on the first load, so the layout manager, footer and item callbacks are set
        // once and not stacked again on later refreshes.
        if (mAdapter == null) {
            mRvClients.layoutManager = LinearLayoutManager(mContext)
            mAdapter = ClientAdapter(clients)
            mRvClients.adapter = mAdapter

            val footerView =
                LayoutInflater.from(mContext).inflate(R.layout.layout_empty_footer, null)
            mAdapter!!.addFooterView(footerView)

            mAdapter!!.setItemClickCallback(object : ClientItemClickCallback {
                override fun onItemClick(position: Int) {
                    if (ClickUtil.isTooFast()) {
                        return
                    }

                    // The position indexes the adapter's current data, which may be a search
                    // result rather than the full list.
                    val client = mAdapter?.data!![position]
                    // Records the chosen client in ClientsHelper before the details screen opens.
                    ClientsHelper.setSelectIndex(client)
                    ClientDetailsActivity.start(mContext)
                }

                override fun onCreateClick(position: Int) {
                    if (ClickUtil.isTooFast()) {
                        return
                    }

                    val client = mAdapter?.data!![position]
                    ClientsHelper.setSelectIndex(client)
                    showCreateForClientDialog()
                }

                override fun onDeleteItem(position: Int) {
                    if (ClickUtil.isTooFast()) {
                        return
                    }

                    val client = mAdapter?.data!![position]
                    // The adapter position is translated to ClientsHelper's own index through the
                    // client object, since the shown list can be a filtered one.
                    val index = ClientsHelper.obtainIndex(client)
                    mPresenter.deleteClient(index)
                }
            })
        } else {
            mAdapter?.setNewInstance(clients)
            mAdapter?.notifyDataSetChanged()
        }

        // The side bar is refreshed on every load so its entries match the current clients.
        mSideBarView.setContentDataList(sidebarList)
    }

    override fun slideToPosition(position: Int) {
        mRvClients?.smoothScrollToPosition(position)
    }

    // Shows the text over an empty list, so no earlier result stays listed.
    override fun showSearchNoFoundView() {
        mTvNoFound.visibility = View.VISIBLE
        mAdapter?.setNewInstance(mutableListOf())
    }

    override fun showSearchResult(clients: MutableList<Client>) {
        mTvNoFound.visibility = View.GONE
        mAdapter?.setNewInstance(clients)
    }

    override fun onClick(v: View?) {
        // Taps for which ClickUtil.isTooFast() returns true are dropped without effect.
        if (ClickUtil.isTooFast()) {
            return
        }

        when (v?.id) {
            R.id.mBtnAddClient,
            R.id.mImageCreate -> {
                toCreateClient()
            }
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

    override fun searchMode() {
        mInputMaskView.visibility = View.GONE

        // Casts mContext to Activity, so the fragment must be hosted in an Activity or this cast
        // throws.
        ScreenUtil.showKeyboard(mContext as Activity, mEtSearch)

        mTvCancelSearch.visibility = View.VISIBLE

        // The side bar and the create button stay hidden while searching.
        mSideBarView.visibility = View.GONE
        mImageCreate.visibility = View.GONE
    }

    override fun normalMode() {
        mTvCancelSearch.visibility = View.GONE
        // Clearing the text fires the watcher, which runs one more search with an empty key; the
        // no-found text is hidden and the full list reloaded afterwards so that search result does
        // not stay on screen.
        clearInputText()
        mInputMaskView.visibility = View.VISIBLE

        ScreenUtil.hintKeyboard(mContext as Activity, mEtSearch)

        mSideBarView.visibility = View.VISIBLE
        mTvNoFound.visibility = View.GONE
        mImageCreate.visibility = View.VISIBLE

        mPresenter.updateViewDataSkipCache()
    }

    private fun clearInputText() {
        mEtSearch.setText("")
    }

    private fun showCreateForClientDialog() {
        // Shown as a child fragment under the tag CreateForClient.
        CreateForClientDialog.newInstance().show(childFragmentManager, "CreateForClient")
    }

    private fun toCreateClient() {
        // Non-subscribers past the client limit are sent to the subscription page
        if (SubscribeUtil.toSubsForCreateClient()) {
            startActivity(Intent(mContext, Subscribe2Activity::class.java))
            return
        }

        EditClientsActivity.start(mContext, false, false)
    }
}
