/*
 * Lets the player spend gold on a warp of 1 to 36 steps, or earn a free warp by watching a Yandex
 * rewarded ad. A paid warp disables the controls and shows the blocker overlay, plays an 800 ms
 * spin and sends a warp request through Retrofit. On success it starts machine and source syncs.
 * The UI unlocks only after checkCanUnblock has counted three events: the spin ending plus the two
 * sync callbacks. The free path loads an ad, shows it, and after a rewarded dismissal sends a warp
 * with fixed arguments. The flags startedAnimation and isMakingRequest stop amount changes while a
 * warp or ad load is in progress.
 */
package ru.mitaro.rareitems.fragments

import android.animation.ValueAnimator
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.rewarded.Reward
import com.yandex.mobile.ads.rewarded.RewardedAd
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener
import com.yandex.mobile.ads.rewarded.RewardedAdLoader

import kotlin.jvm.JvmStatic

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import ru.mitaro.rareitems.ActivityGame
import ru.mitaro.rareitems.GameData
import ru.mitaro.rareitems.R
import ru.mitaro.rareitems.Sync
import ru.mitaro.rareitems.api.ApiAccess
import ru.mitaro.rareitems.api.structures.WarpExecuteResponse
import ru.mitaro.rareitems.misc.SoundPlayer
import ru.mitaro.rareitems.static_.Configuration

/**
 * The host activity must be an ActivityGame, because blockUi and the top bar refresh cast to it.
 */
class WarpFragment : Fragment() {
    private val apiAccess = ApiAccess()
    private lateinit var warpImage: ImageView
    /**
     * Set for the 800 ms of the spin; changeWarpAmount ignores every call while it is true.
     */
    var startedAnimation = false
    /**
     * Kept within 1..36 and doubles as the gold price, since a successful paid warp subtracts it
     * from gold one for one.
     */
    private var warpAmount = 1
    /**
     * The three events are the end of the animation, the machines sync and the sources sync, each
     * of which calls checkCanUnblock.
     */
    private val synchsTotal = 3
    private var synchsPerformed = 0
    private lateinit var costText: TextView
    private lateinit var warpButton : Button
    private lateinit var warpTimeText: TextView
    /**
     * Set by freeWarpClicked and cleared by the ad load callbacks and warp responses; performWarp
     * and changeWarpAmount return early while it is true.
     */
    private var isMakingRequest = false

    private var rewardedAdLoader: RewardedAdLoader? = null
    private var rewardedAd: RewardedAd? = null
    /**
     * Set by onRewarded and read on dismissal, so the free warp is granted only if the reward
     * callback came before the ad closed.
     */
    private var wasAdWatched = false
    private lateinit var loadingIndicator: View
    private lateinit var warpFreeText: TextView
    private lateinit var warpFreeButton: Button

