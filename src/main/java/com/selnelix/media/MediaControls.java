package com.selnelix.media;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import c1.g0_2;
import c1.qe_2;

import com.bumptech.glide.Glide;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import h9.a_2;

import java.io.ByteArrayOutputStream;

import o4.b_2;

import y0.j0_2;
import y0.y_2;

@a_2(name = "MediaControls")
public class MediaControls extends ReactContextBaseJavaModule {

  public MediaControls(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  /**
   * Created by the first setMedia call and reused until clearMedia releases it and sets it back to
   * null.
   */
  private g0_2 mediaController;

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
      mediaController.r();
      mediaController.release();
      mediaController = null;
    }
  }

  /**
   * Any exception while applying metadata is logged at info level and swallowed, so setMedia still
   * resolves its promise.
   */
  private void setMediaControls(Context context, g0_2 controller, String title, String imageUrl) {

    try {
      j0_2.b_2 metadataBuilder =
          new j0_2.b_2().j0(title).L("ExampleApp");

      y_2 mediaItem = new y_2.c_2()
          .b("media")
          .c(metadataBuilder.H())
          .a();

      controller.b1(mediaItem);

      controller.z0(metadataBuilder.H());
      controller.c();
      controller.d();

      // Captured so the artwork update is posted back to the thread that called this method
      // instead of running on Glide's callback thread.
      Looper currentLooper = Looper.myLooper();

      // Artwork is fetched only when a URL is given and mediaItem.s.x is still null. After
      // loading, the item is rebuilt and set again.
      if (imageUrl != null && mediaItem.s.x == null) {
        Glide.with(context)
            .asBitmap()
            .load(imageUrl)
            .into(
                new n4.a_2() {
                  @Override
                  public void j(Drawable placeholder) {
                  }

                  public void onBitmapLoaded(Bitmap resource, b_2 glideAnimation) {
                    Handler mainHandler = new Handler(currentLooper);

                    mainHandler.post(
                        () -> {
                          try {
                            byte[] artworkData = MediaControls.this.compressAndSaveImage(context, resource);
                            // The same builder is reused, so the title and other fields set
                            // earlier carry over into the replacement item.
                            metadataBuilder.M(artworkData, 3);
                            y_2 updatedMediaItem = new y_2.c_2()
                                .b("media")
                                .c(metadataBuilder.H())
                                .a();

                            controller.b1(updatedMediaItem);
                          } catch (Exception ex) {
                            Log.e("ExampleApp", "error", ex);
                          }
                        });
                  }

                  @Override
                  public void a(Object resource, b_2 transition) {
                    onBitmapLoaded((Bitmap) resource, transition);
                  }
                });
      }
    } catch (Exception exception) {
      Log.i("ExampleApp", "error", exception);
    }
  }

  private byte[] compressAndSaveImage(Context context, Bitmap bitmap) {
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    // PNG is lossless, so the quality value of 90 is ignored and the array holds the full encoded
    // image.
    bitmap.compress(Bitmap.CompressFormat.PNG, 90, byteArrayOutputStream);

    return byteArrayOutputStream.toByteArray();
  }

  /**
   * Sets the current media
   */
  @ReactMethod
  public void setMedia(ReadableMap controls, Promise promise) {
    ReactApplicationContext context = getReactApplicationContext();

    String title = controls.getString("title");
    String imageUrl = controls.getString("imageUrl");

    // An existing controller is updated in place, and the promise resolves at once.
    if (mediaController != null) {
      setMediaControls(context, mediaController, title, imageUrl);
      promise.resolve(null);
      return;
    }

    // Otherwise the code connects to MediaControlsService asynchronously. The listener runs on
    // whichever thread completes the future, and it resolves the promise with null even when
    // connecting or applying metadata failed.
    qe_2 sessionToken =
        new qe_2(context, new ComponentName(context, MediaControlsService.class));
    ListenableFuture<g0_2> controllerFuture =
        new g0_2.a_2(context, sessionToken).b();
    controllerFuture.addListener(
        () -> {
          try {
            g0_2 controller = controllerFuture.get();
            mediaController = controller;

            setMediaControls(context, mediaController, title, imageUrl);
          } catch (Exception e) {
            Log.e("ExampleApp", "error", e);
          }

          promise.resolve(null);
        },
        MoreExecutors.directExecutor());
  }

  public void emitEvent(String event, Object data) {
    getReactApplicationContext()
        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
        .emit(event, data);
  }
}
