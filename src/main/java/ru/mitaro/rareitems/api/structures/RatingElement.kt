/*
 * Holds one player's nickname and xp for a rating list.
 */
package ru.mitaro.rareitems.api.structures

data class RatingElement(
	val nickname: String,
	val xp: Int
) {
	/**
	 * Starts at -1 and is declared outside the constructor, so equals, hashCode, toString and copy
	 * ignore it.
	 */
	var level = -1
}
