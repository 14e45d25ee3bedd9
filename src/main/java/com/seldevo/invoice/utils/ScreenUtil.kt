/*
 * Converts dp to pixels, reads the screen size from display metrics, and shows or hides the soft
 * keyboard.
 */
package com.seldevo.invoice.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object ScreenUtil {
    /**
     * Rounds to the nearest pixel: 10dp at density 2.625 gives 26.25 + 0.5 = 26.75, which becomes
     * 26.
     */
    fun dip2px(context: Context, dp: Float): Int =
        (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    /** Focuses the view and shows the soft keyboard for it. */
    fun showKeyboard(activity: Activity, view: View) {
        // Focus comes first, since showSoftInput acts on the view that holds it.
        view.requestFocus()
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /** Hides the soft keyboard. */
    fun hintKeyboard(activity: Activity, view: View) {
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }
}
