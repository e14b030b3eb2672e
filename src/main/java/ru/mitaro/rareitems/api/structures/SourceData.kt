/*
 * Describes one source by uid and id, with a level and last-claim time that can be changed in
 * place.
 */
package ru.mitaro.rareitems.api.structures

import ru.mitaro.rareitems.static_.SourceStaticData
import ru.mitaro.rareitems.static_.SourcesReference

data class SourceData(
	val uid: String,
	val id: String,
	var level: Int,
	var timeLastClaim: Int
) {
	/**
	 * Looked up again on every read; Map.getValue throws NoSuchElementException when id has no
	 * entry.
	 */
	val staticData: SourceStaticData
		get() = SourcesReference.staticData.getValue(id)
}
