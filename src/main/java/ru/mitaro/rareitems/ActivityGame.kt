/*
 * Runs the main game screen: a bottom bar swaps fragments into the R.id.frame container, a top bar
 * shows level, xp, rank and currencies read from GameData, and overlay panels offer level-up
 * rewards and a daily gift. Level rewards and gift collection are sent through the retrofit
 * service in ApiAccess without blocking. On success the callback applies the reward to GameData
 * locally and then refreshes the top bar and the shown fragment. One isMakingRequest flag covers
 * both kinds of request, so only one can be pending at a time. onResume refreshes the displays and
 * starts a timer that advances GameData.currentTime, and onPause stops the timer and the music.
 */
package ru.mitaro.rareitems

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import java.util.Timer
import java.util.TimerTask

import kotlin.math.min

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import ru.mitaro.rareitems.api.ApiAccess
import ru.mitaro.rareitems.api.structures.ClaimLevelRewardResponse
import ru.mitaro.rareitems.api.structures.GiftCollectResponse
import ru.mitaro.rareitems.fragments.CraftingFragment
import ru.mitaro.rareitems.fragments.InventoryFragment
import ru.mitaro.rareitems.fragments.MachinesFragment
import ru.mitaro.rareitems.fragments.ResearchFragment
import ru.mitaro.rareitems.fragments.SourcesFragment
import ru.mitaro.rareitems.fragments.TasksFragment
import ru.mitaro.rareitems.fragments.WarpFragment
import ru.mitaro.rareitems.misc.addItem
import ru.mitaro.rareitems.misc.SoundPlayer
import ru.mitaro.rareitems.misc.Utils
import ru.mitaro.rareitems.static_.Configuration
import ru.mitaro.rareitems.static_.LevelsReference

class ActivityGame : AppCompatActivity() {
    
    /**
     * One listener shared by all five bottom-bar buttons; it is built in onCreate before any
     * button is wired to it.
     */
    private lateinit var bottomButtonClickedHandler: View.OnClickListener
    /**
     * The highlighted bottom-bar button. It is null while the tasks or warp screen is shown, and
     * then updateInnerViews does nothing.
     */
    private var selectedScreenButton: ImageView? = null
    
    /**
     * Created in onResume and cancelled in onPause. A cancelled Timer cannot be scheduled again,
     * so each resume builds a new one.
     */
    private var ticker: Timer? = null
    
    companion object {
        /**
         * Keeps a second top-bar tap from launching ProfileActivity again. This class only sets it
         * to true, and taps are ignored while it holds.
         */
        var activityProfileOpened: Boolean = false
    }
    
    /**
     * Created and started in onCreate, paused in onPause, restarted in onResume and released in
     * onDestroy.
     */
    private lateinit var backgroundPlayer: MediaPlayer
    
    /**
     * These fragments are created once and reused when switching screens. Inventory, and crafting
     * when refreshed, are built fresh each time instead.
     */
    private lateinit var machinesFragment: MachinesFragment
    private lateinit var sourcesFragment: SourcesFragment
    private lateinit var craftingFragment: CraftingFragment
    private lateinit var researchFragment: ResearchFragment
    private lateinit var tasksFragment: TasksFragment
    private lateinit var warpFragment: WarpFragment
    
    private lateinit var topBar: TopBar
    
    private lateinit var dailyGiftButton: View
    private lateinit var dailyGiftPanel: View
    private lateinit var dailyGiftItemIcon: ImageView
    private lateinit var dailyGiftCount: TextView
    private lateinit var dailyGiftCollectButton: View
    
    private lateinit var levelUpPanel: View
    private lateinit var levelRewards: ViewGroup
    private lateinit var levelClaimButton: Button
    private lateinit var levelUpLevelTextView: TextView
    
    /**
     * Public and looked up in onCreate; nothing in this class reads it afterwards.
     */
    lateinit var warpBlocker: View
    
    private val apiAccess = ApiAccess()
    
    /**
     * Set before either API request is enqueued and cleared first thing in every callback. While
     * it is set, taps on the level claim or gift collect button return at once.
     */
    private var isMakingRequest = false
    
