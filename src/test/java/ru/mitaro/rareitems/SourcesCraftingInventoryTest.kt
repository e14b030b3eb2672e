/*
 * Checks the sources tab, the build shop, the crafting grid and the inventory on a live game
 * screen, and also binds SourcesAdapter on its own. Server-side state is set up through the
 * callback that openNewGame takes, either by the warp call or by collectFirstSource. GameData is
 * then read back once waitFor has let the replies arrive. The crafting helpers select an inventory
 * cell by item id, click grid cells and select the item again, and result reads the icon in the
 * result cell.
 */
package ru.mitaro.rareitems

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.mitaro.rareitems.TestGame.count
import ru.mitaro.rareitems.TestGame.imageOf
import ru.mitaro.rareitems.TestGame.openNewGame
import ru.mitaro.rareitems.TestGame.row
import ru.mitaro.rareitems.TestGame.shown
import ru.mitaro.rareitems.TestGame.text
import ru.mitaro.rareitems.TestGame.waitFor
import ru.mitaro.rareitems.api.structures.InventoryItem
import ru.mitaro.rareitems.api.structures.SourceData
import ru.mitaro.rareitems.misc.CraftInventoryGridAdapter
import ru.mitaro.rareitems.misc.InventoryGridAdapter
import ru.mitaro.rareitems.misc.SourcesAdapter
import ru.mitaro.rareitems.static_.SourcesReference

/** Jobs 5-7: sources, crafting and inventory, from the game screen. */
@RunWith(RobolectricTestRunner::class)
class SourcesCraftingInventoryTest {
    @After
    fun tearDown() = TestGame.tearDown()

    @Before
    fun setUp() = TestGame.setUp()

    @Test
    fun aSourceFillsUpToItsCapacityIsCollectedAndUpgraded() {
        // Five minutes make 30 units at 10 s each; the source holds 10.
        val game = openNewGame { token, api -> api.warp(token, 1).execute() }
        // The forest's stock stops at its capacity of 10 even though the elapsed time would make
        // 30, and its timer reads Filled.
        val sources = game.findViewById<RecyclerView>(R.id.sources_recycler)
        val source = row(sources, 0).itemView
        waitFor("the stock") { text(source, R.id.count_ready) == "10" }
        assertEquals("Forest (level 1)", text(source, R.id.title_view))
        assertEquals("Filled", text(source, R.id.timer))

        // Collecting moves all 10 units into the inventory as wood and adds 10 xp, one per unit.
        // The stock then shows 0.
        source.findViewById<Button>(R.id.collect_button).performClick()
        waitFor("the wood") { count("1") == 10 }
        assertEquals(10, GameData.userState.xp)
        waitFor("the empty stock") { text(source, R.id.count_ready) == "0" }

        source.findViewById<Button>(R.id.upgrade_button).performClick()
        assertTrue(shown(game.window.decorView, R.id.upgrade_layout))
        // Going from level 1 to 2 raises the capacity from 10 to 20 for 200 silver and 5 wood.
        assertEquals(listOf("1", "2", "10", "20"), listOf(R.id.upgrade_level_from, R.id.upgrade_level_to,
            R.id.upgrade_capacity_from, R.id.upgrade_capacity_to).map { text(game.window.decorView, it) })
        val cost = game.findViewById<LinearLayout>(R.id.upgrade_cost_layout)
        assertEquals(listOf("200", "5"), (0 until cost.childCount).map { text(cost.getChildAt(it), R.id.text_gts_silver) })

        val upgrade = game.findViewById<Button>(R.id.button_perform_upgrade)
        assertTrue(upgrade.isEnabled)
        upgrade.performClick()
        waitFor("the upgrade") { GameData.sources[0].level == 2 }
        // After the upgrade, silver is 1000 - 200 = 800 and wood is 10 - 5 = 5.
        assertEquals(800, GameData.numericals.silver)
        assertEquals(5, count("1"))
        waitFor("the new title") { text(row(sources, 0).itemView, R.id.title_view) == "Forest (level 2)" }
    }

