/*
 * Shows the player's tasks in a vertical list and turns a press of a task's complete or skip
 * button into a server request, then applies the answer to the shared GameData state.
 * onViewCreated builds the TasksAdapter with completePressedHandler as its callback, so presses
 * come back into this fragment. The handler first checks gold or required items locally, and only
 * when that check passes does it enqueue the request. On success the callback replaces the
 * finished task with the server's new one, moves gold, silver, xp and items, refreshes the skip
 * buttons and the top bar. Every path that leaves the task uncompleted calls the caller's
 * errHandler.
 */
package ru.mitaro.rareitems.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import ru.mitaro.rareitems.ActivityGame
import ru.mitaro.rareitems.GameData
import ru.mitaro.rareitems.R
import ru.mitaro.rareitems.api.ApiAccess
import ru.mitaro.rareitems.api.structures.ObjectiveCompleteResponse
import ru.mitaro.rareitems.misc.Itemset
import ru.mitaro.rareitems.misc.SoundPlayer
import ru.mitaro.rareitems.misc.TasksAdapter
import ru.mitaro.rareitems.misc.Utils
import ru.mitaro.rareitems.misc.addItem
import ru.mitaro.rareitems.misc.removeItem
import ru.mitaro.rareitems.static_.Configuration

class TasksFragment: Fragment() {
    private val apiAccess = ApiAccess()
    /**
     * Set in onViewCreated, so completePressedHandler can only run once the view exists.
     */
    private lateinit var tasksAdapter: TasksAdapter
    /**
     * Assigned at the end of onViewCreated; the success path walks its attached children to update
     * skip buttons.
     */
    lateinit var recycler: RecyclerView
    private var performingRequest = false

    companion object {
        @JvmStatic
        fun newInstance(): TasksFragment {
            return TasksFragment()
        }
    }

    /**
     * attachToRoot is false because the fragment manager attaches the returned view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tasks, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.tasks_recycler)
        val layoutManager= LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        // The function reference lets the adapter call back into this fragment, which owns the
        // request and the GameData updates.
        tasksAdapter = TasksAdapter(::completePressedHandler)
        recyclerView.adapter = tasksAdapter
        recycler = recyclerView
    }

    /**
     * Skipping costs 3 gold and completing costs the task's required items. For example, skip with
     * gold 2 shows "Not enough gold to skip", calls errHandler and sends no request.
     */
    internal fun completePressedHandler(holder: TasksAdapter.TaskViewHolder, skip: Boolean = false, errHandler: () -> Unit) {
        val task = holder.task
        Log.i("TSK", "Pressed complete task [uid=${task.uid}]")

        // Skip passes when gold is 3 or more. Complete passes only the required items to the
        // inventory check, with both numeric Itemset arguments zero.
        if((skip && GameData.numericals.gold >= 3) || (!skip && Utils.enoughInInventory(Itemset(0, 0, task.requiredItems)))){
            // context is null once the fragment is detached; in that case the vibration is
            // skipped.
            if (context != null)
                Utils.vibrate(Configuration.TINY_VIBRATION_AMOUNT, context!!)
            // The call is asynchronous, and the fragment may be detached before it answers. That
            // is why the callbacks read context and activity through null-safe calls.
            apiAccess.serviceApi.completeTask(GameData.token, task.uid, skip)
                .enqueue(object : Callback<ObjectiveCompleteResponse> {
                    override fun onResponse(call: Call<ObjectiveCompleteResponse>, response: Response<ObjectiveCompleteResponse>) {
                        performingRequest = false
                        // A null body, as Retrofit returns for a non-2xx response, falls through
                        // to the run branch below.
                        response.body()?.let { content ->
                            if (content.success) {
                                Log.i("TSK", "Success completed task")
                                SoundPlayer.playSound(R.raw.sf_reward, context)
                                Log.i("TSK", "New task ${content.newTask}")
                                // The task is looked up again by uid because the list may have
                                // been replaced or reordered while the request was in flight; a
                                // stale holder index could overwrite the wrong slot. A list
                                // replaced from the server no longer holds the task, and the
                                // rewards below are still counted.
                                val taskIndex = GameData.tasks.indexOfFirst { it.uid == task.uid }

                                if (taskIndex != -1) {
                                    GameData.tasks[taskIndex] = content.newTask
                                    tasksAdapter.notifyItemChanged(taskIndex)
                                }

                                // A skip only deducts gold locally, with no xp or rewards. For
                                // example, gold 5 becomes 2.
                                if (skip) {
                                    GameData.numericals.gold -= 3
                                } else {
                                    // xp is taken from the server as an absolute value, while
                                    // gold, silver and items are applied locally from the task.
                                    GameData.userState.xp = content.xp
                                    (activity as ActivityGame?)?.updateXp()

                                    // task is the holder's task captured before the request. These
                                    // are therefore the finished task's rewards and costs, not
                                    // those of content.newTask, even though its slot was just
                                    // replaced.
                                    GameData.numericals.gold += task.rewards.gold
                                    GameData.numericals.silver += task.rewards.silver

                                    Log.i("TSK", "Was inventory: ${GameData.inventory}")
                                    Log.i("TSK", "Adding to inventory: ${task.rewards}")
                                    for (invItem in task.rewards.items) {
                                        GameData.inventory.addItem(invItem)
                                    }
                                    Log.i("TSK", "Became inventory: ${GameData.inventory}")
                                    Log.i("TSK", "Removing from inventory: ${task.requiredItems} for task ${task.uid}")
                                    for (invItem in task.requiredItems) {
                                        GameData.inventory.removeItem(invItem)
                                    }
                                    Log.i("TSK", "Became inventory: ${GameData.inventory}")
                                }
                                // Only attached child views are updated, and each is cast to
                                // TaskViewHolder. For example, gold falling from 4 to 1 after a
                                // skip disables every visible skip button.
                                for (i in 0 until recycler.childCount) {
                                    (recycler.getChildViewHolder(recycler.getChildAt(i)) as TasksAdapter.TaskViewHolder).buttonSkip.isEnabled = GameData.numericals.gold >= 3
                                }

                                (activity as ActivityGame?)?.updateTopBar()
                            } else {
                                // The server refused the task, and no GameData value has been
                                // changed at this point.
                                Log.e("TSK", "Failed task complete")
                                context?.let { Toast.makeText(it, "Error completing task, check connection", Toast.LENGTH_SHORT).show() }
                                errHandler()
                            }
                        } ?: run {
                            Log.e("TSK", "Failed task complete (empty body)")
                            context?.let { Toast.makeText(it, "Error completing task, check connection", Toast.LENGTH_SHORT).show() }
                            errHandler()
                        }
                    }

                    // A network error or exception leaves GameData untouched.
                    override fun onFailure(call: Call<ObjectiveCompleteResponse>, t: Throwable) {
                        performingRequest = false
                        Log.e("TSK", "Complete task failure")
                        context?.let { Toast.makeText(it, "Error completing task, check connection", Toast.LENGTH_SHORT).show() }
                        errHandler()
                    }

                })
        } else {
            // The local check failed, so nothing was sent to the server.
            if (skip) {
                Toast.makeText(context, "Not enough gold to skip", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(context, "Not enough items to complete", Toast.LENGTH_SHORT).show()
            }
            errHandler()
        }
    }
}
