package com.seldevo.invoice.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.seldevo.invoice.utils.ScreenUtil
import java.io.FileOutputStream
import java.io.IOException

/**
 * Signature pad: finger strokes are drawn in black and can be saved as a JPEG on white.
 */
class SignatureView : View {

    private val mPath = Path()

    private val mPaint = Paint().apply {
        color = Color.BLACK
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeWidth = ScreenUtil.dip2px(context, 3f).toFloat()
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    private var mTouchCallback: (() -> Unit)? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Called when the first stroke starts on an empty pad, also after clear().
     */
    fun setTouchCallback(callback: () -> Unit) {
        mTouchCallback = callback
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawPath(mPath, mPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                if (mPath.isEmpty) mTouchCallback?.invoke()
                mPath.moveTo(event.x, event.y)
            }
            MotionEvent.ACTION_MOVE -> mPath.lineTo(event.x, event.y)
        }
        invalidate()
        return true
    }

    fun clear() {
        mPath.reset()
        invalidate()
    }

    /**
     * Writes the strokes on a white background as a JPEG at path; the folder must exist.
     */
    fun save(path: String) {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        canvas.drawPath(mPath, mPaint)
        try {
            FileOutputStream(path).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        bitmap.recycle()
    }
}