    override fun onStart() {
        super.onStart()
        // Starting from 1 with a delta of -1 gives 0, which clamps back to 1, so this silently
        // refreshes the cost, colour, time text and button state.
        warpAmount = 1
        changeWarpAmount(-1, true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val result = inflater.inflate(R.layout.fragment_warp, container, false)
        warpButton = result.findViewById(R.id.warpani)
        warpButton.setOnClickListener { performWarp() }
        warpTimeText = result.findViewById(R.id.time_text)
        warpImage = result.findViewById(R.id.warp_spiral)
        result.findViewById<View>(R.id.warp_decrease).setOnClickListener {
            changeWarpAmount(-1)
        }
        result.findViewById<View>(R.id.warp_increase).setOnClickListener {
            changeWarpAmount(1)
        }
        costText = result.findViewById(R.id.cost_text)

        loadingIndicator = result.findViewById(R.id.loading_indicator)
        warpFreeButton = result.findViewById(R.id.freewarp)
        warpFreeText = result.findViewById(R.id.text_watch_ad)
        // The free button and its caption start out matching GameData.warpAvailable.
        changeWarpFreeButtonVisibility()
        warpFreeButton.setOnClickListener {
            freeWarpClicked()
        }
        return result
    }

    /**
     * Called again after the user state sync in rewardFreeWarp, so the free button follows the
     * server's flag after a free warp.
     */
    internal fun changeWarpFreeButtonVisibility() {
        warpFreeButton.visibility = if (GameData.warpAvailable) View.VISIBLE else View.INVISIBLE
        warpFreeText.visibility =  if (!GameData.warpAvailable) View.INVISIBLE else View.VISIBLE
        warpFreeButton.isEnabled = GameData.warpAvailable
    }

    private fun freeWarpClicked() {
        // Both buttons are disabled before the guard, so they stay disabled even when a request is
        // already running.
        warpFreeButton.isEnabled = false
        warpButton.isEnabled = false

        if (isMakingRequest)
            return
        isMakingRequest = true

        loadRewardedAd()
    }

    /**
     * The event listener is attached before show; if the fragment has no activity, nothing is
     * shown.
     */
    private fun showRewardedAd() {
        rewardedAd?.apply {
            setAdEventListener(object : RewardedAdEventListener {
                override fun onAdShown() {

                }
                override fun onAdFailedToShow(adError: AdError) {
                    handleAdError()
                    // Called when ad failed to show.
                }
                // On close, the listener is released, the overlay is hidden and the ad is dropped.
                // The free warp is sent only when onRewarded fired first; otherwise the free
                // button comes back.
                override fun onAdDismissed() {
                    // Clean resources after Ad dismissed
                    rewardedAd?.setAdEventListener(null)
                    blockUi(false)
                    rewardedAd = null

                    if (wasAdWatched) {
                        rewardFreeWarp()
                        wasAdWatched = false
                        warpFreeButton.isEnabled = false
                        warpFreeButton.visibility = View.INVISIBLE
                        warpFreeText.visibility = View.INVISIBLE
                    } else {
                        warpFreeButton.isEnabled = true
                        warpFreeButton.visibility = View.VISIBLE
                        warpFreeText.visibility = View.VISIBLE
                    }
                }
                override fun onAdClicked() {
                    // Called when a click is recorded for an ad.
                }
                override fun onAdImpression(impressionData: ImpressionData?) {
                    // Called when an impression is recorded for an ad.
                }
                // This only records the reward; the warp request waits for onAdDismissed.
                override fun onRewarded(reward: Reward) {
                    // Called when the user can be rewarded.
                    wasAdWatched = true
                    warpFreeButton.visibility = View.INVISIBLE
                    warpFreeText.visibility = View.INVISIBLE
                }
            })
            show(activity ?: return)
        }
    }

    /**
     * Rotates the spiral once over 800 ms. The delayed callback restores the disabled image,
     * clears startedAnimation and counts as one of the three unblock events.
     */
    fun playAnimation() {
        startedAnimation = true
        warpImage.setImageResource(R.drawable.img_warp)
        SoundPlayer.playSound(R.raw.sf_warp_cut, context)
        val animation = RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
            RotateAnimation.RELATIVE_TO_SELF, 0.5f)
        animation.duration = 800
        animation.interpolator = LinearInterpolator()
        warpImage.startAnimation(animation)

        // Uses the same 800 ms as the rotation, so amount changes resume as the spin ends.
        Handler(Looper.getMainLooper()).postDelayed({
            warpImage.setImageResource(R.drawable.img_warp_disabled)
            startedAnimation = false
            checkCanUnblock()
        }, 800)
    }

    // TODO: Copypasta
    private fun rewardFreeWarp() {
        // Follows the same sequence as performWarp but sends fixed arguments. It also syncs the
        // user state, and no gold is subtracted locally here.
        warpButton.isEnabled = false
        warpFreeButton.isEnabled = false
        blockUi(true)
        synchsPerformed = 0
        SoundPlayer.playSound(R.raw.sf_tiny, context)
        playAnimation()

        // The amount argument is the fixed 99999 and the extra flag is true, rather than the
        // selected warpAmount.
        val call = apiAccess.serviceApi.warp(GameData.token, 99999, true)
        call.enqueue(object : Callback<WarpExecuteResponse> {
            override fun onResponse(call: Call<WarpExecuteResponse>, response: Response<WarpExecuteResponse>) {
                response.body()?.also {
                    isMakingRequest = false
                    if (it.success) {
                        Log.i("WRP", "Free warp succeeded")
                        Sync.syncMachines(context) {
                            // Here it is the Boolean result of the sync. A failed sync calls
                            // onFailure instead of counting, and that handler unlocks the UI
                            // itself.
                            if (it)
                                checkCanUnblock()
                            else
                                this.onFailure(call, Exception("Following request did not succeed"))
                        }
                        Sync.syncSources(context) {
                            if (it)
                                checkCanUnblock()
                            else
                                this.onFailure(call, Exception("Following request did not succeed"))
                        }
                        // This sync does not call checkCanUnblock, so the three counted events are
                        // still the animation, machines and sources.
                        Sync.syncUserState(context) {
                            changeWarpFreeButtonVisibility()
                        }
                    } else {
                        Log.e("WRP", "Error performing free warp")
                        this.onFailure(call, Exception("The server refused the free warp"))
                    }
                }?:run {
                    Log.e("WRP", "Error performing free warp (empty body)")
                    this.onFailure(call, Exception("The server sent no body"))
                }
            }

            // Reached both on network errors and when the code above reports a refused warp, an
            // empty body or a failed sync.
            override fun onFailure(call: Call<WarpExecuteResponse>, t: Throwable) {
                Log.e("WRP", "Error free performing warp", t)
                Toast.makeText(context, "Error performing warp", Toast.LENGTH_SHORT).show()
                warpButton.isEnabled = true
                warpFreeButton.isEnabled = true
                blockUi(false)
            }
        })
    }

