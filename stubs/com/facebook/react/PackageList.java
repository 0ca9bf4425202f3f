// Stand-in for React Native's autolinking list, which its Gradle plugin generates from the
// JavaScript dependencies at build time; this app links none of its own, so only the core package.
package com.facebook.react;

import com.facebook.react.shell.MainReactPackage;

import java.util.ArrayList;
import java.util.List;

public class PackageList {
  /**
   * Unlike the generated class, this ignores the host.
   */
  public PackageList(ReactNativeHost reactNativeHost) {
  }

  public List<ReactPackage> getPackages() {
    List<ReactPackage> packages = new ArrayList<>();
    packages.add(new MainReactPackage());
    return packages;
  }
}
