/*
 * Runs the app's start-up screen: it checks the server version, then either restores a saved token
 * or shows nickname registration followed by a guide. After a version match it loads static
 * references and the research layout on an IO coroutine. A returning user goes on to the game data
 * loads, and a new user reaches them by finishing the guide. loadGameData starts five loads at
 * once and counts their successes in requestsCount; the fifth success opens the game.
 * checkedVersion and isMakingRequest decide what the retry and create-user buttons do.
 */
package ru.mitaro.rareitems

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2

import com.google.gson.GsonBuilder

import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import ru.mitaro.rareitems.api.ApiAccess
import ru.mitaro.rareitems.api.structures.InventoryItem
import ru.mitaro.rareitems.api.structures.InventoryStateResponse
import ru.mitaro.rareitems.api.structures.ObjectivesResponse
import ru.mitaro.rareitems.api.structures.ServerVersionResponse
import ru.mitaro.rareitems.api.structures.UserCreateResponse
import ru.mitaro.rareitems.misc.GuidePagerAdapter
import ru.mitaro.rareitems.misc.Utils
import ru.mitaro.rareitems.misc.researchview.ResearchView
import ru.mitaro.rareitems.static_.Configuration
import ru.mitaro.rareitems.static_.CraftsReference
import ru.mitaro.rareitems.static_.ItemsReference
import ru.mitaro.rareitems.static_.LevelsReference
import ru.mitaro.rareitems.static_.MachinesReference
import ru.mitaro.rareitems.static_.Prefs
import ru.mitaro.rareitems.static_.ResearchReference
import ru.mitaro.rareitems.static_.SourcesReference

/**
 * Log tag for the build and version-check messages below; nickname messages use their own tag.
 */
private const val TAG = "ALS"

class ActivityLoadingScreen : AppCompatActivity() {

    /**
     * Supplies serviceApi for every Retrofit call in this activity.
     */
    private val apiAccess = ApiAccess()

    private lateinit var textLoading : TextView
    private lateinit var needUpdatePanel : View
    private lateinit var buttonRetry: Button
    private lateinit var networkErrorPanel: View
    private lateinit var layoutCreateUser: View
    private lateinit var layoutGuide : View
    private lateinit var buttonCreateUser: Button
    private lateinit var nicknameEditText : EditText
    private lateinit var guidePager : ViewPager2
    /**
     * Created once in onCreate and cancelled in onStop; it drives only the animated loading label.
     */
    private lateinit var timer : Timer

    /**
     * Blocks a second createUser while one is pending. Every validation failure and every network
     * callback clears it.
     */
    private var isMakingRequest = false
    /**
     * Set only after a version match for a user with no stored token. A user who has a token
     * returns earlier, so a retry for them runs checkVersion again.
     */
    private var checkedVersion = false

    override fun onStop() {
        super.onStop()

        // Stops the dot animation once the screen is no longer visible.
        timer.cancel()
    }

    /**
     * Whitelist checked one character at a time in createUser. Spaces, punctuation other than the
     * underscore and non-Latin letters all fail, while an empty nickname passes because the loop
     * never runs.
     */
    val ALLOWED_NICKNAME = "_ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loading_screen)
        Log.i(TAG, "BUILD [PRODUCTION:true]")

        // Shows one of four backgrounds, chosen at random on each creation.
        findViewById<ImageView>(R.id.background_image).setImageResource(
            listOf(R.drawable.craiyon_1_upscaled, R.drawable.craiyon_2_upscaled,
                R.drawable.craiyon_3, R.drawable.craiyon_4).random())

        textLoading = findViewById(R.id.text_loading)
        needUpdatePanel = findViewById(R.id.update_need_panel)

        var loading = false;
        findViewById<Button>(R.id.button_update).setOnClickListener {
            if(loading) {
                return@setOnClickListener
            }
            loading = true

            startActivity(Intent(Intent.ACTION_VIEW,
                Uri.parse(Configuration.PLAY_MARKET_PAGE)))

            loading = false
        }

