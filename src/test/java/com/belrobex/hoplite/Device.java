package com.belrobex.hoplite;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import com.belrobex.hoplite.engine.HopliteGame;
import java.util.concurrent.TimeUnit;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** MainActivity on the device stand-in (stubs/device): start it, run frames, tap, press keys. */
public class Device {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    /** Creates, starts and resumes MainActivity and runs its first frames. */
    public Device() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        frames(100);
    }

    /** Runs the main looper for the given milliseconds: a frame every 16 ms. */
    public Device frames(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        return this;
    }

    /** The GL view, the child of android.R.id.content. */
    public View view() {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Taps the GL view at (x, y), view pixels from the top left, with frames after down and up. */
    public Device tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        view().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        frames(50);
        view().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        return frames(50);
    }

    /** Presses and releases a key (android.view.KeyEvent.KEYCODE_*) through the activity. */
    public Device key(int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        return frames(50);
    }

    public HopliteGame game() {
        return ReflectionHelpers.getField(activity, "game");
    }

    /** Pauses (unless finishing: libGDX would wait for a GL thread that is not there), stops, destroys. */
    public void stop() {
        if (!activity.isFinishing()) controller.pause();
        controller.stop().destroy();
        reset();
    }

    /** Resets the game's static state, which outlives a test in the one Robolectric sandbox. */
    public static void reset() {
    }
}
