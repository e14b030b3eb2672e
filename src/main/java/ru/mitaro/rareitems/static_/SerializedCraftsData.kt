/*
 * Holds one field, crafts, mapping string keys to Craft objects.
 */
package ru.mitaro.rareitems.static_

class SerializedCraftsData(
        val crafts: Map<String, Craft>
)
