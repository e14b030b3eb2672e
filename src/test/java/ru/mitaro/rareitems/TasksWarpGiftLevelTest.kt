/*
 * Drives the game screen under Robolectric against TestGame's local server, checking tasks, warps,
 * the daily gift and level rewards from end to end. Before each test TestGame.setUp resets
 * GameData, preferences and the server's failures, and afterwards tearDown closes the screens the
 * test opened. Most tests open a fresh player's game through openNewGame, whose prepare step acts
 * on the server before the screen loads. They then click views and poll with waitFor until the
 * server's reply changes both GameData and the views. A few tests set GameData directly, or bind
 * TasksAdapter with no screen at all.
 */
package ru.mitaro.rareitems

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.mitaro.rareitems.TestGame.count
import ru.mitaro.rareitems.TestGame.imageOf
import ru.mitaro.rareitems.TestGame.openNewGame
import ru.mitaro.rareitems.TestGame.row
import ru.mitaro.rareitems.TestGame.shown
import ru.mitaro.rareitems.TestGame.text
import ru.mitaro.rareitems.TestGame.waitFor
import ru.mitaro.rareitems.api.structures.DailyGift
import ru.mitaro.rareitems.api.ApiAccess
import ru.mitaro.rareitems.api.structures.InventoryItem
import ru.mitaro.rareitems.api.structures.Objective
import ru.mitaro.rareitems.misc.Itemset
import ru.mitaro.rareitems.misc.TasksAdapter
import ru.mitaro.rareitems.misc.UserState
import ru.mitaro.rareitems.misc.Utils
import ru.mitaro.rareitems.static_.ItemsReference
import ru.mitaro.rareitems.static_.LevelsReference

/** Jobs 10-13: tasks, warp, the daily gift and level-up, from the game screen. */
@RunWith(RobolectricTestRunner::class)
class TasksWarpGiftLevelTest {
    @After
    fun tearDown() = TestGame.tearDown()

    @Before
    fun setUp() = TestGame.setUp()

    /**
     * The tasks recycler may not be in the hierarchy until the main looper has run the click, so
     * this waits for it instead of reading it at once. The returned list is then used for row
     * lookups.
     */
    private fun openTasks(game: ActivityGame): RecyclerView {
        game.findViewById<Button>(R.id.tasks_button).performClick()
        waitFor("the tasks") { game.findViewById<View>(R.id.tasks_recycler) != null }
        return game.findViewById(R.id.tasks_recycler)
    }

    /**
     * Returns the label of the first item shown in a task's first items panel; its text colour
     * tells whether the player holds enough of that item.
     */
    private fun firstItemText(task: View) = task.findViewById<LinearLayout>(R.id.items_panel_1).getChildAt(0).findViewById<TextView>(R.id.text_gts_silver)

    /**
     * The collect leaves the player holding wood, so Order 1 can be completed while the stone
     * order shows red and stays disabled. The server replaces each finished or skipped task at the
     * same row.
     */
    @Test
    fun aTaskIsCompletedWithItsItemsOrSkippedForGoldAndTheServerSendsTheNext() {
        val game = openNewGame(TestGame::collectFirstSource)
        val tasks = openTasks(game)
        val wood = row(tasks, 0).itemView
        val stone = row(tasks, 1).itemView
        assertEquals("Order 1", text(wood, R.id.task_title))
        assertTrue(wood.findViewById<Button>(R.id.complete_button).isEnabled)
        assertEquals(ContextCompat.getColor(game, R.color.red), firstItemText(stone).currentTextColor)
        assertFalse(stone.findViewById<Button>(R.id.complete_button).isEnabled)

        wood.findViewById<Button>(R.id.complete_button).performClick()
        waitFor("the next task") { text(row(tasks, 0).itemView, R.id.task_title) == "Order 4" }
        // The collect gave 10 wood (the failing-task test below still sees 10), so Order 1 took 3
        // of them.
        assertEquals(7, count("1"))
        assertEquals(1120, GameData.numericals.silver)
        assertEquals(40, GameData.userState.xp)

        row(tasks, 1).itemView.findViewById<Button>(R.id.skip_button).performClick()
        waitFor("the task after the skip") { text(row(tasks, 1).itemView, R.id.task_title) == "Order 5" }
        // Ten gold, less one for the warp that filled the source and three for the skip.
        assertEquals(6, GameData.numericals.gold)
    }

