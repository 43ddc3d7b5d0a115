package com.obteria.tvfellow.epgmatrix

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.OverScroller
import androidx.core.graphics.ColorUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.EPGDataImpl
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.utils.PrefManager
import org.joda.time.DateTime
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

/**
 * The TV guide grid: the channels of an EPGDataImpl down the left, one row each, their programmes laid
 * out along a time axis (a fixed number of hours across the view), a time bar on top and a line at
 * "now". It scrolls in time (from DAYS_BACK days back to DAYS_FORWARD days ahead, as the date picker
 * offers) and by channel. The listener gets the day shown, touches, and requests for the data of the
 * channels and times scrolled to; taps on a programme or a channel go to the EPGClickListener.
 *
 * Positions are in content coordinates (the view scrolls with scrollX/scrollY): the programme area
 * starts at x = channelColumnWidth + gap and y = timeBarHeight + gap.
 */
class EpgCustomView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ViewGroup(context, attrs, defStyleAttr) {

    interface EpgTimeListener {
        /** The time in the middle of the visible window, after every scroll. */
        fun timeUpdate(time: Long)

        fun epgViewWasTouched()

        /** The grid shows the channel at this time and needs its programmes of that day. */
        fun requestEpgData(channelId: Int, time: Long)
    }

    companion object {
        const val DAYS_BACK = 7
        const val DAYS_FORWARD = 14
        const val HOURS_IN_VIEWPORT = 2
        const val HOURS_IN_VIEWPORT_LANDSCAPE = 4
        private const val HALF_HOUR = 30 * 60 * 1000L
        private const val TIMELINE_COLOR = 0xFFE53935.toInt()
    }

    private val density = resources.displayMetrics.density
    val channelColumnWidth = (72 * density).toInt()
    val timeBarHeight = (32 * density).toInt()
    val rowHeight = (64 * density).toInt()
    val gap = max(1, density.toInt())
    private val padding = (6 * density).toInt()

    var epgData: EPGDataImpl? = null
        private set
    private var listener: EpgTimeListener? = null
    private var clickListener: EPGClickListener? = null
    private var deviceType: DeviceType? = null
    private var landscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /** The time at the left edge of the programme area at scrollX 0, and the end of the scroll range. */
    private var timeOffset = 0L
    private var timeEnd = 0L
    var millisPerPixel = 1L
        private set

    /** A left-edge time to scroll to once the view has its size. */
    private var pendingLowerBoundary: Long? = null

    private val scroller = OverScroller(context)
    private var flinging = false

    private val imageCache = HashMap<String, Bitmap>()
    private val imageTargets = HashMap<String, CustomTarget<Bitmap>>()

