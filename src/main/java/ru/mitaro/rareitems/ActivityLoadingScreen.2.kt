package ru.mitaro.rareitems

/**
 * Log tag for this screen; Sync.kt also writes its loading-time logs under this same tag text.
 */
private const val TAG = "ALS"
