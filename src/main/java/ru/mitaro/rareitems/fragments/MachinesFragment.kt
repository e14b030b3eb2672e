/*
 * Runs the machine screen: it lists owned machines, lets the player pick a recipe and a batch
 * count for one of them, start it, collect its result, upgrade the machine, or buy a new one from
 * a shop. Five overlay views share the layout, and leaveOneVisible shows one of them at a time.
 * Each server action is a Retrofit call enqueued on apiAccess.serviceApi; on success its callback
 * updates GameData (inventory, silver, gold, xp, machines) locally and refreshes the machine row,
 * visible shop prices and the activity. Between onResume and onPause two Timers run: one repeats
 * count changes while a count button is held, and one redraws visible machine rows every 50 ms.
 */
package ru.mitaro.rareitems.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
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
import ru.mitaro.rareitems.api.structures.MachineBuildResponse
import ru.mitaro.rareitems.api.structures.MachineCollectResponse
import ru.mitaro.rareitems.api.structures.MachineData
import ru.mitaro.rareitems.api.structures.MachineRecipe
import ru.mitaro.rareitems.api.structures.MachineStartResponse
import ru.mitaro.rareitems.api.structures.MachineUpgradeResponse
import ru.mitaro.rareitems.misc.Itemset
import ru.mitaro.rareitems.misc.MachinesAdapter
import ru.mitaro.rareitems.misc.MachinesAdapter.MachinesViewHolder
import ru.mitaro.rareitems.misc.MachinesShopAdapter
import ru.mitaro.rareitems.misc.MachinesShopAdapter.MachinesShopViewHolder
import ru.mitaro.rareitems.misc.RecipesAdapter
import ru.mitaro.rareitems.misc.SoundPlayer
import ru.mitaro.rareitems.misc.Utils
import ru.mitaro.rareitems.misc.addItem
import ru.mitaro.rareitems.misc.removeItem
import ru.mitaro.rareitems.static_.MachinesReference

/**
 * Adapters are created in onCreateView and both recycler fields are set in onViewCreated, so no
 * handler or lifecycle method that reads these lateinit fields may run before both have completed.
 */
class MachinesFragment : Fragment() {

    /**
     * Assigned in onViewCreated; tick walks only its currently attached children, so off-screen
     * rows are redrawn when they are bound again.
     */
    lateinit var machinesRecyclerView : RecyclerView
    /**
     * After any local change to inventory or currencies, its attached children are cast to
     * MachinesShopViewHolder and asked to updatePrice.
     */
    lateinit var shopRecyclerView : RecyclerView


    /**
     * Upgrade panel filled by clickedUpgrade before it is made the visible overlay.
     */
    private lateinit var upgradeLayout : View

    /**
     * Shown only when GameData.machines is empty at view creation; a successful purchase hides it.
     */
    private lateinit var nothingTextView : TextView
    /**
     * Visible when the filtered recipe map for the chosen machine is empty.
     */
    private lateinit var textNoRecipes : View

    /**
     * Mirrors recipeSelected.count; changedSelectedCount is the only place that writes it.
     */
    private lateinit var textSelectedCount : TextView

    /**
     * Current level and the level after upgrading, written as level and level + 1.
     */
    private lateinit var levelFromTextView: TextView
    private lateinit var levelToTextView : TextView

    /**
     * Queue sizes before and after upgrading, read from staticData.queueSize at indices level - 1
     * and level.
     */
    private lateinit var queueFromTextView: TextView
    private lateinit var queueToTextView : TextView

    /**
     * Container that Utils.setItemsetView fills with the upgrade price.
     */
    private lateinit var upgradeCost: ViewGroup

    /**
     * Only their images change at the bounds; they stay touchable, and the bounds are enforced by
     * the count arithmetic itself.
     */
    private lateinit var buttonDecreaseCount : ImageView
    private lateinit var buttonIncreaseCount : ImageView
    /**
     * Enabled from the result of Utils.setItemsetView, and disabled while an upgrade request is
     * pending.
     */
    private lateinit var buttonPerformUpgrade : Button
    /**
     * Greyed out and disabled while a start request is pending, re-enabled in both callbacks.
     */
    private lateinit var buttonConfirmRecipe : ImageView

