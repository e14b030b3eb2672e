/*
 * Upgrade result: success flag, new level, new last-claim time, items collected and xp.
 */
package ru.mitaro.rareitems.api.structures

data class SourceUpgradeResponse(
	val success: Boolean,
	val newLevel: Int,
	val newTimeLastClaim: Int,
	val itemsCollected: Int,
	val xp: Int
)
