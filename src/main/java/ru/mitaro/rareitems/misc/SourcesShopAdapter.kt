/*
 * Lists the sources for sale from SourcesReference.shopData that are not yet bought and whose
 * showAfter sources have all been bought. Because dataset is lateinit, updateFiltered must run
 * before the list is shown. A buy click passes the row's tag to clickedHandler along with two
 * callbacks: one removes the row on success, and the other re-enables the button.
 */
package ru.mitaro.rareitems.misc

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.mitaro.rareitems.GameData
import ru.mitaro.rareitems.R
import ru.mitaro.rareitems.static_.SourceShopPosition
import ru.mitaro.rareitems.static_.SourcesReference

class SourcesShopAdapter(
	val clickedHandler: (String, () -> Unit, () -> Unit) -> Unit
) : RecyclerView.Adapter<SourcesShopAdapter.SourcesShopViewHolder>() {

	lateinit var dataset: MutableList<Pair<String, SourceShopPosition>>

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SourcesShopViewHolder {
		val view = LayoutInflater.from(parent.context).inflate(
			R.layout.view_source_shop, parent,
			false
		)

		return SourcesShopViewHolder(view)
	}

	override fun onBindViewHolder(holder: SourcesShopViewHolder, position: Int) {

		val (tag, data) = dataset[position]

		val source = data.getSourceStaticData()

		holder.icon.setImageResource(source.iconResource)
		holder.title.text = source.nameString


		Utils.setItemsetView(
			data.cost, holder.cost, false, 0, true
		)

		// Rows whose required research is missing show the lock panel; INVISIBLE keeps the row's
		// layout space when the panel is hidden.
		holder.lockedPanel.visibility = if (data.requirement in GameData.researches)
			View.INVISIBLE else View.VISIBLE

		holder.buyButton.isEnabled = Utils.enoughInInventory(data.cost)

		holder.buyButton.setOnClickListener {

			// The button stays disabled while the purchase is pending, so repeated clicks are not
			// sent.
			holder.buyButton.isEnabled = false
			clickedHandler(tag, {
				// The holder's current position is used because earlier removals may have shifted
				// this row since it was bound.
				dataset.removeAt(holder.absoluteAdapterPosition)
				notifyItemRemoved(holder.absoluteAdapterPosition)
			}, {
				holder.buyButton.isEnabled = true
			})
		}

		holder.costItemset = data.cost
	}

	override fun getItemCount(): Int {
		return dataset.size
	}

	fun updateFiltered() {
		dataset = SourcesReference.shopData.filter {
			val shownIfBought = it.value.showAfter

			// An empty showAfter passes all(), so such a source shows with no prerequisites.
			val showNeed = shownIfBought.all { bought ->
				bought in GameData.boughtSources
			}
			val dontAvoid = it.key !in GameData.boughtSources

			showNeed && dontAvoid
		}.toList().toMutableList()

		if (dataset.size > 1) {
			// Sorting on a boolean puts false before true, so rows whose research is done come
			// first; sortBy is stable and keeps the filter order within each group.
			dataset.sortBy { it.second.requirement !in GameData.researches }
		}

		notifyDataSetChanged()
	}

	class SourcesShopViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

		val buyButton: Button = itemView.findViewById(R.id.build_source)
		val lockedPanel: View = itemView.findViewById(R.id.lock_block)
		val icon: ImageView = itemView.findViewById(R.id.icon)
		val title: TextView = itemView.findViewById(R.id.title)
		val cost: LinearLayout = itemView.findViewById(R.id.cost)

		lateinit var costItemset: Itemset

		fun updatePrice() {
			// Redraws the cost from costItemset, which bind sets, and uses the result of
			// setItemsetView to enable or disable the buy button.
			buyButton.isEnabled = Utils.setItemsetView(costItemset, cost, false, 0, true)
		}
	}
}
