/*
 * Shows each machine in GameData.machines as a row with its icon, a title with its level, recipe
 * progress, and collect, upgrade and recipe buttons. Clicks are passed, with the clicked holder,
 * to the three lateinit handler fields, so these must be assigned before any click. Holders join
 * listeningViewHolders when bound and leave it when recycled. updateView recomputes a row's timer,
 * progress and collect state from its machineData and GameData.currentTime.
 */
package ru.mitaro.rareitems.misc

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import kotlin.math.max

import ru.mitaro.rareitems.GameData
import ru.mitaro.rareitems.R
import ru.mitaro.rareitems.api.structures.MachineData

class MachinesAdapter: RecyclerView.Adapter<MachinesAdapter.MachinesViewHolder>() {
    /**
     * Called with the clicked row's holder, before the adapter disables that row's collect button.
     */
    lateinit var collectHandler: (MachinesViewHolder) -> Unit
    lateinit var recipeHandler: (MachinesViewHolder) -> Unit
    lateinit var upgradeHandler: (MachinesViewHolder) -> Unit
    /**
     * Appended on every bind and removed in onViewRecycled.
     */
    var listeningViewHolders: MutableList<MachinesViewHolder> = mutableListOf()

    class MachinesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // Set on bind; updateView reads it, so updateView must not run before the first bind.
        lateinit var machineData: MachineData
        val upgradeButton: Button = itemView.findViewById(R.id.upgrade_button)
        private val layoutNotWorking: LinearLayout = itemView.findViewById(R.id.layout_not_working)
        val collectButton: Button = itemView.findViewById(R.id.collect_button)
        val selectRecipeButton: Button = itemView.findViewById(R.id.recipe_button)
        val iconImage: ImageView = itemView.findViewById(R.id.machine_icon)
        val titleText: TextView = itemView.findViewById(R.id.title_view)
        val progressBar: ProgressBar = itemView.findViewById(R.id.pb_machine)
        private val timerText: TextView = itemView.findViewById(R.id.timer)

        // A ready recipe fills the bar and enables collect unless isBeingCollected is true; a
        // running recipe keeps collect disabled.
        fun updateView() {
            machineData.activeRecipe?.let {
                layoutNotWorking.visibility = View.INVISIBLE
                collectButton.visibility = View.VISIBLE
                // Total time in ms: count 3 and productionTime 20 give 60000. timeStarted is also
                // scaled by 1000, so it is in seconds while GameData.currentTime is in ms.
                val machineProduceTotalTime = it.count * it.staticData.productionTime * 1000L
                val passed = GameData.currentTime - it.timeStarted * 1000L
                // When the time passed equals the total, the recipe still counts as running.
                if (passed > machineProduceTotalTime) {
                    timerText.text = timerText.context.getString(R.string.ready)
                    progressBar.progress = progressBar.max
                    collectButton.isEnabled = !isBeingCollected
                } else {
                    collectButton.isEnabled = false
                    // Seconds left, truncated, plus one: with 45500 of 60000 ms passed, 14500 ms
                    // are left, shown as 14 + 1 = 15.
                    val timeLeft = (max(0L, machineProduceTotalTime - passed) / 1000).toInt() + 1
                    // Progress is in thousandths. With 30000 of 60000 ms passed it is set to 500.
                    // Max is set to 1000 first, so the progress is not clamped to an older max.
                    progressBar.max = 1000
                    progressBar.progress = (passed / machineProduceTotalTime.toDouble() * 1000).toInt()
                    timerText.text = Utils.formatRecipeToDisplay(it, timeLeft, timerText.context)
                }
            } ?: run {
                layoutNotWorking.visibility = View.VISIBLE
                collectButton.visibility = View.INVISIBLE
                progressBar.progress = 0
                timerText.text = timerText.context.getString(R.string.inactive)
            }
        }

        // While true, updateView keeps collect disabled even when the recipe is ready.
        var isBeingCollected = false
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MachinesViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_machine, parent, false)
        return MachinesViewHolder(view)
    }

    override fun onBindViewHolder(holder: MachinesViewHolder, position: Int) {
        // Indexes GameData.machines directly, matching getItemCount.
        val item = GameData.machines[position]
        holder.machineData = item
        val staticData = item.staticData
        holder.iconImage.setImageResource(staticData.iconResource)
        holder.titleText.text = holder.itemView.context.getString(R.string.title_machine_placeholder, staticData.nameString, item.level)
        holder.updateView()
        listeningViewHolders.add(holder)
        holder.collectButton.setOnClickListener {
            collectHandler(holder)
            // A later updateView enables it again only when the recipe is ready and
            // isBeingCollected is false.
            holder.collectButton.isEnabled = false
        }
        // The upgrade listener is only set below max level. Because holders are reused, the
        // disabled state and text from a max-level row are reset here.
        if(item.level < item.staticData.maxLevel) {
            holder.upgradeButton.setOnClickListener {
                upgradeHandler(holder)
            }
            holder.upgradeButton.isEnabled = true
            holder.upgradeButton.text = "Upgrade"
        } else {
            holder.upgradeButton.isEnabled = false
            holder.upgradeButton.text = holder.itemView.context.getString(R.string.max_level)
        }
        holder.selectRecipeButton.setOnClickListener {
            recipeHandler(holder)
        }
    }

    override fun onViewRecycled(holder: MachinesViewHolder) {
        super.onViewRecycled(holder)
        // Drops the holder, so it is no longer in listeningViewHolders once it stops showing this
        // row.
        listeningViewHolders.remove(holder)
    }

    override fun getItemCount(): Int {
        return GameData.machines.size
    }
}
