/*
 * handleError only requires a non-null context, throwing IllegalArgumentException otherwise.
 */
package ru.mitaro.rareitems.misc

import android.content.Context

object ErrorHandler {
    fun handleError(context: Context?, error: String, t: Throwable?) {
        requireNotNull(context)
    }
}
