/*
 * Robolectric tests inside a Fleece run. embark starts each test from a fresh main menu, seeds
 * MathUtils.random with 1 before Embark and calls FleeceRunTest.clearBoard, and stop ends the
 * device afterwards. tap scrolls a HUD button into view before tapping it, pauseMenu taps the top
 * bar's last child, and swipe drags across the GL view. One test covers the pause menu's dialogs
 * and the stalemate menu, the other covers swipe steps and safe moves.
 */
package com.belrobex.hoplite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.belrobex.hoplite.engine.HUD.Hud;
import com.belrobex.hoplite.engine.entity.Player;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.tile.TileType;
import com.belrobex.hoplite.engine.world.World;
import com.belrobex.hoplite.game.mode.FleeceMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** In a Fleece run: the pause menu's prayers, conduct and score, the stalemate menu, swipe and safe moves. */
@RunWith(RobolectricTestRunner.class)
public class FleeceMenusTest {
    Device device;
    Player player;

    @Before
    public void embark() {
        new Device().stop();
        Gdx.files.local("world.json").delete();
        device = new Device();
        device.tap(Device.find(device.menu(), "Quest for the Fleece")).frames(300);
        // Seeding just before Embark makes the random draws made from Embark on repeat on every
        // run of the test.
        MathUtils.random.setSeed(1);
        device.tap(Device.find(device.menu(), "Embark")).frames(1000);
        player = World.get().player;
        FleeceRunTest.clearBoard();
    }


    @After
    public void stop() {
        // Device.stop also resets static state shared by the tests in the one sandbox.
        device.stop();
    }

    /** Taps the button showing the text, scrolled into view. */
    void tap(String text) {
        Actor button = Device.find(device.hud(), text);
        // The text doubles as the failure message, naming the missing button.
        assertNotNull(text, button);
        while (!(button instanceof Button)) button = button.getParent();
        for (Actor p = button; p != null; p = p.getParent()) {
            if (p instanceof ScrollPane) {
                // Every enclosing ScrollPane is scrolled so the button's rectangle, in the pane's
                // content coordinates, is visible; updateVisualScroll applies it at once rather
                // than over frames.
                Vector2 at = button.localToActorCoordinates(((ScrollPane) p).getActor(), new Vector2());
                ((ScrollPane) p).scrollTo(at.x, at.y, button.getWidth(), button.getHeight());
                ((ScrollPane) p).updateVisualScroll();
            }
        }
        device.frames(100).tap(button).frames(800);
    }

    void pauseMenu() {
        Group bar = ReflectionHelpers.getField(Hud.getCurrent(), "topBar");
        // peek returns a libGDX Array's last element, so this taps the last child added to topBar.
        device.tap(bar.getChildren().peek()).frames(500);
    }

    @Test
    public void prayersConductScoreAndTheStalemateMenuWithSkipForfeitAndTheScoreHelp() {
        // Each pair is a button's text and text its dialog must show, which is gone again after
        // OK.
        String[][] entries = {{"Prayers", "not been offered any prayers"}, {"Conduct", "Atheist"}, {"Score", "Base score"}};
        for (String[] entry : entries) {
            pauseMenu();
            tap(entry[0]);
            assertNotNull(entry[1], Device.find(device.hud(), entry[1]));
            tap("OK");
            assertNull(Device.find(device.hud(), entry[1]));
        }

        // Lava all round, the leap's energy spent and the buckler cooling down: the spear thrown leaves no move.
        Tile start = player.getOrigin(), target = start.getNeighbor(1).getNeighbor(1);
        // target lies two steps along direction 1, outside the lava ring laid on every tile
        // adjacent to the start.
        for (Tile t : start.getAdjacent()) t.setType(TileType.LAVA);
        FleeceRunTest.footman(target);
        player.energyResource.setValue(0);
        player.boots.statBar.spend(4);
        device.tap(Hud.slots[2]).frames(300);
        device.tap(target).frames(1500);
        Actor warn = ReflectionHelpers.getField(Hud.getCurrent(), "warnButton");
        assertTrue(warn.isVisible());
        while (Device.find(device.hud(), "Hint") != null) tap("OK");
        // Passing a turn must raise FleeceMode's turn counter by exactly one.
        int turns = ((FleeceMode) World.get().mode).turns.get();
        device.tap(warn).frames(500);
        assertNotNull(Device.find(device.hud(), "no useful move"));
        tap("Pass a turn");
        assertEquals(turns + 1, ((FleeceMode) World.get().mode).turns.get());
        device.tap(warn).frames(500);
        tap("Forfeit");
        // Forfeit ends the run at once; 3000 ms of frames let the game-over screen appear before
        // its ? help is opened.
        assertEquals(World.TurnState.GAMEOVER, World.get().getTurnState());
        device.frames(3000);
        tap("?");
        assertNotNull(Device.find(device.hud(), "Base score"));
    }

    /** A drag on the GL view from its middle, three times as far as from one tile to the other: down, moves, up. */
    void swipe(Tile from, Tile toward) {
        Vector2 a = new Vector2(device.view().getWidth() / 2f, device.view().getHeight() / 2f);
        // Tile points are in view pixels, so the offset between the two tiles, tripled, is added
        // to the view's centre: tiles 40 pixels apart give a 120-pixel drag.
        Vector2 b = device.at(toward).sub(device.at(from)).scl(3).add(a);
        long t = SystemClock.uptimeMillis();
        device.view().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a.x, a.y, 0));
        // Five moves 20 ms apart walk evenly from a to b, and the up event at 120 ms ends the drag
        // at b.
        for (int i = 1; i <= 5; i++) {
            device.frames(20);
            Vector2 p = a.cpy().lerp(b, i / 5f);
            device.view().dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, p.x, p.y, 0));
        }
        device.view().dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, b.x, b.y, 0));
        device.frames(1500);
    }

    @Test
    public void aSwipeStepsTheWayItPointsAndASafeMoveWaitsForASecondTap() {
        device.game().setSwipeEnabled(true);
        // next carries across iterations, so each swipe starts from where the last one stepped to.
        Tile next = player.getOrigin();
        // A step, then a ring clear of the start tile: each swipe steps to the neighbour it points at.
        for (int d : new int[] {0, 0, 1, 2, 3, 4, 5}) {
            Tile here = next;
            next = here.getNeighbor(d);
            swipe(here, next);
            assertSame("direction " + d, next, player.getOrigin());
        }

        device.game().setSwipeEnabled(false);
        device.game().setSafeMoveActive(true);
        Tile here = next;
        next = here.getNeighbor(0);
        // With safe moves on, the first tap on a neighbour leaves the player in place and the
        // second tap makes the step.
        device.tap(next).frames(1500);
        assertSame(here, player.getOrigin());
        device.tap(next).frames(1500);
        assertSame(next, player.getOrigin());
    }
}
