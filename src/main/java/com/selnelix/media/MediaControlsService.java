package com.selnelix.media;

import android.content.Intent;
import android.os.Bundle;

import c1.a7_2;
import c1.ie_2;
import c1.ja_2;

import com.facebook.react.ReactApplication;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;

import media.ReactPlayer;

import y0.t0_2;
import y0.y_2;

public class MediaControlsService extends ja_2 {
  private t0_2 player = null;
  private a7_2 mediaSession = null;
  private a7_2.d_2 sessionCallback = new MediaSessionCallback();

  @Override
  public void onCreate() {
    super.onCreate();

    // A new player is built each time the service is created and handed to the session; onDestroy
    // releases it through the session.
    player = new ReactPlayer((ReactApplication) getApplication());
    mediaSession = new a7_2.b_2(this, player).c(sessionCallback).b();
  }

  @Override
  public a7_2 s(a7_2.g_2 controllerInfo) {
    return mediaSession;
  }

  @Override
  public void onDestroy() {
    // The player is released before the session, and the field is cleared afterwards so later
    // calls to s return null.
    mediaSession.i().release();

    mediaSession.r();
    mediaSession = null;
    super.onDestroy();
  }

  @Override
  public void onTaskRemoved(Intent rootIntent) {
    mediaSession.i().a();
    stopSelf();
  }

  private class MediaSessionCallback implements a7_2.d_2 {
    @Override
    public void a(a7_2 session, a7_2.g_2 controller) {
      a7_2.d_2.super.a(session, controller);
    }

    @Override
    public a7_2.e_2 d(a7_2 session, a7_2.g_2 controller) {
      a7_2.e_2 connectionResult = a7_2.d_2.super.d(session, controller);

      return a7_2.e_2.a(
          connectionResult.b.i().e(), connectionResult.c);
    }

    @Override
    public ListenableFuture h(
        a7_2 mediaSession,
        a7_2.g_2 controller,
        List mediaItems) {
      // Each requested item is copied through its own builder with mediaItem.o applied. Order and
      // count are kept, and an empty list yields an empty result.
      List<y_2> updatedMediaItems = new ArrayList<>();
      for (y_2 mediaItem : (List<y_2>) mediaItems) {
        updatedMediaItems.add(
            mediaItem.i().f(mediaItem.o).a());
      }

      return Futures.immediateFuture(updatedMediaItems);
    }

    @Override
    public ListenableFuture j(a7_2 session, a7_2.g_2 controller,
                                                                  ie_2 customCommand, Bundle args) {
      return a7_2.d_2.super.j(session, controller, customCommand, args);
    }
  }
}
