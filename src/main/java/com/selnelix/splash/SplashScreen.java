/*
 * Shows a full-screen, non-cancelable dialog with a given layout over an Android activity, and
 * lets React Native JavaScript hide it and get a callback once it closes. All state is static, so
 * it is shared across module instances. show stores a weak activity reference and builds the
 * dialog on the UI thread. hide sets both flags on the UI thread and calls dismiss, which closes
 * the dialog and then runs any stored callback.
 */
package com.selnelix.splash;

import android.app.Activity;
import android.app.Dialog;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.selnelix.R;

import java.lang.ref.WeakReference;

public class SplashScreen extends ReactContextBaseJavaModule {

    private ReactContext mReactContext;

    /**
     * Weak, so a stored activity can still be collected; hide(null) falls back to it.
     */
    private static WeakReference<Activity> mActivity = null;
    private static Dialog mSplashDialog;
    /**
     * dismiss acts only when this and didVideoComplete are both true.
     */
    private static boolean didHide = false;
    private static boolean didVideoComplete = false;
    private static Callback callBack = null;
    static Dialog getSplashDialog() {
        return mSplashDialog;
    }
    static void setDidHide(boolean _didHide) {
        didHide = _didHide;
    }
    static void setDidVideoComplete(boolean _didVideoComplete) {
        didVideoComplete = _didVideoComplete;
    }

    /**
     * Clearing callBack after invoking it means each stored callback fires at most once.
     */
    public static void dismiss() {
        if(didHide && didVideoComplete){
            mSplashDialog.dismiss();
            mSplashDialog = null;
            if(callBack != null) {
                callBack.invoke();
                callBack = null;
            }
        }
    }

    public static void show(final Activity activity) {
        show(activity, R.layout.launch_screen);
    }

    /**
     * Hide Splash Screen
     */
    public static void hide(Activity activity) {
        // With no activity passed and none stored or still alive, this returns early, so a stored
        // callback stays pending.
        if (activity == null) {
            if (mActivity == null) {
                return;
            }
            activity = mActivity.get();
        }

        if (activity == null) return;
        final Activity targetActivity = activity;
        activity.runOnUiThread(new Runnable() {
            public void run() {

                if (mSplashDialog != null && mSplashDialog.isShowing()) {

                    // Dismissing is skipped for a finishing or destroyed activity.
                    if (!targetActivity.isFinishing() && !targetActivity.isDestroyed()) {
                        SplashScreen.setDidHide(true);
                        SplashScreen.setDidVideoComplete(true);
                        SplashScreen.dismiss();
                    }
                }
            }
        });
    }

    public static void show(final Activity activity, final int resourceId) {
        // The reference is stored before the dialog exists.
        mActivity = new WeakReference<Activity>(activity);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (!activity.isFinishing()) {
                    mSplashDialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
                    mSplashDialog.setContentView(resourceId);
                    mSplashDialog.setCancelable(false);
                    mSplashDialog.show();
                }
            }
        });
    }

    public SplashScreen(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
    }

    @Override
    public String getName() {
        // JavaScript reaches this module under this name.
        return "SplashScreen";
    }


    @ReactMethod
    public void hide(Callback callback) {
        // Replaces any earlier callback that has not yet fired.
        callBack = callback;
        hide(getCurrentActivity());
    }
}
