/*
 * Layout dimensions in unscaled units, multiplied by ResearchView.scale when drawn.
 */
package ru.mitaro.rareitems.misc.researchview

class Sizes {
    companion object {
        const val iconOffset = 24
        const val border = 8.0f
        const val radius = 60

        const val arrowWidth = 8.0f
        const val round = 10.0f
    }
}
