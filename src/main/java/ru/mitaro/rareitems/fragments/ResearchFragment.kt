/*
 * Shows the research tree with a side panel for one research, and sends the request that performs
 * it. A tap in ResearchView sets the shared openedPanel flag and calls showResearchPanel, which
 * fills the panel from ResearchReference static data and the GameData.researches set. The panel
 * button calls clickedPerformResearch, which posts to the server. On success it updates GameData
 * (researches, block flags, xp, inventory, silver, gold), redraws the tree, redraws the panel and
 * reloads the task list. onCreateView binds every lateinit panel view, so it must run before any
 * panel method.
 */
package ru.mitaro.rareitems.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import ru.mitaro.rareitems.ActivityGame
import ru.mitaro.rareitems.GameData
import ru.mitaro.rareitems.R
import ru.mitaro.rareitems.api.ApiAccess
import ru.mitaro.rareitems.api.structures.ObjectivesResponse
import ru.mitaro.rareitems.api.structures.PerformResearchResponse
import ru.mitaro.rareitems.misc.SoundPlayer
import ru.mitaro.rareitems.misc.Utils
import ru.mitaro.rareitems.misc.removeItem
import ru.mitaro.rareitems.misc.researchview.ResearchView
import ru.mitaro.rareitems.static_.ResearchReference

class ResearchFragment : Fragment() {

    /**
     * Holds the Retrofit service used for the research and task requests.
     */
    private val apiAccess = ApiAccess()

    /**
     * Id of the research shown in the panel; clickedPerformResearch acts on it, and onResume
     * clears it.
     */
    private var selectedResearch: String? = null

    /**
     * True while a perform-research call is in flight; both callbacks reset it, and
     * clickedPerformResearch drops taps while it is set.
     */
    private var isMakingRequest: Boolean = false

    /**
     * Fills and shows the panel for one research, or plays the locked sound when its requirements
     * are not all researched; playSound only controls the opening click sound.
     */
    private fun showResearchPanel(id: String, playSound: Boolean = true) {
        // An id with no static entry returns silently, so selectedResearch only ever holds ids
        // present in staticData.
        val staticData = ResearchReference.staticData[id] ?: return

        // all() on an empty requirement list is true, so a research with no requirements is always
        // open.
        val unlocked = staticData.requirements.all {
            GameData.researches.contains(it)
        }

        if (!unlocked) {
            // locked research: play error sound and keep the panel closed
            SoundPlayer.playSound(R.raw.sf_research_locked, context)
            openedPanel = false
            return
        }

        if (playSound)
            SoundPlayer.playSound(R.raw.sf_tiny, context)

        selectedResearch = id

        panel.visibility = View.VISIBLE
        panelTitle.text = staticData.nameString
        panelDescription.text = staticData.descriptionString
        panelIcon.setImageResource(staticData.iconDrawable)

        // An already researched id shows an empty cost row and a disabled "Completed" button.
        if (GameData.researches.contains(id)) {
            panelCost.removeAllViews()

            panelButton.text = "Completed"
            panelButton.isEnabled = false
        } else {
            // The Boolean returned after drawing the price decides whether the Research button is
            // enabled.
            val enoughIngredients = Utils.setItemsetView(staticData.cost, panelCost, true, isPrice = true)

            panelButton.text = "Research"
            panelButton.isEnabled = enoughIngredients
        }

        // Cleared first so that reopening the panel does not add the unlock icons twice.
        panelUnlocks.removeAllViews()

        for (unlockId in staticData.unlocksIconIds) {
            val inflater = LayoutInflater.from(panelUnlocks.context)
            val viewIcon = inflater.inflate(R.layout.view_icon, panelUnlocks, false)
            viewIcon.findViewById<ImageView>(R.id.icon_img).setImageResource(unlockId)

            panelUnlocks.addView(viewIcon)
        }
    }

    private lateinit var panel: View
    private lateinit var panelCost: LinearLayout
    private lateinit var panelUnlocks: LinearLayout
    private lateinit var researchView: ResearchView

    private lateinit var panelTitle: TextView
    private lateinit var panelDescription: TextView

    private lateinit var panelIcon: ImageView

    private lateinit var panelButton: Button

    /**
     * Each return to the fragment starts with the panel hidden and nothing selected.
     */
    override fun onResume() {
        super.onResume()

        panel.visibility = View.INVISIBLE
        selectedResearch = null
        openedPanel = false
    }

