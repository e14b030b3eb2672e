/*
 * Exercises the research tree and the machines tab, both by tapping a live ActivityGame and by
 * using ResearchBlock, ResearchView and MachinesAdapter on their own. ResearchView keeps its scale
 * and offsets as static state shared between tests. For that reason setUp resets the scale, and
 * the hit-test case restores all three values in a finally block. The machine tests share helpers
 * that buy a furnace from the build shop, pick its only recipe and press the count buttons. Most
 * of their numbers trace from a new player's 1000 silver and the 10 wood left after
 * collectFirstSource.
 */
package ru.mitaro.rareitems

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.mitaro.rareitems.TestGame.count
import ru.mitaro.rareitems.TestGame.imageOf
import ru.mitaro.rareitems.TestGame.openNewGame
import ru.mitaro.rareitems.TestGame.row
import ru.mitaro.rareitems.TestGame.shown
import ru.mitaro.rareitems.TestGame.tap
import ru.mitaro.rareitems.TestGame.text
import ru.mitaro.rareitems.TestGame.waitFor
import ru.mitaro.rareitems.api.structures.InventoryItem
import ru.mitaro.rareitems.api.structures.MachineData
import ru.mitaro.rareitems.api.structures.MachineRecipe
import ru.mitaro.rareitems.misc.MachinesAdapter
import ru.mitaro.rareitems.misc.researchview.ResearchBlock
import ru.mitaro.rareitems.misc.researchview.ResearchView
import ru.mitaro.rareitems.static_.ItemsReference
import ru.mitaro.rareitems.static_.MachinesReference
import ru.mitaro.rareitems.static_.ResearchReference

/** Jobs 8-9: research and machines, from the game screen. */
@RunWith(RobolectricTestRunner::class)
class ResearchMachinesTest {
    @After
    fun tearDown() = TestGame.tearDown()

    @Before
    fun setUp() {
        TestGame.setUp()
        // The scale is static on ResearchView, so a value left over from an earlier test would
        // shift every tap coordinate used below.
        ResearchView.scale = 1f
    }

    private fun openTab(game: ActivityGame, tab: Int, content: Int) {
        // Switching tabs replaces the screen's content, so the helper waits until the tab's view
        // exists before anything looks inside it.
        game.findViewById<ImageView>(tab).performClick()
        waitFor("the tab") { game.findViewById<View>(content) != null }
    }

    /**
     * Each cost entry shows its amount in a view with the text_gts_silver id. The list follows the
     * layout's child order.
     */
    private fun costTexts(layout: ViewGroup) = (0 until layout.childCount).map { text(layout.getChildAt(it), R.id.text_gts_silver) }

    @Test
    fun theResearchTreePansOpensUnlockedBlocksAndResearchSpendsTheCost() {
        val game = openNewGame(TestGame::collectFirstSource)
        openTab(game, R.id.button_screen_research, R.id.research_view)
        val tree = game.findViewById<View>(R.id.research_view).parent as View
        val panel = game.findViewById<View>(R.id.research_panel)

        // Dragging 300 px left brings block 3 (at x 800) to x 500; it is locked behind block 2.
        TestGame.drag(tree, 300f, 300f, 0f, 300f)
        // A 300 px drag to the left sets offsetX to -300. At scale 1, a screen x therefore maps to
        // world x + 300.
        assertEquals(-300f, ResearchView.offsetX)
        // Screen x 500 is world x 800, which is block 3. It is locked, so only the locked sound
        // plays and the panel stays hidden.
        tap(tree, 500f, 300f)
        assertTrue(TestGame.played(R.raw.sf_research_locked))
        assertFalse(panel.visibility == View.VISIBLE)

        // Screen x 200 is world x 500, which is block 2. Block 2 is open to a new player and shows
        // its details and a research button.
        tap(tree, 200f, 300f)
        assertTrue(panel.visibility == View.VISIBLE)
        assertEquals("Metallurgy", text(panel, R.id.title))
        assertEquals(listOf("200", "5"), costTexts(panel.findViewById(R.id.research_cost)))
        assertEquals(2, panel.findViewById<LinearLayout>(R.id.unlocks_layout).childCount)
        val research = panel.findViewById<Button>(R.id.button_research)
        assertTrue(research.isEnabled)

        research.performClick()
        // The cost is 200 silver and 5 wood, leaving 1000 - 200 = 800 silver and 10 - 5 = 5 wood.
        // Researching block 2 unlocks block 3 but does not buy it.
        waitFor("the research") { "2" in GameData.researches && research.text == "Completed" }
        assertFalse(research.isEnabled)
        assertEquals(800, GameData.numericals.silver)
        assertEquals(5, count("1"))
        assertTrue(GameData.blocks.getValue("2").bought)
        assertTrue(GameData.blocks.getValue("3").unlocked)
        assertFalse(GameData.blocks.getValue("3").bought)
    }

