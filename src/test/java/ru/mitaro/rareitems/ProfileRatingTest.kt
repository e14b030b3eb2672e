/*
 * Drives the profile and rating screens under Robolectric against the test server held in
 * TestGame. It also runs two standalone checks, one of RatingAdapter and one of
 * Utils.formatToDisplayV2. Each screen test starts from openNewGame and reaches ProfileActivity
 * through the game screen's top bar. It then reads GameData and on-screen texts once waitFor has
 * let the server replies land. setUp and tearDown wrap every test in TestGame's setup and
 * teardown. The test that stops the server restarts it in a finally block, so later tests can
 * still reach it.
 */
package ru.mitaro.rareitems

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.slider.Slider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import ru.mitaro.rareitems.TestGame.imageOf
import ru.mitaro.rareitems.TestGame.openNewGame
import ru.mitaro.rareitems.TestGame.openStarted
import ru.mitaro.rareitems.TestGame.row
import ru.mitaro.rareitems.TestGame.text
import ru.mitaro.rareitems.TestGame.waitFor
import ru.mitaro.rareitems.api.ApiAccess
import ru.mitaro.rareitems.api.structures.RatingElement
import ru.mitaro.rareitems.misc.RatingAdapter
import ru.mitaro.rareitems.misc.UserState
import ru.mitaro.rareitems.misc.Utils
import ru.mitaro.rareitems.static_.LevelsReference

/** Jobs 14-15: the profile and the rating, opened from the game screen's top bar. */
@RunWith(RobolectricTestRunner::class)
class ProfileRatingTest {
    @After
    fun tearDown() = TestGame.tearDown()

    @Before
    fun setUp() = TestGame.setUp()

    /**
     * Clicking the top bar launches the profile. openStarted then picks up the ProfileActivity
     * that the game activity started.
     */
    private fun openProfile(game: ActivityGame): ProfileActivity {
        game.findViewById<View>(R.id.bar_top).performClick()
        return openStarted(game, ProfileActivity::class.java)
    }

    @Test
    fun theProfileShowsThePlayerExchangesCoinsAndPaysGoldForAnAd() {
        val game = openNewGame()
        val profile = openProfile(game)
        val root = profile.window.decorView
        assertEquals(GameData.userState.nickname, text(root, R.id.nickname_text))
        // A new player starts at level 1 with 0 of 100 xp, 1000 silver and 10 gold. The exchange
        // and ad amounts below are traced from these values.
        assertEquals(listOf("Level 1", "0 / 100 xp", "1000", "10"),
            listOf(R.id.level_text, R.id.progress_bar_label, R.id.silver_text, R.id.gold_text).map { text(root, it) })

        profile.findViewById<Button>(R.id.btn_exchange).performClick()
        assertTrue(profile.findViewById<View>(R.id.layout_exchange).visibility == View.VISIBLE)
        // In the gold-to-silver direction, 3 gold show 240 silver, which is 80 silver per gold. In
        // the silver-to-gold direction below, 200 silver show 2 gold, which is 100 silver per
        // gold, so the two directions use different rates.
        profile.findViewById<Slider>(R.id.slider_gts).value = 3f
        assertEquals("3" to "240", text(root, R.id.text_gts_gold) to text(root, R.id.text_gts_silver))
        profile.findViewById<Slider>(R.id.slider_stg).value = 2f
        assertEquals("200" to "2", text(root, R.id.text_stg_silver) to text(root, R.id.text_stg_gold))
        // Only the gold-to-silver exchange is performed. Gold becomes 10 - 3 = 7 and silver
        // becomes 1000 + 240 = 1240, and the header texts must show the new values.
        profile.findViewById<Button>(R.id.button_perform_gts).performClick()
        waitFor("the exchange") { GameData.numericals.gold == 7 }
        assertEquals(1240, GameData.numericals.silver)
        assertEquals("1240" to "7", text(root, R.id.silver_text) to text(root, R.id.gold_text))

        profile.findViewById<Button>(R.id.btn_trade).performClick()
        assertEquals("Coming soon", ShadowToast.getTextOfLatestToast())

        // The ad grants 5 gold, so gold goes from 7 to 12. The button then counts down from just
        // under four hours, so right after the click its text starts with 03:59.
        assertEquals("Free 5 gold (watch ad)", text(root, R.id.btn_watchad_text))
        profile.findViewById<View>(R.id.btn_watchad).performClick()
        waitFor("the ad's gold") { GameData.numericals.gold == 12 }
        waitFor("the countdown") { text(root, R.id.btn_watchad_text).startsWith("Available in 03:59:") }

        // Exiting and then reopening checks that the profile can be opened again from the same
        // game screen.
        profile.findViewById<View>(R.id.button_exit).performClick()
        TestGame.close(profile)
        openProfile(game)
    }

