/*
 * Holds one compile-time string constant, TOKEN, readable without an instance.
 */
package ru.mitaro.rareitems.static_

object Prefs {

    const val TOKEN = "PREFS_TOKEN"
}
