package com.selnelix.device;

import android.app.Activity;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import h9.a_2;

import java.util.List;

import v1.j_2;

@a_2(name = "WWDeviceInfo")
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

    v1.f_2 windowLayoutInfoFlow = v1.f_2.a(activity);
    u1.a_2 activityInfo = new u1.a_2(windowLayoutInfoFlow);

    // The callback runs on the delivering thread. It resolves true at the first display feature
    // that is a v1.c_2; an empty list or no match resolves false.
    activityInfo.d(activity, Runnable::run, info -> {
      List<v1.a_2> displayFeatures = (List<v1.a_2>) ((j_2) info).a();
      for (v1.a_2 displayFeature : displayFeatures) {
        if (displayFeature instanceof v1.c_2) {
          promise.resolve(true);
          return;
        }
      }

      promise.resolve(false);
    });
  }
}
