/*
 * Turns touches on the research map into panning, press highlighting and taps. A press records the
 * raw start point and ResearchView's shared offset. Each move sets the offset to that start plus
 * the finger's raw delta and asks ResearchView to rebuild geometry at the same scale. A release
 * ends the drag and counts as a tap if the finger barely moved. Touches are ignored while a
 * ResearchFragment panel is open, and a scale gesture in progress cancels the drag.
 */
package ru.mitaro.rareitems.misc.researchview

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.ScaleGestureDetector.SimpleOnScaleGestureListener
import android.widget.RelativeLayout

import kotlin.math.abs

import ru.mitaro.rareitems.R
import ru.mitaro.rareitems.fragments.ResearchFragment

private const val TAG = "RV"

class DraggableView(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {
    private lateinit var researchView: ResearchView

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A view with the research_view id must be a descendant of this layout.
        researchView = this.findViewById(R.id.research_view)
    }

    private var leftStart = 0f
    private var topStart = 0f
    private var xStart = 0f
    private var yStart = 0f
    /**
     * Pointer id of the finger driving the drag, or -1 when no drag is active; moves are only
     * applied while it matches pointer 0.
     */
    private var dragId = -1
    private val scaleListener = object: SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            return false
        }
    }
    private val scaleDetector = ScaleGestureDetector(context, scaleListener)
    
    private fun smallDelta(delta: Pair<Float, Float>): Boolean {
        // Manhattan distance in raw pixels: a delta of (12, -5) sums to 17, which is under 20, so
        // a release there counts as a tap.
        return abs(delta.first) + abs(delta.second) < 20
    }

    private fun eventDelta(ev: MotionEvent):Pair<Float,Float> {
        // Raw coordinates are screen-based, unlike the view-local event.x and event.y.
        return Pair(ev.rawX - xStart, ev.rawY - yStart)
    }

    @SuppressLint("ClickableViewAccessibility")
    override
    fun onTouchEvent(event: MotionEvent): Boolean {
        if (ResearchFragment.openedPanel) {
            return false
        }

        scaleDetector.onTouchEvent(event)
        // While a scale gesture is in progress, the drag id is cleared, so later moves do nothing
        // until a new ACTION_DOWN.
        if (scaleDetector.isInProgress) {
            dragId = -1
            return false
        }

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                xStart = event.rawX
                yStart = event.rawY

                topStart = ResearchView.offsetY
                leftStart = ResearchView.offsetX

                researchView.onHover(event.x, event.y)

                dragId = event.getPointerId(0)
            }

            MotionEvent.ACTION_MOVE -> {
                if (dragId == event.getPointerId(0)) {
                    val (dx, dy) = eventDelta(event)
                    // The offset is absolute from the press, not accumulated per move. For
                    // example, a start offset of (100, 50) and a finger moved (30, -10) give an
                    // offset of (130, 40).
                    ResearchView.offsetX = leftStart + dx
                    ResearchView.offsetY = topStart + dy
                    // A factor of 1 keeps the scale but makes every block and arrow recompute its
                    // screen geometry from the new offset and redraw.
                    researchView.changeScale(1.0f)
                }
            }

            MotionEvent.ACTION_UP -> {
                dragId = -1

                // A short movement counts as a tap
                if (smallDelta(eventDelta(event))) {
                    researchView.onClick(event.x, event.y)
                }

                // The highlight ends on every release, tap or not.
                researchView.onHoverEnd()
            }


            else -> {

            }
        }

        // Returning true keeps this view receiving the rest of the gesture after ACTION_DOWN.
        return true
    }
}
