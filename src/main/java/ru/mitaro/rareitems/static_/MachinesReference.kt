/*
 * Loads the machines raw JSON resource into three process-wide maps, each keyed by string id:
 * machine definitions, shop positions and recipes.
 */
package ru.mitaro.rareitems.static_

import android.content.Context
import com.google.gson.GsonBuilder
import ru.mitaro.rareitems.R
import ru.mitaro.rareitems.api.structures.MachineRecipeStaticData
import ru.mitaro.rareitems.api.structures.MachineShopPosition
import ru.mitaro.rareitems.api.structures.MachineStaticData

object MachinesReference {
    lateinit var staticData: Map<String, MachineStaticData>
    lateinit var shopData: Map<String, MachineShopPosition>
    lateinit var recipesData: Map<String, MachineRecipeStaticData>

    class MachinesDataSerialized(
        val machines: Map<String, MachineStaticData>,
        val shop: Map<String, MachineShopPosition>,
        val recipes: Map<String, MachineRecipeStaticData>
    )

    /**
     * Call this before reading any of the lateinit maps, or Kotlin throws
     * UninitializedPropertyAccessException. Each machine's resources are resolved before the maps
     * are assigned, so if getResources throws, the maps keep whatever they held before.
     */
    fun loadFromRaw(context: Context) {
        val serializedData = context.resources
            .openRawResource(R.raw.machines)
            .bufferedReader()
            .use { it.readText() }

        val parsedData = GsonBuilder().create()
            .fromJson(serializedData, MachinesDataSerialized::class.java)

        parsedData.machines.forEach { (_, machine) -> machine.getResources(context) }

        staticData = parsedData.machines
        shopData = parsedData.shop
        recipesData = parsedData.recipes
    }
}
