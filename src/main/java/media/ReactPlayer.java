/*
 * Keeps a media3 player state that only records what controllers send: media items, playlist
 * metadata, prepare, play-when-ready and stop. Each handler replaces the immutable State with a
 * copy made by buildUpon and answers with a future that is already done. SimpleBasePlayer reads
 * the state through getState on the main looper given in the constructor. Play, pause and stop
 * also go out to JavaScript as events through the current React context.
 */
package media;

import android.os.Looper;

import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.SimpleBasePlayer;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.ReactContext;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.selnelix.media.MediaControls;

import java.util.ArrayList;
import java.util.List;

/**
 * The player behind MediaControlsService's session: it holds what controllers set, and hands play,
 * pause and stop on to JavaScript through the MediaControls module.
 */
public class ReactPlayer extends SimpleBasePlayer {
  private final ReactApplication application;
  /**
   * The player starts idle and empty and offers only these commands, so controllers see no others,
   * seeking among them, as available.
   */
  private State state =
      new State.Builder()
          .setAvailableCommands(new Commands.Builder().addAll(
              COMMAND_SET_MEDIA_ITEM, COMMAND_CHANGE_MEDIA_ITEMS, COMMAND_SET_PLAYLIST_METADATA,
              COMMAND_PREPARE, COMMAND_PLAY_PAUSE, COMMAND_STOP, COMMAND_RELEASE,
              COMMAND_GET_CURRENT_MEDIA_ITEM, COMMAND_GET_METADATA).build())
          .build();

  public ReactPlayer(ReactApplication application) {
    super(Looper.getMainLooper());
    this.application = application;
  }

  @Override
  protected State getState() {
    return state;
  }

  @Override
  protected ListenableFuture<?> handleSetMediaItems(
      List<MediaItem> mediaItems, int startIndex, long startPositionMs) {
    List<MediaItemData> playlist = new ArrayList<>();
    for (MediaItem mediaItem : mediaItems) {
      // Each item's uid is the list's size before it is added, so three items get 0, 1 and 2.
      playlist.add(new MediaItemData.Builder(playlist.size()).setMediaItem(mediaItem).build());
    }
    // The start position is not stored.
    state = state.buildUpon().setPlaylist(playlist).setCurrentMediaItemIndex(startIndex).build();
    return Futures.immediateVoidFuture();
  }

  @Override
  protected ListenableFuture<?> handleSetPlaylistMetadata(MediaMetadata playlistMetadata) {
    state = state.buildUpon().setPlaylistMetadata(playlistMetadata).build();
    return Futures.immediateVoidFuture();
  }

  @Override
  protected ListenableFuture<?> handlePrepare() {
    // Prepare with an empty playlist goes straight to ended; otherwise the player goes to ready.
    state = state.buildUpon().setPlaybackState(state.playlist.isEmpty() ? STATE_ENDED : STATE_READY).build();
    return Futures.immediateVoidFuture();
  }

  @Override
  protected ListenableFuture<?> handleSetPlayWhenReady(boolean playWhenReady) {
    state = state.buildUpon()
        .setPlayWhenReady(playWhenReady, PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST)
        .build();
    // The event goes out after the state has changed: play for true, pause for false.
    emitEvent(playWhenReady ? "play" : "pause");
    return Futures.immediateVoidFuture();
  }

  @Override
  protected ListenableFuture<?> handleStop() {
    state = state.buildUpon().setPlaybackState(STATE_IDLE).build();
    emitEvent("stop");
    return Futures.immediateVoidFuture();
  }

  @Override
  protected ListenableFuture<?> handleRelease() {
    return Futures.immediateVoidFuture();
  }

  // With no React context yet, JavaScript is not listening and the event is dropped.
  private void emitEvent(String event) {
    // The context is looked up at every event, so one created after this player still receives the
    // events.
    ReactContext reactContext =
        application.getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    if (reactContext != null) {
      reactContext.getNativeModule(MediaControls.class).emitEvent(event, null);
    }
  }
}
