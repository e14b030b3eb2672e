/*
 * Holds one research's definition as parsed from JSON, and turns its resource names into Android
 * ids and strings through getResources.
 */
package ru.mitaro.rareitems.static_

import android.content.Context
import ru.mitaro.rareitems.misc.Itemset
import ru.mitaro.rareitems.misc.ResourcesGroup
import ru.mitaro.rareitems.misc.Utils

class ResearchStaticData(
        val icon: String,
        val name: String,
        val description: String,
        val cost: Itemset,
        val requirements: List<String>,
        val unlocks: List<String>
) {
    var iconDrawable: Int = 0
    lateinit var nameString: String
    lateinit var descriptionString: String
    lateinit var unlocksIconIds: List<Int>

    /**
     * Looks up icon and each unlocks name as drawable ids and name and description as string ids,
     * then reads both strings. unlocksIconIds keeps the order of unlocks, and the lateinit fields
     * throw if read before this call.
     */
    fun getResources(context: Context) {
        iconDrawable = Utils.getIdentifier(context, icon, ResourcesGroup.DRAWABLE)
        nameString = context.getString(Utils.getIdentifier(context, name, ResourcesGroup.STRING))
        descriptionString = context.getString(Utils.getIdentifier(context, description, ResourcesGroup.STRING))
        unlocksIconIds = unlocks.map { Utils.getIdentifier(context, it, ResourcesGroup.DRAWABLE) }
    }
}
