/*
 * Shop entry for a source, read by Gson from the sources file.
 */
package ru.mitaro.rareitems.static_

import com.google.gson.annotations.Expose
import ru.mitaro.rareitems.misc.Itemset

class SourceShopPosition(
        @Expose val sourceId: String,
        @Expose val requirement: String,
        @Expose val showAfter: List<String>,
        @Expose val cost: Itemset
) {
    /**
     * Requires SourcesReference to be loaded; an unknown sourceId throws NullPointerException.
     */
    fun getSourceStaticData() = SourcesReference.staticData[sourceId]!!
}
