/*
 * Base for fragments. It inflates the layout named by the subclass's ViewInDef annotation and
 * passes the created view to initView. The showLoading and hideLoading helpers share one loading
 * dialog, which is built on first use and then reused.
 */
package com.seldevo.invoice.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.seldevo.annotation.ViewInDef
import com.seldevo.mvp.view.LifeCircleMvpFragment
import com.android.tu.loadingdialog.LoadingDialog

abstract class BaseFragment : LifeCircleMvpFragment() {

    /**
     * Set in onAttach, so it must not be read before the fragment is attached.
     */
    protected lateinit var mContext: Context

    private var mLoading: LoadingDialog? = null

    protected abstract fun initView(view: View)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val annotation = javaClass.getAnnotation(ViewInDef::class.java)
        val layoutId = annotation?.bindLayoutId
        // A class without ViewInDef, or with a bindLayoutId of zero or less, fails here with an
        // exception.
        if (layoutId!! <= 0) {
            throw RuntimeException("layoutId < 0")
        }
        return initFragmentView(inflater, layoutId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    private fun initFragmentView(inflater: LayoutInflater, layoutId: Int): View {
        // Inflated with no parent and not attached; the fragment manager adds the returned view to
        // its container.
        return inflater.inflate(layoutId, null)
    }

    fun showLoading() {
        if (mLoading == null) {
            mLoading = LoadingDialog.Builder(mContext)
                .setMessage("Loading...")
                .setCancelOutside(false)
                .setCancelable(true)
                .create()
        }
        if (mLoading != null) {
            mLoading!!.show()
        }
    }

    fun hideLoading() {
        if (mLoading != null) {
            if (mLoading!!.isShowing) {
                mLoading!!.dismiss()
            }
        }
    }

    override fun onDestroy() {
        // The loading dialog's window belongs to the activity, so it closes with this fragment.
        hideLoading()
        super.onDestroy()
    }
}
