/*
 * Shows one row per entry of GameData.sources, with how many units are ready, a progress bar
 * toward the next unit, and buttons to collect and upgrade. Binding assigns holder.data, which
 * caches the production time, capacity and level for the current level; updateView then works out
 * the ready count from the time since the last claim. Each bound holder is added to
 * listeningHolders and taken out again when its view is recycled.
 */
package ru.mitaro.rareitems.misc

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import kotlin.math.min

import ru.mitaro.rareitems.GameData
import ru.mitaro.rareitems.R
import ru.mitaro.rareitems.api.structures.SourceData
import ru.mitaro.rareitems.static_.SourceStaticData

class SourcesAdapter(
	val collectHandler: (holder: SourceViewHolder) -> Unit
) : RecyclerView.Adapter<SourcesAdapter.SourceViewHolder>() {

	private val listeningHolders = arrayListOf<SourceViewHolder>()
	/**
	 * Must be assigned before any upgrade button is clicked, or reading it throws
	 * UninitializedPropertyAccessException.
	 */
	lateinit var upgradeClickedHandler: (holder: SourceViewHolder) -> Unit

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SourceViewHolder {

		val view = LayoutInflater.from(parent.context).inflate(
			R.layout.view_source, parent,
			false
		)
		return SourceViewHolder(view)
	}

	override fun onBindViewHolder(holder: SourceViewHolder, position: Int) {
		val sourceData = GameData.sources[position]
		holder.data = sourceData
		holder.icon.setImageResource(holder.staticData.iconResource)

		holder.buttonCollect.setOnClickListener {
			collectHandler(holder)
			// The button is disabled right after the handler runs; only a later updateView turns
			// it back on, and only if beingCollected is false and at least one unit is ready.
			holder.buttonCollect.isEnabled = false
		}

		// Only sources below their maximum level get an upgrade listener; at the maximum level the
		// button is disabled and shows the max_level string.
		if (sourceData.level < sourceData.staticData.maxLevel) {
			holder.buttonUpgrade.setOnClickListener {
				upgradeClickedHandler(holder)
			}
			holder.buttonUpgrade.isEnabled = true
			holder.buttonUpgrade.text = "Upgrade"
		} else {
			holder.buttonUpgrade.isEnabled = false
			holder.buttonUpgrade.text = holder.itemView.context.getString(R.string.max_level)
		}

		holder.updateView()
		listeningHolders.add(holder)
	}

	override fun onViewRecycled(holder: SourceViewHolder) {
		super.onViewRecycled(holder)
		listeningHolders.remove(holder)
	}

	override fun getItemCount(): Int {
		return GameData.sources.size
	}

	class SourceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

		lateinit var staticData: SourceStaticData
		private var productionTime = -1
		private var maxCanBeHeld = -1
		private var level = 1
		var beingCollected = false

		var data: SourceData? = null
			set(value) {
				value?.let {
					field = it
					staticData = it.staticData
					// Levels start at 1, so level 1 reads index 0 of the per-level arrays.
					productionTime = it.staticData.productionTime[it.level - 1]
					maxCanBeHeld = it.staticData.capacity[it.level - 1]
					level = it.level
				}

			}

		private val title: TextView = itemView.findViewById(R.id.title_view)
		private val barText: TextView = itemView.findViewById(R.id.timer)
		private val barProgress: ProgressBar = itemView.findViewById(R.id.pb_claim)
		val icon: ImageView = itemView.findViewById(R.id.source_icon)
		private val countText: TextView = itemView.findViewById(R.id.count_ready)

		val buttonCollect: Button = itemView.findViewById(R.id.collect_button)
		val buttonUpgrade: Button = itemView.findViewById(R.id.upgrade_button)

		fun updateView() {
			val context = this.itemView.context

			// This runs before the null check on data, so staticData must already be set by
			// assigning data, or the lateinit read throws.
			title.text =
				context.getString(R.string.title_source_placeholder, staticData.nameString, level)

			val sourceData = data ?: return

			// The production time is in seconds; it is turned into milliseconds so it matches
			// timeSinceClaim, which converts timeLastClaim from seconds.
			val time = productionTime * 1000

			val timeSinceClaim = GameData.currentTime - sourceData.timeLastClaim * 1000L

			// For example, a time of 60000 ms and a timeSinceClaim of 150000 ms give 2 units,
			// capped at maxCanBeHeld.
			val calculatedCount = min(maxCanBeHeld, (timeSinceClaim / time).toInt())

			if (calculatedCount == maxCanBeHeld) {
				barProgress.max = 1000
				barText.text = "Filled"
				barProgress.progress = barProgress.max
			} else {
				// seconds left until the next unit is produced
				val secs = (time - (timeSinceClaim - time * calculatedCount)) / 1000L + 1
				// This is the fraction of the current unit done, on a 0..1000 scale. With the
				// numbers above, 30000 * 1000 / 60000 = 500, and secs = 30000 / 1000 + 1 = 31.
				barProgress.progress = ((timeSinceClaim - time * calculatedCount) * 1000 / time).toInt()
				barProgress.max = 1000
				barText.text = Utils.formatToDisplay(secs.toInt(), context)
			}

			buttonCollect.isEnabled = !beingCollected && calculatedCount > 0
			countText.text = calculatedCount.toString()
		}
	}
}
