package ru.mitaro.rareitems.fragments

// fragment argument key and log tag
private const val ARG_SOURCES_DATA = "ARG1"
/**
 * SRC is the log tag; ARG1 is the key for the sources data argument.
 */
private const val TAG = "SRC"
