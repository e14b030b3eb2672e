/*
 * Gson target for the research file: string ids mapped to research data.
 */
package ru.mitaro.rareitems.static_

internal class ResearchFileSerialized(
        val researches: Map<String, ResearchStaticData>
)
