package ru.mitaro.rareitems.api

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

import ru.mitaro.rareitems.api.structures.AdRewardResponse
import ru.mitaro.rareitems.api.structures.ClaimLevelRewardResponse
import ru.mitaro.rareitems.api.structures.CraftingResponse
import ru.mitaro.rareitems.api.structures.ExchangeResponse
import ru.mitaro.rareitems.api.structures.GiftCollectResponse
import ru.mitaro.rareitems.api.structures.InventoryStateResponse
import ru.mitaro.rareitems.api.structures.MachineBuildResponse
import ru.mitaro.rareitems.api.structures.MachineCollectResponse
import ru.mitaro.rareitems.api.structures.MachineStartResponse
import ru.mitaro.rareitems.api.structures.MachineUpgradeResponse
import ru.mitaro.rareitems.api.structures.MachinesResponse
import ru.mitaro.rareitems.api.structures.ObjectiveCompleteResponse
import ru.mitaro.rareitems.api.structures.ObjectivesResponse
import ru.mitaro.rareitems.api.structures.PerformResearchResponse
import ru.mitaro.rareitems.api.structures.ServerVersionResponse
import ru.mitaro.rareitems.api.structures.SourceBuildResponse
import ru.mitaro.rareitems.api.structures.SourceClaimResponse
import ru.mitaro.rareitems.api.structures.SourceUpgradeResponse
import ru.mitaro.rareitems.api.structures.SourcesResponse
import ru.mitaro.rareitems.api.structures.UserCreateResponse
import ru.mitaro.rareitems.api.structures.UserRating
import ru.mitaro.rareitems.api.structures.UserStateResponse
import ru.mitaro.rareitems.api.structures.WarpExecuteResponse

/**
 * Interface to the game api
 */
interface RareItemsService {
    /**
     * Performs server version request
     * @return Call object for request dispatching
     */
    @GET("/user/server-version")
    fun getServerVersion(): Call<ServerVersionResponse>

    /**
     * Creates new user
     * @param nickname Nickname for the user
     * @return Call for this request
     */
    @FormUrlEncoded
    @POST("/user/create")
    fun createUser(@Field("nickname") nickname: String): Call<UserCreateResponse>

    /**
     * Requests user state
     * @param token Token of the user
     * @return The call for this request
     */
    @GET("/user/state")
    fun getUserState(@Query("token") token: String): Call<UserStateResponse>

    /**
     * Requests the user's inventory state
     * @param token Token of the user
     * @return Inventory state response
     */
    @GET("/user/inventory")
    fun getInventoryState(@Query("token") token: String): Call<InventoryStateResponse>

    /**
     * Performs craft request
     * @param token User token
     * @param id ID of item to craft
     * @return The call object for this request
     */
    @FormUrlEncoded
    @POST("/user/craft")
    fun performCraft(
        @Query("token") token: String,
        @Field("id") id: String
    ): Call<CraftingResponse>

    /**
     * Performs research request
     * @param token User token
     * @param researchId ID of research to perform
     * @return Response to the research
     */
    @FormUrlEncoded
    @POST("/user/explore")
    fun performResearch(
        @Query("token") token: String,
        @Field("research_id") researchId: String,
    ): Call<PerformResearchResponse>

    /**
     * Completes objective
     * @param token User token
     * @param uid UID of objective to complete
     * @param skip Whether to skip this objective (default false)
     */
    @FormUrlEncoded
    @POST("/tasks/complete")
    fun completeTask(
        @Query("token") token: String,
        @Field("uid") uid: String,
        @Field("skip") skip: Boolean = false
    ): Call<ObjectiveCompleteResponse>

    /**
     * Gets tasks state
     * @param token User token
     * @return Response with state of all objectives
     */
    @GET("/tasks/list")
    fun getTasks(@Query("token") token: String): Call<ObjectivesResponse>

    /**
     * Performs exchange request
     * @param token User token
     * @param gold Amount of gold to exchange
     * @param silverToGold Whether to exchange silver to gold. If this is false will be gold to silver
     * @return Response to the request
     */
    @FormUrlEncoded
    @POST("/user/exchange")
    fun exchange(
        @Query("token") token: String,
        @Field("silver_to_gold") silverToGold: Boolean,
        @Field("gold_amount") gold: Int
    ): Call<ExchangeResponse>

