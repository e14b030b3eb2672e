/*
 * Lists machines to buy, each with its name, icon, cost and a lock overlay. Rows come from
 * actualDataset, which stays empty until updateFiltered rebuilds it from the needToShow entries of
 * dataset, with unlocked ones first. A buy passes the shop id and two callbacks to
 * buyClickedHandler: the first removes the bought row, the second enables its button again.
 */
package ru.mitaro.rareitems.misc

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.mitaro.rareitems.R
import ru.mitaro.rareitems.api.structures.MachineShopPosition

class MachinesShopAdapter(val dataset: List<Pair<String, MachineShopPosition>>, val buyClickedHandler: (String, () -> Unit, () -> Unit) -> Unit): RecyclerView.Adapter<MachinesShopAdapter.MachinesShopViewHolder>() {
    /**
     * The rows actually shown; onBindViewHolder and getItemCount read this list, not dataset.
     */
    internal var actualDataset = mutableListOf<Pair<String, MachineShopPosition>>()

    class MachinesShopViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var costItemset: Itemset
        val buyButton: Button = itemView.findViewById(R.id.build_machine)
        val iconImage: ImageView = itemView.findViewById(R.id.icon)
        val titleText: TextView = itemView.findViewById(R.id.title)
        val lockedLayout: View = itemView.findViewById(R.id.lock_block)
        val costLayout: LinearLayout = itemView.findViewById(R.id.cost)

        // Redraws the cost with the same arguments as onBindViewHolder and uses the returned
        // Boolean to enable buying. costItemset must be set by a bind first.
        fun updatePrice() {
            buyButton.isEnabled = Utils.setItemsetView(costItemset, costLayout, false, 0, true)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MachinesShopViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_machine_shop, parent, false)
        return MachinesShopViewHolder(view)
    }

    override fun onBindViewHolder(holder: MachinesShopViewHolder, position: Int) {
        val item = actualDataset[position].second
        val staticData = item.machineStaticData
        holder.titleText.text = staticData.nameString
        holder.costItemset = item.cost
        holder.iconImage.setImageResource(staticData.iconResource)
        val enabled = Utils.setItemsetView(item.cost, holder.costLayout, false, 0, true)
        holder.lockedLayout.visibility = if(item.unlocked) View.INVISIBLE else View.VISIBLE
        holder.buyButton.setOnClickListener {
            // Disabled at once, so a second tap cannot start another purchase before either
            // callback runs.
            holder.buyButton.isEnabled = false
            buyClickedHandler(item.id, {
                Log.d("MCH", "Removed from shop ${holder.absoluteAdapterPosition} (bought) (shopID = ${item.id}")
                // absoluteAdapterPosition is read when the callback runs, so it gives the row's
                // position at that moment, not at bind time.
                actualDataset.removeAt(holder.absoluteAdapterPosition)
                notifyItemRemoved(holder.absoluteAdapterPosition)
            }, {
                holder.buyButton.isEnabled = true
            })
        }
        holder.buyButton.isEnabled = enabled
    }

    override fun getItemCount(): Int {
        return actualDataset.size
    }

    fun updateFiltered() {
        val shown = dataset.filter { it.second.needToShow }.toMutableList()
        // unlocked positions go first
        if(shown.size > 1)
            // sortBy is stable and false sorts before true, so unlocked entries come first and
            // each group keeps its order.
            shown.sortBy { !it.second.unlocked }
        actualDataset = shown
    }
}
