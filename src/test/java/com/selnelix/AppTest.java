/*
 * Robolectric tests of the app's native modules and media session, with Js playing the JavaScript
 * side. Each test calls module methods as JavaScript would, then checks js.received together with
 * Android state such as dialogs, toasts and the session's player. The media tests start
 * MediaControlsService through startMedia, and tearDown destroys it and undoes the window tracker
 * override, so no test leaks into the next.
 */
package com.selnelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Player;
import androidx.media3.session.MediaController;
import androidx.media3.session.MediaSession;
import androidx.media3.session.SessionToken;
import androidx.window.layout.FoldingFeature;
import androidx.window.layout.WindowInfoTracker;
import androidx.window.layout.WindowLayoutInfo;

import coil.Coil;
import coil.memory.MemoryCache;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.views.text.ReactFontManager;
import com.fenrimex.fasterimage.FasterImageModule;
import com.google.common.util.concurrent.ListenableFuture;
import com.ixderex.TingModule;
import com.selnelix.device.DeviceModule;
import com.selnelix.media.MediaControls;
import com.selnelix.media.MediaControlsService;
import com.selnelix.splash.SplashScreen;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Js.App.class)
public class AppTest {
  private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

  /**
   * Set only by startMedia and null in the other tests, which is why tearDown checks it.
   */
  private ServiceController<MediaControlsService> service;
  private Js js;
  private MediaControls controls;

  @After
  public void tearDown() {
    // Drops the decorator that isFoldableFollowsTheWindow installs, so later tests see the real
    // tracker.
    WindowInfoTracker.reset();
    if (service != null) {
      service.destroy();
    }
  }

  private MediaSession startMedia() throws Exception {
    service = Js.startMediaService(app);
    js = new Js(app, null);
    controls = js.module("MediaControls");
    // Asks the service for its session with no controller info.
    return service.get().onGetSession(null);
  }

  @Test
  public void startRegistersFontsAndModules() throws Exception {
    Map<String, Integer> fonts = Map.of("Inter", R.font.inter, "Merriweather", R.font.merriweather,
        "Open Sans", R.font.open_sans, "Playfair Display", R.font.playfair_display,
        "Roboto", R.font.roboto, "Source Serif Pro", R.font.source_serif_pro);
    // For each family, the React font manager must give a typeface equal to the one loaded from
    // its resource.
    fonts.forEach((family, font) -> assertEquals(family, ResourcesCompat.getFont(app, font),
        ReactFontManager.getInstance().getTypeface(family, Typeface.NORMAL, app.getAssets())));
    // The exact set is required, so any missing or extra module name fails; Js skips React
    // Native's core package.
    assertEquals(Set.of("WWDeviceInfo", "SplashScreen", "MediaControls", "FasterImageModule", "Ting"),
        new Js(app, null).modules.keySet());
  }

  @Test
  public void mainScreenShowsSplashUntilJsHidesIt() throws Exception {
    // setup runs onCreate, so the splash dialog is already showing.
    Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    Dialog splash = ShadowDialog.getLatestDialog();
    assertTrue(splash.isShowing());
    Js js = new Js(app, activity);
    SplashScreen splashScreen = js.module("SplashScreen");
    // The second hide must not call back: only the first callback appears in received.
    splashScreen.hide(args -> js.received.add("hidden"));
    splashScreen.hide(args -> js.received.add("hidden again"));
    assertFalse(splash.isShowing());
    assertEquals(List.of("hidden"), js.received);
  }

