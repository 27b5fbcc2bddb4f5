/*
 * Plays a seeded Fleece run end to end by tapping board tiles, HUD slots and menu buttons of a
 * started game, then checks the player, the monsters, the run's counters, the saved run and the
 * score file. Before each test, embark starts the game once and throws that start away, deletes
 * any saved run, seeds the random generator and embarks, so every test starts on the same depth-1
 * board. Most tests call clearBoard and then place their own footmen or lava, so each outcome
 * depends only on what the test sets up. Starting a new Device reloads the saved run, which is how
 * the tests check persistence.
 */
package com.belrobex.hoplite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.belrobex.hoplite.engine.HUD.Hud;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.entity.Player;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.tile.TileType;
import com.belrobex.hoplite.engine.world.HexBoard;
import com.belrobex.hoplite.engine.world.World;
import com.belrobex.hoplite.game.features.Altar;
import com.belrobex.hoplite.game.features.Fleece;
import com.belrobex.hoplite.game.features.Portal;
import com.belrobex.hoplite.game.mode.FleeceMode;
import com.belrobex.hoplite.game.monsters.Archer;
import com.belrobex.hoplite.game.monsters.Footman;
import com.belrobex.hoplite.game.monsters.Monster;
import com.belrobex.hoplite.game.upgrades.God;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A Fleece run through taps: the lobby, turns, the spear, boots and buckler, altars, ladder, death, victory. */
@RunWith(RobolectricTestRunner.class)
public class FleeceRunTest {
    Device device;
    Player player;

    /** From the main menu: Fleece, the lobby, Embark (a seeded board). */
    @Before
    public void embark() {
        // Its stop also resets the static Play Games and achievement state, so the second start
        // reaches the main menu with nothing left over.
        new Device().stop();
        // Without a saved run the menu begins a new run at depth 1 instead of resuming an old one.
        Gdx.files.local("world.json").delete();
        device = new Device();
        device.tap(Device.find(device.menu(), "Quest for the Fleece")).frames(300);
        assertNotNull(Device.find(device.menu(), "Descend through the depths"));
        // The seed is set just before Embark, so the generated board, and every neighbour path the
        // tests walk, comes out the same on each run.
        MathUtils.random.setSeed(1);
        device.tap(Device.find(device.menu(), "Embark")).frames(1000);
        player = World.get().player;
        assertEquals(1, mode().zone.difficulty.get());
        assertSame(World.get().level.startTile, player.getOrigin());
    }

    @After
    public void stop() {
        // Tests that restart the game reassign device, so this stops whichever instance is
        // current.
        device.stop();
    }


    static FleeceMode mode() {
        // The cast holds only while Fleece is the running mode, as embark makes it.
        return (FleeceMode) World.get().mode;
    }

    /** Takes the monsters and the lava off the board, leaving the player, altar and ladder. */
    static void clearBoard() {
        // Only monsters are removed, so the altar, ladder, fleece and portal stay for the tests
        // that use them.
        for (Entity e : Entity.entities) if (e instanceof Monster) e.removeFromWorld();
        for (Tile t : HexBoard.allTiles) if (t.type == TileType.LAVA) t.setType(TileType.FLOOR);
    }

    /** A footman on the tile, awake as the level's own monsters are after restartLevel. */
    static Footman footman(Tile tile) {
        Footman f = new Footman();
        f.setTile(tile);
        f.mind.needsReplan = false;
        return f;
    }

    static Tile freeNeighbour(Tile tile) {
        // Only empty FLOOR tiles qualify, and the first in getAdjacent's order is returned.
        for (Tile t : tile.getAdjacent()) if (t.getEntity() == null && t.type == TileType.FLOOR) return t;
        throw new AssertionError("no free neighbour of " + tile);
    }

    /** Taps a menu button showing the text, scrolled into view as a user would drag it. */
    void tapButton(String text) {
        // The text sits on a Label inside the button, so the loop climbs to the Button; a missing
        // Button or ScrollPane ancestor ends in a NullPointerException.
        Actor button = Device.find(device.hud(), text);
        while (!(button instanceof Button)) button = button.getParent();
        Actor pane = button;
        while (!(pane instanceof ScrollPane)) pane = pane.getParent();
        // The position is taken in the pane's content actor, the space scrollTo works in.
        Vector2 at = button.localToActorCoordinates(((ScrollPane) pane).getActor(), new Vector2());
        ((ScrollPane) pane).scrollTo(at.x, at.y, button.getWidth(), button.getHeight());
        ((ScrollPane) pane).updateVisualScroll();
        device.frames(100);
        device.tap(button).frames(800);
    }

