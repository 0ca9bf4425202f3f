/*
 * Application entry point that builds the React Native host for the app and registers bundled
 * fonts at startup. The host collects autolinked packages plus the app's own, loads the JavaScript
 * entry module and reads debug and architecture flags from BuildConfig.
 */
package com.selnelix;

import android.app.Application;

import appmodules.AppModulesPackage;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.defaults.DefaultReactNativeHost;
import com.facebook.react.views.text.ReactFontManager;
import com.facebook.soloader.SoLoader;

import java.util.List;

public class MainApplication extends Application implements ReactApplication {

  /**
   * Created with the application and returned by getReactNativeHost, so one host serves the app
   * for its lifetime.
   */
  private final ReactNativeHost mReactNativeHost =
      new DefaultReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
          return BuildConfig.DEBUG;
        }

        @Override
        protected List<ReactPackage> getPackages() {
          List<ReactPackage> packages = new PackageList(this).getPackages();
          // Manual packages are appended after the autolinked list returned by PackageList.
          packages.add(new AppModulesPackage());
          packages.add(new media.MediaPackage());
          packages.add(new bridge.BridgePackage());
          packages.add(new extras.ExtrasPackage());
          return packages;
        }

        @Override
        protected String getJSMainModuleName() {
          return "index";
        }

        @Override
        protected Boolean isHermesEnabled() {
          // Fixed to true here rather than read from BuildConfig.
          return true;
        }

        @Override
        protected boolean isNewArchEnabled() {
          return BuildConfig.IS_NEW_ARCHITECTURE_ENABLED;
        }
      };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // Each name is the family string JavaScript styles must use, so a fontFamily of Open Sans maps
    // to the open_sans resource.
    ReactFontManager.getInstance().addCustomFont(this, "Inter", R.font.inter);
    ReactFontManager.getInstance().addCustomFont(this, "Merriweather", R.font.merriweather);
    ReactFontManager.getInstance().addCustomFont(this, "Open Sans", R.font.open_sans);
    ReactFontManager.getInstance().addCustomFont(this, "Playfair Display", R.font.playfair_display);
    ReactFontManager.getInstance().addCustomFont(this, "Roboto", R.font.roboto);
    ReactFontManager.getInstance().addCustomFont(this, "Source Serif Pro", R.font.source_serif_pro);

    SoLoader.init(this, false);
  }
}
