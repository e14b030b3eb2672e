package ru.mitaro.rareitems.static_

import android.content.Context
import android.util.Log
import com.google.gson.annotations.Expose
import ru.mitaro.rareitems.misc.ResourcesGroup
import ru.mitaro.rareitems.misc.Utils

// Предмет. Тут данные, которые не привязаны к игроку
data class ItemStaticData(

    // ID в базе сервера
    @Expose
    val id: Int,

    // Имя ресурса иконки
    @Expose
    val icon: String,

    // Имя строкового ресурса с названием предмета
    @Expose
    val name: String,

    // Имя строкового ресурса с описанием предмета
    @Expose
    val description: String,

    // Категория предмета (см. Category.kt)
    @Expose
    val category: Category
)
{
    // Имя предмета
    lateinit var nameString: String

    // Описание предмета
    lateinit var descriptionString: String

    // ID иконки
    var iconResource: Int = 0

    // Получение строк из ресурсов и идентификатора иконки
    fun getResources(context: Context)
    {
        // A missing resource makes the lookup throw; the name then falls back to "UNDEFINED"
        // instead of crashing the load.
        nameString = try {
            context.getString(Utils.getIdentifier(context, name, ResourcesGroup.STRING))
        } catch (e: Exception)
        {
            Log.e("INV", "No name string for item $icon $name")
            "UNDEFINED"
        }

        descriptionString = try {
            context.getString(Utils.getIdentifier(context, description, ResourcesGroup.STRING))
        } catch (e: Exception)
        {
            // Same log text as for the name, although this one is about the description.
            Log.e("INV", "No name string for item $icon $description")
            "UNDEFINED"
        }

        // Zero is treated as "no icon", both when the lookup throws and when it returns 0.
        val res = try { Utils.getIdentifier(context, icon, ResourcesGroup.DRAWABLE) }
        catch (e: Exception) { 0 }
        iconResource = res
        if (res == 0) Log.e("INV", "No such icon $icon")
    }

}
