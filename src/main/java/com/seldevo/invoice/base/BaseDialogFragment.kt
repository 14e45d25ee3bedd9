/*
 * Base for dialog fragments. The layout comes from the ViewInDef annotation. Subclasses supply the
 * window gravity, width and height through three abstract methods, and onStart applies them to the
 * dialog window each time it starts.
 */
package com.seldevo.invoice.base

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R

abstract class BaseDialogFragment : DialogFragment() {

    protected lateinit var mContext: Context

    abstract fun initView(view: View)

    abstract fun setDialogGravity(): Int

    abstract fun setDialogWidth(): Int

    abstract fun setDialogHeight(): Int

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
        if (layoutId!! <= 0) {
            throw RuntimeException("layoutId < 0")
        }
        return inflater.inflate(layoutId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Setting a click listener, even a null one, makes the root view clickable, so taps on
        // empty parts of the dialog are consumed.
        view.setOnClickListener(null)
        initView(view)
    }

    override fun onStart() {
        val window = dialog?.window
        // A transparent window background leaves the layout's own background as the dialog's look.
        window?.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.transparent)))
        val params = window?.attributes
        params?.width = setDialogWidth()
        // A height of zero or less keeps the window's own height, while the width is set
        // unconditionally.
        if (setDialogHeight() > 0 && params != null) {
            params.height = setDialogHeight()
        }
        params?.gravity = setDialogGravity()
        window?.attributes = params
        super.onStart()
    }
}
