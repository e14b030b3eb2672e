/*
 * Result of a research action: a success flag and an XP value.
 */
package ru.mitaro.rareitems.api.structures

data class PerformResearchResponse(
    val success: Boolean,
    val xp: Int
)