    @Test
    fun theBuildShopShowsWhatResearchAndPurchasesAllowAndBuysASource() {
        val game = openNewGame()
        game.findViewById<ImageButton>(R.id.button_build).performClick()
        assertTrue(shown(game.window.decorView, R.id.shop_layout))
        val shop = game.findViewById<RecyclerView>(R.id.shop_recycler)
        // A new player sees two sources to build. The quarry is unlocked, and the iron mine shows
        // its lock.
        waitFor("the shop") { shop.adapter!!.itemCount == 2 }

        val quarry = row(shop, 0).itemView
        val ironMine = row(shop, 1).itemView
        assertEquals("Quarry", text(quarry, R.id.title))
        assertFalse(shown(quarry, R.id.lock_block))
        assertEquals("Iron mine", text(ironMine, R.id.title))
        assertTrue(shown(ironMine, R.id.lock_block))
        // The iron mine also costs planks the player lacks: its price shows them red and it cannot be bought.
        assertFalse(ironMine.findViewById<Button>(R.id.build_source).isEnabled)
        // Child 1 of the cost row is the planks entry. Its amount is red because the inventory
        // does not cover it.
        val planks = ironMine.findViewById<LinearLayout>(R.id.cost).getChildAt(1).findViewById<TextView>(R.id.text_gts_silver)
        assertEquals(ContextCompat.getColor(game, R.color.red), planks.currentTextColor)

        // Row inserts on the sources list are recorded, so the bought quarry can be shown to land
        // at position 1, after the forest.
        val inserted = TestGame.insertedRows(game.findViewById(R.id.sources_recycler))
        quarry.findViewById<Button>(R.id.build_source).performClick()
        waitFor("the new source") { GameData.sources.size == 2 }
        assertEquals(listOf(1), inserted)
        // The quarry costs 300 silver, leaving 1000 - 300 = 700. Its shop id is recorded as
        // bought, and the shop then drops that row.
        assertEquals(700, GameData.numericals.silver)
        assertEquals(listOf("1"), GameData.boughtSources)
        waitFor("the bought row to leave") { shop.adapter!!.itemCount == 1 }
        assertEquals("Quarry (level 1)", text(row(game.findViewById(R.id.sources_recycler), 1).itemView, R.id.title_view))
    }

    @Test
    fun aRowReboundFromASourceAtItsMaxLevelCanBeUpgradedAgain() {
        SourcesReference.loadFromRaw(TestGame.context)
        // Source s1 is at level 2, where upgrading is refused, and s2 at level 1 can still be
        // upgraded. Binding one holder to both mirrors row reuse.
        GameData.sources = listOf(SourceData("s1", "2", 2, 0), SourceData("s2", "2", 1, 0))
        val adapter = SourcesAdapter {}
        adapter.upgradeClickedHandler = {}
        val holder = adapter.createViewHolder(FrameLayout(TestGame.context), 0)
        adapter.bindViewHolder(holder, 0)
        assertFalse(holder.buttonUpgrade.isEnabled)
        adapter.bindViewHolder(holder, 1)
        assertTrue(holder.buttonUpgrade.isEnabled)
        assertEquals("Upgrade", holder.buttonUpgrade.text.toString())
    }

    private fun openCrafting(game: ActivityGame) {
        game.findViewById<ImageView>(R.id.button_screen_craft).performClick()
        waitFor("the crafting screen") { game.findViewById<View>(R.id.crafing_grid_3x3) != null }
    }

    private fun select(game: ActivityGame, itemId: String) {
        val list = game.findViewById<RecyclerView>(R.id.inventory_grid)
        // first throws when no cell holds the item, so a missing item fails the test right here.
        val position = (0 until list.adapter!!.itemCount).first { (row(list, it) as CraftInventoryGridAdapter.CraftCellViewHolder).itemId == itemId }
        (row(list, position) as CraftInventoryGridAdapter.CraftCellViewHolder).root.performClick()
    }

    /**
     * Selects the item, puts it on each given cell and selects it again. Repeating a call on the
     * same cells takes the items back off, and the recipe test relies on this.
     */
    private fun place(game: ActivityGame, itemId: String, vararg cells: Int) {
        select(game, itemId)
        cells.forEach { game.findViewById<GridLayout>(R.id.crafing_grid_3x3).getChildAt(it).performClick() }
        select(game, itemId)
    }

    private fun result(game: ActivityGame) = imageOf(game.findViewById<View>(R.id.result_cell).findViewById(R.id.icon))

