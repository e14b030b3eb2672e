package ru.mitaro.rareitems.misc

/**
 * typeName holds the resource type name for each group.
 */
public enum class ResourcesGroup(val typeName: String) {
    STRING("string"),
    DRAWABLE("drawable"),
}
