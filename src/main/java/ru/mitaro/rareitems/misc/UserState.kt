/*
 * Holds the player's xp, nickname, claimed levels and exchange settings, and works out level and
 * progress from xp on each read using Utils.xpToLevel and LevelsReference.
 */
package ru.mitaro.rareitems.misc

import ru.mitaro.rareitems.static_.LevelsReference

data class UserState(
    var xp: Int,
    val nickname: String,
    val levelsClaimed: MutableList<Int>,
    val silverToGold: Int,
    val goldToSilver: Int,
    val freeGoldForVideo: Int
) {
    val level: Int get() = Utils.xpToLevel(this.xp)
    val needXp: Int get() = LevelsReference.xpPerLevel[this.level]
    /**
     * Gives the xp earned within the current level, counted from the needXpForLevel entry at index
     * level - 1.
     */
    val currentXp: Int get() = this.xp - LevelsReference.needXpForLevel[this.level - 1]
}
