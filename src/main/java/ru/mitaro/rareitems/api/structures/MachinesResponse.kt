/*
 * Pairs a list of machine instances with a list of bought machine id strings.
 */
package ru.mitaro.rareitems.api.structures

class MachinesResponse(
    val machines: List<MachineData>,
    val bought: List<String>
)
