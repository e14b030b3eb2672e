/*
 * Extension functions that treat a mutable list of InventoryItem as an inventory keyed by id.
 * Adding merges into an existing entry with the same id, removing subtracts and drops entries that
 * reach zero or less, and setting overwrites a count or falls back to adding.
 */
package ru.mitaro.rareitems.misc

import android.util.Log

import ru.mitaro.rareitems.api.structures.InventoryItem

fun MutableList<InventoryItem>.addItem(id: String, count: Int) {
    if (count == 0) return
    val existing = this.find { it.id == id }
    if (existing != null) {
        existing.count += count
    }
    else {
        this.add(InventoryItem(id, count))
    }
}

fun MutableList<InventoryItem>.addItem(item: InventoryItem) = addItem(item.id, item.count)

fun MutableList<InventoryItem>.removeItem(item: InventoryItem) = removeItem(item.id, item.count)

fun MutableList<InventoryItem>.removeItem(id: String, count: Int) {
    this.find { it.id == id }?.let {
        it.count -= count
        // An entry at exactly zero is dropped without a log, and one below zero is dropped with a
        // warning, e.g. 3 minus 5 leaves -2.
        if (it.count <= 0) {
            this.remove(it)
            if (it.count < 0) {
                Log.w("UTL", "Warning! Removing non existing item $id:$count from inventory!")
            }
        }
    }?:Log.w("UTL", "Warning! Removing non existing item $id:$count from inventory!")
}

fun MutableList<InventoryItem>.setItemCount(id: String, count: Int) {
    val existing = this.find { it.id == id }
    if (existing != null) {
        existing.count = count
    }
    else {
        // A missing id with count 0 adds nothing, since addItem returns early on zero.
        this.addItem(id, count)
    }
}
