/*
 * Result of starting a machine: a success flag plus an integer start time.
 */
package ru.mitaro.rareitems.api.structures

class MachineStartResponse(
    val time_started: Int,
    val success: Boolean
)