    /**
     * The five overlays that leaveOneVisible switches between, together with upgradeLayout.
     */
    private lateinit var viewMachines : View
    private lateinit var viewSelectRecipe : View
    private lateinit var viewSelectCount : View
    private lateinit var viewMachinesShop : View

    /**
     * Pending recipe built in selectedRecipe; its count is changed by the touch listeners and the
     * hold timer, and after a successful start this same object becomes the machine's
     * activeRecipe.
     */
    private var recipeSelected : MachineRecipe? = null
    /**
     * Machine whose recipe list is open; confirmedRecipe requires it to be non-null, so
     * clickedSelectRecipe must run before a recipe can be confirmed.
     */
    private var selectingRecipeFor : MachineData? = null
    /**
     * Machine shown in the upgrade panel; performUpgradeClicked does nothing while it is null.
     */
    private var selectedForUpgrade : MachineData? = null

    private val apiAccess : ApiAccess = ApiAccess()

    /**
     * Shared by starting a recipe, upgrading and buying: it is set before enqueueing and cleared
     * in both callbacks, and while it is true the other two actions return early. Collecting uses
     * a per-row flag instead.
     */
    private var isMakingRequest = false

    private lateinit var machinesAdapter : MachinesAdapter
    private lateinit var recipesAdapter : RecipesAdapter
    private lateinit var shopAdapter : MachinesShopAdapter

    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP, ACTION_CANCEL or ACTION_HOVER_EXIT; read from
     * the speedTicker thread by checkHoldingButton.
     */
    private var isHoldingUp : Boolean = false
    private var isHoldingDown : Boolean = false

    /**
     * Upper bound for the batch count, computed in selectedRecipe as the smaller of the queue size
     * and the affordable batches; for a queue of 5 with materials for 3 batches it is 3.
     */
    private var maxCountAvailable : Int = 1

    /**
     * Resets the confirm button, remembers the machine and fills the recipe list, then swaps the
     * machine list for the recipe overlay.
     */
    fun clickedSelectRecipe(holder: MachinesViewHolder){
        SoundPlayer.playSound(R.raw.sf_tiny, context)
        buttonConfirmRecipe.setImageResource(R.drawable.ic_tick)
        buttonConfirmRecipe.isEnabled = true
        val machineData = holder.machineData
        val id = machineData.id
        selectingRecipeFor = machineData

        // Keeps a recipe only if its requirement is among GameData.researches and its machineId
        // matches this machine, so for an unresearched requirement or another machine's recipe the
        // entry is dropped; the result replaces the adapter's map.
        recipesAdapter.recipes = MachinesReference.recipesData
            .filter {
                GameData.researches.contains(it.value.requirement)
                        && it.value.machineId == id;
            }.toMap()

        // INVISIBLE rather than GONE, so the hint keeps its space in the layout either way.
        textNoRecipes.visibility = if (recipesAdapter.recipes.isEmpty()) View.VISIBLE else View.INVISIBLE

        Log.i("MCH", "Showing recipes for machine [id=${id}]")
        // The whole map was replaced, so a full refresh is needed rather than per-item
        // notifications.
        recipesAdapter.notifyDataSetChanged()
        viewSelectRecipe.visibility = View.VISIBLE
        viewMachines.visibility = View.INVISIBLE
    }

    /**
     * Returns silently at maxLevel; otherwise fills the upgrade panel for the tapped machine and
     * shows it.
     */
    fun clickedUpgrade(holder: MachinesViewHolder){
        if(holder.machineData.level >= holder.machineData.staticData.maxLevel)
            return
        SoundPlayer.playSound(R.raw.sf_tiny, context)
        val machineData = holder.machineData
        selectedForUpgrade = machineData
        upgradeLayout.apply {
            // Cost is indexed by level - 1, so a level 1 machine shows upgradeCost[0] and a level
            // 3 machine upgradeCost[2].
            val itemset = machineData.staticData.upgradeCost[machineData.level - 1]
            // The returned Boolean decides whether the upgrade button is enabled.
            buttonPerformUpgrade.isEnabled = Utils.setItemsetView(itemset, upgradeCost, true, isPrice = true)
            levelToTextView.text = "${machineData.level + 1}"
            levelFromTextView.text = "${machineData.level}"
            queueFromTextView.text = "${machineData.staticData.queueSize[machineData.level - 1]}"
            // Reads index level, which for any level below maxLevel is at most maxLevel - 1, so
            // queueSize needs an entry for every level up to maxLevel.
            queueToTextView.text = "${machineData.staticData.queueSize[machineData.level]}"
        }
        leaveOneVisible(upgradeLayout)
    }

