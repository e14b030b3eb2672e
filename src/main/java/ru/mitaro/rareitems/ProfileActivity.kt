/*
 * Renders the player's profile screen: level and XP progress, gold and silver balances, a
 * gold/silver exchange panel and a rewarded-video button for free gold. All displayed numbers are
 * read from the shared GameData object and redrawn by the update methods after every change.
 * Exchanges and ad rewards go to the server through ApiAccess, and GameData is overwritten with
 * the balances the server returns. The performingRequest flag is shared by the ad-loading and
 * exchange paths so that only one of them starts at a time. Views are bound in onCreate, filled in
 * onResume, and a one-second ticker runs from onResume until onStop to advance
 * GameData.currentTime and refresh the ad button's countdown.
 */
package ru.mitaro.rareitems

import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.material.slider.Slider
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.rewarded.Reward
import com.yandex.mobile.ads.rewarded.RewardedAd
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener
import com.yandex.mobile.ads.rewarded.RewardedAdLoader
import java.util.Timer
import java.util.TimerTask
import kotlin.math.max
import kotlin.math.roundToInt
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import ru.mitaro.rareitems.api.ApiAccess
import ru.mitaro.rareitems.api.structures.AdRewardResponse
import ru.mitaro.rareitems.api.structures.ExchangeResponse
import ru.mitaro.rareitems.misc.SoundPlayer
import ru.mitaro.rareitems.misc.Utils
import ru.mitaro.rareitems.static_.Configuration

class ProfileActivity : AppCompatActivity() {
    private val apiAccess = ApiAccess()
    private lateinit var progressBarXp: ProgressBar
    private lateinit var progressBarLabel: TextView
    private lateinit var levelText: TextView
    private lateinit var loadingIndicator: View
    private lateinit var nicknameText: TextView
    private lateinit var btnWatchadText: TextView
    private lateinit var btnWatchad: View
    private lateinit var exitButton: View
    private lateinit var silverText: TextView
    private lateinit var goldText: TextView
    private lateinit var sliderGold2Silver: Slider
    private lateinit var sliderSilver2Gold: Slider
    /**
     * True while an ad is loading or an exchange call is in flight; watchAd and performExchange
     * both return early while it is set, and updateLabels leaves the ad button unclickable while
     * it is set.
     */
    private var performingRequest: Boolean = false
    private lateinit var textGTSGold: TextView
    private lateinit var textGTSSilver: TextView
    private lateinit var textSTGGold: TextView
    private lateinit var textSTGSilver: TextView
    private lateinit var layoutExchange: View
    private lateinit var buttonSTG: Button
    private lateinit var buttonGTS: Button
    /**
     * Kept so destroyRewardedAd can detach its load listener.
     */
    private var rewardedAdLoader: RewardedAdLoader? = null
    /**
     * Blocks a second tap from starting RatingActivity twice; onResume resets it when the user
     * comes back.
     */
    private var startingIntent: Boolean = false
    /**
     * Created in onResume and cancelled in onStop, and also cancelled before onResume replaces it,
     * so at most one ticker runs.
     */
    private var ticker: Timer? = null
    /**
     * Set when a load succeeds; cleared when the ad is dismissed or the activity is destroyed.
     */
    private var rewardedAd: RewardedAd? = null

    /**
     * STG is driven by the silver-to-gold slider and checked against silver, and GTS is driven by
     * the gold-to-silver slider and checked against gold; in both directions the slider value is a
     * gold count.
     */
    enum class ExchangeDirection {
        STG,
        GTS
    }

    /**
     * Makes the button unclickable until the load fails, or until updateLabels finds no request
     * pending.
     */
    private fun watchAd() {
        if (performingRequest) {
            return
        }
        performingRequest = true
        btnWatchad.isClickable = false
        loadRewardedAd()
    }

    /**
     * Shared click handler that dispatches on the view id; any other id only plays the sound.
     */
    private fun panelClicked(v: View) {
        SoundPlayer.playSound(R.raw.sf_tiny, this)
        when (v.id) {
            R.id.btn_exchange -> {
                layoutExchange.visibility = View.VISIBLE
            }

            R.id.btn_trade -> {
                Toast.makeText(this, "Coming soon", Toast.LENGTH_SHORT).show()
            }

            R.id.btn_watchad -> {
                watchAd()
            }
        }
    }