    /**
     * Checks the cost, sends the request and, on success, applies the result locally in the same
     * order the server did.
     */
    private fun clickedPerformResearch() {
        Log.d("RRCH", "Clicked perform research $selectedResearch")

        val selectedResearchLocal = selectedResearch ?: return
        // getValue cannot miss here, because showResearchPanel only stores ids found in
        // staticData.
        val requestResearchData = ResearchReference.staticData.getValue(selectedResearchLocal)
        // The inventory is checked again, since it may have changed after the panel was drawn.
        if (Utils.enoughInInventory(requestResearchData.cost)) {
            // A second tap while a request is pending is ignored; this check comes after the cost
            // check, so the not-enough log still appears.
            if (isMakingRequest)
                return

            SoundPlayer.playSound(R.raw.sf_tiny, context)

            isMakingRequest = true

            apiAccess.serviceApi.performResearch(GameData.token, selectedResearchLocal).enqueue(object : Callback<PerformResearchResponse?> {
                override fun onResponse(call: Call<PerformResearchResponse?>, response: Response<PerformResearchResponse?>) {
                    // Reset on every response; a null body (non-success HTTP) just ends here with
                    // no message.
                    isMakingRequest = false

                    response.body()?.let { body ->
                        if (body.success) {
                            SoundPlayer.playSound(R.raw.sf_research, context)
                            Log.i("RRCH", "Successfully performed research id=$selectedResearchLocal")
                            // Added before the block loop so that blocks whose requirements this
                            // research completes turn unlocked in the same pass.
                            GameData.researches.add(selectedResearchLocal)

                            // Recomputes every block: unlocked when all its requirements are
                            // researched, bought when its own id is researched.
                            for (block in GameData.blocks) {
                                val blockData = ResearchReference.staticData.getValue(block.key)

                                block.value.unlocked =
                                    blockData.requirements.all { GameData.researches.contains(it) }
                                block.value.bought = GameData.researches.contains(block.key)
                            }

                            // XP is taken as the server's total, not added locally.
                            GameData.userState.xp = body.xp

                            if (activity != null)
                                (activity as ActivityGame).updateXp()

                            // Cost items, silver and gold are removed locally only after the
                            // server confirmed success.
                            val cost = requestResearchData.cost
                            for (item in cost.items)
                                GameData.inventory.removeItem(item)

                            GameData.numericals.silver -= cost.silver
                            GameData.numericals.gold -= cost.gold

                            researchView.invalidate()

                            if (activity != null)
                                (activity as ActivityGame).updateTopBar()

                            // Redraws the panel, which now shows "Completed", without a second
                            // click sound after the research sound.
                            showResearchPanel(selectedResearchLocal, playSound = false)

                            // The task list is refetched after each research; on failure or an
                            // empty body the old list stays.
                            apiAccess.serviceApi.getTasks(GameData.token).enqueue(object : Callback<ObjectivesResponse?> {
                                override fun onResponse(call: Call<ObjectivesResponse?>, response: Response<ObjectivesResponse?>) {
                                    response.body()?.let { body -> GameData.tasks = body.tasks.toMutableList() }
                                }

                                override fun onFailure(call: Call<ObjectivesResponse?>, t: Throwable?) {
                                    // failures are ignored; tasks stay as they were
                                }
                            })
                        } else {
                            // A reply with success false only shows a toast and a log; GameData is
                            // left unchanged.
                            context?.let { Toast.makeText(it, "Error completing research, check connection", Toast.LENGTH_SHORT).show() }
                            Log.e("RRCH", "Error performing research")
                        }
                    }
                }

                override fun onFailure(call: Call<PerformResearchResponse?>, t: Throwable?) {
                    isMakingRequest = false

                    context?.let { Toast.makeText(it, "Error completing research, check connection", Toast.LENGTH_SHORT).show() }
                    Log.e("RRCH", "Error sending perform research request", t)
                }
            }
            )
        } else {
            Log.i("RRCH", "Not enough items to perform research")
        }
    }

    /**
     * Resets the shared ResearchView scroll offsets, so each new fragment instance shows the tree
     * from its origin.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ResearchView.offsetX = 0f
        ResearchView.offsetY = 0f
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        openedPanel = false

        val view = inflater.inflate(R.layout.fragment_research, container, false)

        researchView = view.findViewById(R.id.research_view)

        // openedPanel is set before the panel call; showResearchPanel sets it back to false when
        // the research is locked.
        researchView.researchClickedHandler = { resId ->
            openedPanel = true
            showResearchPanel(resId)
        }

        panel = view.findViewById(R.id.research_panel)

        panelTitle = panel.findViewById(R.id.title)
        panelIcon = panel.findViewById(R.id.icon)
        panelDescription = panel.findViewById(R.id.description)
        panelCost = panel.findViewById(R.id.research_cost)
        panelUnlocks = panel.findViewById(R.id.unlocks_layout)
        panelButton = panel.findViewById(R.id.button_research)

        panelButton.setOnClickListener {
            clickedPerformResearch()
        }

        // The close icon hides the panel but keeps selectedResearch.
        panel.findViewById<ImageView>(R.id.close_research).setOnClickListener {
            SoundPlayer.playSound(R.raw.sf_tiny, panel.context)

            panel.visibility = View.INVISIBLE
            openedPanel = false
        }

        researchView.invalidate()

        // Syncs each block's flags with the researched set. Example: with requirements [a, b] and
        // researches {a} the block stays locked; with {a, b} it is unlocked; a bought block is
        // unlocked whatever its requirements.
        for (block in GameData.blocks) {
            block.value.bought = GameData.researches.contains(block.key)

            val staticData = ResearchReference.staticData.getValue(block.key)

            block.value.unlocked = block.value.bought ||
                    staticData.requirements.all {
                        GameData.researches.contains(it)
                    }
        }

        return view
    }

    companion object {
        /**
         * Kept in the companion, so it is one flag for all instances and readable without a
         * fragment reference.
         */
        var openedPanel = false

        @JvmStatic
        fun newInstance(): ResearchFragment {
            return ResearchFragment()
        }
    }
}
