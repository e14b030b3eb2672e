/*
 * Holds the user's place and the top list of rating elements.
 */
package ru.mitaro.rareitems.api.structures

data class UserRating(
	val place: Int,
	val top: List<RatingElement>
)
