/*
 * Binds inventory items to grid cells that show an icon and a count and can be highlighted. The
 * selection is kept in CraftingFragment.selectedItemId, not in the adapter. Bind, attach, detach
 * and recycle each redraw a cell's highlight from it, so a holder reused for another item does not
 * carry a stale highlight.
 */
package ru.mitaro.rareitems.misc

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.mitaro.rareitems.R
import ru.mitaro.rareitems.api.structures.InventoryItem
import ru.mitaro.rareitems.fragments.CraftingFragment

class CraftInventoryGridAdapter(val inventory: List<InventoryItem>, val clickedItemListener: (CraftCellViewHolder) -> Unit
): RecyclerView.Adapter<CraftInventoryGridAdapter.CraftCellViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CraftCellViewHolder {
         return CraftCellViewHolder(
             LayoutInflater.from(parent.context).inflate(R.layout.view_craft_inventory_cell, parent, false)
         )
    }

    override fun onBindViewHolder(holder: CraftCellViewHolder, position: Int) {
        val item = inventory[position]
        holder.countText.text = item.count.toString()
        holder.iconView.setImageResource(item.staticData.iconResource)
        // The listener is set again on every bind and receives the whole holder, so it can read
        // itemId and call setSelected or updateView.
        holder.root.setOnClickListener {
            clickedItemListener(holder)
        }

        // itemId must be set here, because onViewAttachedToWindow reads this lateinit field and
        // would throw if it were unset.
        holder.itemId = item.id
        holder.setSelected(item.id == CraftingFragment.selectedItemId)
    }

    override fun onViewRecycled(holder: CraftCellViewHolder) {
        super.onViewRecycled(holder)
        // Clears the highlight before the holder goes back to the pool.
        holder.setSelected(false)
    }

    override fun onViewDetachedFromWindow(holder: CraftCellViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.setSelected(false)
    }

    override fun onViewAttachedToWindow(holder: CraftCellViewHolder) {
        super.onViewAttachedToWindow(holder)
        // A cell scrolled back into view is highlighted again if its item is still the selected
        // one.
        holder.setSelected(holder.itemId == CraftingFragment.selectedItemId)
    }

    override fun getItemCount() = inventory.size

    class CraftCellViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        lateinit var itemId: String
        val root = view.findViewById<View>(R.id.cell_frame)
        val countText = view.findViewById<TextView>(R.id.count)
        val iconView = view.findViewById<ImageView>(R.id.icon)

        fun setSelected(selected: Boolean) {
            root.setBackgroundResource(if (selected) R.drawable.shape_craft_cell_selected else R.drawable.shape_craft_cell)
        }

        /**
         * Changes only the count text, without rebinding the icon or the highlight.
         */
        fun updateView(count: Int) {
            countText.text = count.toString()
        }
    }
}
