/*
 * Reports to JavaScript whether the current activity's window exposes a fold. isFoldable
 * subscribes to window layout updates through the Jetpack WindowManager callback adapter, resolves
 * the promise from the first layout it receives and unsubscribes, so each call waits for one
 * layout and holds no state between calls.
 */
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

import androidx.core.util.Consumer;
import androidx.window.java.layout.WindowInfoTrackerCallbackAdapter;
import androidx.window.layout.DisplayFeature;
import androidx.window.layout.FoldingFeature;
import androidx.window.layout.WindowInfoTracker;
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
   * Empty so that event-emitter calls from JavaScript find a method; listeners are not tracked.
   */
  @ReactMethod
  public void addListener(String eventName) {
  }

  @ReactMethod
  public void removeListeners(Integer count) {
  }

  @ReactMethod
  public void isFoldable(Promise promise) {
    // Without an attached activity no window can be inspected, so the answer defaults to false.
    Activity activity = getCurrentActivity();
    if (activity == null) {
      promise.resolve(false);
      return;
    }

    WindowInfoTracker windowInfoTracker = WindowInfoTracker.getOrCreate(activity);
    // The adapter turns the tracker's layout stream into add and remove listener calls.
    WindowInfoTrackerCallbackAdapter callbackAdapter = new WindowInfoTrackerCallbackAdapter(windowInfoTracker);

    // The callback runs on the delivering thread. It resolves true at the first display feature
    // that is a FoldingFeature; an empty list or no match resolves false. The listener is then
    // removed, from the callback or, when the first layout came during registration, after it.
    boolean[] settled = {false};
    // A one-element array lets the anonymous listener record delivery in a variable the enclosing
    // method can still read after registration.
    Consumer<WindowLayoutInfo> listener = new Consumer<WindowLayoutInfo>() {
      @Override
      public void accept(WindowLayoutInfo info) {
        settled[0] = true;
        callbackAdapter.removeWindowLayoutInfoListener(this);
        List<DisplayFeature> displayFeatures = info.getDisplayFeatures();
        for (DisplayFeature displayFeature : displayFeatures) {
          if (displayFeature instanceof FoldingFeature) {
            promise.resolve(true);
            return;
          }
        }

        promise.resolve(false);
      }
    };
    // Runnable::run as the executor runs the listener directly on whichever thread delivers the
    // layout, with no handoff.
    callbackAdapter.addWindowLayoutInfoListener(activity, Runnable::run, listener);
    if (settled[0]) {
      callbackAdapter.removeWindowLayoutInfoListener(listener);
    }
  }
}
