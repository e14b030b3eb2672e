/*
 * Pulls three kinds of game state from the server (user state, sources and machines), each with
 * its own asynchronous call sent with GameData.token, and writes the results into the shared
 * GameData object. Each call reports through endHandler: true after GameData has been updated,
 * false on a network failure or a response without a body. On false a toast is shown if a context
 * was given. The server's time header, in seconds, becomes GameData.currentTime in milliseconds,
 * shifted back by Configuration.TIME_OFFSET. GameData.token is lateinit, so it must be assigned
 * before any of these calls.
 */
package ru.mitaro.rareitems

import android.content.Context
import android.util.Log
import android.widget.Toast
import java.io.IOException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import ru.mitaro.rareitems.api.ApiAccess
import ru.mitaro.rareitems.api.structures.MachinesResponse
import ru.mitaro.rareitems.api.structures.SourcesResponse
import ru.mitaro.rareitems.api.structures.UserStateResponse
import ru.mitaro.rareitems.misc.UserState
import ru.mitaro.rareitems.static_.Configuration

private const val TAG = "SYNC"

object Sync {
    private val apiAccess by lazy {
        ApiAccess()
    }

    /**
     * Copies the server user state into GameData and calls endHandler(true). A response with no
     * body is handled as a failure, so endHandler(false) is called.
     */
    fun syncUserState(context:Context?, endHandler: (Boolean) -> Unit) {
        apiAccess.serviceApi.getUserState(GameData.token).enqueue(object : Callback<UserStateResponse> {
            override fun onResponse(call: Call<UserStateResponse>, response: Response<UserStateResponse>) {
                response.body()?.also {
                    GameData.apply {
                        // Converts seconds to milliseconds before subtracting the offset: a header
                        // of "1700" gives 1700000 minus TIME_OFFSET. Unlike the other two calls,
                        // this one reads the header with !! and not through a null check.
                        currentTime = response.headers()["time"]!!.toLong() * 1000 - Configuration.TIME_OFFSET
                        Log.d("PRP", "Gold2Silver: ${it.goldToSilver} Silver2Gold: ${it.silverToGold}")
                        userState = UserState(
                            it.xp, it.nickname, it.rewardedLevels.toMutableList(), it.silverToGold, it.goldToSilver, it.freeGoldForVideo
                        )
                        // The stored level is reset to the level of the state just received, so
                        // both values match right after a sync.
                        previousLevel = userState.level
                        // toMutableList builds a new list, so later changes to GameData.researches
                        // do not touch the response object.
                        researches = it.researches.toMutableList()
                        freeWarpRefill = it.freeWarpRefill
                        freeCoinsRefill = it.freeCoinsRefill
                        // dailyGift is lateinit, so dailyGiftAvailable can only be read after this
                        // assignment has happened at least once.
                        dailyGift = it.dailyGift
                    }
                    Log.i("ALS", "Researches: ${it.researches}")
                    endHandler(true)
                } ?: onFailure(call, IOException("HTTP ${response.code()}"))
            }

            // Runs both for transport errors reported by Retrofit and, through the explicit call
            // above, for responses without a body. Either way the caller gets false.
            override fun onFailure(call: Call<UserStateResponse>, t: Throwable) {
                Log.i("ALS", "Error getting user state")
                context?.let { Toast.makeText(it, "Error getting game data, please check connection", Toast.LENGTH_SHORT).show() }
                endHandler(false)
            }
        })
    }

    /**
     * Replaces GameData.sources and boughtSources with the server's lists. A response without a
     * body goes through onFailure, and the caller gets false.
     */
    fun syncSources(context:Context?, endHandler: (Boolean) -> Unit) {
        apiAccess.serviceApi.getSourcesState(GameData.token).enqueue(object: Callback<SourcesResponse> {
            override fun onResponse(call: Call<SourcesResponse>, response: Response<SourcesResponse>) {
                // The time is stored before the body is checked, so even a response without a body
                // still updates currentTime when it carries the time header.
                response.headers()["time"]?.let { GameData.currentTime = it.toLong() * 1000 - Configuration.TIME_OFFSET }
                response.body()?.also {
                    GameData.apply {
                        // The bought list is copied into a mutable list, while sources is stored
                        // as received.
                        boughtSources = it.bought.toMutableList()
                        sources = it.sources
                    }
                    endHandler(true)
                } ?: onFailure(call, IOException("HTTP ${response.code()}"))
            }

            override fun onFailure(call: Call<SourcesResponse>, t: Throwable) {
                context?.let { Toast.makeText(it, "Error getting game data, please check connection", Toast.LENGTH_SHORT).show() }
                endHandler(false)
            }
        })
    }

    /**
     * Same pattern as syncSources: the time is refreshed first, and a response without a body is
     * handled as a failure.
     */
    fun syncMachines(context:Context?, endHandler: (Boolean) -> Unit) {
        // Uses the same flow as syncSources, this time for the machine catalogue and the machines
        // already bought.
        apiAccess.serviceApi.getMachines(GameData.token).enqueue(object : Callback<MachinesResponse> {
            override fun onResponse(call: Call<MachinesResponse>, response: Response<MachinesResponse>) {
                // As with sources, a missing time header simply leaves currentTime unchanged.
                response.headers()["time"]?.let { GameData.currentTime = it.toLong() * 1000 - Configuration.TIME_OFFSET }
                response.body()?.also {
                    GameData.apply {
                        boughtMachines = it.bought.toMutableList()
                        machines = it.machines
                    }
                    Log.i("MCH", "Machines bought: ${it.bought}")
                    endHandler(true)
                } ?: onFailure(call, IOException("HTTP ${response.code()}"))
            }

            // A null context skips the toast, but endHandler(false) is still called.
            override fun onFailure(call: Call<MachinesResponse>, t: Throwable) {
                context?.let { Toast.makeText(it, "Error getting game data, please check connection", Toast.LENGTH_SHORT).show() }
                endHandler(false)
            }
        })
    }
}