    /**
     * Clicks complete with the server down and leaves for crafting before the failure is handled,
     * so the failure arrives while another tab is showing. The test passes only if nothing throws.
     * The unchanged 10 wood shows that the failed completion took no items.
     */
    @Test
    fun aTaskFailingAfterTheScreenIsLeftShowsNoToastAndKeepsTheGameRunning() {
        val game = openNewGame(TestGame::collectFirstSource)
        val tasks = openTasks(game)
        TestGame.offline("TSK", "Complete task failure") {
            row(tasks, 0).itemView.findViewById<Button>(R.id.complete_button).performClick()
            TestGame.leaveForCrafting(game)
        }
        assertEquals(10, count("1"))
    }

    /**
     * Two tasks share one holder. Binding the five-item task first and the four-item task second
     * checks that a rebind sets the second panel back to hidden, instead of keeping the VISIBLE
     * left by the earlier task. The five items spill into the second panel; four fit in the first.
     */
    @Test
    fun aRowReboundToATaskOfFourItemsOrFewerHidesTheSecondPanel() {
        // Loaded first because the bound rows show item views from this table.
        ItemsReference.loadFromRaw(TestGame.context)
        val items = (1..5).map { InventoryItem("$it", 1) }
        GameData.tasks = mutableListOf(Objective("t1", items, Itemset(0, 0, listOf()), 10, "Five"),
            Objective("t2", items.take(4), Itemset(0, 0, listOf()), 10, "Four"))
        val adapter = TasksAdapter { _, _, _ -> }
        val holder = adapter.createViewHolder(FrameLayout(TestGame.context), 0)
        adapter.bindViewHolder(holder, 0)
        assertTrue(holder.itemsPanel2.visibility == View.VISIBLE)
        adapter.bindViewHolder(holder, 1)
        assertFalse(holder.itemsPanel2.visibility == View.VISIBLE)
    }

    /**
     * Three gold is the least that enables skip. notifyDataSetChanged forces a rebind, since the
     * button state is read only at bind time.
     */
    @Test
    fun skippingNeedsThreeGold() {
        val game = openNewGame()
        val tasks = openTasks(game)
        GameData.numericals.gold = 3
        tasks.adapter!!.notifyDataSetChanged()
        waitFor("the rebind") { row(tasks, 0).itemView.findViewById<Button>(R.id.skip_button).isEnabled }
        GameData.numericals.gold = 2
        tasks.adapter!!.notifyDataSetChanged()
        waitFor("the rebind") { !row(tasks, 0).itemView.findViewById<Button>(R.id.skip_button).isEnabled }
    }

