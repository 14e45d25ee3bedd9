/*
 * A full-width bottom dialog that lists clients from ClientsHelper, with a search box, a "select
 * all" header and a side bar. Picking a row reports the client's index in the full list through
 * SelectCallback.selected, while the header reports -1, and either way the dialog closes. initView
 * wires up back and search first, then setClientsList builds the adapter and calls
 * initSideBarView. Because of that order, mAdapter is still null when the search listener is
 * registered, and the listener tolerates this with a safe call.
 */
package com.seldevo.invoice.dialog

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.adapter.SelectClientAdapter
import com.seldevo.invoice.base.BaseDialogFragment
import com.seldevo.invoice.callback.SelectCallback
import com.seldevo.invoice.callback.SimpleTextWater
import com.seldevo.invoice.db.Client
import com.seldevo.invoice.helper.ClientsHelper
import com.seldevo.invoice.utils.ScreenUtil
import com.seldevo.invoice.widget.SideBarView

@ViewInDef(bindLayoutId = R.layout.dialog_select_client)
class SelectClientDialog : BaseDialogFragment() {
    private var mCallback: SelectCallback? = null
    /**
     * Created in setClientsList; each search replaces its data through setNewInstance.
     */
    private var mAdapter: SelectClientAdapter? = null
    /**
     * Loaded once and left untouched by searches, so it stays the reference list that clicks are
     * mapped back to.
     */
    private var mClients: MutableList<Client>? = null
    fun setSelectCallback(callback: SelectCallback?) {
        mCallback = callback
    }

    override fun initView(view: View) {
        getView()?.findViewById<ImageView>(R.id.mImageBack)!!.setOnClickListener { dismiss() }
        getView()?.findViewById<EditText>(R.id.mEtSearch)!!.addTextChangedListener(object : SimpleTextWater() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every text change runs a fresh search and swaps the adapter's data. An empty
                // string is passed straight to searchClients, so what an empty box shows depends
                // on that method.
                val searchName = getView()!!.findViewById<EditText>(R.id.mEtSearch).text.toString()
                val clients = ClientsHelper.searchClients(searchName)
                mAdapter?.setNewInstance(clients)

            }
        })
        setClientsList()
    }

    private fun setClientsList() {
        mClients = ClientsHelper.obtainClients()
        getView()?.findViewById<RecyclerView>(R.id.mRvClients)!!.layoutManager = LinearLayoutManager(mContext)
        mAdapter = SelectClientAdapter(mClients!!)
        val headView =
            LayoutInflater.from(mContext).inflate(R.layout.layout_select_client_head, null)
        headView.findViewById<TextView>(R.id.mTvSelectAll).setOnClickListener {
            // The -1 tells the caller that all clients were chosen rather than a single one.
            mCallback?.selected(-1)
            dismiss()
        }
        mAdapter?.addHeaderView(headView)
        getView()?.findViewById<RecyclerView>(R.id.mRvClients)!!.adapter = mAdapter
        // position indexes whatever the adapter currently holds (after a search, the filtered
        // list); the callback gets the client's index in mClients, the full list.
        mAdapter?.setOnItemClickListener { _, _, position ->
            mCallback?.selected(mClients!!.indexOf(mAdapter!!.data[position]))
            dismiss()
        }
        initSideBarView()
    }

    private fun initSideBarView() {
        val sidebars = ClientsHelper.obtainSidebarList()
        // The side bar gets its index list from ClientsHelper on its own and is not rebuilt when a
        // search filters the list.
        getView()?.findViewById<SideBarView>(R.id.mSideBarView)!!.setContentDataList(sidebars)
    }

    override fun setDialogWidth(): Int {
        return ScreenUtil.getScreenWidth(mContext)
    }

    override fun setDialogHeight(): Int {
        // The height is the screen height minus 140dp, which leaves a strip above this
        // bottom-anchored dialog.
        return ScreenUtil.getScreenHeight(mContext) -
                ScreenUtil.dip2px(mContext, 140f)
    }

    override fun onStart() {
        super.onStart()
        // Applied after super.onStart, once the dialog and its window exist; before that dialog or
        // window may be null.
        dialog?.window?.setWindowAnimations(R.style.dialogWindowAnim)
    }

    override fun setDialogGravity(): Int {
        return Gravity.BOTTOM
    }


    companion object {
        fun newInstance(): SelectClientDialog {
            return SelectClientDialog()
        }
    }
}
