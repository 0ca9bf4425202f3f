package com.selnelix.device;

import android.app.Activity;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import com.facebook.react.module.annotations.ReactModule;

import java.util.List;

import androidx.window.layout.WindowLayoutInfo;

@ReactModule(name = "WWDeviceInfo")
public class DeviceModule extends ReactContextBaseJavaModule {

  public DeviceModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  private void sendEvent(ReactContext reactContext, String eventName, Object params) {
    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
  }

  @Override
  public String getName() {
    return "WWDeviceInfo";
  }

  /**
   * These no-op methods are required by NativeEventEmitter on the JavaScript side; listeners are
   * not tracked natively.
   */
  @ReactMethod
  public void addListener(String eventName) {
  }

  @ReactMethod
  public void removeListeners(Integer count) {
  }

  @ReactMethod
  public void isFoldable(Promise promise) {
    // With no current activity, the result is false rather than a rejection.
    Activity activity = getCurrentActivity();
    if (activity == null) {
      promise.resolve(false);
      return;
    }

    androidx.window.layout.WindowInfoTracker windowLayoutInfoFlow = androidx.window.layout.WindowInfoTracker.getOrCreate(activity);
    androidx.window.java.layout.WindowInfoTrackerCallbackAdapter activityInfo = new androidx.window.java.layout.WindowInfoTrackerCallbackAdapter(windowLayoutInfoFlow);

    // The callback runs on the delivering thread. It resolves true at the first display feature
    // that is a FoldingFeature; an empty list or no match resolves false.
    activityInfo.addWindowLayoutInfoListener(activity, Runnable::run, info -> {
      List<androidx.window.layout.DisplayFeature> displayFeatures = (List<androidx.window.layout.DisplayFeature>) ((WindowLayoutInfo) info).getDisplayFeatures();
      for (androidx.window.layout.DisplayFeature displayFeature : displayFeatures) {
        if (displayFeature instanceof androidx.window.layout.FoldingFeature) {
          promise.resolve(true);
          return;
        }
      }

      promise.resolve(false);
    });
  }
}
