/*
 * Result of completing a task; Gson fills newTask from the JSON key new_task.
 */
package ru.mitaro.rareitems.api.structures

import com.google.gson.annotations.SerializedName

class ObjectiveCompleteResponse(
    val success: Boolean,
    val xp: Int,
    @SerializedName("new_task")
    val newTask: Objective
)
