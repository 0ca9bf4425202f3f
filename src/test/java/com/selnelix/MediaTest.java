package com.selnelix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;

import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Player;
import androidx.media3.session.MediaController;
import androidx.media3.session.MediaSession;
import androidx.media3.session.SessionToken;

import com.facebook.react.bridge.JavaOnlyMap;
import com.google.common.util.concurrent.ListenableFuture;
import com.selnelix.media.MediaControls;
import com.selnelix.media.MediaControlsService;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class MediaTest {
  private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
  private ServiceController<MediaControlsService> service;
  private MediaSession session;
  private Js js;
  private MediaControls controls;

  @Before
  public void setUp() throws Exception {
    service = Js.startMediaService(app);
    session = service.get().onGetSession(null);
    js = new Js(app, null);
    controls = js.module("MediaControls");
  }

  @After
  public void tearDown() {
    service.destroy();
  }

  @Test
  public void setMediaSetsTheItemWithArtworkThenUpdatesIt() throws Exception {
    Player player = session.getPlayer();
    controls.setMedia(JavaOnlyMap.of("title", "Morning news", "imageUrl", Js.image()), js.promise("set"));
    Js.await(() -> player.getMediaMetadata().artworkData != null);
    MediaMetadata metadata = player.getMediaMetadata();
    assertEquals("media", player.getCurrentMediaItem().mediaId);
    assertEquals("Morning news", metadata.title.toString());
    assertEquals("ExampleApp", metadata.artist.toString());
    assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(metadata.artworkData, 4));

    int connected = session.getConnectedControllers().size();
    controls.setMedia(JavaOnlyMap.of("title", "Evening news"), js.promise("updated"));
    assertTrue(js.received.contains("updated null"));
    Js.await(() -> player.getMediaMetadata().artworkData == null);
    assertEquals("Evening news", player.getMediaMetadata().title.toString());
    assertEquals(connected, session.getConnectedControllers().size());
  }

  @Test
  public void clearMediaStopsAndReleasesTheController() throws Exception {
    controls.setMedia(JavaOnlyMap.of("title", "Morning news"), js.promise("set"));
    Js.await(() -> session.getPlayer().getPlaybackState() == Player.STATE_READY);
    int connected = session.getConnectedControllers().size();
    controls.clearMedia();
    Js.await(() -> session.getConnectedControllers().size() < connected);
    assertEquals(List.of("set null", "play null", "stop null"), js.received);
    assertEquals(Player.STATE_IDLE, session.getPlayer().getPlaybackState());

    controls.setMedia(JavaOnlyMap.of("title", "Evening news"), js.promise("set again"));
    Js.await(() -> session.getConnectedControllers().size() == connected);
    assertEquals(connected, session.getConnectedControllers().size());
  }

  @Test
  public void pauseFromAnotherControllerReachesJs() throws Exception {
    ListenableFuture<MediaController> other = new MediaController.Builder(
        app, new SessionToken(app, new ComponentName(app, MediaControlsService.class))).buildAsync();
    Js.await(other::isDone);
    other.get().pause();
    Js.await(() -> !js.received.isEmpty());
    assertEquals(List.of("pause null"), js.received);
  }
}
