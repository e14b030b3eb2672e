/*
 * Holds a machine type's fixed data: name, icon, level cap, per-level cost and queue lists, and
 * recipe ids. getResources turns the name and icon keys into an Android string and drawable id,
 * with logged fallbacks, and must run before nameString is read.
 */
package ru.mitaro.rareitems.api.structures

import android.content.Context
import android.util.Log
import ru.mitaro.rareitems.misc.Itemset
import ru.mitaro.rareitems.misc.ResourcesGroup
import ru.mitaro.rareitems.misc.Utils

class MachineStaticData(
    val name: String,
    val icon: String,
    val maxLevel: Int,
    val upgradeCost: List<Itemset>,
    val queueSize: List<Int>,
    val recipes: List<String>
) {
    /**
     * Reading this before getResources runs throws UninitializedPropertyAccessException.
     */
    lateinit var nameString: String
    var iconResource: Int = 0

    fun getResources(context: Context) {
        nameString = try {
            context.getString(Utils.getIdentifier(context, name, ResourcesGroup.STRING))
        } catch (e: Exception) {
            // The log names both keys to help find which entry lacks a string.
            Log.e("ALS", "No string resource for $icon $name")
            "UNDEFINED"
        }
        iconResource = try {
            Utils.getIdentifier(context, icon, ResourcesGroup.DRAWABLE)
        } catch (e: Exception) {
            Log.e("ALS", "No icon resource for " + icon)
            // Android never assigns 0 as a resource id, so 0 marks a missing icon.
            0
        }
    }
}
