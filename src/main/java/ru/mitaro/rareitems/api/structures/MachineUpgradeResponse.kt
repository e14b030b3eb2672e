/*
 * Result of a machine upgrade: a success flag, the new level and an XP value.
 */
package ru.mitaro.rareitems.api.structures

data class MachineUpgradeResponse(
    val success: Boolean,
    val newLevel: Int,
    val xp: Int
)
