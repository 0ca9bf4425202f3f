package com.fenrimex.fasterimage;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import k2.a_2;
import k2.e_2;

import t2.c_2;

public final class FasterImageModule extends ReactContextBaseJavaModule {
  public FasterImageModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "FasterImageModule";
  }

  @ReactMethod
  public final void clearCache(final Promise promise) {
    ReactApplicationContext reactApplicationContext = getReactApplicationContext();
    e_2 cacheManager = a_2.a(reactApplicationContext);
    c_2 memoryCache = cacheManager.c();
    // Either cache may be null; each is cleared only if present, and the promise still resolves
    // true when neither cache exists.
    if (memoryCache != null) {
      memoryCache.clear();
    }
    n2.a_2 diskCache = cacheManager.a();
    if (diskCache != null) {
      diskCache.clear();
    }
    promise.resolve(Boolean.TRUE);
  }
}
