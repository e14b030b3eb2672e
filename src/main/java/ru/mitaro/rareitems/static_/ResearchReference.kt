/*
 * Parses the research raw JSON into a map keyed by research id, then resolves each entry's Android
 * resources.
 */
package ru.mitaro.rareitems.static_

import android.content.Context
import com.google.gson.Gson
import ru.mitaro.rareitems.R

object ResearchReference {
    /**
     * researchId -> data
     */
    lateinit var staticData: Map<String, ResearchStaticData>

    fun loadFromRaw(context: Context) {
        val serializedData = context.resources.openRawResource(R.raw.research).bufferedReader().use { it.readText() }

        val gsonParser = Gson()
        val parsedData = gsonParser.fromJson(serializedData, ResearchFileSerialized::class.java)
        staticData = parsedData.researches

        // The map is assigned before this loop runs, so if a call throws, the map stays set with
        // some entries unresolved.
        staticData.forEach { (_, research) -> research.getResources(context) }
    }
}