    @Test
    fun craftingPlacesAnItemShowsTheResultCraftsItAndListsTheKnownRecipes() {
        val game = openNewGame(TestGame::collectFirstSource)
        openCrafting(game)
        select(game, "1")
        // Wood in the corner: the 2x2 plank recipe shifted to the grid's bottom right.
        game.findViewById<GridLayout>(R.id.crafing_grid_3x3).getChildAt(8).performClick()
        assertEquals(R.drawable.ic_plank, result(game))
        assertEquals("9", text(row(game.findViewById(R.id.inventory_grid), 0).itemView, R.id.count))

        // Crafting yields 2 planks for the one wood, then empties the result cell and all nine
        // grid cells.
        game.findViewById<View>(R.id.result_cell).performClick()
        waitFor("the planks") { count("4") == 2 }
        assertEquals(9, count("1"))
        assertEquals(0, result(game))
        val grid = game.findViewById<GridLayout>(R.id.crafing_grid_3x3)
        assertTrue((0 until 9).all { imageOf(grid.getChildAt(it) as ImageView) == 0 })

        game.findViewById<ImageView>(R.id.button_guide).performClick()
        assertTrue(shown(game.window.decorView, R.id.guides_layout))
        assertFalse(shown(game.window.decorView, R.id.nothing_view))
        // Research "1" allows the plank and stick recipes, not the tools.
        assertEquals(2, game.findViewById<RecyclerView>(R.id.guides_recycler).adapter!!.itemCount)
    }

    @Test
    fun aRecipeIsRecognisedWhereverItsShapeSitsAndOnlyWhileTheRestIsEmpty() {
        val game = openNewGame()
        // Research 2 and the inventory are written straight into GameData, without the server,
        // before the crafting screen opens.
        GameData.researches.add("2")
        GameData.inventory = mutableListOf(InventoryItem("1", 1), InventoryItem("4", 4), InventoryItem("5", 2), InventoryItem("6", 3))
        openCrafting(game)

        // Planks in cells 1 and 4 form a vertical pair in the middle column and make sticks. The
        // same pair in cells 5 and 8, in the right column, is still recognised.
        place(game, "4", 1, 4)
        assertEquals(R.drawable.ic_stick, result(game))
        place(game, "4", 1, 4)
        place(game, "4", 5, 8)
        assertEquals(R.drawable.ic_stick, result(game))
        // A wood in cell 0, beside the pair, clears the result, so every cell outside the shape
        // must be empty.
        place(game, "1", 0)
        assertEquals(0, result(game))
        place(game, "1", 0)
        place(game, "4", 5, 8)

        // Item 6 across the top row and item 5 down the middle below it make a pickaxe.
        place(game, "6", 0, 1, 2)
        place(game, "5", 4, 7)
        assertEquals(R.drawable.ic_pickaxe, result(game))
    }

    @Test
    fun theInventoryShowsEachItemInItsCategoryFrameWithItsDetails() {
        val game = openNewGame(TestGame::collectFirstSource)
        game.findViewById<ImageView>(R.id.button_screen_inventory).performClick()
        waitFor("the inventory") { game.findViewById<View>(R.id.inventory_recycler) != null }
        assertFalse(shown(game.window.decorView, R.id.nothing_view))

        val wood = row(game.findViewById(R.id.inventory_recycler), 0) as InventoryGridAdapter.InventoryCellViewHolder
        // Wood is framed with the resource cell background, which is read through Robolectric's
        // shadow of the drawable.
        assertEquals(R.drawable.shape_inventory_cell_resource, shadowOf(wood.frame.background).createdFromResId)
        wood.frame.performClick()
        val panel = game.findViewById<View>(R.id.item_panel)
        assertTrue(panel.visibility == View.VISIBLE)
        // The title combines the item's name with the held count of 10.
        assertEquals("Wood (x10)", text(panel, R.id.text_title))
        assertEquals("Logs from the forest.", text(panel, R.id.text_description))
        assertEquals(R.drawable.ic_wood, imageOf(panel.findViewById(R.id.image_icon)))

        panel.findViewById<Button>(R.id.button_close).performClick()
        assertFalse(panel.visibility == View.VISIBLE)
    }

    @Test
    fun anEmptyInventoryShowsTheNothingText() {
        val game = openNewGame()
        game.findViewById<ImageView>(R.id.button_screen_inventory).performClick()
        // With nothing collected, the inventory shows its nothing text instead of cells.
        waitFor("the nothing text") { shown(game.window.decorView, R.id.nothing_view) }
    }
}
