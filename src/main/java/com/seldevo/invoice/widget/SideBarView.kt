package com.seldevo.invoice.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.seldevo.invoice.utils.ScreenUtil

/**
 * Vertical letter index. The height is split into one cell per entry; lifting a finger over a
 * non-empty cell reports its index and text. Empty entries only pad the bar.
 */
class SideBarView : View {

    private var mContentList: List<String> = ArrayList()

    private var mListener: OnClickListenerImpl? = null

    private val mPaint = Paint().apply {
        color = Color.parseColor("#FF4B00")
        isAntiAlias = true
        textAlign = Paint.Align.CENTER
        textSize = ScreenUtil.dip2px(context, 11f).toFloat()
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Copies the entries, so what is drawn and what a touch reports stay the same until the next
     * call.
     */
    fun setContentDataList(list: List<String>) {
        mContentList = ArrayList(list)
        invalidate()
    }

    fun setOnClickListener(listener: OnClickListenerImpl) {
        mListener = listener
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (mContentList.isEmpty()) return
        val cellHeight = height.toFloat() / mContentList.size
        // Moves the baseline so each letter is centred in its cell.
        val offset = -(mPaint.ascent() + mPaint.descent()) / 2
        mContentList.forEachIndexed { index, content ->
            canvas.drawText(content, width / 2f, cellHeight * index + cellHeight / 2 + offset, mPaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (mContentList.isEmpty()) return super.onTouchEvent(event)
        if (event.action == MotionEvent.ACTION_UP) {
            val position = (event.y / height * mContentList.size).toInt()
            if (position in mContentList.indices && mContentList[position].isNotEmpty()) {
                mListener?.onItemUp(position, mContentList[position])
            }
        }
        return true
    }

    open class OnClickListenerImpl {
        open fun onItemUp(position: Int, itemContent: String?) {}
    }
}