    /**
     * Asks the server to collect the finished recipe of the row's machine and, on success, adds
     * the result to the inventory and clears the machine's active recipe.
     */
    fun clickedCollect(holder: MachinesViewHolder){
        // The sound plays before the guard, so repeated taps during a pending collect still click
        // but send nothing.
        SoundPlayer.playSound(R.raw.sf_tiny, context)
        if(holder.isBeingCollected)
            return
        holder.isBeingCollected = true
        apiAccess.serviceApi
            .collectFromMachine(GameData.token, holder.machineData.uid).enqueue(object : Callback<MachineCollectResponse> {
                override fun onResponse(
                    call: Call<MachineCollectResponse>,
                    response: Response<MachineCollectResponse>
                ) {
                    // Cleared before the body is checked, so every outcome, including an error
                    // body, lets the row be collected again.
                    holder.isBeingCollected = false
                    // A null body (for example a non-2xx response) leaves the UI unchanged with no
                    // message.
                    response.body()?.let {
                        if(it.success){
                            // The result item is added recipe.count times over, the batch count
                            // chosen when the recipe was started.
                            holder.machineData.activeRecipe?.let { recipe ->
                                GameData.inventory.addItem(recipe.staticData.result, recipe.count)
                                // The machine is found again in GameData.machines by uid, and its
                                // index is the adapter position passed to notifyItemChanged below.
                                val machineIndex = GameData.machines.indexOfFirst { machine ->
                                    machine.uid == holder.machineData.uid
                                }

                                val machine = GameData.machines[machineIndex]
                                machine.activeRecipe = null

                                machinesAdapter.notifyItemChanged(machineIndex)

                                // The server's xp replaces the local value rather than being added
                                // to it.
                                GameData.userState.xp = it.xp

                                activity?.let {
                                    (it as ActivityGame).updateXp()
                                }

                                holder.updateView()

                                // Shop prices depend on the inventory, which just changed.
                                for(i in 0 until shopRecyclerView.childCount){
                                    (shopRecyclerView.getChildViewHolder(shopRecyclerView.getChildAt(i))
                                            as MachinesShopViewHolder)
                                        .updatePrice()
                                }

                            }?: run {
                                // Reached when the server reports success but the local machine
                                // has no active recipe, so there is nothing to add.
                                context?.let { Toast.makeText(it, "Error collecting from machine", Toast.LENGTH_SHORT).show() }
                                Log.e("MCH", "Collecting from machine without recipe")
                            }

                        }else{
                            context?.let { Toast.makeText(it, "Error collecting from machine", Toast.LENGTH_SHORT).show() }
                            Log.e("MCH", "Error collecting from machine")
                        }
                    }
                }

                override fun onFailure(call: Call<MachineCollectResponse>, t: Throwable) {
                    holder.isBeingCollected = false
                    context?.let { Toast.makeText(it, "Error collecting from machine", Toast.LENGTH_SHORT).show() }
                    Log.e("MCH", "Error collecting from machine", t)
                }

            })


    }

    /**
     * Builds the pending recipe, computes the largest allowed batch and opens the count overlay;
     * getValue throws if recipeId is not in recipesData.
     */
    fun selectedRecipe(recipeId : String){
        val recipeSelect = MachinesReference.recipesData.getValue(recipeId)
        recipeSelected = MachineRecipe(recipeId, -1, 1)

        SoundPlayer.playSound(R.raw.sf_tiny, context)

        selectingRecipeFor?.let {
            // Smaller of the current queue size and how many times the recipe's itemsNeed fit in
            // the inventory: queue 4 with materials for 6 batches gives 4. If no machine is
            // selected the previous value stays.
            maxCountAvailable = it.staticData.queueSize[it.level - 1].coerceAtMost(Utils.howManyItemsets(Itemset(0, 0, recipeSelect.itemsNeed)))
        }

        // With zero affordable batches the recipe list stays open and only a toast is shown.
        if(maxCountAvailable == 0){
            Toast.makeText(context, "Not enough items to make this recipe", Toast.LENGTH_SHORT).show()
        }else {
            viewMachines.visibility = View.INVISIBLE
            viewSelectRecipe.visibility = View.INVISIBLE
            viewSelectCount.visibility = View.VISIBLE

            changedSelectedCount()
        }
    }

