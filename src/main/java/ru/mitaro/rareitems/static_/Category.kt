/*
 * Lists the four item categories; Gson reads each from its identically spelled JSON string.
 */
package ru.mitaro.rareitems.static_

import com.google.gson.annotations.SerializedName

enum class Category
{
    @SerializedName("RESOURCE")
    RESOURCE,

    @SerializedName("MATERIAL")
    MATERIAL,

    @SerializedName("PART")
    PART,

    @SerializedName("PRODUCT")
    PRODUCT
}
