/*
 * Manages production sources in three panels: the list of owned sources, a shop for building new
 * ones, and an upgrade panel. leaveOneVisible keeps only one panel visible at a time.
 * onViewCreated builds the adapters on a background thread and attaches them on the UI thread. Row
 * taps call collectResources, upgradeClicked and buySourceClicked; each posts a Retrofit request
 * and, on success, updates GameData (sources, inventory, gold, silver, xp) and refreshes the
 * visible rows. While resumed, a Timer calls tick every 50 ms; onPause, onStop and onDestroy
 * cancel it.
 */
package ru.mitaro.rareitems.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.io.IOException
import java.util.Timer
import java.util.TimerTask

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import ru.mitaro.rareitems.ActivityGame
import ru.mitaro.rareitems.GameData
import ru.mitaro.rareitems.R
import ru.mitaro.rareitems.Sync
import ru.mitaro.rareitems.api.ApiAccess
import ru.mitaro.rareitems.api.structures.SourceBuildResponse
import ru.mitaro.rareitems.api.structures.SourceClaimResponse
import ru.mitaro.rareitems.api.structures.SourceUpgradeResponse
import ru.mitaro.rareitems.misc.SoundPlayer
import ru.mitaro.rareitems.misc.SourcesAdapter
import ru.mitaro.rareitems.misc.SourcesShopAdapter
import ru.mitaro.rareitems.misc.Utils
import ru.mitaro.rareitems.misc.addItem
import ru.mitaro.rareitems.misc.removeItem
import ru.mitaro.rareitems.static_.Configuration
import ru.mitaro.rareitems.static_.SourcesReference

// fragment argument key and log tag
private const val ARG_SOURCES_DATA = "ARG1"
/**
 * Log tag shared by all the request handlers in this fragment.
 */
private const val TAG = "SRC"

class SourcesFragment : Fragment() {
    private lateinit var sourcesLayout : View
    private lateinit var shopLayout : View
    private lateinit var upgradeLayout : View

    private lateinit var sourcesShopAdapter : SourcesShopAdapter

    /**
     * Internal rather than private, so other code in the module can reach the adapter.
     */
    internal lateinit var sourcesAdapter : SourcesAdapter

    /**
     * Row whose upgrade panel is open; performUpgradeClicked reads it, and closing the panel or
     * pausing clears it.
     */
    private var selectedForUpgrade : SourcesAdapter.SourceViewHolder? = null

    private lateinit var upgradeButton : Button

    private lateinit var recyclerSources : RecyclerView
    internal lateinit var recyclerSourcesShop : RecyclerView

    private lateinit var levelFromTextView: TextView
    private lateinit var levelToTextView: TextView
    private lateinit var upgradeCost: ViewGroup
    private lateinit var capacityFromTextView: TextView
    private lateinit var capacityToTextView: TextView

    /**
     * The repeating refresh timer; kept so it can be cancelled before a new one starts or when the
     * fragment stops.
     */
    private var ticker: Timer? = null

    private val apiAccess = ApiAccess()
    /**
     * Shared by the upgrade and the buy request, so a pending upgrade also blocks a purchase and
     * the other way round; collecting does not use it.
     */
    private var isMakingRequest = false

    /**
     * Fills the upgrade panel with the current and next level, capacity and cost, then shows only
     * that panel.
     */
    private fun upgradeClicked(sourceViewHolder: SourcesAdapter.SourceViewHolder) {
        // A row at or above maxLevel is ignored; a row without data counts as level 1000, so it is
        // ignored too for any maxLevel up to 1000.
        if ((sourceViewHolder.data?.level ?: 1000) >= sourceViewHolder.staticData.maxLevel) return
        selectedForUpgrade = sourceViewHolder

        SoundPlayer.playSound(R.raw.sf_tiny, this@SourcesFragment.context)

        // Set views

        sourceViewHolder.data?.let { sourceData ->
            if (sourceData.level < sourceData.staticData.maxLevel) {
                // Cost and capacity lists are indexed by level - 1. Example: a level 2 source
                // shows upgradeCost[1], and capacity[1] → capacity[2].
                val cost = sourceData.staticData.upgradeCost[sourceData.level - 1]
                val buttonEnabled = Utils.setItemsetView(cost, upgradeCost, true, isPrice = true)
                upgradeButton.isEnabled = buttonEnabled

                levelFromTextView.text = sourceData.level.toString()
                levelToTextView.text = (sourceData.level + 1).toString()

                capacityFromTextView.text = sourceData.staticData.capacity[sourceData.level - 1].toString()
                capacityToTextView.text = sourceData.staticData.capacity[sourceData.level].toString()
            }
        }

        leaveOneVisible(upgradeLayout)
    }

