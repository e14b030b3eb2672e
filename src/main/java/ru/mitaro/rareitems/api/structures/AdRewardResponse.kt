package ru.mitaro.rareitems.api.structures

/**
 * API response on report of viewing rewarded ad
 */
data class AdRewardResponse(
    val success: Boolean,
    val goldNow: Int
)
