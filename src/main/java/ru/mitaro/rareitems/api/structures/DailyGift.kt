package ru.mitaro.rareitems.api.structures

/**
 * Represents a state of daily gift
 */
data class DailyGift(
    /**
     * Time remaining to the refill of this gift
     */
    val refillTime: Int,

    /**
     * The gift item
     */
    val gift: InventoryItem
)
