/*
 * Holds a source's parsed definition and resolves its icon and name into Android resource values
 * through getResources, which SourcesReference calls after parsing.
 */
package ru.mitaro.rareitems.static_

import android.content.Context
import android.util.Log
import com.google.gson.annotations.Expose
import ru.mitaro.rareitems.misc.Itemset
import ru.mitaro.rareitems.misc.ResourcesGroup
import ru.mitaro.rareitems.misc.Utils

class SourceStaticData(
        @Expose val icon: String,
        @Expose val name: String,
        @Expose val maxLevel: Int,
        @Expose val capacity: List<Int>,
        @Expose val productionTime: List<Int>,
        @Expose val upgradeCost: List<Itemset>,
        @Expose val productionItem: String
) {
    var iconResource: Int = 0
    lateinit var nameString: String

    fun getResources(context: Context) {
        iconResource = Utils.getIdentifier(context, icon, ResourcesGroup.DRAWABLE)
        // If getString throws, the error is logged and the name falls back to UNDEFINED, so the
        // calling loop goes on to the remaining sources.
        nameString = try {
            context.getString(Utils.getIdentifier(context, name, ResourcesGroup.STRING))
        } catch (e: Exception) {
            Log.e("ALS", "No string resource for source $name $icon")
            "UNDEFINED"
        }
    }
}