        timer = Timer()
        // Runs on the timer's own thread, starting at once and repeating every 300 ms, so the
        // label update has to be posted with runOnUiThread.
        timer.scheduleAtFixedRate(object : TimerTask() {
            var i = 0;
            override fun run() {
                // Cycles i through 1, 2, 3, 1… For example, i = 3 gives (3 % 3) + 1 = 1, so the
                // label goes "Loading.", "Loading..", "Loading...".
                i = (i % 3) + 1;
                runOnUiThread { textLoading.text = "Loading${".".repeat(i)}" }
            }
        }, 0, 300)

        layoutCreateUser = findViewById(R.id.create_user_layout)
        networkErrorPanel = findViewById(R.id.network_error_panel)
        buttonRetry = findViewById(R.id.button_retry)
        // The button stays disabled until onNetworkError enables it again. checkedVersion decides
        // whether only the data loads run again or the whole version check does.
        buttonRetry.setOnClickListener {
            buttonRetry.isEnabled = false
            networkErrorPanel.visibility = View.INVISIBLE
            textLoading.visibility = View.VISIBLE
            if(checkedVersion) {
                loadGameData();
            } else {
                checkVersion()
            }
        }

        guidePager = findViewById(R.id.guide_pager)
        guidePager.adapter = GuidePagerAdapter()
        nicknameEditText = findViewById(R.id.nickname_text)
        buttonCreateUser = findViewById(R.id.button_create_user)
        layoutGuide = findViewById(R.id.layout_pager)
        // With N guide pages the last index is N - 1; on that page the button hides the pager and
        // starts the game data loads. On any other page it moves forward one page.
        findViewById<Button>(R.id.next_button).setOnClickListener {
            if(guidePager.currentItem == guidePager.adapter!!.itemCount - 1) {
                guidePager.visibility = View.INVISIBLE
                textLoading.visibility = View.VISIBLE
                it.visibility = View.INVISIBLE
                loadGameData()
                return@setOnClickListener
            }
            guidePager.currentItem += 1;
        }

