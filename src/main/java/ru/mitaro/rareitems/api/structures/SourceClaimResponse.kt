/*
 * Claim result: success flag, last-claim time, current and claimed resource amounts, and xp.
 */
package ru.mitaro.rareitems.api.structures

data class SourceClaimResponse(
	val success: Boolean,
	val timeLastClaim: Int,
	val resourceNow: Int,
	val resourceClaimed: Int,
	val xp: Int
)
