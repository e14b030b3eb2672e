/*
 * Reports whether a source build succeeded and the xp value returned.
 */
package ru.mitaro.rareitems.api.structures

data class SourceBuildResponse(
		val success: Boolean,
		val xp: Int
)
