/*
 * Grid adapter that shows the shared GameData.inventory list with one cell per item, showing its
 * count and icon and a background chosen by the item's category. It reads the list directly rather
 * than holding a copy, so code that changes GameData.inventory must notify the adapter. Clicking a
 * cell passes the bound item to the handler given in the constructor.
 */
package ru.mitaro.rareitems.misc

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.mitaro.rareitems.GameData
import ru.mitaro.rareitems.R
import ru.mitaro.rareitems.api.structures.InventoryItem
import ru.mitaro.rareitems.static_.Category

class InventoryGridAdapter(val itemClickedHandler: (item: InventoryItem)->Unit) : RecyclerView.Adapter<InventoryGridAdapter.InventoryCellViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InventoryCellViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_inventory_cell, parent, false)
        return InventoryCellViewHolder(view)
    }

    override fun onBindViewHolder(holder: InventoryCellViewHolder, position: Int) {
        // position indexes GameData.inventory directly, so the list must still have the size
        // getItemCount reported.
        val item = GameData.inventory[position]
        holder.countText.text = item.count.toString()
        holder.iconView.setImageResource(item.staticData.iconResource)
        (when (item.staticData.category) {
            Category.RESOURCE -> R.drawable.shape_inventory_cell_resource
            Category.MATERIAL -> R.drawable.shape_inventory_cell_material
            Category.PART -> R.drawable.shape_inventory_cell_part
            Category.PRODUCT -> R.drawable.shape_inventory_cell_product
        }).let { holder.frame.setBackgroundResource(it) }
        // Each bind sets a new listener bound to this item, so a recycled cell never reports the
        // item it showed before.
        holder.frame.setOnClickListener { itemClickedHandler(item) }
    }


    override fun getItemCount(): Int
        = GameData.inventory.size

    /**
     * Looks up the three child views once per holder, so binding does not repeat findViewById.
     */
    class InventoryCellViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val countText: TextView = view.findViewById(R.id.count)
        val iconView: ImageView = view.findViewById(R.id.icon)
        val frame: RelativeLayout = view.findViewById(R.id.cell_frame)
    }

}
