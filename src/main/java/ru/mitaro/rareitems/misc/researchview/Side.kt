/*
 * Names the block edge where an arrow starts or ends, using the JSON names.
 */
package ru.mitaro.rareitems.misc.researchview

import com.google.gson.annotations.SerializedName

enum class Side {
    @SerializedName("LEFT") LEFT,
    @SerializedName("TOP") TOP,
    @SerializedName("BOTTOM") BOTTOM,
    @SerializedName("RIGHT") RIGHT
}
