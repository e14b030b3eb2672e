/*
 * RecyclerView adapter for a fixed six-page guide. Each position is reported as its own view type,
 * so onCreateViewHolder picks the matching page layout by index and nothing needs binding
 * afterwards.
 */
package ru.mitaro.rareitems.misc

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ru.mitaro.rareitems.R

class GuidePagerAdapter : RecyclerView.Adapter<GuidePagerAdapter.PagerHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PagerHolder {
        // viewType indexes this six-layout list, so it must stay in 0..5, and adding a page means
        // extending both this list and getItemCount.
        val view: View = LayoutInflater
            .from(parent.context)
            .inflate(listOf(
                R.layout.pager_page1,
                R.layout.pager_page2,
                R.layout.pager_page3,
                R.layout.pager_page4,
                R.layout.pager_page5,
                R.layout.pager_page6)[viewType], parent, false)
        return PagerHolder(view)
    }

    override fun getItemCount(): Int
        = 6

    /**
     * Position 2, for example, becomes view type 2 and inflates pager_page3.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onBindViewHolder(holder: PagerHolder, position: Int) {

    }

    class PagerHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