    /**
     * Writes the count and swaps each arrow to its disabled image at its bound; with
     * maxCountAvailable 1 both arrows show as disabled.
     */
    private fun changedSelectedCount(){
        recipeSelected?.let {
            textSelectedCount.text = "${it.count}"

            if(it.count == 1)
                buttonDecreaseCount.setImageResource(R.drawable.ic_triangle_rounded_disabled)
            else
                buttonDecreaseCount.setImageResource(R.drawable.ic_triangle_rounded)

            if(it.count == maxCountAvailable)
                buttonIncreaseCount.setImageResource(R.drawable.ic_triangle_rounded_disabled)
            else
                buttonIncreaseCount.setImageResource(R.drawable.ic_triangle_rounded)

        }
    }



    /**
     * Time of the last ACTION_DOWN on each arrow; repeating starts only 300 ms after it.
     */
    private var timePressedUp : Long = 0
    private var timePressedDown : Long = 0

    /**
     * Runs checkHoldingButton every 100 ms on a Timer thread while the fragment is resumed.
     */
    private var speedTicker : Timer? = null

    // Keeps changing the count while a count button has been held for at least 300 ms
    fun checkHoldingButton() {
        // Runs on the Timer thread: the count is changed here and only the view update is posted
        // to the UI thread. Once the 300 ms delay has passed, each 100 ms tick moves the count by
        // one, roughly ten steps per second.
        if (isHoldingDown) {
            if(System.currentTimeMillis() - timePressedDown >= 300L){
                recipeSelected?.let {
                    if (it.count == 1)
                        // This return leaves the whole method, so on a tick where decreasing is
                        // already at 1 the increase branch is not checked.
                        return
                    SoundPlayer.playSound(R.raw.sf_tiny, context)
                    it.count = Math.max(1, it.count - 1)
                    activity?.runOnUiThread{changedSelectedCount()}
                }

            }
        }
        if (isHoldingUp) {
            if(System.currentTimeMillis() - timePressedUp >= 300L){
                recipeSelected?.let {
                    if (it.count == maxCountAvailable)
                        return
                    SoundPlayer.playSound(R.raw.sf_tiny, context)
                    it.count = Math.min(maxCountAvailable, it.count + 1)
                    activity?.runOnUiThread{changedSelectedCount()}
                }

            }
        }
    }

