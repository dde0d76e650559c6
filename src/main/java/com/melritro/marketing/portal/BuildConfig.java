package com.melritro.marketing.portal;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String ENV = "prd";
    public static final String APPLICATION_ID = "com.melritro.marketing.assistant";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "prd";
    public static final int VERSION_CODE = 100012;
    public static final String VERSION_NAME = "1.0.12";
}
