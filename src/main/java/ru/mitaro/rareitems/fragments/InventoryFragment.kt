/*
 * Shows the player's inventory in a four-column grid. Clicking a tile opens a detail panel with
 * the item's name, count, description and icon, which stays open until the close button hides it.
 * A companion flag records whether the fragment is between onStart and onStop.
 */
package ru.mitaro.rareitems.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.mitaro.rareitems.GameData
import ru.mitaro.rareitems.R
import ru.mitaro.rareitems.api.structures.InventoryItem
import ru.mitaro.rareitems.misc.InventoryGridAdapter
import ru.mitaro.rareitems.misc.SoundPlayer

private const val TAG = "INV"

class InventoryFragment : Fragment(
) {
    private lateinit var nothingTextView: TextView
    private lateinit var textItemTitle : TextView
    private lateinit var textItemDescription : TextView
    private lateinit var imageItemIcon: ImageView
    private lateinit var itemPanel: View
    private lateinit var adapter: InventoryGridAdapter
    companion object {
        /**
         * Companion field shared by all instances; set true in onStart and false in onStop.
         */
        var active = false
        @JvmStatic
        fun newInstance(): InventoryFragment {
            return InventoryFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_inventory, container, false)
        itemPanel = view.findViewById(R.id.item_panel)
        textItemTitle = view.findViewById(R.id.text_title)
        textItemDescription = view.findViewById(R.id.text_description)
        imageItemIcon = view.findViewById(R.id.image_icon)
        val recyclerView = view.findViewById<RecyclerView>(R.id.inventory_recycler)
        recyclerView.layoutManager = GridLayoutManager(context, 4)
        adapter = InventoryGridAdapter {
            // Clicks are ignored while the panel is open, so the panel only closes through the
            // close button.
            if(itemPanel.visibility == View.VISIBLE) return@InventoryGridAdapter
            SoundPlayer.playSound(R.raw.sf_tiny, context)
            itemPanel.visibility = View.VISIBLE
            // The title is the name followed by the count; for example, a count of 3 gives "<name>
            // (x3)".
            textItemTitle.text = it.staticData.nameString + " (x" + it.count + ")"
            textItemDescription.text = it.staticData.descriptionString
            imageItemIcon.setImageResource(it.staticData.iconResource)
        }
        recyclerView.adapter = adapter
        nothingTextView = view.findViewById(R.id.nothing_view)
        // Checked only when the view is created, and nothing in this class hides the hint again.
        if(GameData.inventory.isEmpty()) {
            nothingTextView.visibility = View.VISIBLE
        }

        val buttonClose = view.findViewById<Button>(R.id.button_close)
        buttonClose.setOnClickListener {
            itemPanel.visibility = View.INVISIBLE
            SoundPlayer.playSound(R.raw.sf_tiny, context)
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        active = true
    }

    override fun onStop() {
        super.onStop()
        active = false
    }
}