    /**
     * Each step is 5 minutes and costs 1 gold. The count is clamped to 1..36: decreasing from 1
     * stays at 1, and 25 + 20 stops at 36. Minutes show as hours: 12 steps give 60 m, shown as "1
     * h"; 25 give 125 m, shown as "2 h 5 m"; 36 give "3 h".
     */
    @Test
    fun aWarpOfOneTo36FiveMinuteStepsCostsGoldAndMovesSourcesOn() {
        val game = openNewGame()
        game.findViewById<Button>(R.id.warp_button).performClick()
        waitFor("the warp screen") { game.findViewById<View>(R.id.warpani) != null }
        val root = game.window.decorView
        fun step(button: Int, times: Int) = repeat(times) { game.findViewById<View>(button).performClick() }
        fun shows() = text(root, R.id.cost_text) to text(root, R.id.time_text)

        assertEquals("1" to "5 m", shows())
        step(R.id.warp_decrease, 1)
        assertEquals("1" to "5 m", shows())
        step(R.id.warp_increase, 4)
        assertEquals("5" to "25 m", shows())
        step(R.id.warp_increase, 7)
        assertEquals("12" to "1 h", shows())
        step(R.id.warp_increase, 13)
        assertEquals("25" to "2 h 5 m", shows())
        // Ten gold cover ten warps: more shows the cost red and cannot warp.
        assertEquals(ContextCompat.getColor(game, R.color.red), game.findViewById<TextView>(R.id.cost_text).currentTextColor)
        assertFalse(game.findViewById<Button>(R.id.warpani).isEnabled)
        step(R.id.warp_increase, 20)
        assertEquals("36" to "3 h", shows())

        // 36 − 34 = 2 steps, which are 10 minutes or 600 s. Warping moves the first source's last
        // claim 600 s back and costs 2 of the 10 gold, leaving 8. The blocker shows on the click
        // itself and hides after the reply.
        step(R.id.warp_decrease, 34)
        assertEquals("2" to "10 m", shows())
        val claimedBefore = GameData.sources[0].timeLastClaim
        game.findViewById<Button>(R.id.warpani).performClick()
        assertTrue(game.warpBlocker.visibility == View.VISIBLE)
        waitFor("the resync") { GameData.sources[0].timeLastClaim == claimedBefore - 600 }
        waitFor("the screen to unblock") { game.warpBlocker.visibility != View.VISIBLE }
        assertEquals(8, GameData.numericals.gold)
        assertEquals("8", text(root, R.id.gold_text))
    }

    /**
     * A free warp moves the source's last claim back without spending gold. Once the reply brings
     * the next refill, warpAvailable turns false and the button hides.
     */
    @Test
    fun aFreeWarpFollowsARewardedAdAndIsOfferedAgainOnlyAfterItsRefill() {
        val game = openNewGame()
        game.findViewById<Button>(R.id.warp_button).performClick()
        waitFor("the warp screen") { game.findViewById<View>(R.id.freewarp) != null }
        val free = game.findViewById<Button>(R.id.freewarp)
        assertTrue(free.visibility == View.VISIBLE && free.isEnabled)

        val claimedBefore = GameData.sources[0].timeLastClaim
        free.performClick()
        waitFor("the free warp") { GameData.sources[0].timeLastClaim < claimedBefore }
        waitFor("the next refill") { !GameData.warpAvailable }
        assertEquals(10, GameData.numericals.gold)
        waitFor("the button to go") { free.visibility != View.VISIBLE }
    }

    /**
     * The server's free warp is taken directly after the screen has loaded, so the screen still
     * offers it. The refusal must be logged, hide the blocker and leave the paid warp button
     * usable.
     */
    @Test
    fun aRefusedFreeWarpUnblocksTheScreen() {
        val game = openNewGame()
        // Another device of the player has taken the free warp since this one loaded.
        ApiAccess().serviceApi.warp(GameData.token, 99999, true).execute()
        game.findViewById<Button>(R.id.warp_button).performClick()
        waitFor("the warp screen") { game.findViewById<View>(R.id.freewarp) != null }
        game.findViewById<Button>(R.id.freewarp).performClick()
        waitFor("the refusal") { TestGame.logged("WRP", "Error performing free warp") }
        assertFalse(game.warpBlocker.visibility == View.VISIBLE)
        assertTrue(game.findViewById<Button>(R.id.warpani).isEnabled)
    }

    /**
     * A new player holds no wood, so after the claim the count equals the gift's 5. After the
     * claim both the gift button and the panel are hidden.
     */
    @Test
    fun theDailyGiftIsCollectedOnceADay() {
        val game = openNewGame()
        val gift = game.findViewById<Button>(R.id.gift_button)
        assertTrue(gift.visibility == View.VISIBLE)
        gift.performClick()
        val panel = game.findViewById<View>(R.id.daily_gift_panel)
        assertTrue(panel.visibility == View.VISIBLE)
        assertEquals(R.drawable.ic_wood, imageOf(panel.findViewById(R.id.daily_gift_item)))
        assertEquals("5", text(panel, R.id.daily_gift_count))

        panel.findViewById<Button>(R.id.claim_gift).performClick()
        waitFor("the gift") { count("1") == 5 }
        waitFor("the button to go") { gift.visibility == View.GONE }
        assertFalse(panel.visibility == View.VISIBLE)
    }

