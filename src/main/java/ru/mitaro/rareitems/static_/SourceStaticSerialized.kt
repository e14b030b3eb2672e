/*
 * Gson target for the sources file: source definitions and shop positions keyed by id.
 */
package ru.mitaro.rareitems.static_

import com.google.gson.annotations.Expose

internal class SourceStaticSerialized(
        @Expose val sources: Map<String, SourceStaticData>,
        @Expose val shop: Map<String, SourceShopPosition>
)
