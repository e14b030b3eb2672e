/*
 * Shared helpers for the game screens: time formatting, vibration, resource lookup, random
 * strings, and checks of itemsets against the player's gold, silver and inventory in GameData.
 * howManyItemsets, enoughInInventory and setItemsetView read GameData.numericals and
 * GameData.inventory at call time, so their answers follow whatever state is current.
 * updateResearchStatus writes unlocked and bought flags into GameData.blocks from
 * GameData.researches, and xpToLevel maps experience onto the LevelsReference thresholds.
 */
package ru.mitaro.rareitems.misc

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import kotlin.math.min
import kotlin.random.Random

import ru.mitaro.rareitems.GameData
import ru.mitaro.rareitems.R
import ru.mitaro.rareitems.api.structures.MachineRecipe
import ru.mitaro.rareitems.static_.ItemsReference
import ru.mitaro.rareitems.static_.LevelsReference
import ru.mitaro.rareitems.static_.ResearchReference

object Utils {

    /**
     * Whole minutes drop the seconds part; otherwise both are passed, e.g. 125 gives minutes 2 and
     * seconds 5.
     */
    fun formatToDisplay(seconds: Int, context: Context): String {
        return when {
            seconds < 60 -> context.getString(R.string.time_format_seconds, seconds)
            seconds % 60 == 0 -> context.getString(R.string.time_format_minutes, seconds / 60)
            else -> context.getString(R.string.time_format_seconds_minutes, seconds / 60, seconds % 60)
        }
    }

    /**
     * Hours are not wrapped at 24 and may exceed two digits; e.g. 3725 gives "01:02:05".
     */
    fun formatToDisplayV2(seconds: Int): String {
        val hours = seconds / 3600
        val minutes = seconds % 3600 / 60
        val sec = seconds % 60
        return hours.toString().padStart(2, '0') + ":" +
                minutes.toString().padStart(2, '0') + ":" +
                sec.toString().padStart(2, '0')
    }

    /**
     * The recipe's result id must exist in ItemsReference, or the !! throws.
     */
    fun formatRecipeToDisplay(recipe: MachineRecipe, seconds: Int, context: Context): String {
        return context.getString(
            R.string.machine_timer_placeholder,
            ItemsReference.staticData[recipe.staticData.result]!!.nameString,
            recipe.count,
            formatToDisplay(seconds, context)
        )
    }

