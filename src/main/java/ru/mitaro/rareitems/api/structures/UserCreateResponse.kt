/*
 * Reports whether user creation succeeded, along with a token string.
 */
package ru.mitaro.rareitems.api.structures

data class UserCreateResponse(
	val success: Boolean,
	val token: String
)
