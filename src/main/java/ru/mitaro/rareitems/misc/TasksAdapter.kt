/*
 * Shows each entry of GameData.tasks as a view_task row with its title, required items split over
 * two panels, rewards with xp, and Complete and Skip buttons. Both buttons call the one
 * constructor handler with the row's holder, a flag (false for Complete, true for Skip) and a
 * callback that turns the buttons back on. Complete is enabled only when every shown required-item
 * panel reports true from Utils.setItemsetView, and Skip whenever gold is at least 3.
 */
package ru.mitaro.rareitems.misc

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import kotlin.math.min

import ru.mitaro.rareitems.GameData
import ru.mitaro.rareitems.R
import ru.mitaro.rareitems.api.structures.Objective

class TasksAdapter(val clickedCompleteHandler: ((TaskViewHolder, Boolean, () -> Unit) -> Unit))
    : RecyclerView.Adapter<TasksAdapter.TaskViewHolder>() {

    class TaskViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Set on every bind before a button can be clicked, so the handler can read the task from
         * the holder it gets.
         */
        lateinit var task: Objective
        val titleText: TextView = itemView.findViewById(R.id.task_title)
        val buttonComplete: Button = itemView.findViewById(R.id.complete_button)
        val itemsPanel1: ViewGroup = itemView.findViewById(R.id.items_panel_1)
        val itemsPanel2: ViewGroup = itemView.findViewById(R.id.items_panel_2)
        val rewardsPanel: ViewGroup = itemView.findViewById(R.id.rewards_panel)
        val buttonSkip: Button = itemView.findViewById(R.id.skip_button)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.view_task, parent, false)
        return TaskViewHolder(view)
    }

    override fun onBindViewHolder(holder: TaskViewHolder, position: Int) {
        // The position indexes GameData.tasks directly, so that list must match the count given by
        // getItemCount.
        val task: Objective = GameData.tasks[position]
        holder.task = task
        holder.titleText.text = task.title

        holder.buttonComplete.setOnClickListener {
            SoundPlayer.playSound(R.raw.sf_tiny, holder.itemView.context)
            // Both buttons are disabled before the handler runs, so a callback that runs at once
            // re-enables them.
            holder.buttonComplete.isEnabled = false
            holder.buttonSkip.isEnabled = false
            clickedCompleteHandler.invoke(holder, false) {
                holder.buttonComplete.isEnabled = true
                holder.buttonSkip.isEnabled = true
            }
        }

        holder.buttonSkip.setOnClickListener {
            SoundPlayer.playSound(R.raw.sf_tiny, holder.itemView.context)
            holder.buttonComplete.isEnabled = false
            holder.buttonSkip.isEnabled = false
            clickedCompleteHandler.invoke(holder, true) {
                holder.buttonComplete.isEnabled = true
                // Skip comes back on only if gold is still at least 3 when the callback runs; with
                // 2 gold left it stays disabled.
                holder.buttonSkip.isEnabled = GameData.numericals.gold >= 3
            }
        }

        // The first panel shows up to four required items, the second panel shows the rest
        var canCompleteTask: Boolean = Utils.setItemsetView(
            Itemset(0, 0, task.requiredItems.subList(0, min(task.requiredItems.size, 4))),
            holder.itemsPanel1, true, isPrice = true
        )
        holder.buttonSkip.isEnabled = GameData.numericals.gold >= 3

        // With 6 required items, indices 0 to 3 go to the first panel and 4 to 5 to the second;
        // with exactly 4, the second panel is hidden.
        if (task.requiredItems.size > 4) {
            if (task.requiredItems
                    .subList(4, task.requiredItems.size).isNotEmpty()) {
                // The result is true only if both panels report true: a first panel true with a
                // second panel false gives false.
                if (Utils.setItemsetView(
                        Itemset(0, 0, task.requiredItems
                            .subList(4, task.requiredItems.size)), holder.itemsPanel2, true, isPrice = true
                    ) && canCompleteTask) {
                    canCompleteTask = true
                } else {
                    canCompleteTask = false
                }
                holder.itemsPanel2.visibility = View.VISIBLE
            }
        } else {
            // Hidden again on rebind, so a recycled holder drops the previous task's second panel.
            holder.itemsPanel2.visibility = View.GONE
        }

        // The rewards panel's result is ignored, so rewards never affect whether the task can be
        // completed.
        Utils.setItemsetView(
            task.rewards,
            holder.rewardsPanel, false, task.xp
        )

        holder.buttonComplete.isEnabled = canCompleteTask
        holder.buttonSkip.isEnabled = GameData.numericals.gold >= 3
    }

    override fun getItemCount(): Int {
        return GameData.tasks.size
    }
}
