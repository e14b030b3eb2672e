/*
 * Carries a machine-collect result: success flag, XP, and claimed and current item counts.
 */
package ru.mitaro.rareitems.api.structures

data class MachineCollectResponse(
    val success: Boolean,
    val xp: Int,
    val itemsClaimed: Int,
    val itemsNow: Int
)
