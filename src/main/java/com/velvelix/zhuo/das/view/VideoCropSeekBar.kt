package com.velvelix.zhuo.das.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.net.Uri
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.velvelix.zhuo.das.R
import com.velvelix.zhuo.das.util.MediaUtils

/**
 * The crop range of the crop screen: a bar over the whole video with a left and a right handle;
 * dragging a handle moves that end of the range. Positions are in ms.
 */
class VideoCropSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val handleWidth = 12 * resources.displayMetrics.density
    private var videoUri: Uri? = null
    private var maxInterval = 0L
    private var leftMs = 0L
    private var rightMs = 0L
    private var dragging = 0
    private var onSectionChange: ((Long, Long) -> Unit)? = null
    private var onCoverDraw: ((ArrayList<String>) -> Unit)? = null

    /** Puts both handles back at the ends of the video. */
    fun refreshView() {
        leftMs = 0
        rightMs = maxInterval
        invalidate()
    }

    fun setVideoUri(uri: Uri) {
        videoUri = uri
    }

    /** The length the range can span: the video's duration. */
    fun setCropMaxInterval(maxInterval: Long) {
        this.maxInterval = maxInterval
        refreshView()
        drawCover()
    }

    fun setOnSectionChange(listener: (Long, Long) -> Unit) {
        onSectionChange = listener
    }

    /** The listener gets the time labels under the bar: six, from the start to the end. */
    fun setOnCoverDraw(listener: (ArrayList<String>) -> Unit) {
        onCoverDraw = listener
        drawCover()
    }

    fun getLeftSlideMs(): Long = leftMs

    fun getRightSlideMs(): Long = rightMs

    private fun drawCover() {
        val listener = onCoverDraw ?: return
        if (maxInterval <= 0) return
        val labels = ArrayList<String>()
        for (i in 0..5) labels.add(MediaUtils.formatTime(maxInterval * i / 5))
        listener(labels)
    }

    private fun trackWidth(): Float = (width - 2 * handleWidth).coerceAtLeast(1f)

    private fun xOf(ms: Long): Float =
        handleWidth + if (maxInterval > 0) trackWidth() * ms / maxInterval else 0f

    private fun msOf(x: Float): Long =
        ((x - handleWidth) / trackWidth() * maxInterval).toLong().coerceIn(0, maxInterval)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.color = ContextCompat.getColor(context, R.color.video_crop_track)
        canvas.drawRect(handleWidth, 0f, width - handleWidth, height.toFloat(), paint)
        val l = xOf(leftMs)
        val r = xOf(rightMs)
        paint.color = ContextCompat.getColor(context, R.color.video_crop_range)
        canvas.drawRect(l, 0f, r, height.toFloat(), paint)
        paint.color = ContextCompat.getColor(context, R.color.video_crop_handle)
        canvas.drawRect(l - handleWidth, 0f, l, height.toFloat(), paint)
        canvas.drawRect(r, 0f, r + handleWidth, height.toFloat(), paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (maxInterval <= 0) return false
        // The range keeps at least a second, or the whole video when it is shorter.
        val minGap = minOf(1000L, maxInterval)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val dl = Math.abs(event.x - xOf(leftMs))
                val dr = Math.abs(event.x - xOf(rightMs))
                dragging = if (dl <= dr) 1 else 2
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                val ms = msOf(event.x)
                if (dragging == 1) leftMs = ms.coerceAtMost(rightMs - minGap).coerceAtLeast(0)
                if (dragging == 2) rightMs = ms.coerceAtLeast(leftMs + minGap).coerceAtMost(maxInterval)
                invalidate()
                onSectionChange?.invoke(leftMs, rightMs)
                if (event.actionMasked == MotionEvent.ACTION_UP) dragging = 0
            }
            MotionEvent.ACTION_CANCEL -> dragging = 0
        }
        return true
    }
}
