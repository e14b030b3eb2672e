/*
 * Data holder for one player state reply: nickname, xp, rewarded level numbers, research strings,
 * conversion and refill values, and the daily gift.
 */
package ru.mitaro.rareitems.api.structures

data class UserStateResponse(
    val nickname: String,
    val xp: Int,
    val rewardedLevels: List<Int>,
    val researches: List<String>,
    val silverToGold: Int,
    val goldToSilver: Int,
    val freeCoinsRefill: Int,
    val freeWarpRefill: Int,
    val dailyGift: DailyGift,
    val freeGoldForVideo: Int,
)