    /**
     * Sends the pending recipe and batch count for the selected machine to the server and, on
     * success, installs it as the machine's active recipe and deducts its materials.
     */
    private fun confirmedRecipe(){
        recipeSelected?.let { recipe ->

            val machineUid = selectingRecipeFor!!.uid

            // The uid is read before this guard, so selectingRecipeFor must already be set even
            // when a request is pending.
            if(isMakingRequest)
                return
            isMakingRequest = true
            SoundPlayer.playSound(R.raw.sf_recipe_selected, context)
            buttonConfirmRecipe.setImageResource(R.drawable.ic_tick_gray)
            buttonConfirmRecipe.isEnabled = false
            apiAccess.serviceApi
                .startRecipeOnMachine(GameData.token, recipe.id, recipe.count, machineUid)
                .enqueue(object : Callback<MachineStartResponse> {
                    override fun onResponse(
                        call: Call<MachineStartResponse>,
                        response: Response<MachineStartResponse>
                    ) {

                        // The button is restored and the flag cleared before the body is
                        // inspected, so any response ends the pending state.
                        buttonConfirmRecipe.setImageResource(R.drawable.ic_tick)
                        buttonConfirmRecipe.isEnabled = true

                        isMakingRequest = false
                        // Any non-null body returns to the machine list, whether or not it reports
                        // success; a null body only logs and leaves the count overlay open.
                        response.body()?.let { body ->
                            leaveOneVisible(viewMachines)
                            if(body.success){
                                val index = GameData.machines.indexOfFirst {
                                    it.uid == machineUid
                                }

                                val machineData = GameData.machines[index]
                                
                                // The start time comes from the server rather than the local
                                // clock.
                                recipe.timeStarted = body.time_started

                                machineData.activeRecipe = recipe

                                // Deducts each needed item times the batch count: a recipe needing
                                // 3 of an item started 4 times removes 12.
                                recipe.staticData.itemsNeed.forEach { needed ->
                                    GameData.inventory.removeItem(needed.id, needed.count * recipe.count)
                                }

                                for(i in 0 until shopRecyclerView.childCount){
                                    (shopRecyclerView.getChildViewHolder(shopRecyclerView.getChildAt(i))
                                            as MachinesShopViewHolder)
                                        .updatePrice()
                                }

                                machinesAdapter.notifyItemChanged(index)


                                Log.i(
                                    "MCH",
                                    "Success starting recipe uid=${machineUid}, recipe=${recipe.id} count=${recipe.count}"
                                )
                            } else{
                                Log.e(
                                    "MCH",
                                    "Error starting recipe uid=${machineUid}, recipe=${recipe.id} count=${recipe.count}"
                                )
                            }
                        } ?: run {
                            Log.e(
                                "MCH",
                                "Error starting recipe uid=${machineUid}, recipe=${recipe.id} count=${recipe.count}"
                            )
                        }
                    }

                    // Restores the button and flag so the player can retry; no toast is shown
                    // here.
                    override fun onFailure(call: Call<MachineStartResponse>, t: Throwable) {
                        isMakingRequest = false

                        buttonConfirmRecipe.isEnabled = true
                        buttonConfirmRecipe.setImageResource(R.drawable.ic_tick)

                        Log.e(
                            "MCH",
                            "Error starting recipe uid=${machineUid}, recipe=${recipe.id} count=${recipe.count}",
                            t
                        )
                    }

                })
        }

    }

    /**
     * Refreshes visible shop prices and starts the hold ticker and the machine-row timer.
     */
    override fun onResume() {
        super.onResume()

        for(i in 0 until shopRecyclerView.childCount){
            (shopRecyclerView.getChildViewHolder(shopRecyclerView.getChildAt(i))
                    as MachinesShopViewHolder)
                .updatePrice()
        }


        // A new Timer is created on every resume; onPause cancels it.
        speedTicker = Timer()
        speedTicker?.scheduleAtFixedRate(
            object : TimerTask() {
                override fun run() {
                    checkHoldingButton()
                }

            }, 0, 100
        )

        // Any previous timer is cancelled first so repeated resumes never leave two tickers
        // running.
        timer?.cancel()
        // Fires immediately and then every 50 ms; tick touches views, so it is posted to the UI
        // thread, and once the fragment is detached activity is null and the tick is skipped.
        timer = Timer()
        timer!!.scheduleAtFixedRate(
            object: TimerTask(){
                override fun run() {
                    activity?.runOnUiThread{
                        tick()
                    }
                }
            }, 0, 50
        )
    }

    /**
     * Hides all five overlays before showing the given one, so that one ends up VISIBLE even when
     * it is among them.
     */
    private fun leaveOneVisible(view: View){
        viewSelectRecipe.visibility = View.INVISIBLE
        viewMachinesShop.visibility = View.INVISIBLE
        viewMachines.visibility = View.INVISIBLE
        upgradeLayout.visibility = View.INVISIBLE
        viewSelectCount.visibility = View.INVISIBLE
        view.visibility = View.VISIBLE
    }

    /**
     * Exposes the decrease-arrow press time, which checkHoldingButton compares against the 300 ms
     * delay.
     */
    fun getTimePressedDown() = timePressedDown

    fun setTimePressedDown(value : Long){
        timePressedDown = value
    }

    companion object {

        @JvmStatic
        fun newInstance() = MachinesFragment()
    }

