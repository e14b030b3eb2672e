/*
 * Draws a straight connector line between the edges of two research blocks. Gson fills the ids and
 * sides. initializeBlocks must resolve the ids into blocks before updateScale runs. updateScale
 * then builds a path and paint in screen coordinates from ResearchView's shared scale and offset.
 * Until it runs, drawOnCanvas draws the empty initial path.
 */
package ru.mitaro.rareitems.misc.researchview

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Arrow(
    @Expose @SerializedName("from") private val fromId: String,
    @Expose @SerializedName("to") private val toId: String,
    @Expose private val sideFrom: Side,
    @Expose private val sideTo: Side,
) {
    private lateinit var fromBlock: ResearchBlock
    private lateinit var toBlock: ResearchBlock

    private var path = Path()
    private var paint = Paint()

    fun initializeBlocks(blocks: Map<String, ResearchBlock>) {
        // The !! throws if an id has no entry, so every from and to id must be a key of the map
        // passed in.
        fromBlock = blocks[fromId]!!
        toBlock = blocks[toId]!!
    }


    // Point on the given side of the block, in unscaled layout coordinates
    private fun getSideCoordinates(block: ResearchBlock, side: Side): Pair<Float, Float> {
        // Each side maps to a unit step from the centre. For example, a block at (300, 200) with
        // radius 60 gives LEFT (240, 200) and BOTTOM (300, 260).
        val directions: Pair<Int, Int> = when (side) {
            Side.LEFT -> Pair(-1, 0)
            Side.TOP -> Pair(0, -1)
            Side.BOTTOM -> Pair(0, 1)
            Side.RIGHT -> Pair(1, 0)
        }
        return Pair(
            block.xCenter + (directions.first * Sizes.radius).toFloat(),
            block.yCenter + (directions.second * Sizes.radius).toFloat()
        )
    }

    fun updateScale() {
        val fromCoordinates = getSideCoordinates(fromBlock, sideFrom)
        val toCoordinates = getSideCoordinates(toBlock, sideTo)

        val newPath = Path()

        // Layout coordinates become screen coordinates as value * scale + offset; x 240 at scale 2
        // and offsetX 10 gives 490.
        newPath.moveTo(
            fromCoordinates.first * ResearchView.scale + ResearchView.offsetX,
            fromCoordinates.second * ResearchView.scale + ResearchView.offsetY
        )
        newPath.lineTo(
            toCoordinates.first * ResearchView.scale + ResearchView.offsetX,
            toCoordinates.second * ResearchView.scale + ResearchView.offsetY
        )

        path = newPath

        val newPaint = Paint()
        newPaint.color = Color.parseColor("#C0C0C0")
        // The stroke width is multiplied by the zoom, so the line keeps its thickness relative to
        // the blocks.
        newPaint.strokeWidth = Sizes.arrowWidth * ResearchView.scale
        newPaint.style = Paint.Style.STROKE

        paint = newPaint
    }

    fun drawOnCanvas(canvas: Canvas) {
        canvas.drawPath(path, paint)
    }
}
