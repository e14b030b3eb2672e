/*
 * Holds one node of the research map. Its layout centre, shape and border colour come from Gson;
 * id, unlocked and bought are set afterwards. initializeResources loads the icon, and
 * updateDisplay with scaleChanged true fits the path and icon bounds to ResearchView's current
 * scale and offset. A non-null pressed flag rebuilds the fill and stroke paints from unlocked and
 * bought. drawOnCanvas paints the icon, then the fill over it, then the border on top.
 */
package ru.mitaro.rareitems.misc.researchview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.Log

import androidx.appcompat.content.res.AppCompatResources

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

import ru.mitaro.rareitems.static_.ResearchReference
import ru.mitaro.rareitems.static_.ResearchStaticData

class ResearchBlock constructor(
    @Expose val xCenter: Int,
    @Expose val yCenter: Int,
    @Expose val shape: Shape,
    @Expose @SerializedName("color") private val colorHex: String
) {
    lateinit var id: String
    private var strokeColor = 0

    var unlocked = false
    var bought = false

    fun checkClicked(x: Float, y: Float): Boolean {
        // x and y are unscaled layout coordinates. The hit area is a diamond of Manhattan radius
        // 80 around the centre: for a block at (300, 200), the point (350, 230) sums to 80 and
        // hits, while (350, 240) does not.
        return abs(x - xCenter) + abs(y - yCenter) <= 80
    }


    private lateinit var drawable: Drawable
    private var path = Path()
    @Transient private var paintFill = Paint()
    @Transient private var paintStroke = Paint()

    /**
     * Needs id set first, because the icon is looked up by it; if any step fails, the block is
     * drawn without an icon.
     */
    fun initializeResources(context: Context) {
        // This is outside the try, so a malformed hex string throws from here instead of falling
        // back.
        strokeColor = Color.parseColor(colorHex)

        try {
            // Any failure here falls into the catch: a missing id, a null drawable, or a
            // non-bitmap drawable in resize.
            val fromStaticData = ResearchReference.staticData[id]!!
            drawable = AppCompatResources.getDrawable(context, fromStaticData.iconDrawable)!!
            drawable = resize(drawable)
        } catch (e: Exception) {
            drawable = ColorDrawable(Color.TRANSPARENT)
            Log.e("RRCH", "Could not load drawable for $id")
        }
    }

    private fun resize(image: Drawable): Drawable {
        // Only BitmapDrawable works; any other kind throws ClassCastException, which
        // initializeResources turns into a transparent icon. The copy is 256 by 256 and
        // unfiltered, and updateScale's bounds set its size on screen.
        val bitmap: Bitmap = (image as BitmapDrawable).bitmap
        val bitmapResized = Bitmap.createScaledBitmap(bitmap, 256, 256, false)
        return BitmapDrawable(bitmapResized)
    }

    enum class Shape(val v: String) {
        RECT("RECT"),
        CIRCLE("CIRCLE")
    }

    /**
     * A null pressed leaves the paints untouched, so a scale-only update keeps the current
     * colours. A false scaleChanged skips rebuilding the path and the icon bounds.
     */
    fun updateDisplay(scaleChanged: Boolean, pressed: Boolean?) {
        if (pressed != null) {
            paintFill = fillPaint()
            paintStroke = strokePaint(pressed)
        }

        if (scaleChanged) {
            updateScale()
        }
    }

    private fun updateScale() {
        // Top uses yCenter + radius and bottom yCenter - radius, so the rect is inverted; the icon
        // bounds below are normalized with min and max.
        val blockRect = RectF(
            (xCenter - Sizes.radius) * ResearchView.scale + ResearchView.offsetX,
            (yCenter + Sizes.radius) * ResearchView.scale + ResearchView.offsetY,
            (xCenter + Sizes.radius) * ResearchView.scale + ResearchView.offsetX,
            (yCenter - Sizes.radius) * ResearchView.scale + ResearchView.offsetY
        )
        
        val rectDrawable = Rect()
        blockRect.roundOut(rectDrawable)

        // These are saved because left and top are overwritten before right and bottom need their
        // original values.
        val oldTop = rectDrawable.top
        val oldLeft = rectDrawable.left

        // For example, at scale 1 with centre (300, 200), the rect spans x 240..360 and y
        // 140..260, and the 24-pixel inset leaves icon bounds of x 264..336 and y 164..236.
        val offset = (Sizes.iconOffset * ResearchView.scale).toInt()

        // Normalize the rect and shrink it so the icon sits inside the border
        rectDrawable.left = min(rectDrawable.left, rectDrawable.right) + offset
        rectDrawable.right = max(oldLeft, rectDrawable.right) - offset
        rectDrawable.top = min(rectDrawable.top, rectDrawable.bottom) + offset
        rectDrawable.bottom = max(oldTop, rectDrawable.bottom) - offset

        drawable.bounds = rectDrawable

        val path = Path()
        // RECT gets a rounded rect with the same scaled radius at all four corners; CIRCLE is
        // drawn around the scaled centre with the scaled radius.
        if (shape == Shape.RECT) {
            val round = Sizes.round * ResearchView.scale
            path.addRoundRect(
                blockRect,
                floatArrayOf(
                    round, round,
                    round, round,
                    round, round,
                    round, round
                ),
                Path.Direction.CW
            )
        } else {
            path.addCircle(
                xCenter * ResearchView.scale + ResearchView.offsetX,
                yCenter * ResearchView.scale + ResearchView.offsetY,
                Sizes.radius * ResearchView.scale,
                Path.Direction.CW
            )
        }

        this.path = path

        // The border width is set here too, so it follows the zoom even when no paint rebuild
        // happens.
        paintStroke.strokeWidth = Sizes.border * ResearchView.scale
    }

    private fun strokePaint(pressed: Boolean): Paint {
        val paint = Paint()
        // Pressed takes priority over bought, and bought over locked; an unlocked, unbought block
        // uses its own colour.
        paint.color = if (pressed)
            strokeColorPressed
        else if (bought)
            strokeColorBought
        else if (!unlocked)
            strokeColorDisabled
        else
            strokeColor
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = Sizes.border * ResearchView.scale

        return paint
    }

    private fun fillPaint(): Paint {
        val paint = Paint()
        // Locked blocks get a translucent grey wash over the icon; unlocked ones have no fill.
        paint.color = if (!unlocked)
            fillColorDisabled
        else
            Color.TRANSPARENT
        paint.style = Paint.Style.FILL
        return paint
    }

    fun drawOnCanvas(canvas: Canvas) {
        // Order matters: the fill covers the icon, and the border is drawn last.
        drawable.draw(canvas)
        canvas.drawPath(path, paintFill)
        canvas.drawPath(path, paintStroke)
    }

    companion object {
        private val strokeColorDisabled = Color.parseColor("#C0C0C0")
        private val strokeColorPressed = Color.parseColor("#C0C0C0")
        private val strokeColorBought = Color.parseColor("#7CFC00")

        private val fillColorDisabled = Color.parseColor("#88C0C0C0")
    }
}
