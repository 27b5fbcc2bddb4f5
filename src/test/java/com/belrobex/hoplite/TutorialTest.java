/*
 * Plays tutorial lessons through Device taps and checks lesson progress in puzzle.prog, footmen
 * counts, the player's tile, HUD slots and messages. Each test first reaches the lesson list
 * through lessonList. It then taps tiles by row and column through tile and dismisses dialogs with
 * option. Progress holds 0 for an opened lesson and 1 for a finished one, as the move test reads
 * after its ladder.
 */
package com.belrobex.hoplite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.belrobex.hoplite.engine.HUD.Hud;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.entity.Player;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.world.World;
import com.belrobex.hoplite.game.mode.FleeceMode;
import com.belrobex.hoplite.game.mode.PuzzleMode;
import com.belrobex.hoplite.game.monsters.Archer;
import com.belrobex.hoplite.game.monsters.Footman;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The tutorial: the lesson list, lessons played by taps to their ladder, death, and Embark. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    /** Starts at the main menu with the given lesson opened (as finishing the one before does), taps Tutorial. */
    private static Device lessonList(String open) {
        // The first start plays the welcome lesson and saves world.json. Deleting that file makes
        // the next start open the main menu, where Tutorial is.
        new Device().stop();
        Gdx.files.local("world.json").delete();
        Device device = new Device();
        Preferences prefs = Gdx.app.getPreferences("puzzle.prog");
        // Storing 0 opens the named lesson: open "BASH" writes PUZZLE_BASIC_BASH = 0, while null
        // opens nothing extra.
        if (open != null) prefs.putInteger("PUZZLE_BASIC_" + open, 0);
        prefs.flush();
        device.tap(Device.find(device.menu(), "Tutorial")).frames(500);
        return device;
    }


    /**
     * Runs 1500 ms of frames after the tap, so the move and the monsters' turn finish before the
     * next check.
     */
    private static Device tile(Device device, int row, int col) {
        return device.tap(World.get().level.tileAt(row, col)).frames(1500);
    }

    /** Taps a button of the HUD's menu, scrolled into view first (the test display is small). */
    private static Device option(Device device, String text) {
        Actor label = Device.find(device.hud(), text);
        // Each enclosing ScrollPane is scrolled fully down (percent 1). updateVisualScroll applies
        // the scroll at once, so the tap lands where the label now is.
        for (Actor a = label; a != null; a = a.getParent()) {
            if (a instanceof ScrollPane) ((ScrollPane) a).setScrollPercentY(1);
            if (a instanceof ScrollPane) ((ScrollPane) a).updateVisualScroll();
        }
        return device.frames(100).tap(label).frames(1500);
    }

    private static int footmen() {
        int n = 0;
        // Counts only footmen still on a tile, so one pushed into lava drops out of the count.
        for (Entity e : Entity.entities) if (e instanceof Footman && e.hasTile()) n++;
        return n;
    }

    @Test
    public void theMoveLessonReachesItsLadderAndTheLeapLessonOpens() {
        Device device = lessonList(null);
        // The label sits two parents below its Button; with no extra lesson opened, Leap stays
        // disabled.
        assertTrue(((Button) Device.find(device.menu(), "Leap").getParent().getParent()).isDisabled());
        device.tap(Device.find(device.menu(), "Move")).frames(1000);
        assertTrue(World.get().mode instanceof PuzzleMode);

        // Each target is tapped twice; after the pair the player stands on it, and the pair at (8,
        // 5) finishes the lesson.
        tile(device, 4, 9);
        tile(device, 4, 9);
        assertEquals(World.get().level.tileAt(4, 9), World.get().player.getOrigin());
        tile(device, 8, 5);
        tile(device, 8, 5);

        Preferences prefs = World.get().mode.getPreferences();
        // -1 as the default tells a key that was never written apart from 0 (opened) and 1
        // (finished).
        assertEquals(1, prefs.getInteger("PUZZLE_BASIC_MOVE", -1));
        assertEquals(0, prefs.getInteger("PUZZLE_BASIC_JUMP", -1));
        // The leap lesson: its start, and the hand on the boots slot.
        assertEquals(World.get().level.tileAt(4, 1), World.get().player.getOrigin());
        assertEquals(1, (int) ReflectionHelpers.getField(Hud.getCurrent(), "selectedSlot"));
        device.stop();
    }

    @Test
    public void theBashLessonPushesFootmenIntoLavaAndTheLastLadderOffersEmbark() {
        Device device = lessonList("BASH");
        device.tap(Device.find(device.menu(), "Bash")).frames(1000);
        assertEquals(2, footmen());

        // Arms slot 0 and then aims it at (4, 2); one footman is gone after the turn.
        device.tap(Hud.slots[0]).frames(1500);
        tile(device, 4, 2);
        assertEquals(1, footmen());
        option(device, "OK");
        tile(device, 4, 4);
        device.tap(Hud.slots[0]).frames(1500);
        tile(device, 4, 5);
        assertEquals(0, footmen());
        tile(device, 8, 5);

        assertEquals(1, World.get().mode.getPreferences().getInteger("PUZZLE_BASIC_BASH", -1));
        assertNotNull(Device.find(device.hud(), "Tutorial complete"));
        option(device, "Embark");
        // Embark leaves the tutorial for a fleece run, whose HUD holds boots, buckler and weapon
        // in slots 0 to 2.
        assertTrue(World.get().mode instanceof FleeceMode);
        Player player = World.get().player;
        assertSame(player.boots, Hud.slots[0].getEntity());
        assertSame(player.buckler, Hud.slots[1].getEntity());
        assertSame(player.weapon, Hud.slots[2].getEntity());
        device.tap(Hud.slots[1]).frames(300);
        assertSame(player.buckler.energyAbility, player.getActiveAbility());
        // The aimed slot shows the cancel icon: a second tap ends the aim.
        device.tap(Hud.slots[1]).frames(300);
        assertFalse(player.hasActiveAbility());
        device.stop();
    }

    @Test
    public void dyingShowsTheHintAndRestartGuidesTheWay() {
        Device device = lessonList("INSPECT");
        device.tap(Device.find(device.menu(), "Inspect")).frames(1000);
        // inspectButton is private to Hud and is read by reflection; the tap on (1, 6) that
        // follows inspects that tile.
        device.tap(ReflectionHelpers.<Actor>getField(Hud.getCurrent(), "inspectButton")).frames(500);
        tile(device, 1, 6);
        option(device, "OK");
        // On the first try the lesson shows no guide tile.
        assertFalse(World.get().player.hasTutorialTile());
        // Toward the ladder, stepping into the archer's line where a step can.
        Archer archer = Entity.entities.firstOfType(Archer.class);
        // A fixed seed makes the archer's random choices repeat on every run.
        MathUtils.random.setSeed(1);
        // At most 12 steps. Each step goes to the last empty neighbor that the archer's first
        // ability can target from the archer's tile. When there is none, (4, 9) is tapped instead.
        for (int i = 0; i < 12 && !World.get().player.isDead(); i++) {
            Tile next = World.get().level.tileAt(4, 9);
            for (Tile t : World.get().player.getOrigin().getAdjacent()) {
                if (t.getEntity() == null && archer.mind.abilities.get(0).targetableTilesFrom(archer.getOrigin()).contains(t)) next = t;
            }
            device.tap(next).frames(1500);
        }
        // Extra frames let the last shot and the death take effect before the checks.
        device.frames(1500);

        assertTrue(World.get().player.isDead());
        assertNotNull(Device.find(device.hud(), "Use Inspect"));
        option(device, "Restart lesson");
        assertFalse(World.get().player.isDead());
        device.tap(ReflectionHelpers.<Actor>getField(Hud.getCurrent(), "inspectButton")).frames(500);
        tile(device, 1, 6);
        // After one death the lesson shows the way: the hand on the next tile.
        assertTrue(World.get().player.hasTutorialTile());
        device.stop();
    }
}
