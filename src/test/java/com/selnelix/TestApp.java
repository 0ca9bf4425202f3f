package com.selnelix;

import com.facebook.soloader.SoLoader;

/** Plays the device's part: Robolectric has no native library folder, so SoLoader runs in test mode. */
public class TestApp extends MainApplication {
  @Override
  public void onCreate() {
    SoLoader.setInTestMode();
    super.onCreate();
  }
}
