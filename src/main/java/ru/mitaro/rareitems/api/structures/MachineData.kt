package ru.mitaro.rareitems.api.structures

import ru.mitaro.rareitems.static_.MachinesReference

data class MachineData(
    val uid: String,
    val id: String,
    var level: Int,
    var activeRecipe: MachineRecipe?
) {
    /**
     * Looked up by id on every read; throws if the reference lacks this id.
     */
    val staticData: MachineStaticData
        get() = MachinesReference.staticData[id]!!
}
