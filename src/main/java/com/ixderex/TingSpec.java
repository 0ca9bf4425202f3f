/*
 * Abstract React Native module base that declares setup, alert, toast and dismissAlert for a
 * subclass to implement; it holds no state and no logic.
 */
package com.ixderex;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReadableMap;

public abstract class TingSpec extends ReactContextBaseJavaModule {

  public TingSpec(ReactApplicationContext context) {
    super(context);
  }

  public abstract void setup(ReadableMap options);

  public abstract void alert(ReadableMap options);

  public abstract void toast(ReadableMap options);

  public abstract void dismissAlert();
}