    /**
     * Creates the three adapters and binds their callbacks to this fragment's methods, then
     * inflates the layout and wires the upgrade panel and count controls.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        machinesAdapter = MachinesAdapter()
        machinesAdapter.collectHandler = this::clickedCollect
        machinesAdapter.recipeHandler = this::clickedSelectRecipe
        machinesAdapter.upgradeHandler = this::clickedUpgrade

        // Each shop entry is paired with its key, and the key is written into the entry's id,
        // which changes the shared objects inside MachinesReference.shopData.
        shopAdapter = MachinesShopAdapter(MachinesReference.shopData
            .map { Pair(it.key, it.value) }
            .onEach { it.second.id = it.first }
            .toMutableList(), this::buyMachineClicked
        )

        shopAdapter.updateFiltered()

        recipesAdapter = RecipesAdapter()
        recipesAdapter.recipeSelectedHandler = this::selectedRecipe

        return inflater.inflate(R.layout.fragment_machines, container, false).apply {
            viewMachines = findViewById(R.id.machines_layout)
            viewMachinesShop = findViewById(R.id.shop_layout)

            viewSelectCount = findViewById(R.id.layout_enter_count)
            viewSelectRecipe = findViewById(R.id.layout_select_recipe)
            buttonPerformUpgrade = findViewById<Button>(R.id.button_perform_upgrade).apply {
                setOnClickListener {
                    performUpgradeClicked()
                }
            }
            findViewById<ImageView>(R.id.button_close_upgrade).setOnClickListener {
                SoundPlayer.playSound(R.raw.sf_tiny, context)
                leaveOneVisible(viewMachines)
            }

            levelFromTextView = findViewById(R.id.upgrade_level_from)
            levelToTextView = findViewById(R.id.upgrade_level_to)

            upgradeCost = findViewById<ViewGroup>(R.id.upgrade_cost_layout)

            upgradeLayout = findViewById(R.id.upgrade_layout)

            queueFromTextView = findViewById(R.id.upgrade_capacity_from)
            queueToTextView = findViewById(R.id.upgrade_capacity_to)

            // ACTION_DOWN applies one step at once and starts the hold; returning true consumes
            // the gesture, so the later ACTION_UP or ACTION_CANCEL that ends the hold is delivered
            // here.
            buttonIncreaseCount = findViewById<ImageView>(R.id.button_increase).apply {
                setOnTouchListener { v, event ->
                    when(event.action){
                        MotionEvent.ACTION_DOWN -> {
                            isHoldingUp = true
                            timePressedUp = System.currentTimeMillis()
                            recipeSelected?.let {
                                if(it.count != maxCountAvailable)
                                    SoundPlayer.playSound(R.raw.sf_tiny, context)
                                // Clamped at maxCountAvailable, and the sound plays only when the
                                // count can still grow.
                                it.count = Math.min(maxCountAvailable, it.count + 1)
                                changedSelectedCount()
                            }
                            Log.d("MCH", "eased")
                        }
                        // Besides ACTION_UP, hover exit and a cancelled touch also end the hold so
                        // the count stops repeating.
                        MotionEvent.ACTION_HOVER_EXIT -> {
                            isHoldingUp = false
                        }
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->{
                            isHoldingUp = false
                            Log.d("MCH", "released")
                        }
                    }
                    true
                }

            }
            buttonDecreaseCount = findViewById<ImageView>(R.id.button_decrease).apply {
                setOnTouchListener { v, event ->
                    when(event.action){
                        MotionEvent.ACTION_DOWN -> {
                            isHoldingDown = true
                            timePressedDown = System.currentTimeMillis()
                            recipeSelected?.let {
                                if(it.count != 1)
                                    SoundPlayer.playSound(R.raw.sf_tiny, context)
                                // Clamped at 1, and the sound plays only when the count can still
                                // fall.
                                it.count = Math.max(1, it.count - 1)
                                changedSelectedCount()
                            }
                        }
                        MotionEvent.ACTION_HOVER_EXIT -> {
                            isHoldingDown = false
                        }
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->{
                            Log.d("MCH", "released")
                            isHoldingDown = false
                        }
                    }
                    true
                }

            }


            buttonConfirmRecipe =
                findViewById<ImageView>(R.id.start_recipe_button).apply {
                    setOnClickListener {
                        confirmedRecipe()
                    }
                }

            textSelectedCount = findViewById(R.id.text_gts_silver)

            nothingTextView = findViewById(R.id.nothing_view)

            textNoRecipes = findViewById(R.id.text_no_recipes)

            // Checked once at inflation; a purchase later hides it, and nothing here shows it
            // again.
            if(GameData.machines.isEmpty())
                nothingTextView.visibility = View.VISIBLE
            else
                nothingTextView.visibility = View.INVISIBLE

        }
    }

    /**
     * Asks the server to upgrade the selected machine and, on success, stores the new level,
     * deducts the cost locally and returns to the machine list.
     */
    private fun performUpgradeClicked(){
        selectedForUpgrade?.let { selected ->
            if(isMakingRequest)
                return
            isMakingRequest = true
            SoundPlayer.playSound(R.raw.sf_tiny, context)
            buttonPerformUpgrade.isEnabled = false
            apiAccess.serviceApi.upgradeMachine(GameData.token, selected.uid).enqueue(object :
                Callback<MachineUpgradeResponse> {
                override fun onResponse(call: Call<MachineUpgradeResponse>, response: Response<MachineUpgradeResponse>) {
                    // Cleared first so any response allows another request; an unsuccessful body
                    // only logs and keeps the panel open.
                    isMakingRequest = false
                    buttonPerformUpgrade.isEnabled = true
                    response.body()?.let {
                        if(it.success){
                            Log.i("MCH", "Upgraded machine uid=${selected.uid}")
                            val index = GameData.machines.indexOfFirst {
                                it.uid == selected.uid
                            }

                            val machineData = GameData.machines[index]

                            // The level is written onto the entry in GameData.machines found by
                            // uid, while the cost lookup below uses selected.staticData; both
                            // describe the same machine because the uid matched.
                            machineData.level = it.newLevel

                            // newLevel - 2 is the index clickedUpgrade showed: upgrading from
                            // level 2 gives newLevel 3, and upgradeCost[1] is deducted.
                            val itemset = selected.staticData.upgradeCost[it.newLevel - 2]

                            itemset.items.forEach {
                                GameData.inventory.removeItem(it)
                            }

                            // Silver and gold of the same itemset are deducted locally, alongside
                            // the items above.
                            GameData.numericals.silver -= itemset.silver
                            GameData.numericals.gold -= itemset.gold

                            GameData.userState.xp = it.xp

                            // The activity must be an ActivityGame; after the cast both xp and the
                            // top bar are refreshed.
                            activity?.let {
                                (it as ActivityGame).updateXp()
                                it.updateTopBar()
                            }

                            for(i in 0 until shopRecyclerView.childCount){
                                (shopRecyclerView.getChildViewHolder(shopRecyclerView.getChildAt(i))
                                        as MachinesShopViewHolder)
                                    .updatePrice()
                            }



                            machinesAdapter.notifyItemChanged(index)

                            leaveOneVisible(viewMachines)
                        } else{
                            Log.e("MCH", "Failed upgrade machine uid=${selected.uid}")
                        }
                    }
                }

                override fun onFailure(call: Call<MachineUpgradeResponse>, t: Throwable) {
                    isMakingRequest = false

                    buttonPerformUpgrade.isEnabled = true

                    Log.e("MCH", "Failed upgrade machine uid=${selected.uid}")
                }

            })
        }

    }

