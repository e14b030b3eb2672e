package ru.mitaro.rareitems.api.structures

import com.google.gson.annotations.Expose

import ru.mitaro.rareitems.static_.ItemStaticData
import ru.mitaro.rareitems.static_.ItemsReference

/**
 * An item in our inventory
 */
data class InventoryItem(
    @Expose
    val id: String,
    @Expose var count: Int
) {

    /**
     * Looked up on every access and throws when the id is absent, so unknown ids fail on use, not
     * when parsed.
     */
    val staticData: ItemStaticData
        get() = ItemsReference.staticData[id] ?: throw Exception("No item data for ID $id")

    /**
     * Checks if the inventory item is the same as on the other object
     * @param another Another object to compare
     * @return True, if refer to the same item, false otherwise
     */
    fun same(another: InventoryItem?): Boolean {
        // When another is null, the id is compared with -1 instead; both sides go through
        // staticData, so an unknown id throws.
        return staticData.id == another?.staticData?.id ?: -1
    }
}