    /**
     * API 26 and later use a one-shot VibrationEffect, older devices the long-only call; a null
     * service makes either branch throw.
     */
    fun vibrate(duration: Long, context: Context) {
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) vibrator!!.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE))
        else vibrator!!.vibrate(duration)
    }

    fun logTime(title:String, time:Long) = Log.e("TIM", "$title: $time ms")

    fun getIdentifier(context: Context, name: String, group: ResourcesGroup): Int =
        context.resources.getIdentifier(name, group.typeName, context.packageName)

    /**
     * Picks uniformly from 62 letters and digits with a generator seeded from nanoTime.
     */
    fun randomString(length: Int): String {
        val allowed = ('A'..'Z') + ('a'..'z') + ('0'..'9')
        val random = Random(System.nanoTime())
        return (1..length)
            .map { random.nextInt(0, allowed.size).let { allowed[it] } }
            .joinToString("")
    }

    /**
     * The counter is red when isRed is set and white otherwise; the icon is set after the view is
     * added to root.
     */
    private fun displayInventoryItem(icon:Int, count:Int, root:ViewGroup, big:Boolean, isRed:Boolean) {
        val view = LayoutInflater.from(root.context).inflate(if (big) R.layout.view_item_count_l else R.layout.view_item_count, root, false)
        view.findViewById<TextView>(R.id.text_gts_silver).apply {
            text = count.toString()
            if (isRed) setTextColor(ContextCompat.getColor(root.context, R.color.red))
            else setTextColor(ContextCompat.getColor(root.context, R.color.white))
        }
        root.addView(view)
        view.findViewById<ImageView>(R.id.item_icon).setImageResource(icon)
    }

    /**
     * Returns how many whole itemsets the player can afford, capped at 9999; e.g. silver 250
     * against a cost of 100 gives 2, then an item needing 3 with 5 held lowers it to 1. An item
     * absent from the inventory counts as zero and returns 0 at once.
     */
    fun howManyItemsets(itemset: Itemset): Int {
        var value = 9999
        if (itemset.silver != 0) value = min(GameData.numericals.silver / itemset.silver, 9999)
        if (itemset.gold != 0) value = min(GameData.numericals.gold / itemset.gold, value)
        itemset.items.forEach { needed ->
            GameData.inventory.firstOrNull { it.id == needed.id }.let { found ->
                value = min(value, (found?.count ?: 0) / needed.count)
            }
            if (value == 0) return 0
        }
        return value
    }

    /**
     * Clears root and shows XP, gold, silver, then items in that order. Shortfalls are marked red
     * and make the result false only when isPrice is set, so with isPrice false it always returns
     * true.
     */
    fun setItemsetView(itemset: Itemset, root: ViewGroup, big:Boolean = false, xp:Int = 0, isPrice:Boolean = false): Boolean {
        var exists = true
        root.removeAllViews()
        if (xp > 0) {
            displayInventoryItem(R.drawable.ic_atom, xp, root, big, false)
        }
        if (itemset.gold > 0) {
            val goldEnough = !(isPrice && GameData.numericals.gold < itemset.gold)
            exists = exists && goldEnough
            displayInventoryItem(R.drawable.ic_coingold, itemset.gold, root, big, !goldEnough)
        }
        if (itemset.silver > 0) {
            val silverEnough = !(isPrice && GameData.numericals.silver < itemset.silver)
            exists = exists && silverEnough
            displayInventoryItem(R.drawable.ic_coinsilver, itemset.silver, root, big, !silverEnough)
        }
        itemset.items.forEach {
            // Each item is checked on its own through a one-item Itemset with no coins.
            val itemEnough = !(isPrice && !enoughInInventory(Itemset(0, 0, listOf(it))))
            exists = exists && itemEnough
            displayInventoryItem(it.staticData.iconResource, it.count, root, big, !itemEnough)
        }
        return exists
    }

    /**
     * Each needed item must match a single inventory entry holding at least its count; counts from
     * separate entries with the same id are not added together.
     */
    fun enoughInInventory(items: Itemset): Boolean = !(
            items.gold > GameData.numericals.gold
                    || items.silver > GameData.numericals.silver
                    || !items.items.all { needed ->
                GameData.inventory.any {
                    it.id == needed.id && it.count >= needed.count
                }
            }
            )

    /**
     * Research "1" is always unlocked and bought. If static data is missing, the !! throws before
     * any assignment, so that block keeps its old flags and only a log entry is written.
     */
    fun updateResearchStatus() {
        GameData.blocks.values.forEach {
            try {
                val rawData = ResearchReference.staticData[it.id]!!
                it.unlocked = rawData.requirements.all { requirement ->
                    GameData.researches.contains(requirement)
                } || it.id == "1"
                it.bought = GameData.researches.contains(it.id) || it.id == "1"
            } catch (e: Exception) {
                Log.e("RRCH", "Problem with research id=${it.id}")
            }
        }
    }

    /**
     * Returns the index of the first threshold above xp, e.g. thresholds 0, 100, 300 with xp 150
     * give 2; xp at or beyond the last threshold throws.
     */
    fun xpToLevel(xp:Int) : Int {
        for (i in LevelsReference.needXpForLevel.indices) {
            if (LevelsReference.needXpForLevel[i] > xp) return i
        }
        throw IllegalArgumentException("Incorrect xp for convertion: $xp")
    }
}
