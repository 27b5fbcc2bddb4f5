/*
 * Robolectric tests that drive the challenge screens through Device: each starts from a fresh main
 * menu, finds widgets by their label text, taps them or presses Back, and runs frames so the game
 * can react. Private fields such as the screen's stage and panel are read by reflection, and
 * reachPortal plays through three levels to reach the end dialog. Each test ends with
 * device.stop(), which also resets shared static state.
 */
package com.belrobex.hoplite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.belrobex.hoplite.engine.GameMode;
import com.belrobex.hoplite.engine.HUD.Hud;
import com.belrobex.hoplite.engine.ScreenRenderer;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.menu.MenuPanel;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.tile.TileType;
import com.belrobex.hoplite.engine.utility.DrawableWidget;
import com.belrobex.hoplite.engine.world.World;
import com.belrobex.hoplite.game.features.Portal;
import com.belrobex.hoplite.game.mode.ChallengeMode;
import com.belrobex.hoplite.game.mode.ChallengeOneMode;
import com.belrobex.hoplite.game.monsters.Monster;
import com.belrobex.hoplite.game.screens.ChallengesScreen;
import java.util.Calendar;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Challenge mode: the daily screen behind premium, the numbered lists, a challenge from gifts to portal. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {
    Device device;

    /** The main menu, as a later start shows it. */
    void mainMenu() {
        // Starting and stopping one device first makes the next start a later one, and deleting
        // the local world.json leaves no saved world to load.
        new Device().stop();
        Gdx.files.local("world.json").delete();
        device = new Device();
    }

    Actor screen() {
        // The showing screen must hold a private Stage field named stage; its root is the tree
        // Device.find searches.
        Stage stage = ReflectionHelpers.getField(device.game().getScreen(), "stage");
        return stage.getRoot();
    }

    /** Drags the screen up until the text shows, then taps it. */
    void scrollToAndTap(String text) {
        // This makes up to 40 drags, and a label counts as on screen once its stage y, measured up
        // from the bottom, is above 0. If the label never shows, find returns null and the tap
        // fails.
        for (int i = 0; i < 40; i++) {
            Actor a = Device.find(screen(), text);
            if (a != null && a.localToStageCoordinates(new Vector2()).y > 0) break;
            drag();
        }
        device.tap(Device.find(screen(), text)).frames(500);
    }

    /** Drags the screen up from near the bottom to near the top, slowly. */
    void drag() {
        long t = SystemClock.uptimeMillis();
        // View y grows downward, so moving from 90% to 10% of the height pulls the content up;
        // events are stamped 500 ms apart, and 600 ms of frames let the scroll settle.
        float x = device.view().getWidth() / 2f, h = device.view().getHeight();
        device.view().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, h * 0.9f, 0));
        device.frames(20);
        device.view().dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x, h * 0.1f, 0));
        device.frames(20);
        device.view().dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, h * 0.1f, 0));
        device.frames(600);
    }

    float scrollY() {
        MenuPanel panel = ReflectionHelpers.getField(device.game().getScreen(), "panel");
        return panel.scrollPane.getScrollY();
    }

    Drawable icon(String text) {
        // The loop climbs from the label to its ChoiceButton, whose private iconImage widget holds
        // the icon; a label outside any ChoiceButton runs out of parents and throws.
        Actor a = Device.find(screen(), text);
        while (!(a instanceof MenuPanel.ChoiceButton)) a = a.getParent();
        return ((DrawableWidget) ReflectionHelpers.getField(a, "iconImage")).getDrawable();
    }

    /** Plays the three levels: each cleared of monsters, the player beside the exit, which is tapped. */
    void reachPortal() {
        for (int level = 1; level <= 3; level++) {
            World world = World.get();
            assertNotNull(Device.find(device.hud(), "Depth " + level + " / 3"));
            Tile exit = world.level.exitTile;
            assertEquals(level == 3, exit.getEntities().get(0) instanceof Portal);
            for (Entity e : Entity.entities) if (e instanceof Monster) e.removeFromWorld();
            // The loop does not stop at the first match, so the player ends on the last free floor
            // tile next to the exit.
            for (Tile t : exit.getAdjacent()) if (t.getType() == TileType.FLOOR && t.getEntities().isEmpty()) world.player.setTile(t);
            device.frames(500);
            // 3000 ms of frames give the tap on the exit time to take effect before the next level
            // is checked.
            device.tap(exit).frames(3000);
        }
    }

    @Test
    public void theListsShowNamedChallengesInRememberedPages() {
        mainMenu();
        device.tap(Device.find(screen(), "Challenges")).frames(1000);
        assertNotNull(Device.find(screen(), "Daily challenge"));
        assertNotNull(Device.find(screen(), "Get premium"));
        assertNull(Device.find(screen(), "Normal"));

        // What the Normal button (shown to premium users) does.
        device.game().startMode(ChallengeOneMode.class);
        device.frames(1000);
        assertTrue(device.game().getScreen() instanceof ChallengesScreen);
        // The first listed challenge is named from seed SEED_THRESHOLD + 1.
        String name = ChallengesScreen.nameGenerator.generateWithSeed(ChallengeMode.SEED_THRESHOLD + 1);
        assertEquals("#1 " + name, ((Label) Device.find(screen(), "#1 ")).getText().toString());
        assertNull(Device.find(screen(), "Previous"));
        // Next pages forward: the next page starts at #101 and no longer lists #1, and only that
        // page offers Previous.
        scrollToAndTap("Next");
        assertNotNull(Device.find(screen(), "#101 "));
        assertNull(Device.find(screen(), "#1 "));
        assertNotNull(Device.find(screen(), "Previous"));
        drag();
        device.frames(2000);
        // A drag plus 2000 ms of frames leaves the list scrolled; this offset is what the reopened
        // screen must restore.
        float scrolled = scrollY();
        assertTrue(scrolled > 0);

        device.key(KeyEvent.KEYCODE_BACK).frames(1000);
        assertNotNull(Device.find(screen(), "Daily challenge"));
        device.game().startMode(ChallengeOneMode.class);
        device.frames(1000);
        assertNotNull(Device.find(screen(), "#101 "));
        // Leaving with Back and reopening keeps both the second page and the scroll offset, within
        // one unit.
        assertEquals(scrolled, scrollY(), 1);
        device.stop();
    }

    @Test
    public void aNumberedChallengeGivesItsSeededGiftsAndItsPortalMarksItDone() {
        mainMenu();
        device.game().startMode(ChallengeOneMode.class);
        device.frames(1000);
        device.tap(Device.find(screen(), "#1 ")).frames(2000);
        assertTrue(device.game().getScreen() instanceof ScreenRenderer);
        assertTrue(World.get().mode instanceof ChallengeOneMode);
        assertNotNull(Device.find(device.hud(), "Depth 1 / 3"));
        // The build of seed 100001: its top gifts.
        assertNotNull(Device.find(device.hud(), "Gifts"));
        assertNotNull(Device.find(device.hud(), "Fortitude"));
        assertNotNull(Device.find(device.hud(), "Recall"));
        device.key(KeyEvent.KEYCODE_BACK).frames(1000);
        assertNull(Device.find(device.hud(), "Gifts"));

        // A second Back opens a HUD menu whose View gifts button shows the same gifts again.
        device.key(KeyEvent.KEYCODE_BACK).frames(1000);
        device.tap(Device.find(device.hud(), "View gifts")).frames(1000);
        assertNotNull(Device.find(device.hud(), "Fortitude"));
        device.key(KeyEvent.KEYCODE_BACK).frames(1000);

        reachPortal();
        assertNotNull(Device.find(device.hud(), "Challenge complete"));
        device.tap(Device.find(device.hud(), "OK")).frames(2000);
        assertTrue(device.game().getScreen() instanceof ChallengesScreen);
        // After the win the list is back: #1 carries Hud.completeDimIcon and #2 carries
        // Hud.completeIcon, compared with equals.
        assertEquals(Hud.completeDimIcon, icon("#1 "));
        assertEquals(Hud.completeIcon, icon("#2 "));
        device.stop();
    }

    @Test
    public void aFirstTryDailyWinAddsToTheStreak() {
        mainMenu();
        device.tap(Device.find(screen(), "Challenges")).frames(1000);
        GameMode mode = World.get().mode;
        // Starting the streak at 2 lets the win's effect show as 3.
        mode.setPreference("CHALLENGE_DAILY_STREAK", 2);
        Calendar c = Calendar.getInstance(Locale.ENGLISH);
        // Calendar months count from 0, so month * 31 + day is at most 372, under 400, and each
        // day of a year gets its own seed.
        long seed = c.get(Calendar.YEAR) * 400 + c.get(Calendar.MONTH) * 31 + c.get(Calendar.DAY_OF_MONTH);
        // What the daily's Embark button (shown to premium users) does.
        mode.startRun(seed);
        // Back closes the menu the run opens with before the levels are played.
        device.frames(2000).key(KeyEvent.KEYCODE_BACK).frames(1000);
        reachPortal();
        assertNotNull(Device.find(device.hud(), "Challenge complete"));
        // The win stores 1 under the seed's decimal string and raises the streak from 2 to 3.
        assertEquals(1, mode.getPreferences().getInteger(String.valueOf(seed), 0));
        assertEquals(3, mode.getPreferences().getInteger("CHALLENGE_DAILY_STREAK", 0));
        device.tap(Device.find(device.hud(), "OK")).frames(2000);
        assertNotNull(Device.find(screen(), "Daily challenge"));
        device.stop();
    }
}
