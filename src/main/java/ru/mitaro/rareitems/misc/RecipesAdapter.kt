/*
 * Lists machine recipes in a RecyclerView and reports which one the user picks. Assigning recipes
 * also copies its keys into recipeIds, so row positions follow the map's key order. Each bind
 * looks up the recipe by that id and renders its required items as a price. It enables the select
 * button only when the item view setup returns true. recipeSelectedHandler is lateinit and must be
 * assigned before any select button is clicked.
 */
package ru.mitaro.rareitems.misc

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.mitaro.rareitems.R
import ru.mitaro.rareitems.api.structures.InventoryItem
import ru.mitaro.rareitems.api.structures.MachineRecipeStaticData
import ru.mitaro.rareitems.static_.ItemsReference

class RecipesAdapter: RecyclerView.Adapter<RecipesAdapter.RecipeViewHolder>() {
        /**
         * Stays uninitialized until recipes is assigned, while the empty default map keeps the
         * item count at zero.
         */
        private lateinit var recipeIds: List<String>
        var recipes: Map<String, MachineRecipeStaticData> = mapOf()
            set(value) {
                field = value
                recipeIds = field.keys.toList()
            }

        lateinit var recipeSelectedHandler: ((id: String) -> Unit)

        class RecipeViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
            val timeTextView: TextView = itemView.findViewById(R.id.production_time)
            val itemIcon: ImageView = itemView.findViewById(R.id.icon_image)
            val selectButton: Button = itemView.findViewById(R.id.select_button)
            val itemsNeedLayout: ViewGroup = itemView.findViewById(R.id.items_layout)
            // Must be set before updateLabels, which reads it.
            lateinit var cost: List<InventoryItem>
            fun updateLabels() {
                // The enabled state is the result of Utils.setItemsetView for the cost, shown as a
                // price with zero silver and gold.
                selectButton.isEnabled = Utils.setItemsetView(
                    Itemset(silver = 0, gold = 0, items = cost), itemsNeedLayout, isPrice = true)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecipeViewHolder {
            return RecipeViewHolder(
                LayoutInflater.from(parent.context)
                .inflate(R.layout.view_recipe, parent, false)
            )
        }

        override fun onBindViewHolder(holder: RecipeViewHolder, position: Int) {
            val currentRecipeId = recipeIds[position]
            val currentRecipe = recipes.getValue(currentRecipeId)

            Log.d("MCH", "recipe is ${currentRecipe.itemsNeed}")
            // Биндим переменные
            holder.cost = currentRecipe.itemsNeed
            holder.updateLabels()

            // getValue throws if the result item has no entry in ItemsReference.staticData.
            holder.itemIcon.setImageResource(ItemsReference.staticData.getValue(currentRecipe.result).iconResource)
            holder.timeTextView.text = Utils.formatToDisplay(currentRecipe.productionTime, holder.itemView.context)
            
            // Кнопочки
            Log.d("MCH", currentRecipe.itemsNeed.toString())

            // The listener is replaced on each bind, so a recycled holder reports the id of its
            // current recipe.
            holder.selectButton.setOnClickListener {
                Log.i("MCH", "Selected recipe (in adapter)")
                recipeSelectedHandler(currentRecipeId)
            }
        }

        override fun getItemCount(): Int {
            return recipes.size
        }

}
