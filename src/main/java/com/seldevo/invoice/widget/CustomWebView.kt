/*
 * Each of the three constructors runs the init block, so instances built in code and instances
 * inflated from XML both have scripts enabled.
 */
package com.seldevo.invoice.widget

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * A WebView with JavaScript turned on.
 */
class CustomWebView : WebView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Runs after whichever super constructor was chosen.
     */
    init {
        settings.javaScriptEnabled = true
    }
}
