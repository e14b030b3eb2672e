/*
 * Loads level rewards and per-level XP from the levels raw resource with Gson, then builds running
 * XP totals in needXpForLevel; until loadFromRaw runs, all three fields stay empty.
 */
package ru.mitaro.rareitems.static_

import android.content.Context
import com.google.gson.GsonBuilder
import ru.mitaro.rareitems.R
import ru.mitaro.rareitems.misc.Itemset

/**
 * Справочник по уровням и наградам
 */
object LevelsReference
{
    /**
     * Данные, сериализуемые из файла
     */
    data class LevelsDataSerialized(
        val rewards: Map<String, Itemset>,
        val xpPerLevel: List<Int>
    )

    var rewards: Map<String, Itemset> = emptyMap()
    var xpPerLevel: List<Int> = emptyList()

    /**
     * Суммарный опыт, нужный для достижения каждого уровня
     */
    var needXpForLevel: MutableList<Int> = ArrayList()

    fun loadFromRaw(context: Context)
    {
        val levelsInputStream = context.resources.openRawResource(R.raw.levels)
        val json = levelsInputStream.bufferedReader().use { it.readText() }

        val levelsData = GsonBuilder().create().fromJson(json, LevelsDataSerialized::class.java)
        rewards = levelsData.rewards
        xpPerLevel = levelsData.xpPerLevel

        needXpForLevel.add(0)

        for (i in 1 until xpPerLevel.size)
        {
            // Each total adds this level's XP to the previous total, so xpPerLevel [0, 100, 150]
            // gives [0, 100, 250], with entry 0 fixed at 0.
            needXpForLevel.add(needXpForLevel[needXpForLevel.size-1]+xpPerLevel[i])
        }
    }
}
