/*
 * Collects the business details typed on the first guide step and passes them to BusinessStorage.
 * initView binds nothing, so the fields are read only when saveBusinessInfo runs.
 */
package com.seldevo.invoice.ui.splash.guide.step

import android.view.View
import android.widget.EditText

import androidx.fragment.app.Fragment

import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.base.BaseFragment
import com.seldevo.invoice.utils.storage.BusinessStorage

@ViewInDef(bindLayoutId = R.layout.fragment_step_1)
class Step1Fragment : BaseFragment() {

    companion object {
        fun newInstance(): Fragment {
            return Step1Fragment()
        }
    }

    override fun initView(view: View) {

    }

    fun saveBusinessInfo() {
        val name = view?.findViewById<EditText>(R.id.mEditBusinessName)?.text.toString()
        val email = view?.findViewById<EditText>(R.id.mEditEmail)?.text.toString()
        val phone = view?.findViewById<EditText>(R.id.mEditPhone)?.text.toString()
        val address1 = view?.findViewById<EditText>(R.id.mEditAddress1)?.text.toString()
        val address2 = view?.findViewById<EditText>(R.id.mEditAddress2)?.text.toString()
        val address3 = view?.findViewById<EditText>(R.id.mEditAddress3)?.text.toString()
        // All six values are written in one call, each read from its field at the moment this
        // runs, so nothing is stored while the user is still typing.
        BusinessStorage.saveBusinessInfo(name, email, phone, address1, address2, address3)
    }

}