    private fun loadRewardedAd() {
        // Builds the request for Configuration.AD_UNIT_ID_WARP with fixed age and gender targeting
        // values.
        val adRequestConfiguration = AdRequestConfiguration.Builder(Configuration.AD_UNIT_ID_WARP).setAge("18").setGender("male").build()
        loadingIndicator.visibility = View.VISIBLE
        // The loading indicator spins with one turn every 700 ms and repeats until a load callback
        // ends the animator.
        val animator = ValueAnimator.ofInt(0,360)
        animator.repeatCount = ValueAnimator.INFINITE
        animator.duration = 700
        animator.addUpdateListener { valueAnimator ->
            val value = valueAnimator.animatedValue as Int
            loadingIndicator.rotation = value.toFloat()
        }
        animator.start()
        // A new loader is created on each tap, and the loaded ad is stored in the field that
        // showRewardedAd reads.
        rewardedAdLoader = RewardedAdLoader(requireContext()).apply {
            setAdLoadListener(object : RewardedAdLoadListener {
                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    this@WarpFragment.rewardedAd = rewardedAd
                    isMakingRequest = false
                    loadingIndicator.visibility = View.INVISIBLE
                    animator.end()
                    // The ad was loaded successfully. Now you can show loaded ad.
                    warpFreeButton.visibility = View.INVISIBLE
                    warpFreeText.visibility = View.INVISIBLE
                    // isMakingRequest was cleared just above, so this call takes effect. The large
                    // negative delta forces the amount down to 1, for example 12 - 999 = -987,
                    // which clamps to 1.
                    changeWarpAmount(-999)

                    showRewardedAd()
                }

                override fun onAdFailedToLoad(error: AdRequestError) {
                    // Ad failed to load with AdRequestError.
                    animator.end()
                    warpFreeButton.visibility = View.VISIBLE
                    warpFreeText.visibility = View.VISIBLE
                    isMakingRequest = false
                    warpFreeButton.isEnabled = true
                    // The same reset to 1 as on success, done after isMakingRequest is cleared so
                    // it is not skipped.
                    changeWarpAmount(-999)
                    handleAdError()
                }
            })
        }
        rewardedAdLoader?.loadAd(adRequestConfiguration)
    }

    /**
     * Shared by load failures and show failures: it hides the indicator, brings the free button
     * back and tells the user.
     */
    private fun handleAdError() {
        loadingIndicator.visibility = View.INVISIBLE
        warpFreeButton.visibility = View.VISIBLE
        warpFreeText.visibility = View.VISIBLE
        warpFreeButton.isEnabled = true
        Toast.makeText(context, "Video is unavailable now, try later please", Toast.LENGTH_SHORT).show()
    }

    /**
     * Toggles the warpBlocker overlay on the host ActivityGame; it does nothing once the fragment
     * is detached.
     */
    internal fun blockUi(block: Boolean) {
        (activity as ActivityGame?)?.warpBlocker?.visibility = if (block) View.VISIBLE else View.INVISIBLE
    }

    /**
     * The spin and the blocker start before the response arrives, so the three counted events can
     * finish in either order.
     */
    private fun performWarp() {
        if (isMakingRequest)
            return

        warpButton.isEnabled = false
        warpFreeButton.isEnabled = false
        blockUi(true)
        synchsPerformed = 0
        SoundPlayer.playSound(R.raw.sf_tiny, context)
        playAnimation()

        // Sends the currently selected amount, from 1 to 36.
        val call = apiAccess.serviceApi.warp(GameData.token, warpAmount)
        call.enqueue(object : Callback<WarpExecuteResponse> {
            override fun onResponse(call: Call<WarpExecuteResponse>, response: Response<WarpExecuteResponse>) {
                // Cleared at the top of every response, before the body is checked.
                isMakingRequest = false
                response.body()?.let {
                    if (it.success) {
                        Log.i("WRP", "Warp succeeded")
                        Sync.syncMachines(context) {
                            if (it)
                                checkCanUnblock()
                            else
                                this.onFailure(call, Exception("Following request did not succeed"))
                        }
                        Sync.syncSources(context) {
                            if (it)
                                checkCanUnblock()
                            else
                                this.onFailure(call, Exception("Following request did not succeed"))
                        }
                        warpImage.setImageResource(R.drawable.img_warp)
                        // Takes the gold off locally and refreshes the top bar. checkCanUnblock
                        // later reruns changeWarpAmount, which checks affordability against the
                        // new balance.
                        GameData.numericals.gold -= warpAmount
                        (activity as ActivityGame?)?.updateTopBar()
                    } else {
                        Log.e("WRP", "Error performing warp")
                        warpButton.isEnabled = true
                        warpFreeButton.isEnabled = true
                        blockUi(false)
                        // A zero delta rechecks the price and time without changing the amount. It
                        // has no effect while the spin is still running.
                        changeWarpAmount(0)
                        Toast.makeText(context, "Error performing warp", Toast.LENGTH_SHORT).show()
                    }
                }?:run {
                    Log.e("WRP", "Error performing warp (empty body)")
                    warpButton.isEnabled = true
                    warpFreeButton.isEnabled = true
                    changeWarpAmount(0)
                    blockUi(false)
                    Toast.makeText(context, "Error performing warp", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<WarpExecuteResponse>, t: Throwable) {
                isMakingRequest = false
                warpButton.isEnabled = true
                warpFreeButton.isEnabled = true
                blockUi(false)
                Log.e("WRP", "Error performing warp", t)
                Toast.makeText(context, "Error performing warp", Toast.LENGTH_SHORT).show()
            }
        })
    }

    companion object {
        @JvmStatic
        fun newInstance() = WarpFragment()
    }

    /**
     * For example, the spin ending, then sources, then machines gives counts 1, 2 and 3, and the
     * UI unlocks at the third. Because the check is >=, any further call unlocks again.
     */
    fun checkCanUnblock() {
        synchsPerformed++;
        if (synchsPerformed >= synchsTotal) {
            blockUi(false)
            warpFreeButton.isEnabled = true
            warpButton.isEnabled = true
            changeWarpAmount(0)
        }
    }

    /**
     * Every path writes the cost text, colour, time text and warp button, so a delta of 0 works as
     * a plain refresh.
     */
    private fun changeWarpAmount(delta: Int, nosound: Boolean = false) {
        if (startedAnimation || isMakingRequest)
            return

        if (!nosound)
            SoundPlayer.playSound(R.raw.sf_tiny, context)
        warpAmount += delta
        // Keeps the amount within 1..36: for example, 36 + 1 clamps to 36 and 1 - 1 clamps to 1.
        if (warpAmount <= 0)
            warpAmount = 1
        if (warpAmount > 36)
            warpAmount = 36

        costText.text = warpAmount.toString()
        // Colours are applied only when attached to a context. Red means the cost is higher than
        // the current gold.
        context?.let { ctx ->
            if (warpAmount > GameData.numericals.gold) {
                warpButton.isEnabled = false
                costText.setTextColor(ContextCompat.getColor(ctx, R.color.red))
            } else {
                warpButton.isEnabled = true
                costText.setTextColor(ContextCompat.getColor(ctx, R.color.white))
            }
        }

        // Each step is 5 minutes: 14 steps give 70 minutes, shown as 1 h 10 m; 12 steps give 1 h;
        // 5 steps give 25 m; 36 steps give 3 h.
        val totalMinutes = warpAmount * 5
        val hours = totalMinutes / 60
        val minutes = totalMinutes - hours * 60
        if (hours > 0 && minutes > 0) {
            warpTimeText.text = "$hours h $minutes m"
        } else if (hours > 0) {
            warpTimeText.text = "$hours h"
        } else {
            warpTimeText.text = "$minutes m"
        }

        // Sets the button state again outside the context check, so it is updated even when the
        // fragment has no context.
        warpButton.isEnabled = warpAmount <= GameData.numericals.gold
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyRewardedAd()
    }

    /**
     * Detaches the event listener and drops the ad reference; the loader field is left as it is.
     */
    private fun destroyRewardedAd() {
        rewardedAd?.setAdEventListener(null)
        rewardedAd = null
    }
}
