/*
 * Builds a React context whose CatalystInstance is a proxy answered by invoke, creates every
 * module of the app's non-core packages on it, and writes it into the ReactInstanceManager by
 * reflection. Emitted events and promise outcomes land in received as label-value lines. The
 * static helpers start the media service with binding in place and run the main looper while
 * background work finishes.
 */
package com.selnelix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import androidx.media3.session.MediaSessionService;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.TurboReactPackage;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.soloader.SoLoader;
import com.selnelix.media.MediaControlsService;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays JavaScript, which cannot run on the JVM: a React context on a CatalystInstance proxy that
 * records the events emitted to JavaScript, with the native modules that the app's packages create.
 * It becomes the app's current React context, as the React runtime would make it.
 */
public class Js implements InvocationHandler {
  /**
   * Lines in arrival order, such as set null or play null.
   */
  public final List<String> received = new ArrayList<>();
  /**
   * Keyed by getName; a later module with the same name replaces an earlier one.
   */
  public final Map<String, NativeModule> modules = new HashMap<>();
  public final ReactApplicationContext context;

  /** Plays the device's part: Robolectric has no native library folder, so SoLoader runs in test mode. */
  public static class App extends MainApplication {
    @Override
    public void onCreate() {
      // Set before super.onCreate, so anything that runs through SoLoader there is in test mode.
      SoLoader.setInTestMode();
      super.onCreate();
    }
  }

  public Js(MainApplication app, Activity activity) throws Exception {
    ReactInstanceManager manager = app.getReactNativeHost().getReactInstanceManager();
    context = new ReactApplicationContext(app);
    // Every call that the context makes on its instance goes to invoke here.
    context.initializeWithInstance(proxy(CatalystInstance.class));
    if (activity != null) {
      context.onHostResume(activity);
    }
    for (ReactPackage reactPackage : manager.getPackages()) {
      // React Native's own core package serves its modules lazily and is no job of this app.
      if (reactPackage instanceof TurboReactPackage) {
        continue;
      }
      for (NativeModule module : reactPackage.createNativeModules(context)) {
        modules.put(module.getName(), module);
      }
    }
    // Written by reflection, so getCurrentReactContext returns this context, the one ReactPlayer
    // emits through.
    Field current = ReactInstanceManager.class.getDeclaredField("mCurrentReactContext");
    current.setAccessible(true);
    current.set(manager, context);
  }

  @SuppressWarnings("unchecked")
  public <T> T module(String name) {
    // An unchecked cast: a wrong type fails where the result is assigned, and an unknown name
    // gives null.
    return (T) modules.get(name);
  }

  /** A promise whose outcome JavaScript receives as "label value". */
  public Promise promise(String label) {
    // resolve(true) under the label fold records fold true; reject records the label followed by
    // rejected.
    return new PromiseImpl(
        args -> received.add(label + " " + args[0]), args -> received.add(label + " rejected"));
  }

  @Override
  public Object invoke(Object proxy, Method method, Object[] args) {
    switch (method.getName()) {
      case "emit":
        // An emit of pause with null data records pause null.
        received.add(args[0] + " " + args[1]);
        return null;
      case "getJSModule":
        // JavaScript modules come back as proxies, so their emit calls land in the case above.
        return proxy((Class<?>) args[0]);
      case "getNativeModule":
        // The first module that is an instance of the class; get throws if there is none.
        return modules.values().stream().filter(((Class<?>) args[0])::isInstance).findFirst().get();
      default:
        // Interface return types get a further proxy so that chained calls keep working; all other
        // types get null.
        return method.getReturnType().isInterface() ? proxy(method.getReturnType()) : null;
    }
  }

  @SuppressWarnings("unchecked")
  private <T> T proxy(Class<T> type) {
    return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, this);
  }

  /** Starts the media session service and lets bindService reach it, as Android would. */
  public static ServiceController<MediaControlsService> startMediaService(MainApplication app) {
    ServiceController<MediaControlsService> service =
        Robolectric.buildService(MediaControlsService.class).create();
    // Maps the service's component to the binder it returns for a session intent, so controllers
    // that bind by component name reach it.
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName(app, MediaControlsService.class),
        service.get().onBind(new Intent(MediaSessionService.SERVICE_INTERFACE)));
    return service;
  }

  /** Runs the main looper until done, while background work such as image loading goes on. */
  public static void await(BooleanSupplier done) throws InterruptedException {
    // At most 500 rounds of about 10 ms each; it then returns without error, leaving any failure
    // to the caller's next assertion.
    for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(10);
    }
  }
}
