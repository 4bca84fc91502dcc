package com.zalratec.books;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.example.bookreader";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "partnerapp";
  public static final int VERSION_CODE = 23;
  public static final String VERSION_NAME = "1.30";
  public static final String YANDEX_METRICA_API_KEY = "YOUR_YANDEX_METRICA_API_KEY";
  public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
  public static final String GOOGLE_ANALYTICS_TRACKING_ID = "YOUR_GOOGLE_ANALYTICS_TRACKING_ID";
  public static final Boolean isInDebugMode = Boolean.parseBoolean("false");
}
