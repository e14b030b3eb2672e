/*
 * Draws the research map from the shared GameData.blocks and GameData.arrows and maps touch
 * positions back to blocks. offsetX, offsetY and scale live in the companion object, so blocks,
 * arrows and the touch layer all read one transform. changeScale multiplies the scale and pushes
 * new geometry to every block and arrow. Taps pass the block id to researchClickedHandler, and the
 * pressed highlight follows hoveredBlock until onHoverEnd.
 */
package ru.mitaro.rareitems.misc.researchview

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.util.Log
import android.view.View

import com.google.gson.annotations.Expose

import ru.mitaro.rareitems.GameData

class ResearchView(context: Context, attr: AttributeSet) : View(context, attr) {
    private var hoveredBlock: ResearchBlock? = null
    /**
     * The default does nothing; the owner replaces it to react to a tapped block's id.
     */
    var researchClickedHandler: (String) -> Unit = { id ->  }

    /**
     * Scaling is multiplicative: scale 1.5 with factor 2 gives 3, and factor 1 only re-applies the
     * current offset.
     */
    fun changeScale(gestureScale: Float) {
        scale *= gestureScale

        for ((_, block) in GameData.blocks) {
            block.updateDisplay(true, null)
        }
        for (arrow in GameData.arrows) {
            arrow.updateScale()
        }
        invalidate()
    }
    
    override
    fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if(isInEditMode) {
            return
        }
        
        // Every arrow must have run initializeBlocks and every block initializeResources before
        // this, since their lateinit fields are read here.
        changeScale(1.0f)
    }

    override
    fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if(isInEditMode) {
            return
        }

        if (canvas == null) {
            return
        }
        
        // Arrows are drawn first, so blocks paint over the line ends.
        for (arrow in GameData.arrows) {
            arrow.drawOnCanvas(canvas)
        }

        for ((_, block) in GameData.blocks) {
            // Resets every block but the hovered one to not pressed on each draw, so the pressed
            // colour lasts until the hover ends.
            block.updateDisplay(scaleChanged = false, pressed = block === hoveredBlock)
            block.drawOnCanvas(canvas)
        }
    }

    private fun getBlockAtPosition(pxRaw: Float, pyRaw: Float): ResearchBlock? {
        // This inverts the draw transform: a touch at x 490 with offsetX 10 and scale 2 maps to
        // layout x 240.
        val px = (pxRaw - offsetX) / scale
        val py = (pyRaw - offsetY) / scale

        val clicked = GameData.blocks.filter { it.value.checkClicked(px, py) }
        // When hit areas overlap, the first match in the map's iteration order wins; the result is
        // null when nothing is hit.
        return clicked.toList().getOrNull(0)?.second
    }

    fun onClick(px: Float, py: Float) {
        if (isInEditMode) {
            return
        }

        val research = getBlockAtPosition(px, py)
        if (research != null) {
            Log.i("RRCH", "Research block ${research.id} clicked")
            researchClickedHandler(research.id)
        }
    }

    fun onHover(px: Float, py: Float) {
        val research = getBlockAtPosition(px, py)
        if (research != null) {
            // A press on empty space leaves any previous hoveredBlock unchanged.
            hoveredBlock = research
            research.updateDisplay(false, true)
        }
        this.invalidate()
    }

    fun onHoverEnd() {
        hoveredBlock?.updateDisplay(false, false)
        hoveredBlock = null
        this.invalidate()
    }

    /**
     * Gson shape of the layout: the arrows, plus the blocks keyed by the ids that arrows name in
     * from and to.
     */
    class ResearchLayoutSerialized(
        @Expose val arrows: List<Arrow>,
        @Expose val blocks: Map<String, ResearchBlock>
    )
    
    companion object {
        /**
         * Screen pixel position of the layout origin; DraggableView writes these while panning.
         */
        var offsetX = 0.0f
        var offsetY = 0.0f
        var scale = 1.0f
    }
}
