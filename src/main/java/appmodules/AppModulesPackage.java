/*
 * Hands React Native the DeviceModule and SplashScreen native modules for a given React context,
 * and no view managers, so it adds no native UI components.
 */
package appmodules;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.selnelix.device.DeviceModule;
import com.selnelix.splash.SplashScreen;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AppModulesPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // Each call builds new instances bound to the context it is given.
    return Arrays.asList(new DeviceModule(reactContext), new SplashScreen(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