        findViewById<Button>(R.id.next_button).also {
            // Keeps the button label in step with the page, including swipes that skip the button.
            guidePager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    if(position == guidePager.adapter!!.itemCount - 1) {
                        it.text = "Begin crafting! ➤"
                    }else {
                        it.text = "Next ➤"
                    }
                }
            })
        }

        buttonCreateUser.setOnClickListener {
            if(isMakingRequest) {
                return@setOnClickListener
            }

            // The button is disabled before the request so taps during the network round trip do
            // nothing.
            buttonCreateUser.isEnabled = false
            isMakingRequest = true
            createUser()
        }

        checkVersion();
    }

    private fun checkVersion() {
        // A response without a body, such as an HTTP error, is handled like a failure and shows
        // the retry panel.
        apiAccess.serviceApi.getServerVersion().enqueue(object : Callback<ServerVersionResponse> {
            override fun onResponse(
                call: Call<ServerVersionResponse>,
                response: Response<ServerVersionResponse>
            ) {
                response.body()?.run {
                    // A mismatch shows the update panel instead of the retry panel, so the user
                    // can only leave through the store page.
                    if(version == Configuration.SERVER_COMPATIBILITY) {
                        Log.d(TAG, "Verison match")
                        // Sets GameData.token from storage before any data request uses it.
                        val result = authorize()

                        // loadGameData starts only after all references are loaded and only for a
                        // stored token. preloadResearches must follow loadReferences because it
                        // reads ResearchReference.staticData.
                        GlobalScope.launch(Dispatchers.IO) {
                            loadReferences {
                                if(result) {
                                    /**
                                     * Once we make sure that user already logged in, then start game data load
                                     */
                                    loadGameData();
                                }
                            }
                            preloadResearches()
                            Utils.updateResearchStatus();
                        }

                        // A returning user never sees the form; the coroutine carries on to the
                        // game data loads.
                        if(result) {
                            return;
                        }
                        textLoading.visibility = View.INVISIBLE;
                        layoutCreateUser.visibility = View.VISIBLE;

                        checkedVersion = true;
                    } else {
                        needUpdatePanel.visibility = View.VISIBLE
                        textLoading.visibility = View.INVISIBLE
                    }

                } ?: run {
                    onNetworkError()
                }
            }

            override fun onFailure(call: Call<ServerVersionResponse>, t: Throwable) {
                onNetworkError()
            }

        })
    }

    /**
     * Loads each reference from raw resources in turn, then calls onEnd on the same thread once
     * all have returned.
     */
    fun loadReferences(onEnd: () -> Unit) {
        ResearchReference.loadFromRaw(this@ActivityLoadingScreen)
        SourcesReference.loadFromRaw(this@ActivityLoadingScreen)
        ItemsReference.loadFromRaw(this@ActivityLoadingScreen)
        MachinesReference.loadFromRaw(this@ActivityLoadingScreen)
        CraftsReference.loadFromRaw(this@ActivityLoadingScreen)
        LevelsReference.loadFromRaw(this@ActivityLoadingScreen)

        // Replaces testItemsList with a fixed list holding one InventoryItem.
        ItemsReference.testItemsList = listOf(InventoryItem("1", 13))

        onEnd.invoke()
    }

    /**
     * Returns true exactly when a token is stored, and also sets GameData.token as a side effect.
     */
    private fun authorize() : Boolean {
        getSharedPreferences(Configuration.PREFS_KEY, MODE_PRIVATE)
            .getString(Prefs.TOKEN, null)?.run {
            GameData.token = this
            return true
        } ?: run {
            return false
        }
    }

    private fun createUser() {
        val nickname = nicknameEditText.text.toString()

        // The limit is 17 characters, so an 18-character name is rejected before any request is
        // made.
        if(nickname.length > 17) {
            Toast.makeText(applicationContext, "Nickname is too long, make it shorter", Toast.LENGTH_SHORT).show()
            buttonCreateUser.isEnabled = true
            isMakingRequest = false
            return;
        }

        for(symbol in nickname) {
            if(!ALLOWED_NICKNAME.contains(symbol)) {
                buttonCreateUser.isEnabled = true
                isMakingRequest = false
                Toast.makeText(applicationContext, "Only english symbols, digits and underline symbol are allowed", Toast.LENGTH_SHORT).show()
                return;
            }
        }

        Log.i("ACC", "Nickname is: $nickname")

        apiAccess.serviceApi.createUser(nickname).enqueue(object : Callback<UserCreateResponse> {
            override fun onResponse(call: Call<UserCreateResponse>, response: Response<UserCreateResponse>) {
                // The guard is cleared on any response, but the button is enabled again only on
                // the failure paths. After success it stays disabled under the hidden form.
                isMakingRequest = false;

                response.body()?.run {
                    if(success) {
                        // Hides the soft keyboard from the focused view before the guide appears.
                        this@ActivityLoadingScreen.currentFocus?.also { focus ->
                            getSystemService(Context.INPUT_METHOD_SERVICE).also {(it as InputMethodManager).hideSoftInputFromWindow(
                                focus.windowToken, 0)
                            }
                        }

                        Log.i("ACC", "Token received")

                        // Stores the token, so authorize returns true on the next launch and
                        // registration is skipped.
                        getSharedPreferences(Configuration.PREFS_KEY, MODE_PRIVATE).edit().putString(Prefs.TOKEN, token).apply()
                        GameData.token = token

                        layoutCreateUser.visibility = View.INVISIBLE
                        layoutGuide.visibility = View.VISIBLE
                    } else {
                        buttonCreateUser.isEnabled = true
                        Toast.makeText(applicationContext, "User with such nickname exists, try another", Toast.LENGTH_SHORT).show()
                        // Marks the token with a fixed error string instead of leaving an earlier
                        // value.
                        GameData.token = "__ERROR__";
                    }
                } ?: run {
                    // A response without a body only enables the button again; no message is
                    // shown.
                    buttonCreateUser.isEnabled = true
                }
            }

            override fun onFailure(call: Call<UserCreateResponse>, t: Throwable) {
                isMakingRequest = false;
                buttonCreateUser.isEnabled = true
                Toast.makeText(this@ActivityLoadingScreen.applicationContext, "Error creating user, check your connection", Toast.LENGTH_SHORT).show()
                Log.e("ACC", "Error creating user", t)
                GameData.token =  "__NONE__";
            }
        })
    }

    fun preloadResearches() {
        val serializedJsonString = applicationContext.resources.openRawResource(R.raw.research_layout).bufferedReader().use { it.readText() }
        val newSerialized = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(serializedJsonString, ResearchView.ResearchLayoutSerialized::class.java);

        GameData.blocks = newSerialized.blocks.run {
            for(block in entries) {
                block.value.id = block.key
                // A block is unlocked when every requirement is already researched. For
                // requirements [a, b] with only a done the result is false, and empty requirements
                // give true.
                block.value.unlocked = ResearchReference.staticData.getValue(block.value.id).requirements.all {
                    GameData.researches.contains(it)
                }
                block.value.bought = GameData.researches.contains(block.value.id)
                block.value.initializeResources(applicationContext)

                block.value.updateDisplay(true, false)
            }

            this;
        }

        // Arrows are linked only after the full block map is stored, since they resolve blocks
        // through it.
        newSerialized.arrows.forEach {
            it.initializeBlocks(GameData.blocks)
        }

        GameData.arrows = newSerialized.arrows
    }

    /**
     * Matches the five loads started in loadGameData: sources, machines, user state, inventory and
     * tasks.
     */
    private val totalRequests = 5
    private var requestsCount = 0;

    /**
     * openGame fires only when the count equals totalRequests exactly. loadGameData resets the
     * count, so a retry counts its five loads afresh.
     */
    private fun checkOpenGame() {
        requestsCount ++;
        if(requestsCount == totalRequests) {
            openGame();
        }
    }

    /**
     * Several loads can fail in one attempt; each failure only shows the same panel again.
     */
    private fun onNetworkError() {
        buttonRetry.isEnabled = true
        networkErrorPanel.visibility = View.VISIBLE
        textLoading.visibility = View.INVISIBLE
    }

    /**
     * Starts all five loads at once without waiting on any of them. One failure shows retry, and a
     * retry starts all five again.
     */
    fun loadGameData() {
        requestsCount = 0
        Sync.syncSources(this@ActivityLoadingScreen) {
            if(it) {
                checkOpenGame()
            } else {
                onNetworkError()
            }
        }

        Sync.syncMachines(this@ActivityLoadingScreen) {
            if(it) {
                checkOpenGame()
            } else {
                onNetworkError()
            }
        }

        Sync.syncUserState(this@ActivityLoadingScreen) {
            if(it) {
                checkOpenGame()
            } else {
                onNetworkError()
            }
        }

        // Uses the token set by authorize or createUser.
        apiAccess.serviceApi.getInventoryState(GameData.token).enqueue(object : Callback<InventoryStateResponse> {
            override fun onResponse(
                call: Call<InventoryStateResponse>,
                response: Response<InventoryStateResponse>
            ) {
                // A response without a body reports an error, so the retry panel shows.
                response.body()?.run {
                    GameData.inventory = inventory.toMutableList()
                    GameData.numericals.gold = gold
                    GameData.numericals.silver = silver

                    checkOpenGame()
                } ?: onNetworkError()
            }

            override fun onFailure(call: Call<InventoryStateResponse>, t: Throwable) {
                onNetworkError()
            }
        })

        apiAccess.serviceApi.getTasks(GameData.token).enqueue(object : Callback<ObjectivesResponse> {
            override fun onResponse(
                call: Call<ObjectivesResponse>,
                response: Response<ObjectivesResponse>
            ) {
                // Replaces the task list with a mutable copy before this success is counted.
                response.body()?.run {
                    GameData.tasks = tasks.toMutableList()

                    checkOpenGame()
                } ?: onNetworkError()
            }

            override fun onFailure(call: Call<ObjectivesResponse>, t: Throwable) {
                onNetworkError()
            }
        })
    }

    /**
     * Starts ActivityGame on the main looper after 500 ms. This activity is not finished, so it
     * stays on the back stack.
     */
    private fun openGame() {
        Handler(Looper.getMainLooper()).postDelayed({
            startActivity(Intent(this@ActivityLoadingScreen, ActivityGame::class.java))
        }, 500)
    }

    /**
     * An empty override, so the back button does nothing on this screen.
     */
    override fun onBackPressed() {

    }
}
