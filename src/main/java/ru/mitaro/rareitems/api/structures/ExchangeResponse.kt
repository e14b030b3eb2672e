package ru.mitaro.rareitems.api.structures

/**
 * API response received from the API on exchange request
 */
data class ExchangeResponse(
    /**
     * Amount of gold current user has after the exchange
     */
    val gold: Int,

    /**
     * Amount of silver current user has after the exchange
     */
    val silver: Int,

    /**
     * Whether the exchange was successful
     */
    val success: Boolean
)
