/*
 * Hands React Native the TingModule native module, which JavaScript reaches under the name Ting,
 * and no view managers.
 */
package bridge;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.ixderex.TingModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BridgePackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // Each call builds a new module bound to the context it is given.
    return Arrays.asList(new TingModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
