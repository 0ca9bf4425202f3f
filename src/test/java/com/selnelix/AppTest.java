package com.selnelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;
import androidx.window.layout.FoldingFeature;
import androidx.window.layout.WindowInfoTracker;
import androidx.window.layout.WindowLayoutInfo;

import coil.Coil;
import coil.memory.MemoryCache;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.views.text.ReactFontManager;
import com.fenrimex.fasterimage.FasterImageModule;
import com.ixderex.TingModule;
import com.selnelix.device.DeviceModule;
import com.selnelix.splash.SplashScreen;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlinx.coroutines.flow.FlowKt;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class AppTest {
  private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

  @After
  public void tearDown() {
    WindowInfoTracker.reset();
  }

  @Test
  public void startRegistersFontsAndModules() throws Exception {
    Map<String, Integer> fonts = Map.of("Inter", R.font.inter, "Merriweather", R.font.merriweather,
        "Open Sans", R.font.open_sans, "Playfair Display", R.font.playfair_display,
        "Roboto", R.font.roboto, "Source Serif Pro", R.font.source_serif_pro);
    fonts.forEach((family, font) -> assertEquals(family, ResourcesCompat.getFont(app, font),
        ReactFontManager.getInstance().getTypeface(family, Typeface.NORMAL, app.getAssets())));
    assertEquals(Set.of("WWDeviceInfo", "SplashScreen", "MediaControls", "FasterImageModule", "Ting"),
        new Js(app, null).modules.keySet());
  }

  @Test
  public void mainScreenShowsSplashUntilJsHidesIt() throws Exception {
    Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    Dialog splash = ShadowDialog.getLatestDialog();
    assertTrue(splash.isShowing());
    Js js = new Js(app, activity);
    SplashScreen splashScreen = js.module("SplashScreen");
    splashScreen.hide(args -> js.received.add("hidden"));
    splashScreen.hide(args -> js.received.add("hidden again"));
    assertFalse(splash.isShowing());
    assertEquals(List.of("hidden"), js.received);
  }

  @Test
  public void isFoldableFollowsTheWindow() throws Exception {
    Js js = new Js(app, null);
    DeviceModule device = js.module("WWDeviceInfo");
    device.isFoldable(js.promise("no activity"));
    js.context.onHostResume(Robolectric.buildActivity(Activity.class).setup().get());
    device.isFoldable(js.promise("no fold"));
    Js.await(() -> js.received.size() == 2);
    FoldingFeature fold = (FoldingFeature) Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class<?>[] {FoldingFeature.class}, (p, m, a) -> null);
    WindowInfoTracker.overrideDecorator(
        tracker -> activity -> FlowKt.flowOf(new WindowLayoutInfo(List.of(fold))));
    device.isFoldable(js.promise("fold"));
    Js.await(() -> js.received.size() == 3);
    assertEquals(List.of("no activity false", "no fold false", "fold true"), js.received);
  }

  @Test
  public void clearCacheEmptiesCoilsMemoryCache() throws Exception {
    Js js = new Js(app, null);
    MemoryCache memoryCache = Coil.imageLoader(app).getMemoryCache();
    memoryCache.set(new MemoryCache.Key("image", Map.of()),
        new MemoryCache.Value(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), Map.of()));
    ((FasterImageModule) js.module("FasterImageModule")).clearCache(js.promise("cleared"));
    assertEquals(0, memoryCache.getSize());
    assertEquals(List.of("cleared true"), js.received);
  }

  @Test
  public void tingShowsToastsAndAlerts() throws Exception {
    Js js = new Js(app, Robolectric.buildActivity(Activity.class).setup().get());
    TingModule ting = js.module("Ting");
    ting.setup(JavaOnlyMap.of("title", "Saved"));
    ting.toast(JavaOnlyMap.of("message", "Your list is up to date"));
    ting.alert(JavaOnlyMap.of("title", "Offline", "message", "Try again later"));
    ShadowLooper.idleMainLooper();
    assertEquals("Saved\nYour list is up to date", ShadowToast.getTextOfLatestToast());
    AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Offline", shadowOf(alert).getTitle().toString());
    assertEquals("Try again later", shadowOf(alert).getMessage().toString());
    ting.dismissAlert();
    ShadowLooper.idleMainLooper();
    assertFalse(alert.isShowing());
  }
}
