/*
 * Lets the player lay items from a working copy of the inventory onto a grid of crafting cells,
 * matches that layout against the known recipes, and asks the server to perform the match.
 * Clicking an inventory tile sets a shared selected item id. Clicking a grid cell moves items
 * between the working copy and the cells, and every such change reruns recipe matching, which
 * stores the matching craft id and shows its result icon. Clicking the result cell sends that id
 * to the server, and only a successful reply changes GameData. While a request is pending,
 * isMakingRequest blocks cell edits and further crafts, and onPause sends every filled cell
 * through the normal cell click handling.
 */
package ru.mitaro.rareitems.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlin.math.sqrt

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import ru.mitaro.rareitems.ActivityGame
import ru.mitaro.rareitems.GameData
import ru.mitaro.rareitems.R
import ru.mitaro.rareitems.api.ApiAccess
import ru.mitaro.rareitems.api.structures.CraftingResponse
import ru.mitaro.rareitems.api.structures.InventoryItem
import ru.mitaro.rareitems.misc.CraftGuidesAdapter
import ru.mitaro.rareitems.misc.CraftInventoryGridAdapter
import ru.mitaro.rareitems.misc.SoundPlayer
import ru.mitaro.rareitems.misc.removeItem
import ru.mitaro.rareitems.misc.setItemCount
import ru.mitaro.rareitems.static_.CraftsReference
import ru.mitaro.rareitems.static_.ItemsReference

private const val TAG = "CFT"

class CraftingFragment : Fragment() {
    companion object {
        /**
         * Companion field, so every instance shares it. onCreateView resets it,
         * clickedItemInInventory toggles it, and removeFromInventory clears it when the selected
         * item's working count reaches zero.
         */
        var selectedItemId: String? = null
        @JvmStatic
        fun newInstance() = CraftingFragment()
    }

    private val apiAccess = ApiAccess()

    /**
     * Id of the recipe the current grid matches, or null. updateCraftView sets it and clickedCraft
     * reads it.
     */
    private var currentCraftId: String? = null

    /**
     * True from sending a craft request until either callback runs. While it is set, cell clicks
     * and further craft clicks are ignored.
     */
    private var isMakingRequest = false

    /**
     * Working copy of GameData.inventory that backs the inventory grid. Placing an item lowers its
     * count here; GameData itself is only changed in the craft response.
     */
    private lateinit var temporaryInventory: MutableList<InventoryItem>

    private lateinit var craftInventoryGrid: RecyclerView
    private lateinit var craftInventoryAdapter: CraftInventoryGridAdapter

    private lateinit var craftCells: List<CraftCell>

    private lateinit var resultIcon: ImageView

    private lateinit var craftsAdapter: CraftGuidesAdapter
    private lateinit var guideLayout: View
    private lateinit var nothingView: TextView

    private lateinit var craftingGrid: GridLayout

    /**
     * Rebuilds the flat cell list as rows of sideLength, then surrounds it with paddCount rings of
     * "x". For example, 9 cells with side 3 and padding 3 give 3 real rows, then 3 blank rows
     * above and below (9 rows of 3), then 3 extra "x" on each side of every row, ending as a 9x9
     * grid with the real cells at rows and columns 3..5.
     */
    private fun paddGrid(gridFlat: List<String>, sideLength: Int, paddCount: Int): List<List<String>> {
        val gridFull = mutableListOf<MutableList<String>>()
        for (y in 0 until sideLength) {
            val line = gridFlat.slice(y * sideLength until (y + 1) * sideLength).toMutableList()
            println(line)
            gridFull.add(line)
        }
        for (y in 0 until paddCount) {
            val lineToAdd = MutableList<String>(sideLength, { "x" })
            gridFull.add(0, lineToAdd)
            val lineToAdd2 = MutableList<String>(sideLength, { "x" })
            gridFull.add(lineToAdd2)
        }
        // Each pass adds one "x" at both ends of every row, so the final width equals the height:
        // sideLength + 2 * paddCount.
        for (y in 0 until paddCount) {
            for (x in 0 until gridFull.size) {
                gridFull[x].add(0, "x")
                gridFull[x].add("x")
            }
        }
        return gridFull.map { it.toList() }
    }

