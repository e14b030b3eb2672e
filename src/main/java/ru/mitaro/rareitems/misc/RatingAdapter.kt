/*
 * Shows a leaderboard in a RecyclerView and highlights the current player's row. Assigning rating
 * scans the list for an entry whose nickname matches GameData.userState.nickname. When there is no
 * match, the item count grows by one, and the last row is built from the player's own state and
 * numbered with myPlace. Binding puts crowns on the first three listed rows and colors each level
 * by rank band.
 */
package ru.mitaro.rareitems.misc

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import kotlin.math.min

import ru.mitaro.rareitems.ActivityGame
import ru.mitaro.rareitems.GameData
import ru.mitaro.rareitems.R
import ru.mitaro.rareitems.api.structures.RatingElement

class RatingAdapter: RecyclerView.Adapter<RatingAdapter.RatingViewHolder>() {
    /**
     * Set only by the rating setter, and decides whether an extra trailing row for the player is
     * shown.
     */
    private var inTop: Boolean = false
    var rating: List<RatingElement> = listOf()
        set(r) {
            field = r
            // Reset before the scan so that a match in a previous list does not carry over.
            inTop = false
            r.forEach { element: RatingElement ->
                if( element.nickname == GameData.userState.nickname ) {
                    inTop = true
                    return@forEach
                }
            }
        }
    /**
     * Place number printed on the appended player row, read only when the player is absent from
     * rating.
     */
    var myPlace: Int = 100

    class RatingViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val textNickname: TextView = view.findViewById(R.id.text_nickname)
        val textLevel: TextView = view.findViewById(R.id.text_level)
        val imageCrown: ImageView = view.findViewById(R.id.image_crown)
        val textPlace: TextView = view.findViewById(R.id.text_place)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RatingViewHolder {
        return RatingViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.view_rating_element, parent, false)
        )
    }

    override fun getItemCount(): Int {
        // Example: five entries without the player give six rows.
        return if( inTop ) rating.size
        else rating.size + 1
    }

    override fun onBindViewHolder(holder: RatingViewHolder, position: Int) {
        var element: RatingElement
        if( inTop )
            element = rating[position]
        else if( position == itemCount - 1 )
            // The appended row is built from the player's nickname, xp and level instead of being
            // read from rating.
            element = RatingElement(GameData.userState.nickname, GameData.userState.xp).apply { level = GameData.userState.level }
        else
            element = rating[position]
        // Listed rows are numbered from their index. For five entries without the player, position
        // 5 shows myPlace instead of 6.
        var place: Int = if( inTop || position != itemCount - 1) position + 1 else myPlace
        // Listed positions 0 to 2 get a crown instead of a number; recycled holders need both
        // visibilities reset each bind.
        if( position <= 2 && (inTop || position != itemCount - 1) ) {
            holder.imageCrown.visibility = View.VISIBLE
            holder.textPlace.visibility = View.GONE
            holder.imageCrown.setImageResource(
                when(position) {
                    0 -> R.drawable.ic_crown_gold
                    1 -> R.drawable.ic_crown_silver
                    2 -> R.drawable.ic_crown_bronze
                    else -> 0
                })
        } else {
            holder.textPlace.visibility = View.VISIBLE
            holder.imageCrown.visibility = View.GONE
        }
        // Matching by nickname highlights the player's row whether it came from rating or was
        // appended.
        if( element.nickname == GameData.userState.nickname )
            holder.textNickname.setTextColor(ContextCompat.getColor(holder.textNickname.context, R.color.craft_cell_selected))
        else
            holder.textNickname.setTextColor(ContextCompat.getColor(holder.textNickname.context, R.color.whitesmoke))
        holder.textNickname.text = element.nickname
        holder.textLevel.text = "LVL. ${element.level}"
        holder.textPlace.text = place.toString()
        // The rank color index is level / 10 capped at 10, so level 37 uses index 3 and level 150
        // uses index 10.
        holder.textLevel.setTextColor(ContextCompat.getColor(holder.textLevel.context, ActivityGame.TopBar.rankColors[min(element.level / 10, 10)]))
    }

}