    @Test
    public void aTapMovesThePlayerAMonsterAnswersAndTheSavedRunResumes() {
        clearBoard();
        Tile start = player.getOrigin();
        Footman f = footman(start.getNeighbor(1).getNeighbor(1).getNeighbor(1).getNeighbor(1));
        // Measured from the tile the player moves to, so a smaller distance afterwards can only
        // come from the footman moving closer.
        int before = start.getNeighbor(0).hexDistance(f.getOrigin());
        device.tap(start.getNeighbor(0)).frames(1500);
        assertSame(start.getNeighbor(0), player.getOrigin());
        assertEquals(1, mode().turns.get());
        assertTrue(player.getOrigin().hexDistance(f.getOrigin()) < before);
        Tile here = player.getOrigin(), there = f.getOrigin();
        // The new Device below has to resume from what was stored when this one stops.
        device.stop();

        device = new Device();
        assertEquals(1, mode().zone.difficulty.get());
        assertEquals(1, mode().turns.get());
        // Coordinates are compared instead of instances, since the reloaded board holds new Tile
        // objects.
        assertTrue(World.get().player.getOrigin().sameCoords(here));
        assertTrue(Entity.entities.firstOfType(Footman.class).getOrigin().sameCoords(there));
    }

    @Test
    public void anArcherOutOfLineMovesOnItsBestPlan() {
        clearBoard();
        Tile s = player.getOrigin();
        Archer archer = new Archer();
        // Three steps along direction 1 and one along 2 leave the archer off a straight line from
        // the player, so the test checks that it moves.
        archer.setTile(s.getNeighbor(1).getNeighbor(1).getNeighbor(1).getNeighbor(2));
        archer.mind.needsReplan = false;
        Tile from = archer.getOrigin();
        device.tap(s.getNeighbor(0)).frames(1500);
        assertSame(s.getNeighbor(0), player.getOrigin());
        assertNotSame(from, archer.getOrigin());
    }

    @Test
    public void lungeStabAndThrowKillAndTheSpearIsPickedUp() {
        clearBoard();
        Tile s = player.getOrigin();
        // Two tiles away along direction 1, so the player's step onto neighbour 1 ends next to it
        // for the lunge.
        Footman lunged = footman(s.getNeighbor(1).getNeighbor(1));
        device.tap(s.getNeighbor(1)).frames(1500);
        // Either a dead footman or one taken off the board counts as killed.
        assertTrue(lunged.isDead() || !lunged.hasTile());

        s = player.getOrigin();
        // Neighbours 0 and 1 of a hex touch, so this footman is next to the player both before and
        // after the step.
        Footman stabbed = footman(s.getNeighbor(0));
        device.tap(s.getNeighbor(1)).frames(1500);
        assertTrue(stabbed.isDead() || !stabbed.hasTile());
        // One kill from the lunge and one from the stab.
        assertEquals(2, mode().kills.get());

        s = player.getOrigin();
        Tile target = s.getNeighbor(1).getNeighbor(1);
        Footman hit = footman(target);
        // Slot 2 picks the spear throw; the target is two tiles away along direction 1.
        device.tap(Hud.slots[2]).frames(300);
        device.tap(target).frames(1500);
        assertTrue(hit.isDead() || !hit.hasTile());
        assertFalse(player.hasWeapon());
        assertSame(target, player.weapon.getOrigin());
        // Neighbour 1 of s is next to the target, so these two taps walk onto the spear.
        device.tap(s.getNeighbor(1)).frames(1000);
        device.tap(target).frames(1000);
        assertTrue(player.hasWeapon());
    }

    @Test
    public void aLeapAndABashThatPushesAMonsterIntoLava() {
        clearBoard();
        Tile s = player.getOrigin();
        Tile landing = s.getNeighbor(1).getNeighbor(1);
        // Slot 1 picks the leap, landing two tiles away.
        device.tap(Hud.slots[1]).frames(300);
        device.tap(landing).frames(1500);
        assertSame(landing, player.getOrigin());

        Footman f = footman(landing.getNeighbor(0));
        // The lava is the next tile past the footman along direction 0, so a bash from landing
        // pushes it straight in.
        landing.getNeighbor(0).getNeighbor(0).setType(TileType.LAVA);
        device.tap(Hud.slots[0]).frames(300);
        device.tap(landing.getNeighbor(0)).frames(2000);
        assertTrue(f.isDead());
        assertSame(landing, player.getOrigin());
    }

