package ru.mitaro.rareitems.static_

object Configuration
{
    // Plain HTTP base address; unlike the other fields it is a val, not a compile-time const. The
    // JVM system property rareitems.api_base, when set, points it at another server.
    val API_BASE = System.getProperty("rareitems.api_base") ?: "http://game-server.example/"            // Где находится сервер
    const val SERVER_COMPATIBILITY = 10                     // Требуемая версия сервера
    const val TIME_OFFSET = 0L                              // Смещение времени
    const val PROD = true                                   // Это продакшн-сборка
    const val USE_API = true                                // Нужно ли обращаться к серверу
    const val PREFS_KEY = "PREFERENCES_KEY_2913"            // Ключ для SharedPreferences
    const val TINY_VIBRATION_AMOUNT = 50L                   // Длительность короткой вибрации
    const val PLAY_MARKET_PAGE = "https://play.google.com/store/apps/details?id=ru.mitaro.rareitems"
    // These are var so the ad unit IDs can be replaced at runtime.
    var AD_UNIT_ID_WARP = "YOUR_AD_UNIT_ID_WARP"            // ID рекламного блока для Интерфейса Varpa
    var AD_UNIT_ID_GOLD = "YOUR_AD_UNIT_ID_GOLD"            // ID рекламного блока для торговца
}
