package ru.mitaro.rareitems.misc

/**
 * v holds the resource type name for each group.
 */
public enum class ResourcesGroup(val v: String) {
    STRING("string"),
    DRAWABLE("drawable"),
}