    @Test
    fun exchangeNeedsAGoldOrAGoldsWorthOfSilver() {
        val profile = openProfile(openNewGame())
        val gts = profile.findViewById<Button>(R.id.button_perform_gts)
        val stg = profile.findViewById<Button>(R.id.button_perform_stg)
        // Writing to GameData directly does not refresh the buttons, so sliderChanged is called by
        // hand. With no gold and one silver short of silverToGold, neither direction is
        // affordable.
        GameData.numericals.gold = 0
        GameData.numericals.silver = GameData.userState.silverToGold - 1
        profile.sliderChanged(ProfileActivity.ExchangeDirection.GTS)
        assertEquals(listOf("NOT ENOUGH", "NOT ENOUGH"), listOf(gts.text, stg.text).map { it.toString() })
        assertFalse(gts.isEnabled || stg.isEnabled)

        // At exactly one gold and exactly silverToGold silver, both buttons become enabled, so the
        // limits are inclusive.
        GameData.numericals.gold = 1
        GameData.numericals.silver = GameData.userState.silverToGold
        profile.sliderChanged(ProfileActivity.ExchangeDirection.STG)
        assertEquals(listOf("exchange", "exchange"), listOf(gts.text, stg.text).map { it.toString() })
        assertTrue(gts.isEnabled && stg.isEnabled)
    }

    @Test
    fun theRatingListsTheTopPlayersAndThePlayersOwnPlaceBelowThem() {
        val api = ApiAccess().serviceApi
        // Ten players ahead of a new one, who has no xp yet.
        repeat(10) { TestGame.collectFirstSource(TestGame.createPlayer("rated$it"), api) }
        // The new player is created after the ten. Its place is read from the rating endpoint
        // instead of being fixed, so the expected number does not depend on how many players the
        // server already holds.
        val game = openNewGame()
        val place = api.getGlobalRating(GameData.token).execute().body()!!.place
        val profile = openProfile(game)
        profile.findViewById<Button>(R.id.btn_rating).performClick()
        val rating = openStarted(profile, RatingActivity::class.java)
        val list = rating.findViewById<RecyclerView>(R.id.recycler_rating)
        waitFor("the rating") { list.visibility == View.VISIBLE }

        // The list holds ten top rows plus the player's own row appended at the end, because a
        // player with no xp is outside the top ten.
        assertEquals(11, list.adapter!!.itemCount)
        // The first three places carry gold, silver and bronze crowns. From the fourth row on, the
        // place is shown as a number counted from 1.
        assertEquals(listOf(R.drawable.ic_crown_gold, R.drawable.ic_crown_silver, R.drawable.ic_crown_bronze),
            (0..2).map { imageOf(row(list, it).itemView.findViewById(R.id.image_crown)) })
        assertEquals("4", text(row(list, 3).itemView, R.id.text_place))
        // Scrolling brings the last row on screen, so it has a bound view holder before row()
        // looks it up.
        list.scrollToPosition(10)
        val me = row(list, 10).itemView
        assertEquals(GameData.userState.nickname, text(me, R.id.text_nickname))
        // The player's own row is marked by the highlighted nickname color.
        assertEquals(ContextCompat.getColor(rating, R.color.craft_cell_selected), me.findViewById<TextView>(R.id.text_nickname).currentTextColor)
        assertEquals(place.toString(), text(me, R.id.text_place))
        assertEquals("LVL. 1", text(me, R.id.text_level))
    }

    @Test
    fun theRatingSaysSoWhenTheServerDoesNotAnswer() {
        val profile = openProfile(openNewGame())
        // With the server stopped, the rating request fails and the screen must show the error
        // text. The finally block restarts the server even if waitFor gives up.
        TestGame.server.stop()
        try {
            profile.findViewById<Button>(R.id.btn_rating).performClick()
            val rating = openStarted(profile, RatingActivity::class.java)
            waitFor("the error") { text(rating.window.decorView, R.id.text_loading) == "Error loading, try later :(" }
        } finally {
            TestGame.server.start()
        }
    }

    @Test
    fun ratingRowsNumberThePlacesAndAppendThePlayerOnlyWhenNotInTheTop() {
        // The levels are loaded because the appended row shows the player's level.
        TestGame.loadLevels()
        GameData.userState = UserState(150, "me", mutableListOf(1), 100, 80, 5)
        val adapter = RatingAdapter()
        val parent = FrameLayout(TestGame.context)
        // Creates a fresh holder and binds it at the given position, so each row is checked
        // without a RecyclerView laying it out.
        fun bound(position: Int) = adapter.onCreateViewHolder(parent, 0).also { adapter.onBindViewHolder(it, position) }.itemView

        adapter.rating = listOf("a" to 900, "b" to 800, "c" to 700, "d" to 600).map { RatingElement(it.first, it.second) }
        // Four top rows with myPlace 7 give one extra row, appended at index 4, showing the
        // player's nickname, place 7 and level.
        adapter.myPlace = 7
        assertEquals(5, adapter.itemCount)
        assertEquals("4", text(bound(3), R.id.text_place))
        val me = bound(4)
        assertEquals(listOf("me", "7", "LVL. 2"), listOf(R.id.text_nickname, R.id.text_place, R.id.text_level).map { text(me, it) })

        // When the player's nickname is among the rows, no row is appended, so two entries give an
        // itemCount of 2. Places still count from 1.
        adapter.rating = listOf(RatingElement("a", 900), RatingElement("me", 150))
        assertEquals(2, adapter.itemCount)
        assertEquals("2", text(bound(1), R.id.text_place))
    }

    @Test
    fun secondsShowAsHoursMinutesAndSeconds() {
        // 3661 s is 1 h 1 min 1 s. 90061 s is 25 h 1 min 1 s, which shows that hours are not
        // wrapped at a day.
        assertEquals("00:00:00", Utils.formatToDisplayV2(0))
        assertEquals("01:01:01", Utils.formatToDisplayV2(3661))
        assertEquals("25:01:01", Utils.formatToDisplayV2(90061))
    }
}
