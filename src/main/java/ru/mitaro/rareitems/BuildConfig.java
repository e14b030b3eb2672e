package ru.mitaro.rareitems;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "ru.mitaro.rareitems";
    public static final String BUILD_TYPE = "release";
    public static final boolean PRODUCTION = true;
    public static final String VERSION_NAME = "3.0beta";
    public static final int VERSION_CODE = 12;
}
