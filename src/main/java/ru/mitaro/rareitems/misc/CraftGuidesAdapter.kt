/*
 * Lists the crafting recipes the player has unlocked, each drawn as a 3x3 or 2x2 grid of item
 * icons beside the result icon. filteredCrafts starts empty, so filterCrafts must run before
 * anything shows. Callers must notify the adapter afterwards, because filterCrafts does not.
 */
package ru.mitaro.rareitems.misc

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.ImageView

import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView

import ru.mitaro.rareitems.GameData
import ru.mitaro.rareitems.R
import ru.mitaro.rareitems.static_.Craft
import ru.mitaro.rareitems.static_.CraftsReference
import ru.mitaro.rareitems.static_.ItemsReference

class CraftGuidesAdapter: RecyclerView.Adapter<CraftGuidesAdapter.CraftViewHolder>() {
    var filteredCrafts = listOf<Pair<String, Craft>>()

    fun filterCrafts() {
        // Keeps the crafts whose requirement appears in GameData.researches, in the order of
        // CraftsReference.crafts entries.
        filteredCrafts = CraftsReference.crafts.toList().filter {
            GameData.researches.contains(it.second.requirement)
        }
        Log.e("TAG", filteredCrafts.toString())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = run {
        val root = LayoutInflater.from(parent.context).inflate(
            if (viewType == 1) R.layout.view_craft_guide_3x3 else R.layout.view_craft_guide_2x2, parent, false)

        CraftViewHolder(root)
    }

    override fun getItemViewType(position: Int): Int {
        // A 9-entry recipe gives type 1 and the 3x3 layout. Any other size, for example 4, gives
        // the 2x2 layout.
        return if(filteredCrafts[position].second.recipe.size == 9)
            1
        else
            0
    }

    override fun onBindViewHolder(holder: CraftViewHolder, position: Int) {
        val craftPair = filteredCrafts[position]
        for ((i, cell) in holder.cells.withIndex()) {
            // "x" marks an empty slot. Setting resource 0 clears the icon so a recycled holder
            // keeps none from its last recipe. getValue throws if the id is missing from
            // ItemsReference.
            craftPair.second.recipe[i].takeIf { it != "x" }?.let {
                cell.setImageResource(ItemsReference.staticData.getValue(it).iconResource)
            } ?: run {
                cell.setImageResource(0)
            }
        }

        // The result icon is set as the view's background, not as an image source.
        holder.resultCellImage.setBackgroundResource(
            ItemsReference.staticData.getValue(craftPair.second.result).iconResource
        )
    }

    override fun getItemCount() = filteredCrafts.size

    class CraftViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val cellsParent = view.findViewById<GridLayout>(R.id.cells_parent)
        /**
         * The cells follow GridLayout child order and are matched by index to recipe entries.
         */
        val cells = cellsParent.children.map { it.findViewById<ImageView>(R.id.icon) }.toList()
        val resultCellImage: View = view.findViewById<View>(R.id.guide_result).findViewById(R.id.icon)
    }
}
