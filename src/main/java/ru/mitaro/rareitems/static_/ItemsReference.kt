package ru.mitaro.rareitems.static_

import android.content.Context
import com.google.gson.GsonBuilder
import ru.mitaro.rareitems.R
import ru.mitaro.rareitems.api.structures.InventoryItem

// Объект, хранящий в себе предметы
object ItemsReference
{
    // Информация о предметах (индексируется по его базовому идентификатору)
    lateinit var staticData: Map<String, ItemStaticData>

    // Тестовый список предметов
    lateinit var testItemsList: List<InventoryItem>

    /**
     * Загрузка информации из items.json
     */
    fun loadFromRaw(context: Context)
    {
        val itemsInputStream = context.resources.openRawResource(R.raw.items)
        val json = itemsInputStream.bufferedReader().use { it.readText() }

        // Only Expose-marked fields are read, so nameString, descriptionString and iconResource
        // are not taken from the file.
        val itemsJson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(json, ItemsFileSerialized::class.java)
        for (item in itemsJson.items)
        {
            // Strings and icons are resolved before staticData is published, so readers never see
            // unresolved items.
            item.value.getResources(context)
        }
        staticData = itemsJson.items
    }

}
