/*
 * Describes a task: its required items, reward itemset, XP value and title.
 */
package ru.mitaro.rareitems.api.structures

import ru.mitaro.rareitems.misc.Itemset

data class Objective(
    val uid: String,
    val requiredItems: List<InventoryItem>,
    val rewards: Itemset,
    val xp: Int,
    val title: String
)
