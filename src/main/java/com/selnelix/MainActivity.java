/*
 * Hosts the React component registered as ExampleApp and puts the splash screen up first.
 */
package com.selnelix;

import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.selnelix.splash.SplashScreen;

public class MainActivity extends ReactActivity {

  @Override
  protected String getMainComponentName() {
    return "ExampleApp";
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The splash stays up until JavaScript calls SplashScreen.hide.
    SplashScreen.show(this);
    // show runs first, so the splash is up before the activity's own setup runs.
    super.onCreate(savedInstanceState);
  }
}
