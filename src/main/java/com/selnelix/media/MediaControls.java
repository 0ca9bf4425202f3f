/*
 * Drives the system media notification from JavaScript through a Media3 controller connected to
 * MediaControlsService. setMedia connects once, caches the controller in a field and hands title
 * and artwork URL to setMediaControls, which sets one media item, starts playback and later swaps
 * in an item carrying artwork once Glide loads the image. clearMedia stops and releases the cached
 * controller so the next setMedia connects again.
 */
package com.selnelix.media;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.session.MediaController;
import androidx.media3.session.SessionToken;

import com.bumptech.glide.Glide;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.react.module.annotations.ReactModule;

import java.io.ByteArrayOutputStream;

@ReactModule(name = "MediaControls")
public class MediaControls extends ReactContextBaseJavaModule {

  public MediaControls(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  /**
   * Null until the first connection completes and again after clearMedia; setMedia and clearMedia
   * both read and replace it.
   */
  private MediaController mediaController;

  @Override
  public String getName() {
    return "MediaControls";
  }

  @ReactMethod
  public void addListener(String eventName) {
  }

  @ReactMethod
  public void removeListeners(Integer count) {
  }

  /**
   * Destroys the current media controls
   */
  @ReactMethod
  public void clearMedia() {
    if (mediaController != null) {
      // Stop comes before release so the stop command is still delivered through a live
      // controller.
      mediaController.stop();
      mediaController.release();
      mediaController = null;
    }
  }

  /**
   * Title and a fixed artist go into both the item metadata and the playlist metadata; the same
   * builder is reused later so the artwork item keeps these values.
   */
  private void setMediaControls(Context context, MediaController controller, String title, String imageUrl) {

    try {
      MediaMetadata.Builder metadataBuilder =
          new MediaMetadata.Builder().setTitle(title).setArtist("ExampleApp");

      MediaItem mediaItem = new MediaItem.Builder()
          .setMediaId("media")
          .setMediaMetadata(metadataBuilder.build())
          .build();

      controller.setMediaItem(mediaItem);

      controller.setPlaylistMetadata(metadataBuilder.build());
      controller.prepare();
      controller.play();

      // Captured so the Glide callback can post its work back to the thread that ran this method.
      Looper currentLooper = Looper.myLooper();

      // Artwork is fetched only when a URL is given and mediaItem.mediaMetadata.artworkData is
      // still null. After loading, the item is rebuilt and set again.
      if (imageUrl != null && mediaItem.mediaMetadata.artworkData == null) {
        Glide.with(context)
            .asBitmap()
            .load(imageUrl)
            .into(
                new CustomTarget<Bitmap>() {
                  @Override
                  public void onLoadCleared(Drawable placeholder) {
                  }

                  public void onBitmapLoaded(Bitmap resource, Transition glideAnimation) {
                    // Compression and the item update run on the captured looper rather than
                    // inside the Glide callback.
                    new Handler(currentLooper).post(
                        () -> {
                          try {
                            // The bitmap becomes PNG bytes, which are set as front-cover artwork
                            // before a new item with the same id replaces the playing one.
                            byte[] artworkData = compressImage(context, resource);
                            metadataBuilder.setArtworkData(artworkData, MediaMetadata.PICTURE_TYPE_FRONT_COVER);
                            MediaItem updatedMediaItem = new MediaItem.Builder()
                                .setMediaId("media")
                                .setMediaMetadata(metadataBuilder.build())
                                .build();

                            controller.setMediaItem(updatedMediaItem);
                          } catch (Exception ex) {
                            Log.e("ExampleApp", "error", ex);
                          }
                        });
                  }

                  @Override
                  public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    // Glide calls this when the bitmap is ready; the work is delegated to
                    // onBitmapLoaded.
                    onBitmapLoaded(resource, transition);
                  }
                });
      }
    } catch (Exception exception) {
      // Failures while building or setting the item are logged and swallowed, so callers see no
      // error.
      Log.i("ExampleApp", "error", exception);
    }
  }

  private byte[] compressImage(Context context, Bitmap bitmap) {
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.PNG, 90, byteArrayOutputStream);

    return byteArrayOutputStream.toByteArray();
  }

  /**
   * Sets the current media
   */
  @ReactMethod
  public void setMedia(ReadableMap controls, Promise promise) {
    ReactApplicationContext context = getReactApplicationContext();

    // Both keys are read as strings; a null imageUrl skips artwork loading in setMediaControls.
    String title = controls.getString("title");
    String imageUrl = controls.getString("imageUrl");

    // An already connected controller is reused and the promise resolves at once.
    if (mediaController != null) {
      setMediaControls(context, mediaController, title, imageUrl);
      promise.resolve(null);
      return;
    }

    SessionToken sessionToken =
        new SessionToken(context, new ComponentName(context, MediaControlsService.class));
    ListenableFuture<MediaController> controllerFuture =
        new MediaController.Builder(context, sessionToken).buildAsync();
    // directExecutor runs this listener on the thread that completes the future, or immediately if
    // it is already done.
    controllerFuture.addListener(
        () -> {
          try {
            MediaController controller = controllerFuture.get();
            // A controller that an earlier call connected meanwhile is kept; this one is released.
            if (mediaController == null) {
              mediaController = controller;
            } else {
              controller.release();
            }

            setMediaControls(context, mediaController, title, imageUrl);
          } catch (Exception e) {
            Log.e("ExampleApp", "error", e);
          }

          // Resolved with null whether connection and setup succeeded or threw, so JavaScript
          // cannot tell them apart.
          promise.resolve(null);
        },
        MoreExecutors.directExecutor());
  }

  /**
   * Sends an event with its payload to JavaScript listeners through the device event emitter.
   */
  public void emitEvent(String event, Object data) {
    getReactApplicationContext()
        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
        .emit(event, data);
  }
}