    @Test
    public void aPrayerChangesTheLeapAndCostsHealthThenTheLadderLeadsDown() {
        clearBoard();
        Altar altar = Entity.entities.firstOfType(Altar.class);
        // Boots is forced so the prayer offers Long Leap whatever god the seed put on the altar.
        altar.god = God.boots;
        World.get().interactWithTile(freeNeighbour(altar.getOrigin()));
        device.frames(300);
        int range = player.buckler.energyAbility.maxRange;
        // Tapping the altar from beside it asks for confirmation, then tapButton picks the offered
        // prayer.
        device.tap(altar.getOrigin()).frames(800);
        device.tap(Device.find(device.hud(), "OK")).frames(800);
        tapButton("Long Leap");
        assertEquals(range + 1, player.buckler.energyAbility.maxRange);
        // Max and current health both at 2 show the prayer's health cost.
        assertEquals(2, player.healthResource.getCurrent());
        assertEquals(2, player.healthResource.getMax());

        Tile ladder = mode().zone.shrine.getOrigin();
        World.get().interactWithTile(freeNeighbour(ladder));
        device.frames(300);
        // 3000 ms covers the descent and the generation of the next board.
        device.tap(ladder).frames(3000);
        assertEquals(2, mode().zone.difficulty.get());
        assertSame(World.get().level.startTile, player.getOrigin());
        device.stop();

        device = new Device();
        assertEquals(2, mode().zone.difficulty.get());
        // Both the leap range and the reduced max health survive a restart.
        assertEquals(range + 1, World.get().player.buckler.energyAbility.maxRange);
        assertEquals(2, World.get().player.healthResource.getMax());
    }

    @Test
    public void deathEndsTheRunWithItsScoreInTheTopTen() {
        clearBoard();
        Tile s = player.getOrigin();
        // At 1 health a single footman hit ends the run.
        player.healthResource.setValue(1);
        // Next to neighbour 1, the tile the player steps onto.
        footman(s.getNeighbor(1).getNeighbor(2));
        device.tap(s.getNeighbor(1)).frames(4000);
        assertEquals(World.TurnState.GAMEOVER, World.get().getTurnState());
        assertNotNull(Device.find(device.hud(), "You died"));
        // The saved run is deleted on death, so the next start does not resume it.
        assertFalse(Gdx.files.local("world.json").exists());
        String scores = Gdx.files.local("fleece-scores.json").readString();
        // The total written to the file has to match the 6 later shown on the score screen.
        assertTrue(scores, scores.contains("total:" + (3 + 3) + ",") && scores.contains("victory:false"));
        tapButton("OK");
        assertNotNull(Device.find(device.menu(), "Score"));
        assertNotNull(Device.find(device.menu(), "6"));
    }

    @Test
    public void theFleeceDepthLocksTheLadderAndAPortalWithTheFleeceWins() {
        // Depth is set to 15 so one descent reaches 16.
        mode().zone.difficulty.setRaw(15);
        Tile ladder = mode().zone.shrine.getOrigin();
        clearBoard();
        World.get().interactWithTile(freeNeighbour(ladder));
        device.frames(300);
        device.tap(ladder).frames(3000);
        assertEquals(16, mode().zone.difficulty.get());

        clearBoard();
        ladder = mode().zone.shrine.getOrigin();
        World.get().interactWithTile(freeNeighbour(ladder));
        device.frames(300);
        device.tap(ladder).frames(1500);
        // At depth 16 the ladder shows this message and does not descend, as the unchanged depth
        // below confirms.
        assertNotNull(Device.find(device.hud(), "The free game ends at depth 16."));
        device.tap(Device.find(device.hud(), "OK")).frames(800);
        assertEquals(16, mode().zone.difficulty.get());

        Tile fleece = Entity.entities.firstOfType(Fleece.class).getOrigin();
        World.get().interactWithTile(freeNeighbour(fleece));
        device.frames(300);
        device.tap(fleece).frames(1500);
        tapButton("Take the Golden Fleece");
        device.tap(Device.find(device.hud(), "OK")).frames(800);
        assertTrue(player.hasFleece);

        Tile portal = Entity.entities.firstOfType(Portal.class).getOrigin();
        World.get().interactWithTile(freeNeighbour(portal));
        device.frames(300);
        // Entering the portal while holding the fleece ends the run as a victory.
        device.tap(portal).frames(4000);
        assertNotNull(Device.find(device.hud(), "Victory!"));
        assertTrue(Gdx.files.local("fleece-scores.json").readString().contains("victory:true"));
    }
}
