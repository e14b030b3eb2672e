package ru.mitaro.rareitems.fragments

/**
 * Log tag for this file; kept short like the other fragments' tags.
 */
private const val TAG = "CFT"
