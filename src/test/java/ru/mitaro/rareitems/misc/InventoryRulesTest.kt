/*
 * Checks the Utils inventory helpers and the inventory list extensions against a fixed stock.
 * Before each test, setUp loads ItemsReference and sets 250 silver, 3 gold, 7 of item "1" and 2 of
 * item "4" in GameData. Each test builds itemsets with the local set helper and compares the
 * results with that stock.
 */
package ru.mitaro.rareitems.misc

import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.mitaro.rareitems.GameData
import ru.mitaro.rareitems.R
import ru.mitaro.rareitems.api.structures.InventoryItem
import ru.mitaro.rareitems.static_.ItemsReference

/** The inventory rules that sources, crafting and the shops rest on. */
@RunWith(RobolectricTestRunner::class)
class InventoryRulesTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        ItemsReference.loadFromRaw(context)
        GameData.numericals.silver = 250
        GameData.numericals.gold = 3
        GameData.inventory = mutableListOf(InventoryItem("1", 7), InventoryItem("4", 2))
    }

    /**
     * Builds an Itemset from silver, gold and pairs of item id and count.
     */
    private fun set(silver: Int, gold: Int, vararg items: Pair<String, Int>) = Itemset(silver, gold, items.map { InventoryItem(it.first, it.second) })

    @Test
    fun enoughInInventoryNeedsEveryCoinAndItem() {
        assertTrue(Utils.enoughInInventory(set(250, 3, "1" to 7, "4" to 2)))
        assertFalse(Utils.enoughInInventory(set(251, 0)))
        assertFalse(Utils.enoughInInventory(set(0, 4)))
        assertFalse(Utils.enoughInInventory(set(0, 0, "1" to 8)))
        assertFalse(Utils.enoughInInventory(set(0, 0, "9" to 1)))
    }

    @Test
    fun howManyItemsetsIsBoundedByTheScarcestPart() {
        assertEquals(2, Utils.howManyItemsets(set(100, 0)))
        assertEquals(3, Utils.howManyItemsets(set(0, 0, "1" to 2)))
        assertEquals(1, Utils.howManyItemsets(set(100, 2, "1" to 2)))
        assertEquals(0, Utils.howManyItemsets(set(0, 0, "1" to 2, "9" to 1)))
        assertEquals(9999, Utils.howManyItemsets(set(0, 0)))
    }

    @Test
    fun setItemsetViewMarksShortagesRedOnlyWhenItShowsAPrice() {
        val root = LinearLayout(context)
        val cost = set(300, 1, "1" to 5, "4" to 3)
        val red = ContextCompat.getColor(context, R.color.red)
        val white = ContextCompat.getColor(context, R.color.white)
        fun colours() = (0 until root.childCount).map { root.getChildAt(it).findViewById<TextView>(R.id.text_gts_silver).currentTextColor }
        fun texts() = (0 until root.childCount).map { root.getChildAt(it).findViewById<TextView>(R.id.text_gts_silver).text.toString() }

        assertFalse(Utils.setItemsetView(cost, root, isPrice = true))
        assertEquals(listOf("1", "300", "5", "3"), texts())
        assertEquals(listOf(white, red, white, red), colours())

        assertTrue(Utils.setItemsetView(cost, root, xp = 20))
        assertEquals(listOf("20", "1", "300", "5", "3"), texts())
        assertTrue(colours().all { it == white })
    }

    @Test
    fun inventoryExtensionsMergeByIdDropEmptyStacksAndSetCounts() {
        val inventory = mutableListOf(InventoryItem("1", 2))
        inventory.addItem("1", 3)
        inventory.addItem("2", 0)
        assertEquals(listOf(InventoryItem("1", 5)), inventory)
        inventory.addItem(InventoryItem("2", 1))
        assertEquals(listOf(InventoryItem("1", 5), InventoryItem("2", 1)), inventory)

        inventory.removeItem("1", 4)
        assertEquals(1, inventory[0].count)
        inventory.removeItem(InventoryItem("1", 1))
        inventory.removeItem("2", 3)
        assertTrue(inventory.isEmpty())

        inventory.setItemCount("3", 4)
        inventory.setItemCount("3", 0)
        inventory.setItemCount("5", 0)
        assertEquals(listOf(InventoryItem("3", 0)), inventory)
    }
}
