package com.selnelix;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.mobile";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "live";
  public static final int VERSION_CODE = 1182;
  public static final String VERSION_NAME = "2.3.0";
  public static final String BASE_URL = "https://www.app.example";
  public static final String IDENTITY_URL = "https://identity.app.example";
  public static final String API_HOST = "api2.app.example";
  public static final String ENV = "production";
  public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
  public static final String GOOGLE_AUTH_ID = "YOUR_GOOGLE_AUTH_ID";
  public static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";
  public static final String SENTRY_DSN = "YOUR_SENTRY_DSN";
  public static final String WW_SECRET = "YOUR_WW_SECRET";
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;
  public static final boolean IS_HERMES_ENABLED = true;
}