    private fun updateCoinLabels() {
        silverText.text = GameData.numericals.silver.toString()
        goldText.text = GameData.numericals.gold.toString()
    }

    /**
     * Stopping the ticker also stops GameData.currentTime from advancing through this screen while
     * it is not visible.
     */
    override fun onStop() {
        super.onStop()
        this.ticker?.cancel()
    }

    /**
     * Does nothing if no ad has been loaded. On reward, the server is asked to credit the ad; on
     * success, gold is replaced by the server's total and the user state is synced before
     * rewardPlayer redraws the screen.
     */
    private fun showRewardedAd() {
        rewardedAd?.let {
            it.setAdEventListener(object : RewardedAdEventListener {
                override fun onAdShown() {
                }

                override fun onAdFailedToShow(adError: AdError) {
                    handleAdError()
                }

                override fun onAdDismissed() {
                    // Drops the ad so it is not shown a second time.
                    rewardedAd?.setAdEventListener(null)
                    rewardedAd = null
                }

                override fun onAdClicked() {
                }

                override fun onAdImpression(impressionData: ImpressionData?) {
                }

                override fun onRewarded(reward: Reward) {
                    // Called when the user can be rewarded; the server is told about the watched ad.
                    apiAccess.serviceApi.reportRewardedAd(GameData.token)
                        .enqueue(object : Callback<AdRewardResponse> {
                            override fun onResponse(
                                call: Call<AdRewardResponse>,
                                response: Response<AdRewardResponse>
                            ) {
                                // Retrofit returns a null body for non-2xx responses, so this
                                // check also covers HTTP errors.
                                val body = response.body()
                                if (null == body) {
                                    Toast.makeText(
                                        applicationContext,
                                        "Error rewarding, please check your connection",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    handleAdError()
                                    return
                                }
                                if (!body.success) {
                                    Toast.makeText(
                                        applicationContext,
                                        "Error rewarding, please check your connection",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    handleAdError()
                                    return
                                }
                                // ok
                                GameData.numericals.gold = body.goldNow
                                Sync.syncUserState(applicationContext) { rewardPlayer() }
                            }

                            override fun onFailure(call: Call<AdRewardResponse>, t: Throwable) {
                                Toast.makeText(
                                    applicationContext,
                                    "Error rewarding, please check your connection",
                                    Toast.LENGTH_SHORT
                                ).show()
                                handleAdError()
                            }
                        })
                }
            })
            it.show(this)
        }
    }

    /**
     * Redraws level and XP, then resets both slider ranges. max(2, …) keeps valueTo above
     * valueFrom of 1, which the Material Slider requires; for example, silver 250 with
     * silverToGold 100 gives 2, and silver 1000 gives 10.
     */
    private fun updateData() {
        updateCoinLabels()
        progressBarXp.max = GameData.userState.needXp
        progressBarXp.progress = GameData.userState.currentXp
        progressBarLabel.text = "${GameData.userState.currentXp} / ${GameData.userState.needXp} xp"
        levelText.text = "Level ${GameData.userState.level}"

        val gold = max(2, GameData.numericals.gold)
        val goldFromSilver = max(
            2,
            GameData.numericals.silver / GameData.userState.silverToGold
        )
        sliderGold2Silver.valueTo = gold.toFloat()
        sliderGold2Silver.stepSize = 1f
        sliderGold2Silver.valueFrom = 1f
        // Value is reset to 1 so it stays inside a range that may have just shrunk.
        sliderGold2Silver.value = 1f
        sliderSilver2Gold.valueTo = goldFromSilver.toFloat()
        sliderSilver2Gold.stepSize = 1f
        sliderSilver2Gold.valueFrom = 1f
        sliderSilver2Gold.value = 1f
    }

    /**
     * Checks balances locally before calling the server; the amount is always a gold count.
     * Example: STG with amount 3 and silverToGold 100 needs at least 300 silver, while GTS with
     * amount 3 needs at least 3 gold.
     */
    private fun performExchange(direction: ExchangeDirection) {
        if (performingRequest) {
            return
        }
        performingRequest = true
        val btn = when (direction) {
            ExchangeDirection.STG -> buttonSTG
            ExchangeDirection.GTS -> buttonGTS
        }
        btn.isEnabled = false

        val amount =
            if (direction == ExchangeDirection.GTS) sliderGold2Silver.value.roundToInt() else sliderSilver2Gold.value.roundToInt()

        if (direction == ExchangeDirection.STG && GameData.numericals.silver < amount * GameData.userState.silverToGold
            || direction == ExchangeDirection.GTS && amount > GameData.numericals.gold
        ) {
            Toast.makeText(applicationContext, "Not enough currency to perform exchange", Toast.LENGTH_SHORT).show()
            performingRequest = false
            btn.isEnabled = true
            return
        }
        Log.d("PRP", "Doing $direction, goldamount = $amount")
        apiAccess.serviceApi.exchange(
            GameData.token,
            direction == ExchangeDirection.STG,
            amount
        ).enqueue(object : Callback<ExchangeResponse> {
            override fun onResponse(
                call: Call<ExchangeResponse>,
                response: Response<ExchangeResponse>
            ) {
                // Unlocking happens before the response is inspected so that every outcome
                // releases the UI; sliderChanged below then sets the buttons' final enabled state
                // from the balances.
                btn.isEnabled = true
                performingRequest = false
                if (response.code() != 200) {
                    Toast.makeText(applicationContext, "Error converting gold, try later", Toast.LENGTH_SHORT).show()
                } else {
                    // A 200 response with a null body changes no balances and shows no message.
                    val body = response.body()
                    if (body != null) {
                        if (!body.success) {
                            Toast.makeText(
                                applicationContext,
                                "Error converting gold, try later",
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            // Balances are taken from the server's response, not computed locally.
                            closeExchangePanel()
                            SoundPlayer.playSound(R.raw.sf_reward, applicationContext)
                            GameData.numericals.silver = body.silver
                            GameData.numericals.gold = body.gold
                        }
                    }
                }
                // Runs on every non-failure response, so sliders and previews are rebuilt even
                // when the exchange was refused.
                updateCoinLabels()
                updateData()
                sliderChanged(ExchangeDirection.GTS)
                sliderChanged(ExchangeDirection.STG)
            }

            // Balances and sliders are left as they were because nothing reached the server.
            override fun onFailure(call: Call<ExchangeResponse>, t: Throwable) {
                btn.isEnabled = true
                performingRequest = false
                Toast.makeText(applicationContext, "Error converting gold, try later", Toast.LENGTH_SHORT).show()
                Log.e("PRP", "Error converting currency", t)
            }
        })
    }

    /**
     * Resets both sliders before recomputing the previews, so an exchange reopened later starts at
     * 1 gold. INVISIBLE hides the panel without giving up its layout space.
     */
    private fun closeExchangePanel() {
        sliderGold2Silver.value = 1f
        sliderSilver2Gold.value = 1f
        layoutExchange.visibility = View.INVISIBLE
        sliderChanged(ExchangeDirection.GTS)
        sliderChanged(ExchangeDirection.STG)
    }

    /**
     * Only binds views and listeners; values are first drawn in onResume, which runs after
     * onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)

        this.exitButton = findViewById<ImageView>(R.id.button_exit).also {
            it.setOnClickListener {
                SoundPlayer.playSound(R.raw.sf_tiny, this)
                finish()
            }
        }
        this.progressBarXp = findViewById(R.id.level_progress_bar)
        this.progressBarLabel = findViewById(R.id.progress_bar_label)
        this.levelText = findViewById(R.id.level_text)
        this.loadingIndicator = findViewById(R.id.loading_indicator)
        this.layoutExchange = findViewById(R.id.layout_exchange)
        this.btnWatchadText = findViewById(R.id.btn_watchad_text)
        this.btnWatchad = this.findViewById<View>(R.id.btn_watchad).also {
            it.setOnClickListener(::panelClicked)
        }
        this.findViewById<View>(R.id.btn_exchange).also {
            it.setOnClickListener(::panelClicked)
        }
        this.findViewById<View>(R.id.btn_trade).also {
            it.setOnClickListener(::panelClicked)
        }
        this.findViewById<View>(R.id.btn_rating).also {
            it.setOnClickListener {
                if (startingIntent) {
                    return@setOnClickListener
                }
                startingIntent = true
                val intent = Intent(this, RatingActivity::class.java)
                startActivity(intent)
            }
        }
        this.nicknameText = findViewById(R.id.nickname_text)
        this.nicknameText.text = GameData.userState.nickname
        this.sliderGold2Silver = findViewById(R.id.slider_gts)
        // sliderChanged reads the buttons and text views bound further down, so no slider value
        // may be set before those assignments.
        sliderGold2Silver.addOnChangeListener { _, _, _ ->
            sliderChanged(ExchangeDirection.GTS)
        }
        this.sliderSilver2Gold = findViewById(R.id.slider_stg)
        sliderSilver2Gold.addOnChangeListener { _, _, _ ->
            sliderChanged(ExchangeDirection.STG)
        }

        textGTSGold = findViewById(R.id.text_gts_gold)
        textGTSSilver = findViewById(R.id.text_gts_silver)
        textSTGGold = findViewById(R.id.text_stg_gold)
        textSTGSilver = findViewById(R.id.text_stg_silver)
        buttonGTS = findViewById<Button>(R.id.button_perform_gts).also {
            it.setOnClickListener {
                SoundPlayer.playSound(R.raw.sf_tiny, it.context)
                performExchange(ExchangeDirection.GTS)
            }
        }
        buttonSTG = findViewById<Button>(R.id.button_perform_stg).also {
            it.setOnClickListener {
                SoundPlayer.playSound(R.raw.sf_tiny, it.context)
                performExchange(ExchangeDirection.STG)
            }
        }
        findViewById<View>(R.id.close_exchange).also {
            it.setOnClickListener {
                closeExchangePanel()
            }
        }
        this.silverText = this.findViewById(R.id.silver_text)
        this.goldText = this.findViewById(R.id.gold_text)
    }

    /**
     * A slider range is 1 to max, so a slider is enabled only when at least 2 gold can be
     * exchanged, while a button needs only 1. Example with silverToGold 100: 150 silver disables
     * the STG slider and shows NOT ENOUGH, and 250 silver enables the slider with range 1..2. The
     * parameter only chooses which preview pair is redrawn.
     */
    fun sliderChanged(exchangeDirection: ExchangeDirection) {
        sliderGold2Silver.isEnabled = GameData.numericals.gold >= 2
        sliderSilver2Gold.isEnabled =
            GameData.numericals.silver >= 2 * GameData.userState.silverToGold
        val hasEnoughGold = GameData.numericals.gold >= 1
        val hasEnoughSilver = GameData.numericals.silver >= GameData.userState.silverToGold
        buttonGTS.isEnabled = hasEnoughGold
        buttonSTG.isEnabled = hasEnoughSilver

        buttonGTS.text = if (hasEnoughGold) {
            "exchange"
        } else {
            "NOT ENOUGH"
        }
        buttonSTG.text = if (hasEnoughSilver) {
            "exchange"
        } else {
            "NOT ENOUGH"
        }

        if (exchangeDirection == ExchangeDirection.GTS) {
            val gold = sliderGold2Silver.value.roundToInt()
            // Preview, for example 5 gold times goldToSilver.
            val silver = gold * GameData.userState.goldToSilver
            textGTSSilver.text = silver.toString()
            textGTSGold.text = gold.toString()
        } else {
            val gold = sliderSilver2Gold.value.roundToInt()
            val silver = gold * GameData.userState.silverToGold
            textSTGSilver.text = silver.toString()
            textSTGGold.text = gold.toString()
        }
    }

    /**
     * Detaches the ad listeners so that later SDK callbacks no longer reach this destroyed
     * activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        ActivityGame.activityProfileOpened = false
        destroyRewardedAd()
    }

    /**
     * Spins the loading indicator through 0 to 360 degrees every 700 ms until the load finishes.
     * On success, the ad is shown right away; on failure, the button is released and an error
     * toast is shown.
     */
    private fun loadRewardedAd() {
        val adRequestConfiguration =
            AdRequestConfiguration.Builder(Configuration.AD_UNIT_ID_GOLD).setAge("18").setGender("male").build()
        loadingIndicator.visibility = View.VISIBLE
        val animator = ValueAnimator.ofInt(0, 360)
        animator.repeatCount = ValueAnimator.INFINITE
        animator.duration = 700
        animator.addUpdateListener {
            loadingIndicator.rotation = (it.animatedValue as Int).toFloat()
        }
        animator.start()
        RewardedAdLoader(this).also {
            it.setAdLoadListener(object : RewardedAdLoadListener {
                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                    // Cleared as soon as the ad loads, so the reward report that follows is not
                    // covered by the flag.
                    performingRequest = false
                    loadingIndicator.visibility = View.INVISIBLE
                    animator.end()
                    showRewardedAd()
                }

                override fun onAdFailedToLoad(error: AdRequestError) {
                    animator.end()
                    btnWatchad.isClickable = true
                    performingRequest = false
                    handleAdError()
                }

            })
        }.also { rewardedAdLoader = it }.loadAd(adRequestConfiguration)
    }

    /**
     * Also resets startingIntent so the rating button works after returning. The first tick fires
     * at once; each tick posts the label refresh to the UI thread but adds 1000 ms to currentTime
     * on the timer thread.
     */
    override fun onResume() {
        super.onResume()
        startingIntent = false
        this.ticker?.cancel()
        this.ticker = Timer().also {
            it.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    runOnUiThread {
                        updateLabels()
                    }
                    GameData.currentTime += 1000
                }
            }, 0, 1000)
        }
        // Slider ranges are set first, then closeExchangePanel hides the panel and redraws both
        // previews within those ranges.
        this.updateData()
        closeExchangePanel()
        updateLabels()
    }


    /**
     * Shared by the load, show and reward failure paths. The button is made clickable here, but
     * updateLabels makes it unclickable again if the cooldown has not run out.
     */
    private fun handleAdError() {
        loadingIndicator.visibility = View.INVISIBLE
        Toast.makeText(this, "Video is unavailable now, please try later", Toast.LENGTH_SHORT).show()
        btnWatchad.isClickable = true
        updateLabels()
    }

    /**
     * Called after the rewarded gold has been stored and the user state synced, so the redraw
     * shows the new balance.
     */
    private fun rewardPlayer() {
        SoundPlayer.playSound(R.raw.sf_reward, this)
        updateData()
        updateLabels()
    }

    /**
     * currentTime is in milliseconds and freeCoinsRefill is in seconds. Example: currentTime
     * 1,000,000,000 ms gives 1,000,000 s; with freeCoinsRefill 1,000,060, the text shows the 60
     * seconds remaining. The comparison is strict, so at equality the button is still waiting.
     */
    private fun updateLabels() {
        if (GameData.currentTime / 1000 > GameData.freeCoinsRefill) {
            btnWatchadText.setTextColor(ContextCompat.getColor(applicationContext, R.color.collect_default))
            btnWatchadText.text = "Free ${GameData.userState.freeGoldForVideo} gold (watch ad)"
            if (!performingRequest) {
                btnWatchad.isClickable = true
            }
        } else {
            btnWatchad.isClickable = false
            btnWatchadText.text = "Available in " + Utils.formatToDisplayV2((GameData.freeCoinsRefill - GameData.currentTime / 1000).toInt())
            btnWatchadText.setTextColor(ContextCompat.getColor(applicationContext, R.color.green_bg))
        }
    }

    /**
     * Detaches listeners before dropping the ad so that no pending callback runs on this activity.
     */
    private fun destroyRewardedAd() {
        rewardedAdLoader?.setAdLoadListener(null)
        rewardedAd?.setAdEventListener(null)
        rewardedAd = null
    }
}
