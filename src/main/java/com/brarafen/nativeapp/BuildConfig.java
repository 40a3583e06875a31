package com.brarafen.nativeapp;

/**
 * Build configuration constants for this app build.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.getjil.wallet";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "wallet";
    public static final int VERSION_CODE = 6;
    public static final String VERSION_NAME = "2.1.1";
    // Per-flavor fields
    public static final String PRODUCT_ID = "wallet";
    public static final String PRODUCT_LABEL = "JIL Wallet";
    public static final String PRODUCT_HOST = "product.example";
    public static final long PLAY_CLOUD_PROJECT = 0L;
    public static final String TOTP_ISSUER = "JIL Wallet";
}
