/*
 * Loads the sources raw JSON into process-wide maps of source definitions and shop positions, then
 * resolves each source's resources.
 */
package ru.mitaro.rareitems.static_

import android.content.Context
import android.util.Log
import com.google.gson.GsonBuilder
import ru.mitaro.rareitems.R

object SourcesReference {
    lateinit var staticData: Map<String, SourceStaticData>
    lateinit var shopData: Map<String, SourceShopPosition>

    fun loadFromRaw(context: Context) {
        val json = context.resources.openRawResource(R.raw.sources).bufferedReader().use { it.readText() }

        // Only @Expose fields are read, so unannotated fields such as iconResource are never set
        // by Gson.
        val gson = GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation().create()

        val sourcesData = gson.fromJson(json, SourceStaticSerialized::class.java)

        staticData = sourcesData.sources
        shopData = sourcesData.shop

        Log.i("SRC", "Shop data entries: ${shopData.size}")

        staticData.forEach { (_, source) -> source.getResources(context) }
    }
}
