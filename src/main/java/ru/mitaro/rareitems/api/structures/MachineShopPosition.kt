package ru.mitaro.rareitems.api.structures

import ru.mitaro.rareitems.GameData
import ru.mitaro.rareitems.misc.Itemset
import ru.mitaro.rareitems.static_.MachinesReference

class MachineShopPosition(
    val machineId: String,
    val cost: Itemset,
    val requirement: String,
    val showAfter: List<String>,
    var id: String = ""
) {
    /**
     * Throws if machineId is absent from the reference.
     */
    val machineStaticData: MachineStaticData
        get() = MachinesReference.staticData[machineId]!!

    // Shown once every prerequisite machine is bought and this one is not yet bought
    val needToShow
        get() = showAfter.all {
            // With an empty showAfter, all() is true, so only the not-bought check applies.
            GameData.boughtMachines.contains(it) && unlocked
        } && !GameData.boughtMachines.contains(id)

    /**
     * True once the research named by requirement is done.
     */
    val unlocked
        get() = GameData.researches.contains(requirement)
}
