package ru.mitaro.rareitems.static_

import ru.mitaro.rareitems.api.structures.InventoryItem

/**
 * Recipe entry loaded from crafts.json; resultCount items of result are produced per craft.
 */
class Craft(
    val itemsNeeded: List<InventoryItem>,           // Требуемые ресурсы
    val result: String,                             // Что получается в результате
    val resultCount: Int,                           // В каком количестве
    val recipe: List<String>,                       // Рецепт
    val requirement: String                         // Требование для крафта
)
