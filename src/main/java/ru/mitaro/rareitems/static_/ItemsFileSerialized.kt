package ru.mitaro.rareitems.static_

import com.google.gson.annotations.Expose

// Для Json файла
internal class ItemsFileSerialized(

    @Expose
    val items: Map<String, ItemStaticData>

)
