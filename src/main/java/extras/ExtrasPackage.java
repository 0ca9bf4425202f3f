/*
 * Hands React Native the FasterImageModule native module, whose clearCache the tests use to empty
 * the image memory cache, and no view managers.
 */
package extras;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.fenrimex.fasterimage.FasterImageModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ExtrasPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // Each call builds a new module for the given context.
    return Arrays.asList(new FasterImageModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