    /**
     * Compares the flattened recipe with the window cell by cell. Callers always pass a window of
     * recipeSize squared cells, the same length as the recipe.
     */
    private fun sectorIsRecipe(recipe: List<String>, sector: List<String>): Boolean {
        return recipe.withIndex().all { (index, item) -> item == sector[index] }
    }

    /**
     * Slides a recipeSize window over every position of the square padded grid. A position matches
     * when the window equals the recipe and every cell outside it is "x". Because the window may
     * hang over the padding, a recipe's "x" cells can fall on padding, so its shape can sit
     * anywhere. For example, a 2x2 recipe [a, b, x, x] matches a and b placed side by side in the
     * bottom real row, with the window's lower half lying on padding.
     */
    private fun checkRecipeInGrid(recipe: List<String>, recipeSize: Int,
                                  grid: List<List<String>>): Boolean {
        for (x in 0 .. grid.size-recipeSize) {
            for (y in 0 .. grid.size-recipeSize) {
                // Prepare square
                val square = mutableListOf<String>()
                val squarePosition = mutableListOf<String>()
                // Row-major order (qx is the row), the same order in which paddGrid slices the
                // flat cell list and in which recipes are compared. Each visited position is
                // recorded as its concatenated indices for the outside check.
                for (qx in x until x + recipeSize)
                    for (qy in y until y + recipeSize) {
                        square.add(grid[qx][qy]); squarePosition.add("$qx$qy")
                    }
                if (sectorIsRecipe(recipe, square)) {
                    // Outside of square must be "x"
                    var successSquareOutside = true
                    // Any non-"x" cell outside the window, whether a real item or not, rejects
                    // this position, so extra items in the grid prevent a match.
                    outside@for (qx in 0 until grid.size) {
                        for (qy in 0 until grid.size)
                            if (!squarePosition.contains("$qx$qy") && grid[qx][qy] != "x") {
                                successSquareOutside = false; break@outside
                            }
                    }
                    if (successSquareOutside) return true
                }
            }
        }
        return false
    }

    /**
     * Turns the cells into a flat list with "x" for empty, derives the side length from its size
     * (9 gives 3), pads it by 3, and returns the first craft in the adapter's filtered list whose
     * recipe fits. Returns null when none fits.
     */
    private fun getCraftId(): String? {
        val grid = craftCells.map { it.item ?: "x" } // Linear representation
        val gridSquare = sqrt(grid.size.toDouble()).toInt()
        val gridExpanded = paddGrid(grid, gridSquare, 3)
        craftsAdapter.filteredCrafts.forEach { (id, craft) ->
            val recipe = craft.recipe
            // A 3x3 grid is tested against both 9-cell and 4-cell recipes, a 2x2 grid only against
            // 4-cell ones, and any other cell count matches nothing.
            if (grid.size == 9) {
                if (recipe.size == 9) {
                    if (checkRecipeInGrid(recipe, 3, gridExpanded)) {
                        return id
                    }
                }
                if (recipe.size == 4) {
                    if (checkRecipeInGrid(recipe, 2, gridExpanded)) {
                        return id
                    }
                }
            }
            if (grid.size == 4 && recipe.size == 4) {
                if (checkRecipeInGrid(recipe, 2, gridExpanded)) {
                    return id
                }
            }
        }
        return null
    }

    /**
     * Reruns matching after every grid change and keeps currentCraftId and the result icon in
     * step. Resource 0 clears the icon when nothing matches.
     */
    private fun updateCraftView() {
        val craftId = getCraftId()
        if (craftId != null) {
            currentCraftId = craftId
            val result = CraftsReference.crafts.getValue(craftId).result
            resultIcon.setImageResource(
                ItemsReference.staticData.getValue(result).iconResource
            )
        } else {
            currentCraftId = null
            resultIcon.setImageResource(0)
        }
    }

    private fun clearAllCells() {
        for (cell in craftCells) cell.item = null
    }

