package ru.mitaro.rareitems.api.structures

/**
 * API Response on a claim of new level reward request
 */
data class ClaimLevelRewardResponse(
    /**
     * Whether the level reward has been granted to the user
     */
    val success: Boolean
)
