/*
 * Draws a filled circle whose radius is half the view's width and, when selected, a stroked ring
 * around it with the fill pulled inward. Both paints start with colour 0, so nothing shows until
 * setCircleColor is called, and a colour change appears only on the next redraw.
 */
package com.seldevo.invoice.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.seldevo.invoice.utils.ScreenUtil

class CustomCircleView : View {

    private val mRingWidth = ScreenUtil.dip2px(context, 2f)

    private var mCircleColor = 0

    private val mPaintRing = Paint().apply {
        strokeWidth = mRingWidth.toFloat()
        color = mCircleColor
        isAntiAlias = true
        style = Paint.Style.STROKE
    }
    private val mPaintCircle = Paint().apply {
        color = mCircleColor
        isAntiAlias = true
        style = Paint.Style.FILL
    }

    private var mSelected = false

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val x = width / 2f
        val y = width / 2f
        // When selected, draw an outer ring and shrink the inner circle to leave a gap
        val radius = if (mSelected) {
            // The stroke straddles its radius, so insetting by half the ring width puts its outer
            // edge on the view edge. For example, a 100px width and a 4px ring give radius 48 and
            // a stroke from 46 to 50, and a 4dp inset of, say, 8px leaves the fill at radius 42.
            canvas.drawCircle(x, y, x - mRingWidth / 2, mPaintRing)
            x - ScreenUtil.dip2px(context, 4f)
        } else {
            x
        }
        canvas.drawCircle(x, y, radius, mPaintCircle)
    }

    fun setCircleColor(color: Int): CustomCircleView {
        mCircleColor = color
        mPaintRing.color = mCircleColor
        mPaintCircle.color = mCircleColor
        return this
    }

    fun setSelect(selected: Boolean) {
        mSelected = selected
        invalidate()
    }

}
