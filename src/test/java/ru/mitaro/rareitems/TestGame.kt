package ru.mitaro.rareitems

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import gameserver.GameServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import ru.mitaro.rareitems.api.ApiAccess
import ru.mitaro.rareitems.api.RareItemsService
import ru.mitaro.rareitems.misc.UserState
import ru.mitaro.rareitems.static_.Configuration
import ru.mitaro.rareitems.static_.LevelsReference
import ru.mitaro.rareitems.static_.Prefs
import java.time.Duration

/**
 * Test helper: the game server's stand-in, started once per run with the app pointed at it, the
 * app's sounds known to Robolectric's media player, and the game's state reset between tests.
 */
object TestGame {
    val server: GameServer by lazy {
        // Lazy, so one server serves the whole run. Its port is known only once it starts, so the
        // base address is built from what start returns.
        GameServer().also { System.setProperty("rareitems.api_base", "http://127.0.0.1:${it.start()}/") }
    }

    val context: Context get() = RuntimeEnvironment.getApplication()

    fun setUp() {
        // The server outlives each test, so its version and injected failures are reset here.
        server.version = GameServer.VERSION
        server.failing.clear()
        // Every raw resource is registered under the same resource address the app plays it from.
        R.raw::class.java.fields.forEach {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://${context.packageName}/${it.getInt(null)}"),
                // Long enough that no sound ends or loops within a test: short looping sounds hung the
                // paused main looper here.
                ShadowMediaPlayer.MediaInfo(600_000, 0))
        }
        players.clear()
        // Only the players made after this point count towards played().
        ShadowMediaPlayer.setCreateListener { _, shadow -> players.add(shadow) }
        // Clearing the prefs drops any saved token, so a start is a new player's unless saveToken
        // runs.
        context.getSharedPreferences(Configuration.PREFS_KEY, Context.MODE_PRIVATE).edit().clear().commit()
        GameData.apply {
            token = ""
            sources = emptyList()
            machines = emptyList()
            inventory = mutableListOf()
            tasks = mutableListOf()
            researches = mutableListOf("1")
            boughtSources = mutableListOf()
            boughtMachines = mutableListOf()
            numericals.silver = 0
            numericals.gold = 0
            // A placeholder until the game loads the real state.
            userState = UserState(0, "__NULL__", mutableListOf(), 1024, 1000, 5)
            currentTime = 0
            previousLevel = 1
        }
        // This flag is held statically and would otherwise carry over from an earlier test.
        ActivityGame.activityProfileOpened = false
    }

    /** A player made on the server, as another device would make it; returns the token. */
    fun createPlayer(nickname: String): String = ApiAccess().serviceApi.createUser(nickname).execute().body()!!.token

    private var nicknames = 0

    /** The media players the app made in this test. */
    private val players = mutableListOf<ShadowMediaPlayer>()

    /** Whether the app played a sound in this test. */
    fun played(sound: Int) = players.any { it.dataSource == DataSource.toDataSource("android.resource://${context.packageName}/$sound") }

    /**
     * A new player's game screen, reached as a returning player's: prepare runs first with the
     * player's token and the game service, for what the player did before (a warp, a collect).
     */
    fun openNewGame(prepare: (String, RareItemsService) -> Unit = { _, _ -> }): ActivityGame {
        // The server keeps its players across tests, so each nickname must be new.
        val token = createPlayer("player${++nicknames}")
        // Prepare runs before the token is saved and the app started, so the loading screen sees
        // its effects.
        prepare(token, ApiAccess().serviceApi)
        saveToken(token)
        return openGame(launch())
    }

    /** Collects the player's first source after a warp has filled it. */
    fun collectFirstSource(token: String, api: RareItemsService) {
        api.warp(token, 1).execute()
        // Claiming needs the source's uid, which only the sources state gives.
        api.claimFromSource(token, api.getSourcesState(token).execute().body()!!.sources[0].uid).execute()
    }

    /** Saves a token as the loading screen does, so the next start is a returning player's. */
    fun saveToken(token: String) {
        context.getSharedPreferences(Configuration.PREFS_KEY, Context.MODE_PRIVATE).edit().putString(Prefs.TOKEN, token).commit()
    }

    /** Starts the activity that the manifest names as the launcher, as the device's launcher does. */
    fun launch(): Activity {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(intent.component!!.className) as Class<Activity>
        // The controller is kept so tearDown can end the screen.
        return Robolectric.buildActivity(launcher, intent).setup().also { screens.add(it) }.get()
    }

    /** Waits until a screen starts the next one, then opens it from that intent. */
    fun <T : Activity> openStarted(from: Activity, screen: Class<T>): T {
        // Peeking leaves the intent queued; the next line takes it.
        waitFor("${screen.simpleName} to start") { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(screen.name, intent.component!!.className)
        return Robolectric.buildActivity(screen, intent).setup().also { screens.add(it) }.get()
    }

    fun openGame(loadingScreen: Activity) = openStarted(loadingScreen, ActivityGame::class.java)

    /** Ends a screen that finished itself, as the system does. */
    fun close(screen: Activity) {
        assertTrue(screen.isFinishing)
        // Screens are matched by identity, then removed so tearDown does not destroy them twice.
        screens.first { it.get() === screen }.also { screens.remove(it) }.pause().stop().destroy()
    }

    private val screens = mutableListOf<ActivityController<out Activity>>()

    /** Closes the test's screens, whose timers would otherwise run the game clock on in later tests. */
    fun tearDown() {
        // The newest screens close first, the reverse of how they opened.
        screens.reversed().forEach { it.pause().stop().destroy() }
        screens.clear()
    }

    /** The row at a position of a list, once the list has laid it out. */
    fun row(list: RecyclerView, position: Int): RecyclerView.ViewHolder {
        waitFor("row $position") { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!
    }

    /** The positions at which a list is told from now on that a row was inserted. */
    fun insertedRows(list: RecyclerView) = mutableListOf<Int>().also { rows ->
        list.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { rows.add(positionStart) }
        })
    }

    /** Leaves the game screen's current tab for the crafting tab at once, before any reply is handled. */
    fun leaveForCrafting(game: ActivityGame) {
        game.findViewById<ImageView>(R.id.button_screen_craft).performClick()
        // This runs the tab switch now rather than on a later looper turn.
        game.supportFragmentManager.executePendingTransactions()
    }

    /** Whether the app has logged this message under the tag in this test. */
    fun logged(tag: String, message: String) = ShadowLog.getLogsForTag(tag).any { it.msg == message }

    /** Runs the step with the server down, until a log line of the tag tells that its failure was handled. */
    fun offline(tag: String, failure: String, step: () -> Unit) {
        server.stop()
        try {
            step()
            waitFor("the failure") { logged(tag, failure) }
        } finally {
            // In finally, so a timed-out step still leaves the server up for later tests.
            server.start()
        }
    }

    /** Loads the levels table afresh: loadFromRaw appends to the running totals of an earlier load. */
    fun loadLevels() {
        // Clearing first keeps a second load from stacking onto the first one's totals.
        LevelsReference.needXpForLevel = ArrayList()
        LevelsReference.loadFromRaw(context)
    }

    /** How many of an item the player holds. */
    fun count(itemId: String) = GameData.inventory.find { it.id == itemId }?.count ?: 0

    fun text(view: View, id: Int): String = view.findViewById<TextView>(id).text.toString()

    fun shown(view: View, id: Int) = view.findViewById<View>(id).visibility == View.VISIBLE

    /** The resource that an image view shows, or 0. */
    fun imageOf(view: ImageView): Int = view.drawable?.let { shadowOf(it).createdFromResId } ?: 0

    /** A finger put down at one point and lifted at another. */
    fun drag(view: View, fromX: Float, fromY: Float, toX: Float, toY: Float) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0))
        // A move is sent only when the points differ, so a tap is just down and up.
        if (fromX != toX || fromY != toY) view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, toY, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, toY, 0))
    }

    fun tap(view: View, x: Float = 0f, y: Float = 0f) = drag(view, x, y, x, y)

    /** Runs the main looper (and its clock) until the condition holds; replies arrive from the network meanwhile. */
    fun waitFor(what: String, condition: () -> Boolean) {
        // The deadline is in real time, while the looper's clock is moved separately.
        val end = System.currentTimeMillis() + 15_000
        // A condition that throws, such as on a view not yet made, counts as not yet true.
        while (!runCatching(condition).getOrDefault(false)) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            // This advances the main looper's clock by 50 ms, so the app's timers fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // The pause gives network threads time to deliver replies.
            Thread.sleep(10)
        }
    }
}