    /**
     * Get current status of all sources
     * @param token User token
     * @return Response with state of all sources
     */
    @GET("/sources/state")
    fun getSourcesState(@Query("token") token: String): Call<SourcesResponse>

    /**
     * Buy a new resource
     * @param token User token
     * @param id ID of source type to add
     */
    @FormUrlEncoded
    @POST("/sources/buy")
    fun buySource(
        @Query("token") token: String,
        @Field("id") id: String
    ): Call<SourceBuildResponse>

    /**
     * Claims from the specified resource
     * @param token User token
     * @param uid UID of the resource
     * @return The call that contains the response
     */
    @GET("/sources/claim")
    fun claimFromSource(
        @Query("token") token: String,
        @Query("uid") uid: String
    ): Call<SourceClaimResponse>

    /**
     * Upgrades a source
     * @param token User token
     * @param uid UID of source to upgrade
     */
    @FormUrlEncoded
    @POST("/sources/upgrade")
    fun upgradeSource(
        @Query("token") token: String,
        @Field("uid") uid: String
    ): Call<SourceUpgradeResponse>

    /**
     * Gets status of all machines
     * @param token User token
     * @return The response with state of all instances of all machines
     */
    @GET("/machines/state")
    fun getMachines(@Query("token") token: String): Call<MachinesResponse>

    /**
     * Starts a recipe on the specified machine
     * @param token User token
     * @param uid UID of machine to run recipe on
     * @param recipeId ID of recipe to run
     * @param count Number of items to process
     */
    @FormUrlEncoded
    @POST("/machines/start")
    fun startRecipeOnMachine(
        @Query("token") token: String,
        @Field("recipe_id") recipeId: String,
        @Field("count") count: Int,
        @Field("machine_uid") uid: String
    ): Call<MachineStartResponse>

    /**
     * Collects finished work from a machine
     * @param token User token
     * @param uid UID of machine to collect from
     */
    @FormUrlEncoded
    @POST("/machines/collect")
    fun collectFromMachine(
        @Query("token") token: String,
        @Field("machine_uid") uid: String
    ): Call<MachineCollectResponse>

    /**
     * Buy a machine
     * @param token User token
     * @param id ID of machine type to buy
     */
    @FormUrlEncoded
    @POST("/machines/buy")
    fun buyMachine(
        @Query("token") token: String,
        @Field("id") id: String
    ): Call<MachineBuildResponse>

    /**
     * Upgrades a machine
     * @param token User token
     * @param uid UID of machine to upgrade
     */
    @FormUrlEncoded
    @POST("/machines/upgrade")
    fun upgradeMachine(
        @Query("token") token: String,
        @Field("machine_uid") uid: String
    ): Call<MachineUpgradeResponse>

    /**
     * Performs warp request
     * @param token User token
     * @param warpAmount Amount of warps to perform
     * @param isFree Whether to do warps for free (default false)
     * @return Response to the warp request
     */
    @FormUrlEncoded
    @POST("/user/warp")
    fun warp(
        @Query("token") token: String,
        @Field("warp_amount") warpAmount: Int,
        @Field("warp_free") isFree: Boolean = false
    ): Call<WarpExecuteResponse>

    /**
     * Gets the global rating
     * @param token User token
     * @return Global rating
     */
    @GET("/user/rating")
    fun getGlobalRating(@Query("token") token: String): Call<UserRating>

    /**
     * Allows a user to take the daily gift
     * @param token User token
     * @return Boolean value (success) whether it succeeded
     */
    @POST("/user/daily-gift-collect")
    fun collectGift(@Query("token") token: String): Call<GiftCollectResponse>

    /**
     * Claims the reward for a new level of the game
     * @param token User token
     * @param level User's level
     * @return Boolean value (success) whether it succeeded
     */
    @FormUrlEncoded
    @POST("/user/get-level-reward")
    fun claimNewLevelReward(
        @Query("token") token: String,
        @Field("level") level: Int
    ): Call<ClaimLevelRewardResponse>

    /**
     * Reports giving reward for rewarded ad
     * @param token User token
     */
    @POST("/user/ad-rewarded")
    fun reportRewardedAd(@Query("token") token: String): Call<AdRewardResponse>
}
