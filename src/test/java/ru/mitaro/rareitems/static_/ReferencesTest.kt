/*
 * Loads every shipped data table through its loader and checks that the tables agree. Every item
 * category is used, and no item, source or machine keeps an "UNDEFINED" name or a zero icon.
 * Sources, shop entries, recipes, crafts and researches name only ids that exist in their tables.
 * A second test checks that the levels table's totals are running sums and that Utils.xpToLevel
 * maps xp onto them.
 */
package ru.mitaro.rareitems.static_

import android.graphics.drawable.BitmapDrawable
import androidx.appcompat.content.res.AppCompatResources
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.mitaro.rareitems.TestGame
import ru.mitaro.rareitems.misc.Utils

@RunWith(RobolectricTestRunner::class)
class ReferencesTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun loadersReadTheShippedDataWithEveryNameResolved() {
        ItemsReference.loadFromRaw(context)
        SourcesReference.loadFromRaw(context)
        MachinesReference.loadFromRaw(context)
        CraftsReference.loadFromRaw(context)
        ResearchReference.loadFromRaw(context)

        val items = ItemsReference.staticData
        assertEquals(Category.values().toSet(), items.values.map { it.category }.toSet())
        items.values.forEach {
            assertNotEquals("UNDEFINED", it.nameString)
            assertNotEquals("UNDEFINED", it.descriptionString)
            assertNotEquals(0, it.iconResource)
        }

        SourcesReference.staticData.values.forEach {
            assertNotEquals("UNDEFINED", it.nameString)
            assertNotEquals(0, it.iconResource)
            assertTrue(it.productionItem in items)
            // Capacity and production time hold one entry per level. Upgrade costs need at least
            // one entry per step up.
            assertEquals(it.maxLevel, it.capacity.size)
            assertEquals(it.maxLevel, it.productionTime.size)
            assertTrue(it.upgradeCost.size >= it.maxLevel - 1)
        }
        SourcesReference.shopData.values.forEach { assertTrue(it.sourceId in SourcesReference.staticData) }

        MachinesReference.staticData.values.forEach {
            assertNotEquals("UNDEFINED", it.nameString)
            assertNotEquals(0, it.iconResource)
            assertEquals(it.maxLevel, it.queueSize.size)
        }
        MachinesReference.recipesData.values.forEach {
            assertTrue(it.machineId in MachinesReference.staticData)
            assertTrue(it.result in items)
            assertTrue(it.requirement in ResearchReference.staticData)
        }

        // Both grid sizes occur. In a recipe, "x" is the one entry allowed that is not an item id.
        assertTrue(CraftsReference.crafts.values.any { it.recipe.size == 4 })
        assertTrue(CraftsReference.crafts.values.any { it.recipe.size == 9 })
        CraftsReference.crafts.values.forEach { craft ->
            assertTrue(craft.result in items)
            assertTrue(craft.recipe.all { it == "x" || it in items })
        }

        ResearchReference.staticData.values.forEach {
            // ResearchBlock casts a research icon to BitmapDrawable.
            assertTrue(AppCompatResources.getDrawable(context, it.iconDrawable) is BitmapDrawable)
            // No unlock icon is zero, and every research requirement names a research.
            assertTrue(it.unlocksIconIds.all { id -> id != 0 })
            assertTrue(ResearchReference.staticData.keys.containsAll(it.requirements))
        }
    }

    @Test
    fun levelsSumTheirXpAndXpMapsToTheFirstLevelPastIt() {
        TestGame.loadLevels()

        val need = LevelsReference.needXpForLevel
        val perLevel = LevelsReference.xpPerLevel
        assertEquals(perLevel.size, need.size)
        assertEquals(0, need[0])
        for (level in 1 until need.size) assertEquals(need[level - 1] + perLevel[level], need[level])
        (2 until need.size).forEach { assertTrue(it.toString() in LevelsReference.rewards) }

        assertEquals(1, Utils.xpToLevel(0))
        assertEquals(1, Utils.xpToLevel(need[1] - 1))
        assertEquals(2, Utils.xpToLevel(need[1]))
        assertEquals(need.size - 1, Utils.xpToLevel(need.last() - 1))
    }
}