    private val timeFormat = SimpleDateFormat("HH:mm", Locale.GERMANY)
    private val rect = Rect()
    private val fillPaint = Paint()
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 14 * density }
    private val smallTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 12 * density }
    private val linePaint = Paint().apply { color = TIMELINE_COLOR; strokeWidth = max(2f, 2 * density) }

    // The colours follow the background the fragment sets: text in black or white, whichever reads on it,
    // the cells a shade of the text colour over it.
    private var baseColor = Color.WHITE
    private var textColor = Color.BLACK
    private var cellColor = 0
    private var currentCellColor = 0
    private var barColor = 0

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean {
            scroller.forceFinished(true)
            listener?.epgViewWasTouched()
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            scrollBy(distanceX.toInt(), distanceY.toInt())
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            scroller.fling(scrollX, scrollY, -velocityX.toInt(), -velocityY.toInt(), 0, maxScrollX(), 0, maxScrollY())
            flinging = true
            postInvalidateOnAnimation()
            return true
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            onTap(e.x.toInt() + scrollX, e.y.toInt() + scrollY, e.x.toInt())
            return true
        }
    })

    init {
        setWillNotDraw(false)
        updateColors()
    }

    fun setListener(listener: EpgTimeListener?) {
        this.listener = listener
    }

    fun removeListener() {
        listener = null
    }

    fun setEPGClickListener(listener: EPGClickListener?) {
        clickListener = listener
    }

    fun removeEPGClickListener() {
        clickListener = null
    }

    fun setEpgData(data: EPGDataImpl?) {
        epgData = data
    }

    fun clearEpgData() {
        epgData = null
        invalidate()
    }

    /** Past programmes the device may not replay are drawn dimmed. */
    fun setDeviceType(type: DeviceType?) {
        deviceType = type
    }

    fun redraw() {
        invalidate()
    }

    override fun setBackgroundColor(color: Int) {
        super.setBackgroundColor(color)
        baseColor = color
        updateColors()
    }

    private fun updateColors() {
        textColor = if (ColorUtils.calculateLuminance(baseColor) < 0.5) Color.WHITE else Color.BLACK
        cellColor = ColorUtils.blendARGB(baseColor, textColor, 0.08f)
        currentCellColor = ColorUtils.blendARGB(baseColor, textColor, 0.22f)
        barColor = ColorUtils.blendARGB(baseColor, textColor, 0.14f)
        textPaint.color = textColor
        smallTextPaint.color = textColor
    }

    // ---- layout: time <-> x, channel row <-> y

    private val programAreaLeft get() = channelColumnWidth + gap
    private val programAreaWidth get() = max(1, width - programAreaLeft)
    private val hoursInViewport get() = if (landscape) HOURS_IN_VIEWPORT_LANDSCAPE else HOURS_IN_VIEWPORT

    /** The x of a time. */
    fun getXFrom(time: Long): Int = ((time - timeOffset) / millisPerPixel).toInt() + programAreaLeft

    /** The time at an x. */
    fun getTimeFrom(x: Int): Long = (x - programAreaLeft) * millisPerPixel + timeOffset

    /** The top of a channel's row. */
    fun getTopFrom(channelPosition: Int): Int = timeBarHeight + gap + channelPosition * (rowHeight + gap)

    /** The channel row at a y, -1 above the rows or below the last. */
    fun getChannelPosition(y: Int): Int {
        val top = timeBarHeight + gap
        if (y < top) return -1
        val position = (y - top) / (rowHeight + gap)
        return if (position < (epgData?.getChannelCount() ?: 0)) position else -1
    }

    /** The programme of a channel row running at a time, if it is loaded. */
    fun getProgramAt(channelPosition: Int, time: Long): ProgramEntry.Epg? =
        epgData?.getEventsForPosition(channelPosition)?.firstOrNull { it.startDate.time <= time && time < it.endDate.time }

    /** Where a programme of a channel row is drawn; a gap stays free at its right and bottom. */
    fun getProgramRect(channelPosition: Int, event: ProgramEntry.Epg): Rect {
        val top = getTopFrom(channelPosition)
        return Rect(getXFrom(event.startDate.time), top, getXFrom(event.endDate.time) - gap, top + rowHeight)
    }

    /** The time at the left edge of the programme area. */
    fun getmTimeLowerBoundary(): Long = getTimeFrom(scrollX + programAreaLeft)

    fun getTimeUpperBoundary(): Long = getmTimeLowerBoundary() + programAreaWidth * millisPerPixel

    val isTimelineVisible: Boolean
        get() = System.currentTimeMillis().let { it >= getmTimeLowerBoundary() && it < getTimeUpperBoundary() }

    private fun recalculate() {
        val now = DateTime.now()
        timeOffset = now.minusDays(DAYS_BACK).withTimeAtStartOfDay().millis
        timeEnd = now.plusDays(DAYS_FORWARD + 1).withTimeAtStartOfDay().millis
        millisPerPixel = max(1L, hoursInViewport * 3600_000L / programAreaWidth)
    }

    private fun maxScrollX(): Int = max(0, getXFrom(timeEnd) - width)

    private fun maxScrollY(): Int = max(0, getTopFrom(epgData?.getChannelCount() ?: 0) - height)

    private fun scrollXFor(lowerBoundary: Long): Int = ((lowerBoundary - timeOffset) / millisPerPixel).toInt()

    // ---- scrolling

    override fun scrollTo(x: Int, y: Int) {
        if (width == 0) {
            // Not laid out yet: kept as given, fitted into the range in onSizeChanged.
            pendingLowerBoundary = null
            super.scrollTo(x, y)
            return
        }
        super.scrollTo(x.coerceIn(0, maxScrollX()), y.coerceIn(0, maxScrollY()))
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        if (width > 0) listener?.timeUpdate((getmTimeLowerBoundary() + getTimeUpperBoundary()) / 2)
    }

    fun scrollToX(x: Int) {
        scrollTo(x, scrollY)
        requestVisibleEpgData()
    }

    /** Scrolls so that the time is a quarter into the visible window, in duration ms (0: at once). */
    fun scrollToTime(time: Long, duration: Int) {
        val lowerBoundary = time - hoursInViewport * 3600_000L / 4
        if (width == 0) {
            pendingLowerBoundary = lowerBoundary
            return
        }
        val target = scrollXFor(lowerBoundary).coerceIn(0, maxScrollX())
        if (duration > 0) {
            scroller.forceFinished(true)
            scroller.startScroll(scrollX, scrollY, target - scrollX, 0, duration)
            flinging = true
            postInvalidateOnAnimation()
        } else {
            scrollTo(target, scrollY)
            requestVisibleEpgData()
        }
        invalidate()
    }

    override fun computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.currX, scroller.currY)
            postInvalidateOnAnimation()
        } else if (flinging) {
            flinging = false
            requestVisibleEpgData()
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        gestureDetector.onTouchEvent(event)
        if ((event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) && !flinging) {
            requestVisibleEpgData()
        }
        return true
    }

    /** Recomputes the time axis (keeping the time shown, or going to now) and redraws. */
    fun recalculateAndRedraw(withAnimation: Boolean, scrollToNow: Boolean) {
        if (width == 0) {
            if (scrollToNow) scrollToTime(System.currentTimeMillis(), 0)
            return
        }
        val lowerBoundary = getmTimeLowerBoundary()
        recalculate()
        if (scrollToNow) {
            scrollToTime(System.currentTimeMillis(), if (withAnimation) 500 else 0)
        } else {
            scrollTo(scrollXFor(lowerBoundary), scrollY)
            requestVisibleEpgData()
        }
        invalidate()
    }

    /** After a turn of the device: the hours across the view follow the orientation, the left edge stays. */
    fun redrawAfterConfigChanged(timeLowerBoundary: Long, landscape: Boolean) {
        this.landscape = landscape
        if (width == 0) {
            pendingLowerBoundary = timeLowerBoundary
            return
        }
        recalculate()
        scrollTo(scrollXFor(timeLowerBoundary), scrollY)
        requestVisibleEpgData()
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The left-edge time stays (with the old scale), or the one asked for before the first layout.
        val keep = pendingLowerBoundary ?: if (oldw > 0) scrollX * millisPerPixel + timeOffset else null
        pendingLowerBoundary = null
        recalculate()
        scrollTo(keep?.let { scrollXFor(it) } ?: scrollX, scrollY)
        requestVisibleEpgData()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
    }

    /** Asks the listener for the programmes of every visible channel at the visible times. */
    private fun requestVisibleEpgData() {
        val data = epgData ?: return
        val timeListener = listener ?: return
        if (width == 0) return
        val lower = getmTimeLowerBoundary()
        val upper = getTimeUpperBoundary()
        val sameDay = DateTime(lower).withTimeAtStartOfDay() == DateTime(upper).withTimeAtStartOfDay()
        for (position in firstVisibleRow()..lastVisibleRow()) {
            val channel = data.getChannelForPosition(position) ?: continue
            timeListener.requestEpgData(channel.id, lower)
            if (!sameDay) timeListener.requestEpgData(channel.id, upper)
        }
    }

    private fun firstVisibleRow(): Int = max(0, (scrollY - gap) / (rowHeight + gap))

    private fun lastVisibleRow(): Int =
        min((epgData?.getChannelCount() ?: 0) - 1, (scrollY + height - timeBarHeight - gap) / (rowHeight + gap))

    // ---- taps

    private fun onTap(x: Int, y: Int, screenX: Int) {
        val data = epgData ?: return
        val position = getChannelPosition(y)
        if (position < 0 || y - scrollY < timeBarHeight + gap) return
        if (screenX < channelColumnWidth) {
            clickListener?.onChannelClicked(position, data.getChannelForPosition(position))
        } else if (screenX >= programAreaLeft) {
            getProgramAt(position, getTimeFrom(x))?.let { clickListener?.onEventClicked(position, it) }
        }
    }

    // ---- drawing

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (width == 0) return
        val data = epgData
        val lower = getmTimeLowerBoundary()
        val upper = getTimeUpperBoundary()
        val now = System.currentTimeMillis()

        canvas.save()
        canvas.clipRect(scrollX + programAreaLeft, scrollY + timeBarHeight + gap, scrollX + width, scrollY + height)
        if (data != null) {
            for (position in firstVisibleRow()..lastVisibleRow()) {
                for (event in data.getEventsForPosition(position)) {
                    if (event.endDate.time <= lower || event.startDate.time >= upper) continue
                    drawEvent(canvas, position, event, now)
                }
            }
        }
        if (now in lower until upper) {
            val x = getXFrom(now).toFloat()
            canvas.drawLine(x, (scrollY + timeBarHeight).toFloat(), x, (scrollY + height).toFloat(), linePaint)
        }
        canvas.restore()

        drawTimeBar(canvas, lower, upper, now)
        drawChannels(canvas, data)
        // The corner above the channel column.
        fillPaint.color = barColor
        canvas.drawRect(scrollX.toFloat(), scrollY.toFloat(), (scrollX + channelColumnWidth).toFloat(), (scrollY + timeBarHeight).toFloat(), fillPaint)
    }

    private fun drawEvent(canvas: Canvas, position: Int, event: ProgramEntry.Epg, now: Long) {
        val bounds = getProgramRect(position, event)
        val running = event.startDate.time <= now && now < event.endDate.time
        val locked = event.endDate.time <= now && deviceType?.let { !event.isReplayAllowed(it) } == true
        fillPaint.color = if (running) currentCellColor else cellColor
        canvas.drawRect(bounds, fillPaint)
        // The text starts at the visible left edge so a programme begun earlier stays readable.
        val left = max(bounds.left, scrollX + programAreaLeft) + padding
        val available = (bounds.right - padding - left).toFloat()
        if (available <= 0) return
        val alpha = if (locked) 110 else 255
        textPaint.alpha = alpha
        smallTextPaint.alpha = alpha
        val title = TextUtils.ellipsize(event.name ?: "", textPaint, available, TextUtils.TruncateAt.END)
        canvas.drawText(title, 0, title.length, left.toFloat(), bounds.top + padding - textPaint.ascent(), textPaint)
        val time = TextUtils.ellipsize("${event.getStartTimeFormatted()} - ${event.getEndTimeFormatted()}",
            smallTextPaint, available, TextUtils.TruncateAt.END)
        canvas.drawText(time, 0, time.length, left.toFloat(), bounds.bottom - padding - smallTextPaint.descent(), smallTextPaint)
        textPaint.alpha = 255
        smallTextPaint.alpha = 255
    }

    private fun drawTimeBar(canvas: Canvas, lower: Long, upper: Long, now: Long) {
        fillPaint.color = barColor
        canvas.drawRect(scrollX.toFloat(), scrollY.toFloat(), (scrollX + width).toFloat(), (scrollY + timeBarHeight).toFloat(), fillPaint)
        canvas.save()
        canvas.clipRect(scrollX + programAreaLeft, scrollY, scrollX + width, scrollY + timeBarHeight)
        var time = lower - Math.floorMod(lower - timeOffset, HALF_HOUR)
        val baseline = scrollY + (timeBarHeight - smallTextPaint.ascent() - smallTextPaint.descent()) / 2
        while (time < upper) {
            val x = getXFrom(time).toFloat()
            canvas.drawLine(x, (scrollY + timeBarHeight - padding).toFloat(), x, (scrollY + timeBarHeight).toFloat(), smallTextPaint)
            canvas.drawText(timeFormat.format(time), x + padding / 2, baseline, smallTextPaint)
            time += HALF_HOUR
        }
        if (now in lower until upper) {
            val x = getXFrom(now).toFloat()
            canvas.drawLine(x, scrollY.toFloat(), x, (scrollY + timeBarHeight).toFloat(), linePaint)
        }
        canvas.restore()
    }

    private fun drawChannels(canvas: Canvas, data: EPGDataImpl?) {
        fillPaint.color = barColor
        canvas.drawRect(scrollX.toFloat(), scrollY.toFloat(), (scrollX + channelColumnWidth).toFloat(), (scrollY + height).toFloat(), fillPaint)
        if (data == null) return
        canvas.save()
        canvas.clipRect(scrollX, scrollY + timeBarHeight + gap, scrollX + channelColumnWidth, scrollY + height)
        for (position in firstVisibleRow()..lastVisibleRow()) {
            val channel = data.getChannelForPosition(position) ?: continue
            val top = getTopFrom(position)
            fillPaint.color = cellColor
            canvas.drawRect(scrollX.toFloat(), top.toFloat(), (scrollX + channelColumnWidth).toFloat(), (top + rowHeight).toFloat(), fillPaint)
            val logo = loadLogo(channel)
            val inner = channelColumnWidth - 2 * padding
            if (logo != null && logo.width > 0 && logo.height > 0) {
                val scale = min(inner.toFloat() / logo.width, (rowHeight - 2 * padding).toFloat() / logo.height)
                val w = (logo.width * scale).toInt()
                val h = (logo.height * scale).toInt()
                rect.set(scrollX + (channelColumnWidth - w) / 2, top + (rowHeight - h) / 2, 0, 0)
                rect.right = rect.left + w
                rect.bottom = rect.top + h
                canvas.drawBitmap(logo, null, rect, null)
            } else {
                val name = TextUtils.ellipsize(channel.displayName ?: channel.name ?: "", smallTextPaint, inner.toFloat(), TextUtils.TruncateAt.END)
                canvas.drawText(name, 0, name.length, (scrollX + padding).toFloat(),
                    top + (rowHeight - smallTextPaint.ascent() - smallTextPaint.descent()) / 2, smallTextPaint)
            }
        }
        canvas.restore()
    }

    /** The channel's logo once loaded; the name is drawn until then, and without a server domain. */
    private fun loadLogo(channel: ChannelData): Bitmap? {
        if (channel.logo.isEmpty()) return null
        val prefs = PrefManager.getInstance(context)
        if (prefs.domain == null) return null
        val url = prefs.logoImageUrl + channel.getChannelLogo(barColor)
        imageCache[url]?.let { return it }
        if (!imageTargets.containsKey(url)) {
            val target = object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    imageCache[url] = resource
                    invalidate()
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                    imageCache.remove(url)
                }
            }
            imageTargets[url] = target
            Glide.with(context.applicationContext).asBitmap().load(url).into(target)
        }
        return null
    }

    fun clearEPGImageCache() {
        if (imageTargets.isEmpty()) return
        val glide = Glide.with(context.applicationContext)
        imageTargets.values.forEach { glide.clear(it) }
        imageTargets.clear()
        imageCache.clear()
    }

    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        scroller.forceFinished(true)
        flinging = false
    }
}