  @Test
  public void isFoldableFollowsTheWindow() throws Exception {
    Js js = new Js(app, null);
    DeviceModule device = js.module("WWDeviceInfo");
    // No activity has been resumed yet, so isFoldable resolves false.
    device.isFoldable(js.promise("no activity"));
    js.context.onHostResume(Robolectric.buildActivity(Activity.class).setup().get());
    device.isFoldable(js.promise("no fold"));
    // Later answers may come asynchronously, so the test waits for both.
    Js.await(() -> js.received.size() == 2);
    // A FoldingFeature proxy whose methods all return null; the expected true rests only on a fold
    // being listed in the layout.
    FoldingFeature fold = (FoldingFeature) Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class<?>[] {FoldingFeature.class}, (p, m, a) -> null);
    MutableStateFlow<WindowLayoutInfo> window =
        StateFlowKt.MutableStateFlow(new WindowLayoutInfo(List.of(fold)));
    WindowInfoTracker.overrideDecorator(tracker -> activity -> window);
    device.isFoldable(js.promise("fold"));
    Js.await(() -> js.received.size() == 3);
    assertEquals(List.of("no activity false", "no fold false", "fold true"), js.received);
    // No subscribers are left, so isFoldable must stop collecting the flow once it has answered.
    assertEquals(0, (int) window.getSubscriptionCount().getValue());
  }

  @Test
  public void clearCacheEmptiesCoilsMemoryCache() throws Exception {
    Js js = new Js(app, null);
    // Coil's shared image loader for the app, whose memory cache the module must empty.
    MemoryCache memoryCache = Coil.imageLoader(app).getMemoryCache();
    // One 8 by 8 bitmap entry makes the cache non-empty before the call.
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
    // Only a default title is set, so the toast takes its title from setup.
    ting.setup(JavaOnlyMap.of("title", "Saved"));
    ting.toast(JavaOnlyMap.of("message", "Your list is up to date"));
    // alert gives its own title, which wins over the default Saved.
    ting.alert(JavaOnlyMap.of("title", "Offline", "message", "Try again later"));
    // Runs the UI work that toast and alert posted.
    ShadowLooper.idleMainLooper();
    assertEquals("Saved\nYour list is up to date", ShadowToast.getTextOfLatestToast());
    AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Offline", shadowOf(alert).getTitle().toString());
    assertEquals("Try again later", shadowOf(alert).getMessage().toString());
    // dismissAlert also posts its work, hence the second idle.
    ting.dismissAlert();
    ShadowLooper.idleMainLooper();
    assertFalse(alert.isShowing());
  }

  @Test
  public void setMediaSetsTheItemWithArtworkThenUpdatesIt() throws Exception {
    MediaSession session = startMedia();
    Player player = session.getPlayer();
    // The image path is a local file whose bytes end up in artworkData.
    controls.setMedia(JavaOnlyMap.of("title", "Morning news",
        "imageUrl", "src/test/resources/artwork.png"), js.promise("set"));
    // The artwork loads off the main thread, so the main looper keeps running until it appears.
    Js.await(() -> player.getMediaMetadata().artworkData != null);
    MediaMetadata metadata = player.getMediaMetadata();
    assertEquals("media", player.getCurrentMediaItem().mediaId);
    assertEquals("Morning news", metadata.title.toString());
    // The artist is ExampleApp, although JavaScript passed none.
    assertEquals("ExampleApp", metadata.artist.toString());
    // Bytes 1 to 3 of any PNG file spell PNG, so this checks that the artwork is PNG-encoded.
    assertEquals("PNG", new String(metadata.artworkData, 1, 3));

    int connected = session.getConnectedControllers().size();
    controls.setMedia(JavaOnlyMap.of("title", "Evening news"), js.promise("updated"));
    // This is checked without waiting: the promise resolves with null during the call itself.
    assertTrue(js.received.contains("updated null"));
    // No imageUrl is given this time, so the old artwork must be cleared.
    Js.await(() -> player.getMediaMetadata().artworkData == null);
    assertEquals("Evening news", player.getMediaMetadata().title.toString());
    assertEquals(connected, session.getConnectedControllers().size());
  }

  @Test
  public void clearMediaStopsAndReleasesTheController() throws Exception {
    MediaSession session = startMedia();
    controls.setMedia(JavaOnlyMap.of("title", "Morning news"), js.promise("set"));
    // Setting media prepares the player and starts it playing, so it reaches ready.
    Js.await(() -> session.getPlayer().getPlaybackState() == Player.STATE_READY);
    int connected = session.getConnectedControllers().size();
    controls.clearMedia();
    Js.await(() -> session.getConnectedControllers().size() < connected);
    // The order matters: set resolves, playing sends play, then clearing sends stop.
    assertEquals(List.of("set null", "play null", "stop null"), js.received);
    assertEquals(Player.STATE_IDLE, session.getPlayer().getPlaybackState());
    // Clearing disconnects exactly one controller.
    assertEquals(connected - 1, session.getConnectedControllers().size());

    controls.setMedia(JavaOnlyMap.of("title", "Evening news"), js.promise("set again"));
    Js.await(() -> js.received.contains("set again null"));
    // A later setMedia connects again and brings the count back to the earlier one.
    assertEquals(connected, session.getConnectedControllers().size());
  }

  @Test
  public void pauseFromAnotherControllerReachesJs() throws Exception {
    startMedia();
    // A separate controller that binds to the service by component name, as an outside client
    // would.
    ListenableFuture<MediaController> other = new MediaController.Builder(
        app, new SessionToken(app, new ComponentName(app, MediaControlsService.class))).buildAsync();
    Js.await(other::isDone);
    // pause sets playWhenReady to false on the session's player, which JavaScript hears as pause.
    other.get().pause();
    Js.await(() -> !js.received.isEmpty());
    assertEquals(List.of("pause null"), js.received);
  }
}
