package ru.mitaro.rareitems.api.structures

/**
 * API response on a request for building a machine
 */
data class MachineBuildResponse(
    /**
     * Whether the machine was built
     */
    val success: Boolean,

    /**
     * Amount of XP user has got from building this machine
     */
    val xp: Int
)
