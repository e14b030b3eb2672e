// Stand-in for the ad service's rewarded ads (no registry here serves the ad SDK; an ad service is
// not rebuilt). Loading always delivers an ad; showing it reports what a fully watched ad reports.
package com.yandex.mobile.ads.rewarded

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData

class Reward

interface RewardedAdLoadListener {
    fun onAdLoaded(p0: RewardedAd)
    fun onAdFailedToLoad(p0: AdRequestError)
}

interface RewardedAdEventListener {
    fun onAdShown()
    fun onAdFailedToShow(adError: AdError)
    fun onAdDismissed()
    fun onAdClicked()
    fun onAdImpression(impressionData: ImpressionData?)
    fun onRewarded(reward: Reward)
}

class RewardedAd {
    private var listener: RewardedAdEventListener? = null

    fun setAdEventListener(listener: RewardedAdEventListener?) {
        this.listener = listener
    }

    /**
     * Unlike the SDK, no ad opens; every event fires at once, inside this call.
     */
    fun show(activity: Activity) {
        listener?.onAdShown()
        listener?.onAdImpression(ImpressionData())
        listener?.onRewarded(Reward())
        listener?.onAdDismissed()
    }
}

class RewardedAdLoader(context: Context) {
    private var listener: RewardedAdLoadListener? = null

    fun setAdLoadListener(listener: RewardedAdLoadListener?) {
        this.listener = listener
    }

    /** Delivers the ad on the main thread, after the caller returns, as a network load would. */
    fun loadAd(configuration: AdRequestConfiguration) {
        Handler(Looper.getMainLooper()).post { listener?.onAdLoaded(RewardedAd()) }
    }
}
