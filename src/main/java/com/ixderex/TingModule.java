/*
 * Native module that shows toasts and alert dialogs for JavaScript, taking a missing title or
 * message from the options last passed to setup. Each call posts its UI work to the UI thread, and
 * alertDialog is both set and cleared there, so dismissAlert closes the dialog that the latest
 * alert showed.
 */
package com.ixderex;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Toast;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;

public class TingModule extends TingSpec {

  /** Options given to setup; an option given to a later call wins over these. */
  private ReadableMap defaults;

  private AlertDialog alertDialog;

  public TingModule(ReactApplicationContext context) {
    super(context);
  }

  @Override
  public String getName() {
    return "Ting";
  }

  @ReactMethod
  @Override
  public void setup(ReadableMap options) {
    defaults = options;
  }

  @ReactMethod
  @Override
  public void alert(ReadableMap options) {
    Activity activity = getCurrentActivity();
    // Without an activity the alert is dropped.
    if (activity == null) {
      return;
    }
    String title = option(options, "title");
    String message = option(options, "message");
    UiThreadUtil.runOnUiThread(() -> {
      alertDialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message).show();
    });
  }

  @ReactMethod
  @Override
  public void toast(ReadableMap options) {
    String title = option(options, "title");
    String message = option(options, "message");
    // A toast given only a message, after setup with the title Saved, reads Saved, a newline, then
    // the message; with neither part the text is null.
    String text = title == null ? message : message == null ? title : title + "\n" + message;
    UiThreadUtil.runOnUiThread(() -> {
      Toast.makeText(getReactApplicationContext(), text, Toast.LENGTH_SHORT).show();
    });
  }

  @ReactMethod
  @Override
  public void dismissAlert() {
    UiThreadUtil.runOnUiThread(() -> {
      if (alertDialog != null) {
        alertDialog.dismiss();
        alertDialog = null;
      }
    });
  }

  private String option(ReadableMap options, String key) {
    // A key missing from options falls back to the defaults, but only once setup has been called.
    ReadableMap source = options.hasKey(key) || defaults == null ? options : defaults;
    return source.hasKey(key) ? source.getString(key) : null;
  }
}