    /**
     * Claims a source's stored output; data must be non-null here, or the !! throws.
     */
    private fun collectResources(viewHolder: SourcesAdapter.SourceViewHolder) {
        val source = viewHolder.data!!
        // Marks the row as busy for the length of the request; both callbacks clear it.
        viewHolder.beingCollected = true

        SoundPlayer.playSound(R.raw.sf_tiny, this@SourcesFragment.context)

        apiAccess.serviceApi.claimFromSource(GameData.token, source.uid).enqueue(object : Callback<SourceClaimResponse> {
            override fun onResponse(call: Call<SourceClaimResponse>, response: Response<SourceClaimResponse>) {
                viewHolder.beingCollected = false
                // The server clock is taken from the "time" response header (seconds × 1000 minus
                // Configuration.TIME_OFFSET), and only when a body arrived; a missing header
                // throws.
                response.body()?.let { body ->
                    GameData.currentTime = response.headers()["time"]!!.toLong() * 1000 - Configuration.TIME_OFFSET
                    if (body.success) {
                        // Apply the new claim timestamp and add the collected resources
                        val timeChange = body.timeLastClaim
                        // The source is found by uid in the global list, so the claim time lands
                        // on the stored record, not only on the row.
                        val globalIndex = GameData.sources.indexOfFirst { it.uid == viewHolder.data?.uid }
                        GameData.sources[globalIndex].timeLastClaim = timeChange

                        GameData.inventory.addItem(viewHolder.staticData.productionItem, body.resourceClaimed)

                        GameData.userState.xp = body.xp
                        activity?.let {(it as ActivityGame).updateXp()}

                        // Shop prices are redrawn, since the inventory they are checked against
                        // has just grown.
                        recyclerSourcesShop.let { shopRecycler ->
                            for (i in 0 until shopRecycler.childCount) {
                                (shopRecycler.getChildViewHolder(shopRecycler.getChildAt(i)) as SourcesShopAdapter.SourcesShopViewHolder).updatePrice()
                            }
                        }
                        Log.i(TAG, "Source *${source.uid} collected ${body.resourceClaimed} pts")
                    } else {
                        // A reply with success false is only logged; no toast is shown.
                        Log.e(TAG, "Source *${source.uid} not ready")
                    }
                }
            }

            override fun onFailure(call: Call<SourceClaimResponse>, t: Throwable) {
                viewHolder.beingCollected = false
                this@SourcesFragment.context?.let { Toast.makeText(it, "Error collecting, please check connection", Toast.LENGTH_SHORT).show() }
            }
        })
    }

    /**
     * Hides all three panels, then shows the given one, so exactly one of them is visible
     * afterwards.
     */
    private fun leaveOneVisible(viewToShow: View) {

        sourcesLayout.visibility = View.INVISIBLE
        shopLayout.visibility = View.INVISIBLE
        upgradeLayout.visibility = View.INVISIBLE

        viewToShow.visibility = View.VISIBLE
    }

    /**
     * Sends the upgrade for the selected row and applies level, claim time, xp, collected items
     * and cost deductions once the server confirms.
     */
    private fun performUpgradeClicked() {
        if (isMakingRequest) return

        selectedForUpgrade?.let {vh ->
            val source = vh.data!!

            // Same cost index as upgradeClicked: the price of moving from level to level + 1.
            val cost = vh.staticData.upgradeCost[source.level - 1]

            if (Utils.enoughInInventory(cost)) {
                // The button stays disabled until either callback runs, to stop a second upgrade
                // of the same row.
                isMakingRequest = true
                upgradeButton.isEnabled = false
                apiAccess.serviceApi.upgradeSource(GameData.token, source.uid).enqueue(object: Callback<SourceUpgradeResponse> {
                    override fun onResponse(call: Call<SourceUpgradeResponse>, response: Response<SourceUpgradeResponse>) {
                        isMakingRequest = false
                        upgradeButton.isEnabled = true

                        // Any response, success or not, returns to the source list.
                        leaveOneVisible(sourcesLayout)

                        response.body()?.let { body ->
                            if (body.success) {
                                Log.i(TAG, "Success upgrade source uid=${source.uid} newLevel=${body.newLevel}")

                                val globalIndex = GameData.sources.indexOfFirst { it.uid == source.uid }
                                GameData.sources[globalIndex].let {
                                    it.level = body.newLevel
                                    it.timeLastClaim = body.newTimeLastClaim
                                }


                                GameData.userState.xp = body.xp
                                activity?.let {(it as ActivityGame).updateXp()}

                                // The upgrade reply also carries output collected during the
                                // upgrade, which is added together with the new claim time.
                                GameData.inventory.addItem(vh.staticData.productionItem, body.itemsCollected)
                                GameData.numericals.gold -= cost.gold
                                GameData.numericals.silver -= cost.silver

                                cost.items.forEach { GameData.inventory.removeItem(it) }

                                // Prices and source rows are redrawn after the inventory and gold
                                // change.
                                recyclerSourcesShop.let {shopRecycler ->
                                    for (i in 0 until shopRecycler.childCount) {
                                        (shopRecycler.getChildViewHolder(shopRecycler.getChildAt(i)) as SourcesShopAdapter.SourcesShopViewHolder).updatePrice()
                                    }
                                }

                                recyclerSources.let {
                                    for (i in 0 until it.childCount) {
                                        val vh = it.getChildViewHolder(it.getChildAt(i)) as SourcesAdapter.SourceViewHolder
                                        vh.staticData = vh.staticData
                                    }
                                }
                                activity?.let {(it as ActivityGame).updateTopBar()}

                                sourcesAdapter.notifyItemChanged(globalIndex)
                            } else {
                                Log.e(TAG, "Error upgrade source")
                            }
                        }
                    }

                    override fun onFailure(call: Call<SourceUpgradeResponse>, t: Throwable) {
                        upgradeButton.isEnabled = true

                        isMakingRequest = false
                        Log.e(TAG, "Error upgrade source", t)
                    }

                })

            } else {
                // Nothing is sent when the local inventory check fails.
                Toast.makeText(this@SourcesFragment.context, "Not enough items", Toast.LENGTH_SHORT).show()
            }

        }
    }

