/*
 * Wraps a list of Objective entries, held in the tasks field.
 */
package ru.mitaro.rareitems.api.structures

class ObjectivesResponse(
    val tasks: List<Objective>
)