    @Test
    fun aResearchFailingAfterTheTabIsLeftShowsNoToastAndKeepsTheGameRunning() {
        val game = openNewGame(TestGame::collectFirstSource)
        openTab(game, R.id.button_screen_research, R.id.research_view)
        tap(game.findViewById<View>(R.id.research_view).parent as View, 200f, 300f)
        // The click and the move to crafting both happen inside offline, so the failed reply
        // arrives after the research tab is gone. The research must not be recorded.
        TestGame.offline("RRCH", "Error sending perform research request") {
            game.findViewById<Button>(R.id.button_research).performClick()
            TestGame.leaveForCrafting(game)
        }
        assertFalse("2" in GameData.researches)
    }

    @Test
    fun aBlockWithoutResearchDataIsDrawnWithoutAnIcon() {
        ResearchReference.loadFromRaw(TestGame.context)
        // Id 99 has no entry in ResearchReference. The test passes if initialising, updating and
        // drawing the block all finish without throwing.
        val block = ResearchBlock(100, 100, ResearchBlock.Shape.RECT, "#336699").apply { id = "99" }
        block.initializeResources(TestGame.context)
        block.updateDisplay(true, false)
        block.drawOnCanvas(Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)))
    }

    @Test
    fun aTapHitsTheBlockUnderItAtAnyPanAndScale() {
        val game = openNewGame()
        openTab(game, R.id.button_screen_research, R.id.research_view)
        val view = game.findViewById<ResearchView>(R.id.research_view)
        val hits = mutableListOf<String>()
        view.researchClickedHandler = { hits.add(it) }
        ResearchView.scale = 2f
        ResearchView.offsetX = 100f
        ResearchView.offsetY = -50f
        try {
            // Converts a world point into the screen point that onClick expects under scale 2 and
            // offsets 100 and -50, using screen = world * 2 + offset.
            fun tapAt(x: Int, y: Int) = view.onClick(x * 2 + 100f, y * 2 - 50f)
            // Points (500, 300) and (540, 339) hit block 2, and (541, 340) hits nothing, so block
            // 2's hit area ends between those two points. Point (200, 300) hits block 1.
            tapAt(500, 300)
            tapAt(540, 339)
            tapAt(541, 340)
            tapAt(200, 300)
        } finally {
            // These are restored even when an assertion fails, because the static values outlive
            // this test.
            ResearchView.scale = 1f
            ResearchView.offsetX = 0f
            ResearchView.offsetY = 0f
        }
        assertEquals(listOf("2", "2", "1"), hits)
    }

    private fun buyFurnace(game: ActivityGame): List<Int> {
        openTab(game, R.id.button_screen_machines, R.id.machines_recycler)
        // Row inserts are recorded before buying, so the caller can check where the new machine
        // row went.
        val inserted = TestGame.insertedRows(game.findViewById(R.id.machines_recycler))
        game.findViewById<ImageButton>(R.id.button_build).performClick()
        val shop = game.findViewById<RecyclerView>(R.id.shop_recycler)
        // A new player's machine shop offers only the furnace.
        waitFor("the machine shop") { shop.adapter!!.itemCount == 1 }
        assertEquals("Furnace", text(row(shop, 0).itemView, R.id.title))
        row(shop, 0).itemView.findViewById<Button>(R.id.build_machine).performClick()
        waitFor("the furnace") { GameData.machines.size == 1 }
        game.findViewById<ImageView>(R.id.button_close_shop).performClick()
        return inserted
    }

    private fun selectRecipe(game: ActivityGame): View {
        val machines = game.findViewById<RecyclerView>(R.id.machines_recycler)
        row(machines, 0).itemView.findViewById<Button>(R.id.recipe_button).performClick()
        val recipes = game.findViewById<RecyclerView>(R.id.recipes_recycler)
        // Smelting iron needs research 2: only charcoal is offered.
        assertEquals(1, recipes.adapter!!.itemCount)
        row(recipes, 0).itemView.findViewById<Button>(R.id.select_button).performClick()
        // Picking the recipe opens the count panel, which the caller then drives with press.
        return game.findViewById(R.id.layout_enter_count)
    }

    private fun press(countPanel: View, button: Int, times: Int) = repeat(times) { tap(countPanel.findViewById(button)) }

    @Test
    fun aMachineIsBoughtRunsARecipeIsCollectedAndUpgraded() {
        val game = openNewGame(TestGame::collectFirstSource)
        // The furnace row is inserted at position 0. The furnace costs 200 silver, leaving 1000 -
        // 200 = 800.
        assertEquals(listOf(0), buyFurnace(game))
        assertEquals(800, GameData.numericals.silver)
        val machines = game.findViewById<RecyclerView>(R.id.machines_recycler)
        waitFor("the furnace row") { text(row(machines, 0).itemView, R.id.title_view) == "Furnace (level 1)" }
        assertEquals("Inactive", text(row(machines, 0).itemView, R.id.timer))

        val countPanel = selectRecipe(game)
        assertTrue(countPanel.visibility == View.VISIBLE)
        press(countPanel, R.id.button_increase, 1)
        // One press raises the count from its starting value of 1 to 2.
        assertEquals("2", text(countPanel, R.id.text_gts_silver))
        game.findViewById<ImageView>(R.id.start_recipe_button).performClick()
        waitFor("the start") { GameData.machines[0].activeRecipe != null && shown(game.window.decorView, R.id.machines_layout) }
        // Starting two charcoal takes 4 of the 10 wood, 2 per unit, which leaves 6.
        assertEquals(6, count("1"))
        waitFor("the timer") { text(row(machines, 0).itemView, R.id.timer).startsWith("Charcoal x2: ") }

        waitFor("the charcoal") { text(row(machines, 0).itemView, R.id.timer) == "Ready" }
        row(machines, 0).itemView.findViewById<Button>(R.id.collect_button).performClick()
        // Collecting adds the two charcoal and clears the machine's active recipe.
        waitFor("the collect") { count("10") == 2 }
        assertEquals(null, GameData.machines[0].activeRecipe)

        row(machines, 0).itemView.findViewById<Button>(R.id.upgrade_button).performClick()
        val upgrade = game.findViewById<View>(R.id.upgrade_layout)
        assertTrue(upgrade.visibility == View.VISIBLE)
        // Going from level 1 to 2 raises the queue from 5 to 10 for 300 silver and 2 wood. That
        // leaves 800 - 300 = 500 silver and 6 - 2 = 4 wood.
        assertEquals(listOf("1", "2", "5", "10"), listOf(R.id.upgrade_level_from, R.id.upgrade_level_to,
            R.id.upgrade_capacity_from, R.id.upgrade_capacity_to).map { text(upgrade, it) })
        assertEquals(listOf("300", "2"), costTexts(upgrade.findViewById(R.id.upgrade_cost_layout)))
        upgrade.findViewById<Button>(R.id.button_perform_upgrade).performClick()
        waitFor("the upgrade") { GameData.machines[0].level == 2 }
        assertEquals(500, GameData.numericals.silver)
        assertEquals(4, count("1"))
    }

    @Test
    fun theCountRunsFromOneToTheQueueOrWhatTheInventoryCovers() {
        val game = openNewGame()
        buyFurnace(game)
        // Six wood make three sets of two: fewer than the furnace's queue of five.
        GameData.inventory = mutableListOf(InventoryItem("1", 6))
        var countPanel = selectRecipe(game)
        // Pressing decrease at 1 keeps the count at 1, and the decrease arrow switches to the
        // disabled image.
        press(countPanel, R.id.button_decrease, 1)
        assertEquals("1", text(countPanel, R.id.text_gts_silver))
        assertEquals(R.drawable.ic_triangle_rounded_disabled, imageOf(countPanel.findViewById(R.id.button_decrease)))
        // Four increases stop at 3, the number of sets that six wood covers, and the increase
        // arrow is disabled there.
        press(countPanel, R.id.button_increase, 4)
        assertEquals("3", text(countPanel, R.id.text_gts_silver))
        assertEquals(R.drawable.ic_triangle_rounded_disabled, imageOf(countPanel.findViewById(R.id.button_increase)))

        // The panel is closed and the recipe is picked again, so the count limit comes from the
        // replaced inventory.
        game.findViewById<ImageView>(R.id.button_close_select_count).performClick()
        GameData.inventory = mutableListOf(InventoryItem("1", 100))
        countPanel = selectRecipe(game)
        // With 100 wood the limit is the furnace's queue, so nine presses stop at 5.
        press(countPanel, R.id.button_increase, 9)
        assertEquals("5", text(countPanel, R.id.text_gts_silver))
    }

    @Test
    fun aRunningMachineShowsItsProgressUntilItIsReady() {
        ItemsReference.loadFromRaw(TestGame.context)
        MachinesReference.loadFromRaw(TestGame.context)
        val holder = MachinesAdapter.MachinesViewHolder(LayoutInflater.from(TestGame.context).inflate(R.layout.view_machine, null))
        // Two charcoal at 2 s each, started at second 1000.
        holder.machineData = MachineData("m", "1", 1, MachineRecipe("1", 1000, 2))
        // Time is in milliseconds. One second into a 4 s run gives progress 250, and collecting
        // stays disabled.
        GameData.currentTime = 1_001_000
        holder.updateView()
        assertEquals(250, holder.progressBar.progress)
        assertEquals("Charcoal x2: 4 s", text(holder.itemView, R.id.timer))
        assertFalse(holder.collectButton.isEnabled)

        // Just past the 4 s mark, at 4001 ms, the machine reads Ready and can be collected.
        GameData.currentTime = 1_004_001
        holder.updateView()
        assertEquals("Ready", text(holder.itemView, R.id.timer))
        assertTrue(holder.collectButton.isEnabled)
    }

    @Test
    fun aRowReboundFromAMachineAtItsMaxLevelCanBeUpgradedAgain() {
        ItemsReference.loadFromRaw(TestGame.context)
        MachinesReference.loadFromRaw(TestGame.context)
        // Machine m1 sits at level 2, where upgrading is refused. Machine m2 at level 1 can still
        // be upgraded.
        GameData.machines = listOf(MachineData("m1", "1", 2, null), MachineData("m2", "1", 1, null))
        val adapter = MachinesAdapter()
        val holder = adapter.createViewHolder(FrameLayout(TestGame.context), 0)
        // Binding one holder twice mirrors a RecyclerView reusing a row. The second bind must
        // re-enable the button and reset the text the first bind left.
        adapter.bindViewHolder(holder, 0)
        assertFalse(holder.upgradeButton.isEnabled)
        adapter.bindViewHolder(holder, 1)
        assertTrue(holder.upgradeButton.isEnabled)
        assertEquals("Upgrade", holder.upgradeButton.text.toString())
    }

    @Test
    fun buyingAMachineLeavesTheSourcesShopAsItWas() {
        val game = openNewGame()
        // The furnace's shop id "1" is also the quarry's in the sources shop.
        buyFurnace(game)
        // Buying the furnace must not add its shop id to boughtSources, so both sources stay on
        // offer below.
        assertFalse("1" in GameData.boughtSources)
        openTab(game, R.id.button_screen_resources, R.id.sources_recycler)
        game.findViewById<ImageButton>(R.id.button_build).performClick()
        val shop = game.findViewById<RecyclerView>(R.id.shop_recycler)
        waitFor("the sources shop") { shop.adapter?.itemCount == 2 }
        assertEquals(listOf("Quarry", "Iron mine"), (0 until 2).map { text(row(shop, it).itemView, R.id.title) })
    }
}
