package ru.mitaro.rareitems

import ru.mitaro.rareitems.api.structures.DailyGift
import ru.mitaro.rareitems.api.structures.InventoryItem
import ru.mitaro.rareitems.api.structures.MachineData
import ru.mitaro.rareitems.api.structures.Objective
import ru.mitaro.rareitems.api.structures.SourceData
import ru.mitaro.rareitems.misc.Numericals
import ru.mitaro.rareitems.misc.UserState
import ru.mitaro.rareitems.misc.researchview.Arrow
import ru.mitaro.rareitems.misc.researchview.ResearchBlock

/**
 * Global storage for data gained from the server
 *
 * Intended to be a singleton. Contains things like available sources & machines, current quests,
 * inventory items and abstract user data like xp or level.
 */
object GameData {
    lateinit var token: String

    var freeCoinsRefill = 0
    var freeWarpRefill = 0

    lateinit var dailyGift: DailyGift

    // Refill times are in seconds, currentTime is in milliseconds
    val dailyGiftAvailable: Boolean
        get() = dailyGift.refillTime < currentTime / 1000 + 1

    /**
     * Refill times are epoch seconds; the +1 makes the refill count as available during the very
     * second it falls due, e.g. refill 100 with currentTime 100500 ms gives 100 < 101.
     */
    val warpAvailable: Boolean
        get() = freeWarpRefill < currentTime / 1000 + 1

    val coinsAvailable: Boolean
        get() = freeCoinsRefill < currentTime / 1000 + 1

    var sources: List<SourceData> = emptyList()
    var machines: List<MachineData> = emptyList()
    var inventory = mutableListOf<InventoryItem>()
    var tasks = mutableListOf<Objective>()
    var researches = mutableListOf("1")

    var boughtSources = mutableListOf<String>()
    var boughtMachines = mutableListOf<String>()

    val numericals = Numericals()

    var userState = UserState(0, "__NULL__",
        mutableListOf(), 1024, 1000, 5)

    /**
     * Milliseconds, taken from the server "time" header on each sync, so availability checks
     * follow server time rather than the device clock.
     */
    var currentTime = 0L

    var previousLevel = 1

    lateinit var blocks : Map<String, ResearchBlock>

    lateinit var arrows : List<Arrow>

}
