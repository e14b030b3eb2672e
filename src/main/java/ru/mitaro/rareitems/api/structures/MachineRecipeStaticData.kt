/*
 * Fixed recipe definition: result, production time, requirement string, input items and owning
 * machine id.
 */
package ru.mitaro.rareitems.api.structures

class MachineRecipeStaticData(
    val result: String,
    val productionTime: Int,
    val requirement: String,
    val itemsNeed: List<InventoryItem>,
    val machineId: String
)
