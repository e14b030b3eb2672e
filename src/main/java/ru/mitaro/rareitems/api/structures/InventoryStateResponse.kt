package ru.mitaro.rareitems.api.structures

/**
 * An API response class to a request of getting the inventory state
 */
data class InventoryStateResponse(
    /**
     * Inventory of user: list of InventoryItem instances
     */
    val inventory: List<InventoryItem>,

    /**
     * Amount of silver user has
     */
    val silver: Int,

    /**
     * Amount of gold user has
     */
    val gold: Int
)
