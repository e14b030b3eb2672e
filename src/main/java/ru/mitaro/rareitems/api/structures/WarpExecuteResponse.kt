/*
 * Reply to a warp request, giving whether it succeeded and the gold amount afterwards.
 */
package ru.mitaro.rareitems.api.structures

data class WarpExecuteResponse(
    val success: Boolean,
    val goldNow: Int,
)