    /**
     * Only inflates; every view lookup and listener is set in onViewCreated.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_sources, container, false)
    }

    /**
     * Buys one source from the shop. errHandler runs on every path that does not buy (short on
     * items, busy, success false, empty body, network failure) and successHandler only after a
     * confirmed purchase.
     */
    private fun buySourceClicked(id: String, successHandler: () -> Unit, errHandler: () -> Unit) {
        val price = SourcesReference.shopData.getValue(id).cost
        if (Utils.enoughInInventory(price)) {
            if (isMakingRequest) {
                errHandler()
                return
            }

            SoundPlayer.playSound(R.raw.sf_tiny, context)
            isMakingRequest = true

            apiAccess.serviceApi.buySource(GameData.token, id).enqueue(object : Callback<SourceBuildResponse> {
                override fun onResponse(call: Call<SourceBuildResponse>, response: Response<SourceBuildResponse>) {
                    isMakingRequest = false
                    // A null body (non-success HTTP) is passed to onFailure with the status code,
                    // so it gets the same error handling as a network failure.
                    response.body()?.also { value ->
                        if (value.success) {

                            // The callback runs after the sync completes, and the deductions below
                            // are applied at once without waiting for it.
                            Sync.syncSources(this@SourcesFragment.context) {
                                // Runs after the sync finishes. The insertion is reported at the
                                // last position of the synced list, which means at the end of it.
                                sourcesAdapter.notifyItemInserted(sourcesAdapter.itemCount - 1)
                            }

                            // Recorded locally, together with the price deduction, once the server
                            // confirms the purchase.
                            GameData.boughtSources.add(id)
                            price.items.forEach { GameData.inventory.removeItem(it) }
                            GameData.numericals.gold -= price.gold
                            GameData.numericals.silver -= price.silver

                            GameData.userState.xp = value.xp
                            activity?.let {(it as ActivityGame).updateXp()}

                            successHandler()

                            recyclerSourcesShop.let {
                                for (i in 0 until it.childCount) {
                                    val vh = it.getChildViewHolder(it.getChildAt(i)) as SourcesShopAdapter.SourcesShopViewHolder
                                    vh.updatePrice()
                                }
                            }

                            activity?.let {(it as ActivityGame).updateTopBar()}

                        } else {
                            errHandler()
                            this@SourcesFragment.context?.let { Toast.makeText(it, "Error buying source", Toast.LENGTH_SHORT).show() }
                            Log.e(TAG, "Error buying source")
                        }
                    } ?: onFailure(call, IOException("HTTP ${response.code()}"))
                }

                // Clears the busy flag, then tells the shop row through errHandler.
                override fun onFailure(call: Call<SourceBuildResponse>, t: Throwable) {
                    isMakingRequest = false
                    errHandler()
                    this@SourcesFragment.context?.let { Toast.makeText(it, "Error buying source", Toast.LENGTH_SHORT).show() }
                    Log.e(TAG, "Error buying source", t)
                }

            })
        } else {
            errHandler()
            Toast.makeText(this@SourcesFragment.context, "Not enough items", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Must run on the UI thread, after the background thread has created both adapters.
     */
    private fun setupAdapters() {
        recyclerSources.adapter = sourcesAdapter
        recyclerSourcesShop.adapter = sourcesShopAdapter
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        sourcesLayout = view.findViewById(R.id.sources_layout)
        shopLayout = view.findViewById(R.id.shop_layout)
        upgradeLayout = view.findViewById(R.id.upgrade_layout)

        // Click handler: starts the upgrade, then plays the tap sound.
        upgradeButton = view.findViewById<Button>(R.id.button_perform_upgrade).apply {
            setOnClickListener {
                performUpgradeClicked()
                SoundPlayer.playSound(R.raw.sf_tiny, context)
            }
        }

        view.findViewById<ImageView>(R.id.button_close_upgrade).setOnClickListener {
            leaveOneVisible(sourcesLayout)
            selectedForUpgrade = null
            SoundPlayer.playSound(R.raw.sf_tiny, view.context)
        }

        levelFromTextView = view.findViewById(R.id.upgrade_level_from)
        levelToTextView = view.findViewById(R.id.upgrade_level_to)
        upgradeCost = view.findViewById(R.id.upgrade_cost_layout)
        capacityFromTextView = view.findViewById(R.id.upgrade_capacity_from)
        capacityToTextView = view.findViewById(R.id.upgrade_capacity_to)

        view.findViewById<ImageButton>(R.id.button_build).setOnClickListener {
            leaveOneVisible(shopLayout)
            SoundPlayer.playSound(R.raw.sf_tiny, view.context)
        }
        view.findViewById<ImageView>(R.id.button_close).setOnClickListener {
            leaveOneVisible(sourcesLayout)
            SoundPlayer.playSound(R.raw.sf_tiny, view.context)
        }

        // The adapters are built off the UI thread and attached later through runOnUiThread; if
        // the activity is gone by then, they are never attached.
        Thread {

            // buySourceClicked is passed as the shop's purchase handler.
            sourcesShopAdapter = SourcesShopAdapter(this@SourcesFragment::buySourceClicked).also{ adapter ->
                adapter.dataset = SourcesReference.shopData.toList().toMutableList()
                adapter.updateFiltered()
            }

            sourcesAdapter = SourcesAdapter(this@SourcesFragment::collectResources).also { adapter ->
                adapter.upgradeClickedHandler = this@SourcesFragment::upgradeClicked
            }

            activity?.runOnUiThread {
                setupAdapters()
            }
        }.start()


        // Layout managers are set on the UI thread right away, independent of when the adapters
        // arrive.
        recyclerSourcesShop = view.findViewById(R.id.shop_recycler)
        recyclerSourcesShop.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }

        recyclerSources = view.findViewById(R.id.sources_recycler)
        recyclerSources.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }
    }

    /**
     * Each resume shows the source list and redraws shop prices, then starts a fresh refresh
     * timer.
     */
    override fun onResume() {
        super.onResume()
        leaveOneVisible(sourcesLayout)
        recyclerSourcesShop.let { shopRecycler ->
            for (i in 0 until shopRecycler.childCount) {
                (shopRecycler.getChildViewHolder(shopRecycler.getChildAt(i)) as SourcesShopAdapter.SourcesShopViewHolder).updatePrice()
            }
        }
        selectedForUpgrade?.let { upgradeClicked(it) }

        // The old timer is cancelled first, so only one ticker runs at a time.
        ticker?.cancel()
        val timer = Timer()
        // Zero delay and a 50 ms period give about 20 ticks a second; each tick is posted to the
        // UI thread and is skipped when the fragment has no activity.
        timer.scheduleAtFixedRate(object: TimerTask(){
            override fun run() {
                activity?.runOnUiThread {
                    this@SourcesFragment.tick()
                }
            }
        }, 0, 50)
        ticker = timer
    }

    /**
     * Redraws each visible source row; rows not on screen are not touched.
     */
    fun tick() {
        recyclerSources.let {
            for (i in 0 until it.childCount) {
                val vh = it.getChildViewHolder(it.getChildAt(i)) as SourcesAdapter.SourceViewHolder
                vh.updateView()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        selectedForUpgrade = null
        ticker?.cancel()
    }

    override fun onStop() {
        super.onStop()
        ticker?.cancel()
    }

    /**
     * Sources are synced on every start, and the whole list is redrawn once the sync callback
     * runs.
     */
    override fun onStart() {

        context?.let {
         Sync.syncSources(it) {
             sourcesAdapter.notifyDataSetChanged()
         }}

        super.onStart()
    }

    override fun onDestroy() {
        super.onDestroy()

        ticker?.cancel()
    }

    companion object {

        @JvmStatic
        fun newInstance() =
            SourcesFragment()
    }
}
