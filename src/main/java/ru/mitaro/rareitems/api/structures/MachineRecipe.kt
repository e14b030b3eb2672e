/*
 * Holds a running recipe's id, start time and count, and looks up its static definition from
 * MachinesReference by id.
 */
package ru.mitaro.rareitems.api.structures

import android.util.Log
import ru.mitaro.rareitems.static_.MachinesReference

class MachineRecipe(
    val id: String,
    var timeStarted: Int,
    var count: Int
) {
    val staticData: MachineRecipeStaticData
        get() = try {
            MachinesReference.recipesData[id]!!
        } catch (e: Exception) {
            Log.e("MCH", "No recipe data found for ID=$id")
            // Rethrows after logging, so a missing id still fails the caller.
            throw e
        }
}
