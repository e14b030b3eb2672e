/*
 * Lazily builds one Retrofit client for the configured API base, with Gson parsing JSON bodies,
 * and exposes the RareItemsService proxy created from it.
 */
package ru.mitaro.rareitems.api

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import ru.mitaro.rareitems.static_.Configuration

/**
 * Contains API of this app to the game server
 */
class ApiAccess {
    /**
     * Built on first access and then reused; Retrofit rejects a base URL that does not end in a
     * slash.
     */
    private val retrofit: Retrofit by lazy { Retrofit.Builder()
        .baseUrl(Configuration.API_BASE)
        .addConverterFactory(GsonConverterFactory.create())
        .build() }

    /**
     * The service paths begin with a slash, so they resolve from the host root, not from any path
     * in API_BASE.
     */
    val serviceApi: RareItemsService by lazy { retrofit.create(RareItemsService::class.java) }
}
