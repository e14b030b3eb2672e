/*
 * Launches the app under Robolectric against TestGame's server. Depending on the case, it follows
 * the app to the nickname form, the update panel, the network error panel, or through the guide to
 * the game screen. Each test sets the server's behaviour: by its version, by stopping it, or by
 * listing paths it answers with failures. Stopping is undone in a finally block. Players are
 * prepared beforehand with createPlayer, plus saveToken where the app must find a stored token.
 * assertTopBar then checks the starting values a new player enters the game with.
 */
package ru.mitaro.rareitems

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.mitaro.rareitems.TestGame.launch
import ru.mitaro.rareitems.TestGame.server
import ru.mitaro.rareitems.TestGame.waitFor
import ru.mitaro.rareitems.fragments.SourcesFragment
import ru.mitaro.rareitems.static_.Configuration
import ru.mitaro.rareitems.static_.Prefs
import java.time.Duration

/** Jobs 1-4: the loading screen, a new and a returning player, and the game screen they reach. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @After
    fun tearDown() = TestGame.tearDown()

    @Before
    fun setUp() = TestGame.setUp()

    /**
     * Checks only the view's own visibility, not that of its parents.
     */
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Launches and waits until the form appears. Tests that expect a different panel call launch
     * themselves.
     */
    private fun nicknameForm(): Activity = launch().also { waitFor("the nickname form") { it.shown(R.id.create_user_layout) } }

    private fun Activity.submit(nickname: String) {
        findViewById<EditText>(R.id.nickname_text).setText(nickname)
        findViewById<Button>(R.id.button_create_user).performClick()
    }

    private fun assertTopBar(game: ActivityGame, nickname: String) {
        assertEquals(nickname, game.findViewById<TextView>(R.id.nickname_text).text.toString())
        assertEquals("1", game.findViewById<TextView>(R.id.level_text).text.toString())
        assertEquals("1000", game.findViewById<TextView>(R.id.silver_text).text.toString())
        assertEquals("10", game.findViewById<TextView>(R.id.gold_text).text.toString())
        val rank = game.findViewById<TextView>(R.id.rank_text)
        assertEquals("novice", rank.text.toString())
        assertEquals(ContextCompat.getColor(game, R.color.rank1), rank.currentTextColor)
        assertTrue(game.supportFragmentManager.findFragmentById(R.id.frame) is SourcesFragment)
    }

    @Test
    fun versionTenShowsTheNicknameForm() {
        val screen = nicknameForm()
        assertFalse(screen.shown(R.id.text_loading))
        assertFalse(screen.shown(R.id.update_need_panel))
    }

    @Test
    fun anotherVersionShowsTheUpdatePanel() {
        // A version other than the expected one shows the update panel instead of the form.
        server.version = 11
        val screen = launch()
        waitFor("the update panel") { screen.shown(R.id.update_need_panel) }
        assertFalse(screen.shown(R.id.create_user_layout))
    }

    @Test
    fun noAnswerShowsTheErrorPanelAndRetryChecksAgain() {
        server.stop()
        // The server is off only while the first check runs. It is restarted even if waitFor
        // fails, so the retry and later tests can reach it.
        val screen = try {
            launch().also { waitFor("the error panel") { it.shown(R.id.network_error_panel) } }
        } finally {
            server.start()
        }
        assertFalse(screen.shown(R.id.create_user_layout))

        screen.findViewById<Button>(R.id.button_retry).performClick()
        waitFor("the nickname form") { screen.shown(R.id.create_user_layout) }
        assertFalse(screen.shown(R.id.network_error_panel))
    }

    @Test
    fun nicknamesTooLongOrWithOtherSymbolsAreRefusedByToastAndSendNothing() {
        val screen = nicknameForm()
        // Eighteen letters exceed the length limit, and a space is none of letters, digits or
        // underscore.
        screen.submit("a".repeat(18))
        assertEquals("Nickname is too long, make it shorter", ShadowToast.getTextOfLatestToast())
        screen.submit("two words")
        assertEquals("Only english symbols, digits and underline symbol are allowed", ShadowToast.getTextOfLatestToast())

        // Any reply, a refusal or a failure included, would change the token.
        Thread.sleep(300)
        // The sleep gives any background reply time to arrive, and idle then runs its callbacks. A
        // token that stays empty therefore shows that nothing was sent.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("", GameData.token)
        assertTrue(screen.shown(R.id.create_user_layout))
        assertTrue(screen.findViewById<Button>(R.id.button_create_user).isEnabled)
    }

    @Test
    fun aTakenNicknameIsRefusedByTheServer() {
        TestGame.createPlayer("taken_name")
        val screen = nicknameForm()
        screen.submit("taken_name")
        // A refused nickname leaves __ERROR__ in GameData.token and keeps the form open.
        waitFor("the refusal") { GameData.token == "__ERROR__" }
        assertEquals("User with such nickname exists, try another", ShadowToast.getTextOfLatestToast())
        assertTrue(screen.shown(R.id.create_user_layout))
    }

    @Test
    fun aNewPlayerReadsTheGuideAndEntersTheGame() {
        val screen = nicknameForm()
        screen.submit("newcomer")
        waitFor("the guide") { screen.shown(R.id.layout_pager) }
        assertFalse(screen.shown(R.id.create_user_layout))
        // The new token is saved in the app's preferences, which is what lets a later launch skip
        // the form.
        assertEquals(GameData.token, screen.getSharedPreferences(Configuration.PREFS_KEY, Context.MODE_PRIVATE).getString(Prefs.TOKEN, null))

        val next = screen.findViewById<Button>(R.id.next_button)
        assertEquals("Next ➤", next.text.toString())
        // Five clicks move the pager from page 0 to page 5, where the button text changes. The
        // next click leaves the guide.
        repeat(5) { next.performClick() }
        assertEquals(5, screen.findViewById<ViewPager2>(R.id.guide_pager).currentItem)
        assertEquals("Begin crafting! ➤", next.text.toString())

        next.performClick()
        assertTopBar(TestGame.openGame(screen), "newcomer")
    }

    @Test
    fun theLoadingLabelCyclesItsDotsOnTheMainThread() {
        val label = launch().findViewById<TextView>(R.id.text_loading)
        val threads = mutableListOf<Thread>()
        label.addTextChangedListener(object : TextWatcher {
            // beforeTextChanged records the thread of every text change, so each dot tick is tied
            // to the thread that made it.
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { threads.add(Thread.currentThread()) }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {}
        })
        waitFor("three ticks") { threads.size >= 3 }
        // Every recorded tick must come from the main looper's thread.
        assertEquals(setOf(Looper.getMainLooper().thread), threads.toSet())
    }

    @Test
    fun aLoadThatFailsShowsTheErrorPanelAndRetryLoadsAllFiveAgain() {
        TestGame.saveToken(TestGame.createPlayer("retrying"))
        // Each of the five loads answered by a failing proxy: an error status, no body, no time header.
        val screen = listOf("/sources/state", "/machines/state", "/user/state", "/user/inventory", "/tasks/list").map { path ->
            server.failing.clear()
            // Only one path fails per launch, so each load is shown to reach the error panel on
            // its own. The screen kept is the one where the task list failed.
            server.failing.add(path)
            launch().also { waitFor("the error panel for $path") { it.shown(R.id.network_error_panel) } }
        }.last()
        // Alternates sleeping with advancing the main looper for ten rounds, so replies from
        // background threads are delivered before the next check.
        fun settle() = repeat(10) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        val retry = screen.findViewById<Button>(R.id.button_retry)
        // The four loads that passed do not count again: a retry whose tasks still fail opens no game.
        settle()
        retry.performClick()
        waitFor("the error panel again") { screen.shown(R.id.network_error_panel) }
        settle()
        // No activity was started, so a retry while a load still fails does not open the game.
        assertEquals(null, shadowOf(screen).peekNextStartedActivity())

        server.failing.clear()
        // With nothing failing, the same retry button now reaches the game under the player's own
        // nickname.
        retry.performClick()
        assertTopBar(TestGame.openGame(screen), "retrying")
    }

    @Test
    fun aSavedTokenSkipsTheForm() {
        // A token saved before launch leads straight to the game.
        TestGame.saveToken(TestGame.createPlayer("returning"))
        val screen = launch()
        val game = TestGame.openGame(screen)
        assertFalse(screen.shown(R.id.create_user_layout))
        assertTopBar(game, "returning")
    }
}
