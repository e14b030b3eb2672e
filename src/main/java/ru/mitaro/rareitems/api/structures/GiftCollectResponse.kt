package ru.mitaro.rareitems.api.structures

/**
 * API response on the daily gift collection request
 */
data class GiftCollectResponse(
    /**
     * Whether the gift has been successfully collected
     */
    val success: Boolean
)
