/*
 * Shows the last guide step. Its only action is a button that hands control to the hosting
 * GuideActivity to start creating an invoice.
 */
package com.seldevo.invoice.ui.splash.guide.step

import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.base.BaseFragment
import com.seldevo.invoice.ui.splash.guide.GuideActivity

@ViewInDef(bindLayoutId = R.layout.fragment_step_3)
class Step3Fragment : BaseFragment() {

    companion object {
        fun newInstance(): Fragment {
            return Step3Fragment()
        }
    }

    override fun initView(view: View) {
        // The cast requires the host to be GuideActivity. With any other host, the click throws a
        // ClassCastException.
        this.view?.findViewById<TextView>(R.id.mTvCreateInvoice)?.setOnClickListener {
            (mContext as GuideActivity).startToCreateInvoice()
        }
    }

}
