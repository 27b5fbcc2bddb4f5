package com.belrobex.hoplite;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.belrobex.hoplite.engine.Achievement2;
import com.belrobex.hoplite.engine.AchievementRegistry;
import com.belrobex.hoplite.engine.HUD.Hud;
import com.belrobex.hoplite.engine.HopliteGame;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.world.World;
import com.google.android.gms.games.PlayGames;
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

    /** Taps the centre of a scene2d actor. */
    public Device tap(Actor actor) {
        Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        actor.getStage().stageToScreenCoordinates(p);
        return tap(p.x, p.y);
    }

    /** Taps a tile of the board: the middle of the screen points that the game picks it at. */
    public Device tap(Tile tile) {
        Vector2 at = at(tile);
        return tap(at.x, at.y);
    }

    /** The middle of the screen points (view pixels) that the game picks the tile at. */
    public Vector2 at(Tile tile) {
        float sx = 0, sy = 0;
        int n = 0;
        for (int x = 0; x < view().getWidth(); x += 2) {
            for (int y = 0; y < view().getHeight(); y += 2) {
                if (World.get().camera.pickScreenTile(x, y) == tile) {
                    sx += x;
                    sy += y;
                    n++;
                }
            }
        }
        if (n == 0) throw new AssertionError("tile not on screen: " + tile);
        return new Vector2(sx / n, sy / n);
    }

    /** The root of the HUD's stage, where the game screen's menus show. */
    public Actor hud() {
        return Hud.getCurrent().stage.getRoot();
    }

    /** The root of the showing MenuScreen's stage. */
    public Actor menu() {
        return ReflectionHelpers.<Stage>getField(game().getScreen(), "stage").getRoot();
    }

    /** The first visible actor under root showing the text (a Label, or a button's Label). */
    public static Actor find(Actor root, String text) {
        if (!root.isVisible()) return null;
        if (root instanceof Label && ((Label) root).getText().toString().contains(text)) return root;
        if (root instanceof Group) {
            for (Actor child : ((Group) root).getChildren()) {
                Actor found = find(child, text);
                if (found != null) return found;
            }
        }
        return null;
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
        PlayGames.signedIn = false;
        PlayGames.achievements.clear();
        PlayGames.snapshots.clear();
        PlayGames.conflicts.clear();
        PlayGames.events.clear();
        PlayGames.scores.clear();
        for (Achievement2 achievement : AchievementRegistry.getAll()) {
            ReflectionHelpers.setField(achievement, "progress", 0);
        }
    }
}
