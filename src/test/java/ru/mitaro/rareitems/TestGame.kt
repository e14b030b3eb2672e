package ru.mitaro.rareitems

import android.app.Activity
import android.content.Context
import android.os.Looper
import gameserver.GameServer
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import ru.mitaro.rareitems.api.ApiAccess
import ru.mitaro.rareitems.misc.UserState
import ru.mitaro.rareitems.static_.Configuration
import ru.mitaro.rareitems.static_.Prefs
import java.time.Duration

/**
 * Test helper: the game server's stand-in, started once per run with the app pointed at it, the
 * app's sounds known to Robolectric's media player, and the game's state reset between tests.
 */
object TestGame {
    val server: GameServer by lazy {
        GameServer().also { System.setProperty("rareitems.api_base", "http://127.0.0.1:${it.start()}/") }
    }

    val context: Context get() = RuntimeEnvironment.getApplication()

    fun setUp() {
        server.version = GameServer.VERSION
        R.raw::class.java.fields.forEach {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://${context.packageName}/${it.getInt(null)}"),
                ShadowMediaPlayer.MediaInfo(100, 0))
        }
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
            userState = UserState(0, "__NULL__", mutableListOf(), 1024, 1000, 5)
            currentTime = 0
            previousLevel = 1
        }
        ActivityGame.activityProfileOpened = false
    }

    /** A player made on the server, as another device would make it; returns the token. */
    fun createPlayer(nickname: String): String = ApiAccess().serviceApi.createUser(nickname).execute().body()!!.token

    /** Saves a token as the loading screen does, so the next start is a returning player's. */
    fun saveToken(token: String) {
        context.getSharedPreferences(Configuration.PREFS_KEY, Context.MODE_PRIVATE).edit().putString(Prefs.TOKEN, token).commit()
    }

    /** Starts the activity that the manifest names as the launcher, as the device's launcher does. */
    fun launch(): Activity {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(launcher, intent).setup().get()
    }

    /** Waits until the loading screen starts the game screen, then opens it from that intent. */
    fun openGame(loadingScreen: Activity): ActivityGame {
        waitFor("the game screen to start") { shadowOf(loadingScreen).peekNextStartedActivity() != null }
        val intent = shadowOf(loadingScreen).nextStartedActivity
        assertEquals(ActivityGame::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(ActivityGame::class.java, intent).setup().get()
    }

    /** Runs the main looper (and its clock) until the condition holds; replies arrive from the network meanwhile. */
    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!runCatching(condition).getOrDefault(false)) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }
}