    /**
     * onPause has already run the filled cells through cellClicked; this then drops any match and
     * blanks every cell.
     */
    override fun onStop() {
        super.onStop()
        currentCraftId = null
        clearAllCells()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_crafting, container, false)
        // Clears a selection left over from an earlier instance, since the field lives in the
        // companion object.
        selectedItemId = null
        craftsAdapter = CraftGuidesAdapter().apply { filterCrafts() }
        view.findViewById<RecyclerView>(R.id.guides_recycler).apply {
            adapter = craftsAdapter
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }
        return view
    }

    /**
     * Scans only the RecyclerView's currently attached children, so an item scrolled off screen
     * yields null and callers skip its visual update.
     */
    private fun viewHolderOf(id: String?): CraftInventoryGridAdapter.CraftCellViewHolder? {
        if (id == null) return null
        for (childIdx in 0 until craftInventoryGrid.childCount) {
            val view = craftInventoryGrid.getChildAt(childIdx)
            val viewHolder = craftInventoryGrid.getChildViewHolder(view) as CraftInventoryGridAdapter.CraftCellViewHolder
            if (viewHolder.itemId == id) {
                return viewHolder
            }
        }
        return null
    }

    /**
     * Toggles selection: clicking the selected tile deselects it, and clicking another tile moves
     * the highlight there.
     */
    internal fun clickedItemInInventory(holder: CraftInventoryGridAdapter.CraftCellViewHolder) {
        val item = temporaryInventory.firstOrNull { inventoryItem ->
            inventoryItem.id == holder.itemId
        }
        // A tile whose working count is 0 cannot be selected. A tile not found in the working copy
        // still passes this check.
        if (item != null && item.count == 0) return
        if (selectedItemId != null) {
            Log.d("CRF", "Selected item exists, trying to find its view holder")
            val vh = viewHolderOf(selectedItemId)
            vh?.setSelected(false) ?: run {
                Log.d("CRF", "No view holder found to display not selected")
            }
        }
        selectedItemId = if (selectedItemId == holder.itemId) {
            viewHolderOf(holder.itemId)?.setSelected(false)
            null
        } else {
            viewHolderOf(selectedItemId)?.setSelected(false)
            holder.setSelected(true)
            holder.itemId
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Cell placement only edits this copy, so the inventory shown here can differ from
        // GameData until a craft succeeds.
        temporaryInventory = GameData.inventory.map { it.copy() }.toMutableList()
        craftInventoryGrid = view.findViewById<RecyclerView>(R.id.inventory_grid).apply {
            layoutManager = GridLayoutManager(context, 4)
            craftInventoryAdapter = CraftInventoryGridAdapter(temporaryInventory) { holder ->
                clickedItemInInventory(holder)
            }
            adapter = craftInventoryAdapter
        }

        craftingGrid = view.findViewById<GridLayout>(R.id.crafing_grid_3x3).apply {
            visibility = View.VISIBLE
            // One CraftCell per child of the grid layout; getCraftId derives the grid side from
            // how many there are.
            craftCells = children.map {
                CraftCell(it.findViewById(R.id.icon)).apply {
                    icon.setOnClickListener { cellClicked(this) }
                }
            }.toList()
        }

        nothingView = view.findViewById(R.id.nothing_view)
        guideLayout = view.findViewById(R.id.guides_layout)
        view.findViewById<ImageView>(R.id.button_guide).setOnClickListener {
            SoundPlayer.playSound(R.raw.sf_book, context)
            guideLayout.visibility = View.VISIBLE
            // The "nothing" hint reflects the guide adapter's item count each time the guide
            // opens.
            nothingView.visibility = if (craftsAdapter.itemCount == 0) View.VISIBLE else View.INVISIBLE
        }
        view.findViewById<ImageView>(R.id.close_guide).setOnClickListener {
            SoundPlayer.playSound(R.raw.sf_tiny, context)
            guideLayout.visibility = View.INVISIBLE
        }

        view.findViewById<View>(R.id.result_cell).apply {
            setOnClickListener { clickedCraft() }
            resultIcon = findViewById<ImageView>(R.id.icon)
        }
    }

    /**
     * Cases: a filled cell always returns its item to the working copy first. If a different item
     * is selected, that item is taken from the copy and placed; if the same item is selected, or
     * nothing is selected, the cell is emptied. An empty cell takes the selected item if there is
     * one. Matching reruns in every case.
     */
    private fun cellClicked(cell: CraftCell) {
        if (isMakingRequest) return

        val item = cell.item
        if (item != null) {
            addToInventory(item)
            val selected = selectedItemId
            if (selected != null) {
                // cell.item still holds the old item here, so this compares the old item with the
                // selection.
                if (cell.item != selected) {
                    removeFromInventory(selected)
                    SoundPlayer.playSound(R.raw.sf_craft_grid, context)
                    cell.item = selected
                } else {
                    cell.item = null
                }
            } else {
                cell.item = null
            }
        } else {
            val selected = selectedItemId
            if (selected != null) {
                SoundPlayer.playSound(R.raw.sf_craft_grid, context)
                removeFromInventory(selected)
                cell.item = selected
            }
        }
        updateCraftView()
    }

    /**
     * Existing entries gain one and refresh their visible tile. An unknown id is appended with
     * count 1 and announced to the adapter at the last index.
     */
    private fun addToInventory(itemId: String) {
        val existsIdx = temporaryInventory.indexOfFirst { it.id == itemId }
        if (existsIdx != -1) {
            temporaryInventory[existsIdx].count++
            viewHolderOf(itemId)?.updateView(temporaryInventory[existsIdx].count)
            Log.d("CRF", "In temporary inventory")
        } else {
            temporaryInventory.add(InventoryItem(itemId, 1))
            craftInventoryAdapter.notifyItemInserted(temporaryInventory.size-1)
            Log.d("CRF", "Not in temporaty inventory")
        }
    }

    /**
     * Ids not in the working copy are ignored.
     */
    private fun removeFromInventory(itemId: String) {
        val existsIdx = temporaryInventory.indexOfFirst { it.id == itemId }
        if (existsIdx != -1) {
            temporaryInventory[existsIdx].count--
            if (temporaryInventory[existsIdx].count == 0 && selectedItemId == itemId) {
                selectedItemId = null
                viewHolderOf(itemId)?.setSelected(false)
            }
            viewHolderOf(itemId)?.updateView(temporaryInventory[existsIdx].count)
        }
    }

    /**
     * Needs a current match and no pending request. The flag is reset in both callbacks, so a
     * failed request does not leave the grid locked.
     */
    private fun clickedCraft() {
        val craftId = currentCraftId ?: run {
            Log.i("CRF", "No craft to perform")
            return
        }
        if (isMakingRequest) return
        isMakingRequest = true

        SoundPlayer.playSound(R.raw.sf_craft, context)

        apiAccess.serviceApi.performCraft(GameData.token, craftId).enqueue(object : Callback<CraftingResponse> {
            override fun onResponse(call: Call<CraftingResponse>, response: Response<CraftingResponse>) {
                isMakingRequest = false
                val craft = CraftsReference.crafts.getValue(craftId)
                response.body()?.let { body ->
                    if (body.success) {
                        Log.i("CRF", "Craft id=$craftId succeeded")
                        // Placed items were already taken from the working copy when they were put
                        // on the grid, so clearing the cells uses them up here.
                        clearAllCells()
                        // GameData loses each needed item and takes the result count reported by
                        // the server, while the working copy only gains one result via
                        // addToInventory.
                        craft.itemsNeeded.forEach { GameData.inventory.removeItem(it) }
                        GameData.inventory.setItemCount(craft.result, body.itemNow)
                        GameData.userState.xp = body.xp
                        // The cast to ActivityGame runs only while the fragment is still attached.
                        if (activity != null) (activity as ActivityGame).updateXp()
                        currentCraftId = null
                        addToInventory(craft.result)
                        resultIcon.setImageResource(0)
                    } else {
                        Log.e("CRF", "Craft error")
                    }
                } ?: run {
                    Log.e("CRF", "Craft response empty body")
                }
            }

            // On failure, or on a reply without success, the cells stay filled and currentCraftId
            // is kept, so the player can click again.
            override fun onFailure(call: Call<CraftingResponse>, t: Throwable) {
                isMakingRequest = false
                Log.e("CRF", "Craft error", t)
            }
        })
    }

    /**
     * Each filled cell goes through the normal click handling, whose first step adds its item back
     * to temporaryInventory before onStop blanks the cells.
     */
    override fun onPause() {
        super.onPause()
        craftCells.forEach {
            if (it.item != null) cellClicked(it)
        }
    }

    /**
     * Inner class so that clicks reach the fragment's cellClicked. Its setter redraws the icon on
     * every assignment.
     */
    inner class CraftCell(val icon: ImageView) {
        var item: String? = null
            set(id) {
                field = id
                updateView()
            }
        private fun updateView() {
            // A null or unknown id finds no entry, and resource 0 clears the icon.
            val info = ItemsReference.staticData[item]
            icon.setImageResource(info?.iconResource ?: 0)
        }
    }
}
