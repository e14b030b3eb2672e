/*
 * Combines the list of source records with a list of strings under bought.
 */
package ru.mitaro.rareitems.api.structures

data class SourcesResponse(
	val sources: List<SourceData>,
	val bought: List<String>
)