    /**
     * Replaces whatever occupies R.id.frame. commit() is asynchronous, so the swap happens on a
     * later main-thread pass.
     */
    private fun changeFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.frame, fragment)
            .commit()
    }
    
    /**
     * Shows the level-up panel while the user's level exceeds the highest claimed level, and hides
     * it otherwise. It then refreshes the top bar.
     */
    fun updateXp() {
        Log.i("ALS", "Level: ${GameData.userState.level} (prev. ${GameData.previousLevel}), need xp: ${GameData.userState.needXp}, " +
                "currentXp: ${GameData.userState.currentXp}, totalXp: ${GameData.userState.xp}")
        
        // levelsClaimed must hold at least one entry, because last() throws on an empty list.
        // Example: claimed [1..4] and level 6 gives previousLevel 4 and offers level 5. After 5 is
        // claimed the callback calls this again and offers 6. Once last equals level, the panel is
        // hidden.
        val last = GameData.userState.levelsClaimed.last()
        
        val myLevel = GameData.userState.level
        if (myLevel > last) {
            GameData.previousLevel = last
        
            levelUpPanel.visibility = View.VISIBLE
            SoundPlayer.playSound(R.raw.sf_levelup, applicationContext)
            
            // Levels are claimed one at a time, starting after the last claimed one
            val newLevel = last + 1
            levelClaimButton.setOnClickListener { claimLevelReward(newLevel) }
            levelClaimButton.isEnabled = true
            
            // getValue throws if the level has no entry. Rewards are keyed by the level number as
            // a string.
            val reward = LevelsReference.rewards.getValue(newLevel.toString())
            Utils.setItemsetView(reward, levelRewards)
            levelUpLevelTextView.text = newLevel.toString()
        } else {
            levelClaimButton.isEnabled = false
            levelUpPanel.visibility = View.INVISIBLE
        }
        
        updateTopBar()
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        setContentView(R.layout.activity_game)
        
        // LOCKED keeps whatever orientation the screen has at this moment.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
        
        backgroundPlayer = MediaPlayer.create(this, R.raw.sf_background2)
        backgroundPlayer.isLooping = true
        backgroundPlayer.start()
        backgroundPlayer.setVolume(0.45f, 0.45f)
        
        warpBlocker = findViewById(R.id.warp_blocker)
        
        machinesFragment = MachinesFragment.newInstance()
        sourcesFragment = SourcesFragment.newInstance()
        craftingFragment = CraftingFragment.newInstance()
        researchFragment = ResearchFragment.newInstance()
        tasksFragment = TasksFragment.newInstance()
        warpFragment = WarpFragment.newInstance()
        
        bottomButtonClickedHandler = View.OnClickListener {
            SoundPlayer.playSound(R.raw.sf_tiny, this)
            // Tapping the already selected button only plays the sound.
            if (it == selectedScreenButton) return@OnClickListener
            
            val fragment = when (it.id) {
                R.id.button_screen_craft -> craftingFragment
                // A new inventory fragment is created on every visit, so it always shows the
                // current inventory.
                R.id.button_screen_inventory -> InventoryFragment.newInstance()
                R.id.button_screen_machines -> machinesFragment
                R.id.button_screen_research -> researchFragment
                R.id.button_screen_resources -> sourcesFragment
                else -> null
            }
            
            // The highlight moves even when the id matches no screen, since the null fragment only
            // skips the swap.
            selectedScreenButton?.setBackgroundColor(Color.TRANSPARENT)
            selectedScreenButton = it as ImageView
            selectedScreenButton?.setBackgroundColor(ContextCompat.getColor(this, R.color.bottom_bar_selected))
            
            fragment?.let{
                changeFragment(it)
            }
        }
        
        // callOnClick below runs the handler so the resources button gets highlighted. Because
        // nothing is selected yet, the handler also replaces the frame with sourcesFragment again.
        changeFragment(sourcesFragment)
        
        findViewById<ImageView>(R.id.button_screen_resources).apply {
            setOnClickListener(bottomButtonClickedHandler)
            callOnClick()
        }
        findViewById<ImageView>(R.id.button_screen_craft).apply {
            setOnClickListener(bottomButtonClickedHandler)
        }
        
        findViewById<ImageView>(R.id.button_screen_inventory).apply {
            setOnClickListener(bottomButtonClickedHandler)
        }
        
        findViewById<ImageView>(R.id.button_screen_research).apply {
            setOnClickListener(bottomButtonClickedHandler)
        }
    
        findViewById<ImageView>(R.id.button_screen_machines).apply {
            setOnClickListener(bottomButtonClickedHandler)
        }
    
        topBar = TopBar(
            findViewById(R.id.nickname_text),
            findViewById(R.id.pb_level),
            findViewById(R.id.level_text),
            findViewById(R.id.silver_text),
            findViewById(R.id.gold_text),
            findViewById(R.id.rank_text)
        )
        
        findViewById<View>(R.id.bar_top).setOnClickListener {
            SoundPlayer.playSound(R.raw.sf_tiny, this)
            
            // Ignores taps while a profile screen is marked open, which prevents stacked launches.
            if (activityProfileOpened) return@setOnClickListener
            
            activityProfileOpened = true
            val intent = Intent(this, ProfileActivity::class.java)
            startActivity(intent)
        }
        
        findViewById<Button>(R.id.tasks_button).setOnClickListener {
            tasksPressed()
        }
        
        findViewById<Button>(R.id.warp_button).setOnClickListener {
            warpPressed()
        }
        
        dailyGiftButton = findViewById<Button>(R.id.gift_button).apply {
            setOnClickListener {
                giftPressed()
            }
        }
        
        dailyGiftCollectButton = findViewById<Button>(R.id.claim_gift).apply {
            setOnClickListener {
                collectGiftPressed()
            }
        }
        
        dailyGiftPanel = findViewById(R.id.daily_gift_panel)
        dailyGiftCount = findViewById(R.id.daily_gift_count)
        dailyGiftItemIcon = findViewById(R.id.daily_gift_item)
        
        levelUpPanel = findViewById(R.id.level_up_panel)
        levelClaimButton = findViewById(R.id.claim_levelup_reward)
        levelRewards = findViewById(R.id.level_rewards)
        levelUpLevelTextView = findViewById(R.id.new_level_text)
        
        // Fills the top bar once from GameData before the first onResume refresh.
        updateTopBar()
    }
    
    /**
     * Claims exactly one level, the one captured when the panel was shown. The button stays
     * disabled until a callback reports failure or updateXp decides the next state. Retrofit
     * delivers these callbacks on the main thread, so views are touched directly.
     */
    private fun claimLevelReward(newLevel: Int) {
        if (isMakingRequest) return
        
        levelClaimButton.isEnabled = false
        Utils.vibrate(Configuration.TINY_VIBRATION_AMOUNT, applicationContext)
        isMakingRequest = true
        SoundPlayer.playSound(R.raw.sf_tiny, applicationContext)
        
        apiAccess.serviceApi.claimNewLevelReward(GameData.token, newLevel).enqueue(object : Callback<ClaimLevelRewardResponse> {
            override fun onResponse(
                call: Call<ClaimLevelRewardResponse>,
                response: Response<ClaimLevelRewardResponse>
            ) {
                isMakingRequest = false
                
                val body = response.body()
                if (body != null) {
                    if (body.success) {
                        SoundPlayer.playSound(R.raw.sf_reward, applicationContext)
                        // The reward applied comes from LevelsReference, not from the response
                        // body. The server only confirms success.
                        val reward = LevelsReference.rewards.getValue(newLevel.toString())
                        
                        GameData.numericals.gold += reward.gold
                        GameData.numericals.silver += reward.silver
                        
                        reward.items.forEach {
                            GameData.inventory.addItem(it)
                        }
    
                        updateTopBar()
                        
                        // This must run before updateXp, which reads levelsClaimed.last() to
                        // decide whether another level is waiting.
                        GameData.userState.levelsClaimed.add(newLevel)
    
                        // Rebuilds the inventory screen if it is showing, so the new items appear.
                        if (InventoryFragment.active)
                            changeFragment(InventoryFragment.newInstance())
    
                        updateXp()
                        updateInnerViews()
                        
                        Log.d("SRC", "Claimed reward for level!")
                    } else {
                        levelClaimButton.isEnabled = true
                        Toast.makeText(applicationContext, "Error claiming reward, check your connection", Toast.LENGTH_SHORT).show()
                        Log.e("SRC", "Error claiming from level reward")
                    }
                } else {
                    Toast.makeText(applicationContext, "Error claiming reward, check your connection", Toast.LENGTH_SHORT).show()
                    Log.e("SRC", "Level reward claim response body is empty")
                    levelClaimButton.isEnabled = true
                }
            }
    
            override fun onFailure(call: Call<ClaimLevelRewardResponse>, t: Throwable) {
                isMakingRequest = false
                levelClaimButton.isEnabled = true
                
                Toast.makeText(applicationContext, "Error claiming reward, check your connection", Toast.LENGTH_SHORT).show()
                Log.e("SRC", "Error claiming from level reward", t)
            }
        })
    }
    
    /**
     * Clearing selectedScreenButton means no bottom button is highlighted, and updateInnerViews
     * skips refreshes while warp is shown.
     */
    private fun warpPressed() {
        SoundPlayer.playSound(R.raw.sf_tiny, applicationContext)
        
        selectedScreenButton?.setBackgroundColor(Color.TRANSPARENT)
        selectedScreenButton = null
        supportFragmentManager.beginTransaction()
            .replace(R.id.frame, warpFragment)
            .commit()
    }
    
    /**
     * Reads everything from GameData, so callers only need to update GameData before calling this.
     */
    fun updateTopBar() {
        val userState = GameData.userState
        topBar.levelText.text = userState.level.toString()
        // max is set before progress because ProgressBar clamps progress to the current max.
        topBar.xpProgressBar.max = GameData.userState.needXp
        topBar.xpProgressBar.progress = GameData.userState.currentXp
        topBar.nicknameText.text = userState.nickname
        
        // One rank per ten levels, capped at index 10. Example: level 37 gives 3, "assembler".
        // Level 100 or more gives 10, "superintelligence".
        val rankId = min(userState.level / 10, 10)
        topBar.rankText.setTextColor(ContextCompat.getColor(this, TopBar.rankColors[rankId]))
        topBar.rankText.text = TopBar.rankNames[rankId]
        
        topBar.silverText.text = GameData.numericals.silver.toString()
        topBar.goldText.text = GameData.numericals.gold.toString()
    }
    
    private fun tasksPressed() {
        SoundPlayer.playSound(R.raw.sf_tiny, this)
        
        selectedScreenButton?.setBackgroundColor(Color.TRANSPARENT)
        selectedScreenButton = null
        supportFragmentManager.beginTransaction()
            .replace(R.id.frame, tasksFragment)
            .commit()
    }
    
    /**
     * When no gift is available, the tap hides the button instead of opening the panel.
     */
    private fun giftPressed() {
        SoundPlayer.playSound(R.raw.sf_tiny, this)
        
        if (GameData.dailyGiftAvailable) {
            val dailyGift = GameData.dailyGift
            
            dailyGiftPanel.visibility = View.VISIBLE
            dailyGiftItemIcon.setImageResource(dailyGift.gift.staticData.iconResource)
            dailyGiftCount.text = dailyGift.gift.count.toString()
        } else {
            dailyGiftButton.visibility = View.INVISIBLE
        }
    }
    
    /**
     * Closes the gift panel and shows the gift button only if a gift is still available. GONE
     * frees the button's layout space, while INVISIBLE only hides it.
     */
    fun changeDailyGiftEnabled() {
        dailyGiftPanel.visibility = View.INVISIBLE
    
        if (GameData.dailyGiftAvailable) {
            dailyGiftButton.visibility = View.VISIBLE
            dailyGiftButton.isEnabled = true
        } else {
            dailyGiftButton.visibility = View.GONE
            dailyGiftButton.isEnabled = false
        }
    }
    
    /**
     * Re-reads data on the current screen. Crafting and inventory are replaced with new instances,
     * while the reused fragments get onResume called directly.
     */
    private fun updateInnerViews() {
        selectedScreenButton?.let {
            when (it.id) {
                R.id.button_screen_craft -> changeFragment(CraftingFragment.newInstance())
                R.id.button_screen_inventory -> changeFragment(InventoryFragment.newInstance())
                R.id.button_screen_machines -> machinesFragment.onResume()
                R.id.button_screen_research -> researchFragment.onResume()
                R.id.button_screen_resources -> sourcesFragment.onResume()
            }
        }
    }
    
    /**
     * Same single-request guard as claimLevelReward. The collect button stays disabled until a
     * failure path re-enables it.
     */
    private fun collectGiftPressed() {
        if (isMakingRequest) return
        
        isMakingRequest = true
        dailyGiftCollectButton.isEnabled = false
        
        apiAccess.serviceApi.collectGift(GameData.token).enqueue(object : Callback<GiftCollectResponse> {
            override fun onResponse(
                call: Call<GiftCollectResponse>,
                response: Response<GiftCollectResponse>
            ) {
                isMakingRequest = false
                
                val body = response.body()
                if (body != null) {
                    if (body.success) {
                        Log.i("SRC", "Collected gift")
    
                        // The gift is added locally before syncing. The panel stays open until the
                        // sync callback runs changeDailyGiftEnabled.
                        GameData.inventory.addItem(GameData.dailyGift.gift)
    
                        Sync.syncUserState(applicationContext){
                            changeDailyGiftEnabled()
                        }
    
                        // These run right away, without waiting for syncUserState to finish.
                        SoundPlayer.playSound(R.raw.sf_reward, applicationContext)
                        updateInnerViews()
                        updateTopBar()
                    } else {
                        dailyGiftCollectButton.isEnabled = true
                        Log.e("SRC", "Error collecting gift")
                        Toast.makeText(applicationContext, "Error collecting gift, check your connection", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    dailyGiftCollectButton.isEnabled = true
                    Log.e("SRC", "Error collecting gift")
                    Toast.makeText(applicationContext, "Error collecting gift, check your connection", Toast.LENGTH_SHORT).show()
                }
            }
            
            override fun onFailure(call: Call<GiftCollectResponse>, t: Throwable) {
                isMakingRequest = false
                dailyGiftCollectButton.isEnabled = true
    
                Log.e("SRC", "Error collecting gift", t)
                Toast.makeText(applicationContext, "Error collecting gift, check your connection", Toast.LENGTH_SHORT).show()
            }
        })
    }
    /**
     * updateXp already calls updateTopBar, so the top bar is filled twice here.
     */
    override fun onResume() {
        super.onResume()
    
        backgroundPlayer.start()
        
        updateXp()
        updateTopBar()
        dailyGiftButton.visibility = if (GameData.dailyGiftAvailable) View.VISIBLE else View.GONE
    
        // Cancelling first keeps two timers from both advancing currentTime if onResume runs
        // without a matching onPause.
        ticker?.cancel()
        ticker = Timer().apply {
            scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    // Runs on the Timer's own background thread, not the main thread, adding 100
                    // every 100 ms, or roughly real milliseconds.
                    GameData.currentTime += 100
                }
            }, 0, 100)
        }
    }
    
    override fun onPause() {
        super.onPause()
        backgroundPlayer.pause()
        // Stops currentTime from advancing while the screen is not in the foreground.
        ticker?.cancel()
    }
    
    override fun onDestroy() {
        super.onDestroy()
        backgroundPlayer.release()
    }
    
    /**
     * super is not called, so the back key does nothing here.
     */
    override fun onBackPressed() {
        // Back button is disabled on this screen
    }
    
    /**
     * Holds the top-bar views so updateTopBar can reach them without repeated lookups.
     */
    class TopBar(
        val nicknameText: TextView,
        val xpProgressBar: ProgressBar,
        val levelText: TextView,
        val silverText: TextView,
        val goldText: TextView,
        val rankText: TextView
    ) {
        companion object {
            /**
             * Eleven entries indexed by rankId 0..10, in the same order as rankNames. Both lists
             * need all eleven entries for the cap in updateTopBar.
             */
            val rankColors = listOf(
                R.color.rank1, R.color.rank2, R.color.rank3, R.color.rank4,
                R.color.rank5, R.color.rank6, R.color.rank7, R.color.rank8,
                R.color.rank9, R.color.rank10, R.color.rank11
            )
            
            val rankNames = listOf(
                "novice", "scavenger", "crafter", "assembler", "master", "specialist",
                "professional", "genius", "legendary scientist", "infinity owner", "superintelligence")
        }
    }
}
