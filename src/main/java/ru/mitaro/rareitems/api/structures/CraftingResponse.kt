package ru.mitaro.rareitems.api.structures

/**
 * API Response on a craft request
 */
data class CraftingResponse(
    /**
     * Whether the craft was performed successfully
     */
    val success: Boolean,

    /**
     * Amount of crafted item, user has now
     */
    val itemNow: Int,

    /**
     * Amount of XP granted to user for the craft
     */
    val xp: Int
)