    /**
     * Checks the price locally, then asks the server to build the machine; successHandler or
     * errHandler report the outcome back to the shop row that called it.
     */
    fun buyMachineClicked(
        id: String,
        successHandler: () -> Unit,
        errHandler: () -> Unit
    ) {
        val data = MachinesReference.shopData.getValue(id)
        // When the inventory cannot cover data.cost, only a toast is shown and neither handler is
        // called.
        if (Utils.enoughInInventory(data.cost)) {
            if(isMakingRequest) {
                // A request already in flight rejects the purchase through errHandler so the
                // caller can reset its row.
                errHandler()
                return
            }
            isMakingRequest = true
            SoundPlayer.playSound(R.raw.sf_tiny, context)
            apiAccess.serviceApi.buyMachine(GameData.token, id)
                .enqueue(object :
                    Callback<MachineBuildResponse> {
                    override fun onResponse(
                        call: Call<MachineBuildResponse>,
                        response: Response<MachineBuildResponse>
                    ) {
                        isMakingRequest = false
                        response.body()?.also {
                            if (it.success) {
                                // Machines are resynced from the server, and the new row is
                                // announced as the last one of the list once that sync finishes.
                                Sync.syncMachines(context) {
                                    machinesAdapter.notifyItemInserted(machinesAdapter.itemCount - 1)
                                }
                                
                                // The remaining steps run right away and do not wait for the
                                // machine sync to finish.
                                GameData.boughtMachines.add(id)

                                for (item in data.cost.items)
                                    GameData.inventory.removeItem(item)

                                GameData.numericals.gold -= data.cost.gold
                                GameData.numericals.silver -= data.cost.silver

                                nothingTextView.visibility = View.INVISIBLE

                                GameData.userState.xp = it.xp

                                activity?.let {
                                    (it as ActivityGame).updateXp()
                                }
                                // Called before the shop rows refresh their prices.
                                successHandler()

                                for(i in 0 until shopRecyclerView.childCount){
                                    (shopRecyclerView.getChildViewHolder(shopRecyclerView.getChildAt(i))
                                            as MachinesShopViewHolder)
                                        .updatePrice()
                                }

                                activity?.let {
                                    (it as ActivityGame).updateTopBar()
                                }

                            } else {
                                errHandler()
                                context?.let {
                                    Toast.makeText(it, "Error buying machine", Toast.LENGTH_SHORT).show()
                                }
                                Log.e("MCH", "Error buying machine")
                            }
                        } ?: onFailure(call, IOException("HTTP ${response.code()}"))
                    }

                    override fun onFailure(call: Call<MachineBuildResponse>, t: Throwable) {
                        // Clears the shared flag and reports the error to the caller.
                        isMakingRequest = false
                        errHandler()
                        context?.let { Toast.makeText(it, "Error buying machine", Toast.LENGTH_SHORT).show() }
                        Log.e("MCH", "Error buying machine", t)
                    }

                })
        }else{
            Toast.makeText(context, "Not enough to buy", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Wires the three close buttons back to the machine list and the build button to the shop,
     * then attaches the adapters created in onCreateView to their recyclers.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(R.id.button_close_shop).setOnClickListener {
            SoundPlayer.playSound(R.raw.sf_tiny, view.context)
            leaveOneVisible(viewMachines)
        }
        view.findViewById<ImageView>(R.id.button_close_recipes).setOnClickListener {
            SoundPlayer.playSound(R.raw.sf_tiny, view.context)
            leaveOneVisible(viewMachines)
        }

        view.findViewById<ImageView>(R.id.button_close_select_count).setOnClickListener {
            SoundPlayer.playSound(R.raw.sf_tiny, view.context)
            leaveOneVisible(viewMachines)
        }

        view.findViewById<ImageButton>(R.id.button_build).setOnClickListener {
            SoundPlayer.playSound(R.raw.sf_tiny, view.context)
            leaveOneVisible(viewMachinesShop)
        }


        // The shop recycler is kept in a field because price refreshes walk its children.
        shopRecyclerView = view.findViewById<RecyclerView>(R.id.shop_recycler).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = shopAdapter

        }

        // Only the adapter is kept for the recipe list; clickedSelectRecipe refreshes it through
        // recipesAdapter.
        view.findViewById<RecyclerView>(R.id.recipes_recycler).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = recipesAdapter
        }

        machinesRecyclerView = view.findViewById<RecyclerView>(R.id.machines_recycler).apply {
            adapter = machinesAdapter
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }

    }

    /**
     * Drives tick every 50 ms between onResume and onPause.
     */
    private var timer : Timer? = null

    /**
     * Each time the fragment starts, machines are resynced from the server and the whole list is
     * redrawn when the sync calls back; without a context no sync happens.
     */
    override fun onStart() {
        super.onStart()

        context?.let {
            Sync.syncMachines(it){
                machinesAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Redraws every attached machine row; each child must be a MachinesViewHolder or the cast
     * throws.
     */
    private fun tick(){
        for(i in 0 until machinesRecyclerView.childCount){
            (machinesRecyclerView.getChildViewHolder(machinesRecyclerView.getChildAt(i))
                    as MachinesViewHolder)
                .updateView()
        }
    }

    override fun onPause() {
        super.onPause()
        // Both timers stop when the fragment pauses and start again in onResume; the machine timer
        // is cancelled again in onStop, which is harmless on a cancelled Timer.
        timer?.cancel()
        speedTicker?.cancel()
    }

    override fun onStop() {
        super.onStop()
        timer?.cancel()
    }

}
