/*
 * Runs every native module once, in the order the app uses them: the splash shown then hidden,
 * isFoldable, media set with artwork then cleared, the image cache cleared, and a toast and an
 * alert shown then dismissed. Android state is read and printed as the run goes, and what reached
 * JavaScript is printed at the end. Each -D property has a default, so the run needs none.
 */
package com.selnelix;

import android.app.Activity;

import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Player;

import com.facebook.react.bridge.JavaOnlyMap;
import com.fenrimex.fasterimage.FasterImageModule;
import com.ixderex.TingModule;
import com.selnelix.device.DeviceModule;
import com.selnelix.media.MediaControls;
import com.selnelix.splash.SplashScreen;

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

/**
 * The README's start command: launches MainActivity, then plays JavaScript, calling each job's
 * native method on -Dtitle, -Dimage (a file or URL) and -Dtext, and prints what JavaScript gets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Js.App.class)
public class Example {
  @Test
  public void run() throws Exception {
    MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    // Building MainActivity shows the splash, which the first printed line reports.
    Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    System.out.println("splash showing: " + ShadowDialog.getLatestDialog().isShowing());
    Js js = new Js(app, activity);
    System.out.println("native modules: " + js.modules.keySet());
    ((SplashScreen) js.module("SplashScreen")).hide(args -> js.received.add("hide callback"));
    ((DeviceModule) js.module("WWDeviceInfo")).isFoldable(js.promise("isFoldable"));

    var service = Js.startMediaService(app);
    // The player is read directly to print what the session now holds.
    Player player = service.get().onGetSession(null).getPlayer();
    MediaControls media = js.module("MediaControls");
    media.setMedia(JavaOnlyMap.of("title", System.getProperty("title", "Morning news"), "imageUrl",
        System.getProperty("image", "src/test/resources/artwork.png")), js.promise("setMedia"));
    // The image loads in the background; if it never arrives, the wait gives up and the print says
    // none.
    Js.await(() -> player.getMediaMetadata().artworkData != null);
    MediaMetadata playing = player.getMediaMetadata();
    System.out.println("session plays: " + playing.title + " by " + playing.artist + ", artwork: "
        + (playing.artworkData == null ? "none" : playing.artworkData.length + " PNG bytes"));
    media.clearMedia();
    ((FasterImageModule) js.module("FasterImageModule")).clearCache(js.promise("clearCache"));

    TingModule ting = js.module("Ting");
    // One options map serves both calls, so the toast text is the title and the message on two
    // lines.
    JavaOnlyMap options = JavaOnlyMap.of("title", "Ting", "message", System.getProperty("text", "Saved"));
    ting.toast(options);
    ting.alert(options);
    ShadowLooper.idleMainLooper();
    // The newline that joins title and message becomes a space, keeping the print on one line.
    System.out.println("toast: " + ShadowToast.getTextOfLatestToast().replace('\n', ' '));
    System.out.println("alert showing: " + ShadowAlertDialog.getLatestAlertDialog().isShowing());
    ting.dismissAlert();
    // dismissAlert posts its work too, so the looper runs again before the dialog is read.
    ShadowLooper.idleMainLooper();
    System.out.println("alert after dismissAlert: " + ShadowAlertDialog.getLatestAlertDialog().isShowing());
    js.received.forEach(line -> System.out.println("JavaScript got: " + line));
    service.destroy();
  }
}
