/*
 * Mutable holder for silver, gold, xp and level values, all defaulting to zero.
 */
package ru.mitaro.rareitems.misc

data class Numericals(
    var silver: Int = 0,
    var gold: Int = 0,
    var xp: Int = 0,
    var level: Int = 0,
)
