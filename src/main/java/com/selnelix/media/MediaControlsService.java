/*
 * Hosts the Media3 session that MediaControls connects to. onCreate wraps the React application in
 * a ReactPlayer and builds one session with a callback, onGetSession hands that session to every
 * controller, and onDestroy or task removal tears it down. The callback accepts connections with
 * the default commands and turns requested items into playable ones.
 */
package com.selnelix.media;

import android.content.Intent;
import android.os.Bundle;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.session.MediaSession;
import androidx.media3.session.MediaSessionService;
import androidx.media3.session.SessionCommand;
import androidx.media3.session.SessionResult;

import com.facebook.react.ReactApplication;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;

import media.ReactPlayer;

public class MediaControlsService extends MediaSessionService {
  /**
   * Both are set in onCreate; the session keeps the player, which later code reaches through
   * getPlayer.
   */
  private Player player = null;
  private MediaSession mediaSession = null;
  private MediaSession.Callback sessionCallback = new MediaSessionCallback();

  @Override
  public void onCreate() {
    super.onCreate();

    // The cast requires the application to implement ReactApplication, as MainApplication does.
    player = new ReactPlayer((ReactApplication) getApplication());
    mediaSession = new MediaSession.Builder(this, player).setCallback(sessionCallback).build();
  }

  @Override
  public MediaSession onGetSession(MediaSession.ControllerInfo controllerInfo) {
    return mediaSession;
  }

  @Override
  public void onDestroy() {
    // The player is released before the session, and the field is cleared afterwards so later
    // calls to onGetSession return null.
    mediaSession.getPlayer().release();

    mediaSession.release();
    mediaSession = null;
    super.onDestroy();
  }

  @Override
  public void onTaskRemoved(Intent rootIntent) {
    // Swiping the app away pauses playback and stops the service, which then reaches onDestroy.
    mediaSession.getPlayer().pause();
    stopSelf();
  }

  private class MediaSessionCallback implements MediaSession.Callback {
    @Override
    public void onPostConnect(MediaSession session, MediaSession.ControllerInfo controller) {
      // Only delegates to the default behaviour.
      MediaSession.Callback.super.onPostConnect(session, controller);
    }

    @Override
    public MediaSession.ConnectionResult onConnect(MediaSession session, MediaSession.ControllerInfo controller) {
      MediaSession.ConnectionResult connectionResult = MediaSession.Callback.super.onConnect(session, controller);

      // Rebuilding the session commands through buildUpon yields an equal set, so connection is
      // granted with the default session and player commands.
      return MediaSession.ConnectionResult.accept(
          connectionResult.availableSessionCommands.buildUpon().build(), connectionResult.availablePlayerCommands);
    }

    @Override
    public ListenableFuture<List<MediaItem>> onAddMediaItems(
        MediaSession mediaSession,
        MediaSession.ControllerInfo controller,
        List<MediaItem> mediaItems) {
      // Each requested item is copied through its own builder with mediaItem.requestMetadata.mediaUri
      // applied. Order and count are kept, and an empty list yields an empty result.
      List<MediaItem> updatedMediaItems = new ArrayList<>();
      for (MediaItem mediaItem : mediaItems) {
        updatedMediaItems.add(
            mediaItem.buildUpon().setUri(mediaItem.requestMetadata.mediaUri).build());
      }

      return Futures.immediateFuture(updatedMediaItems);
    }

    @Override
    public ListenableFuture<SessionResult> onCustomCommand(MediaSession session, MediaSession.ControllerInfo controller,
        SessionCommand customCommand, Bundle args) {
      // Custom commands get the default handling; none are recognised here.
      return MediaSession.Callback.super.onCustomCommand(session, controller, customCommand, args);
    }
  }
}
