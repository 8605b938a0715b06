package com.example.gradinmapp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.gradinmapp";
  public static final String BUILD_TYPE = "release";
  public static final String APP_CANAL = "app";
  public static final String API_BASE_URL = "https://backend.example";
  public static final int VERSION_CODE = 28;
  public static final String VERSION_NAME = "1.0.28";
}
