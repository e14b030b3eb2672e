/*
 * Bundle of silver, gold and items, with each field marked for Gson's expose-only serialization.
 */
package ru.mitaro.rareitems.misc

import com.google.gson.annotations.Expose

import ru.mitaro.rareitems.api.structures.InventoryItem

data class Itemset(
    @Expose
    val silver: Int,
    @Expose
    val gold: Int,
    @Expose
    var items: List<InventoryItem>
)