    /**
     * By the levels other tests show, level 2 starts at 100 xp and level 3 at 300. The labels read
     * 1, 200 and 5, and the claim adds 200 silver and 5 of item "3". Raising xp to 350 before the
     * claim puts the player past level 3. The panel therefore stays open with level 3 once level 2
     * is recorded as claimed.
     */
    @Test
    fun passingALevelOpensItsRewardsAndClaimingAddsThemOneLevelAtATime() {
        // 10 xp for the wood, 50 for a research and 25 for each of two buildings: 110 xp, level 2.
        val game = openNewGame { token, api ->
            TestGame.collectFirstSource(token, api)
            api.performResearch(token, "2").execute()
            api.buySource(token, "1").execute()
            api.buyMachine(token, "1").execute()
        }
        val panel = game.findViewById<View>(R.id.level_up_panel)
        assertTrue(panel.visibility == View.VISIBLE)
        assertEquals("2", text(panel, R.id.new_level_text))
        val rewards = panel.findViewById<LinearLayout>(R.id.level_rewards)
        assertEquals(listOf("1", "200", "5"), (0 until rewards.childCount).map { text(rewards.getChildAt(it), R.id.text_gts_silver) })
        val silver = GameData.numericals.silver

        // Were the player past level 3 too, its panel would follow the claim.
        GameData.userState.xp = 350
        panel.findViewById<Button>(R.id.claim_levelup_reward).performClick()
        waitFor("the claim") { 2 in GameData.userState.levelsClaimed }
        assertEquals(silver + 200, GameData.numericals.silver)
        assertEquals(5, count("3"))
        assertTrue(panel.visibility == View.VISIBLE)
        assertEquals("3", text(panel, R.id.new_level_text))
    }

    /**
     * Level 1 spans 0..99, so the bar's max starts at 100. At 250 xp the player is in level 2,
     * which spans 100..299, so the bar reads 150 of 200.
     */
    @Test
    fun theXpBarShowsTheXpWithinALevelJustReached() {
        val game = openNewGame()
        val bar = game.findViewById<ProgressBar>(R.id.pb_level)
        assertEquals(100, bar.max)
        // As a reply reports it: 250 xp are level 2 and 150 of its 200.
        GameData.userState.xp = 250
        game.updateXp()
        assertEquals(200, bar.max)
        assertEquals(150, bar.progress)
    }

    /**
     * With a refill of 100, each flag is false at 99 999 and true at 100 000, so a refill value is
     * compared against currentTime scaled by 1000. All three refills share the same boundary.
     */
    @Test
    fun giftsAndFreeWarpsFallDueAtTheirRefillSecond() {
        GameData.dailyGift = DailyGift(100, InventoryItem("1", 1))
        GameData.freeWarpRefill = 100
        GameData.freeCoinsRefill = 100
        GameData.currentTime = 99_999
        assertFalse(GameData.dailyGiftAvailable || GameData.warpAvailable || GameData.coinsAvailable)
        GameData.currentTime = 100_000
        assertTrue(GameData.dailyGiftAvailable && GameData.warpAvailable && GameData.coinsAvailable)
    }

    /**
     * 250 xp gives level 2, with 150 of its 200 xp. The last cumulative total is past every level,
     * so xpToLevel rejects it with IllegalArgumentException.
     */
    @Test
    fun levelAndXpFollowTheLevelsTable() {
        TestGame.loadLevels()
        val state = UserState(250, "n", mutableListOf(1), 100, 80, 5)
        assertEquals(2, state.level)
        assertEquals(150, state.currentXp)
        assertEquals(200, state.needXp)
        assertThrows(IllegalArgumentException::class.java) { Utils.xpToLevel(LevelsReference.needXpForLevel.last()) }
    }
}
