/*
 * Exposes a React Native method that empties the image caches of Coil's shared image loader for
 * the application context and then resolves the JavaScript promise with true.
 */
package com.fenrimex.fasterimage;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import coil.Coil;
import coil.ImageLoader;
import coil.disk.DiskCache;
import coil.memory.MemoryCache;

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
    ImageLoader imageLoader = Coil.imageLoader(getReactApplicationContext());
    MemoryCache memoryCache = imageLoader.getMemoryCache();
    // Either cache may be absent on the loader, so each is cleared only when present; the promise
    // resolves true even if neither exists.
    if (memoryCache != null) {
      memoryCache.clear();
    }
    DiskCache diskCache = imageLoader.getDiskCache();
    if (diskCache != null) {
      diskCache.clear();
    }
    promise.resolve(Boolean.TRUE);
  }
}
