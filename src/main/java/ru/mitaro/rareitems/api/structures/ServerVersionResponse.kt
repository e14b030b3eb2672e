/*
 * Pairs a server version number with an updateGold amount.
 */
package ru.mitaro.rareitems.api.structures

data class ServerVersionResponse(
	val version: Int,
	val updateGold: Int
)
