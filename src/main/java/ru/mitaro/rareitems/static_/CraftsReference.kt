package ru.mitaro.rareitems.static_

import android.content.Context
import com.google.gson.GsonBuilder
import ru.mitaro.rareitems.R

/**
 * Справочник рецептов
 */
object CraftsReference
{
    // Сопоставление ID рецепта со структурой, описывающей рецепт
    lateinit var crafts: Map<String, Craft>

    /**
     * Загрузка рецептов из crafts.json
     */
    fun loadFromRaw(context: Context)
    {
        val craftsInputStream = context.resources.openRawResource(R.raw.crafts)

        // Читаем весь файл в строку (UTF-8), поток закрывается автоматически
        val json = craftsInputStream.bufferedReader().use { it.readText() }

        // No Expose filter here, so every field of the JSON is read.
        val parsed = GsonBuilder().create().fromJson(json, SerializedCraftsData::class.java)

        // Оставляем только рецепты с непустым списком ингредиентов
        crafts = parsed.crafts.filter { it.value.recipe.isNotEmpty() }
    }
}
