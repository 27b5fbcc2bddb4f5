/*
 * Turns desktop keyboard input into debug commands that edit terrain, spawn monsters and items,
 * change statuses and player resources, and log tile and camera details. mouseMoved keeps the last
 * cursor position, and keyDown picks the tile under that position on each key press. keyDown and
 * keyUp track whether a shift key is down, which chooses between two key maps. Returning true
 * consumes a key, and returning false lets the input multiplexer pass it to the next processor.
 */
package com.belrobex.hoplite.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.Vector3;
import com.belrobex.hoplite.engine.HUD.Hud;
import com.belrobex.hoplite.engine.component.status.Status;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.entity.Prop;
import com.belrobex.hoplite.engine.menu.OverlayMenu;
import com.belrobex.hoplite.engine.tile.TileType;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.GameArray;
import com.belrobex.hoplite.engine.utility.Log2;
import com.belrobex.hoplite.engine.world.LevelMode;
import com.belrobex.hoplite.engine.world.World;
import com.belrobex.hoplite.game.mode.FleeceMode;
import com.belrobex.hoplite.game.construction.Bomb;
import com.belrobex.hoplite.game.monsters.Monster;
import com.belrobex.hoplite.game.upgrades.Upgrade;

public class DebugInputHandler extends InputAdapter {
    /**
     * Only its desktop flag is read here.
     */
    HopliteGame game;
    float mouseX;
    float mouseY;
    /**
     * While true, keyDown uses the shifted key map.
     */
    boolean shiftHeld = false;

    public DebugInputHandler (HopliteGame game) {
        this.game = game;
    }

    @Override
    public boolean keyDown (int keycode) {
        // On other builds every key returns false, so no debug command runs and the key passes on.
        if(!game.desktop) { return false; } // debug keys only on desktop

        // The non-short-circuit | gives the same result as || here because both sides are plain
        // comparisons.
        if (keycode == Keys.SHIFT_LEFT | keycode == Keys.SHIFT_RIGHT) {
            shiftHeld = true;
            return true;
        }

        // May be null when the cursor is not over a tile; F, L, W, P, S, T, X and Y check for that.
        final Tile tile = World.get().camera.pickScreenTileAt(mouseX, mouseY, false);

        // With shift held every key is consumed: this switch has no default, so unlisted keys
        // still return true.
        if (shiftHeld) {
            switch (keycode) {
            case Keys.F:
                if (tile != null) tile.setType(TileType.FLOOR);
                break;
            case Keys.L:
                if (tile != null) tile.setType(TileType.LAVA);
                break;
            case Keys.S:
                // Shifted S skips through the mode's option handler rather than acting on the
                // tile.
                World.get().mode.handleOption(FleeceMode.ACTION_SKIP);
                break;
            case Keys.W:
                if (tile != null) tile.setType(TileType.ROCK);
                break;
            case Keys.X:
                // Kills every Prop in the global entity list, passing no killer.
                for(Entity entity : Entity.entities) {
                    if(entity instanceof Prop) {
                        entity.killBy(null);
                    }
                }
                break;
            }

        } else {
            // Holds the entity on the cursor tile for the keys that act on one entity.
            Entity entity;
            switch (keycode) {
            case Keys.NUM_0:
                // 0 and 9 send actions 0 and -1 to the current mode.
                World.get().mode.onAction(0);
                break;
            case Keys.NUM_2:
                break;
            case Keys.NUM_9:
                World.get().mode.onAction(-1);
                break;
            case Keys.P:
                entity = tile == null ? null : tile.getEntity();

                if (entity != null) {
                    entity.addStatusFor(Status.StatusType.INVULN, 1);
                }
                break;
            case Keys.V:
                // Clears the pathfinder selection before running a line-of-sight test from the
                // player's origin to the cursor tile.
                TilePathfinder pf = TilePathfinder.INSTANCE;
                pf.clearSelection();
                pf.hasLineOfSight(World.get().player.getOrigin(), tile, true);
                break;
            case Keys.J:
                // J, K, M and N pass the cursor tile to the Monster factory methods.
                Monster.createFootman(tile);
                break;
            case Keys.K:
                Monster.createArcher(tile);
                break;
            case Keys.M:
                Monster.createWizard(tile);
                break;
            case Keys.N:
                Monster.createDemolitionist(tile);
                break;
            case Keys.S:
                entity = tile == null ? null : tile.getEntity();
                if (entity != null) {
                    entity.addStatusFor(Status.StatusType.STUNNED, 1);
                }
                break;
            case Keys.T:
                if (tile == null) {
                    Log2.log("Key", "no tile at cursor");
                } else {
                    Log2.log("Key", "=====");
                    Log2.log("Key", "at cursor: " + tile);
                    Log2.log("Key", "u,v,w: " + tile.cubeX + "," + tile.cubeY + "," + tile.cubeZ);
                    Log2.log("Key", "x,y: " + tile.pixelX + "," + tile.pixelY);

                    // Null entries in the adjacency list are skipped in the neighbour count logged
                    // below.
                    java.util.List<Tile> adjacent = tile.getAdjacent();
                    int notNull = 0;
                    for (Tile t : adjacent) {
                        if (t != null) {
                            notNull++;
                        }
                    }

                    Log2.log("Key", "fg: " + tile.getCoverEntity());
                    if(tile.getCoverEntity() != null) {
                        Log2.log("Key", "fg x: " + tile.getCoverEntity().graphic.positionX);
                    }

                    Log2.log("Key", "non-null neighbour count = " + notNull);
                    Log2.log("Key", "bg_base: " + tile.shadow.spriteName);
                    Log2.log("Key", "bg_base width: " + tile.shadow.getRegion().getRegionWidth());
                    Log2.log("Key", "bg_char: " + tile.sprite.spriteName);
                    Log2.log("Key", "overlay: " + tile.overlay.spriteName);
                    Log2.log("Key", "mark: " + tile.markCount);
                    // Logs three movement checks side by side: hasBlocker, isEnterable and
                    // isPassable.
                    Log2.log("Key", "blocked: " + tile.hasBlocker() + ". walkable: " + tile.isEnterable() + ". flyable: " + tile.isPassable());
                    Log2.log("Key", "visible: " + tile.isLit() + ". explored: " + tile.isRevealed());

                    Log2.log("Key", "walk dist: " + tile.costLow + " from: " + tile.neighborLow);
                    Log2.log("Key", "Terrain: " + tile.getType());
                    Log2.log("Key", "entities: " + tile.getEntities());
                }

                break;
            case Keys.X:
                entity = tile == null ? null : tile.getEntity();
                if (entity != null) {
                    // Unshifted X calls forceDie on the one entity under the cursor, unlike
                    // shifted X, which kills props.
                    entity.forceDie();
                }
                break;
            case Keys.Y:
                if (tile == null) {
                    Log2.log("Key", "no tile at cursor");
                } else {
                    Log2.log("Key", "at cursor: " + tile);
                }
                break;
            case Keys.C:
                break;
            case Keys.D: // construction item: bomb
                new Bomb().spawn(tile);
                break;
            case Keys.E:
                // E adds 10 health and F adds 1 energy to the player.
                World.get().player.healthResource.add(10);
                break;
            case Keys.F:
                World.get().player.energyResource.add(1);
                break;
            case Keys.G:
                // G and H call mortality.heal with -1 and +1.
                World.get().player.mortality.heal(-1);
                break;
            case Keys.H:
                World.get().player.mortality.heal(+1);
                break;
            case Keys.F2:
            case Keys.F6:
                break;
            case Keys.F3:
                Log2.log(this, "State = " + World.get().getTurnState());
                break;
            case Keys.F4:
                // mouse at screen view coords
                Log2.log(this, "mouse at screen: " + mouseX + ", " + mouseY);
                // unproject writes world coordinates back into its argument, so a new vector is
                // made rather than reusing the stored floats.
                Vector3 pos = new Vector3(mouseX, mouseY, 0);
                World.get().camera.unproject(pos);
                Log2.log(this, "mouse at cam: " + pos.x + ", " + pos.y);

                break;
            case Keys.F5:
                // F5 runs the HUD layout again at the current window size.
                Hud.getCurrent().onResize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
                break;
            case Keys.F8:
                // menu option: list all upgrades
                OverlayMenu.SimpleMenuBuilder myBuilder = new OverlayMenu.SimpleMenuBuilder().
                        withTitle("all upgrades");
                // Upgrades are copied into a GameArray so they can be sorted before being listed
                // in the menu.
                GameArray<Upgrade> upgradeArray = new GameArray<Upgrade>();
                for (Upgrade upgrade : Upgrade.all()) {
                    upgradeArray.add(upgrade);
                }
                upgradeArray.sort();
                for (Upgrade upgrade : upgradeArray) {
                    myBuilder.addObject(upgrade);
                }
                World.get().mode.showMenu(myBuilder);
                break;
            case Keys.F9:
            case Keys.F10:
            case Keys.F11:
                break;
            case Keys.F12:
                // F12 switches the level to LevelMode.DEBUG.
                World.get().level.setMode(LevelMode.DEBUG);
                break;
            default:
                // Only unlisted unshifted keys reach here; returning false lets other processors
                // handle them.
                return false;
            }
        }
        // Matched keys are consumed, including the cases with no action such as NUM_2, C, F2, F6
        // and F9 to F11.
        return true;

    }

    Tile getCursorTile () {
        // Same pick as in keyDown, using the last stored mouse position.
        return World.get().camera.pickScreenTileAt(mouseX, mouseY, false);
    }

    @Override
    public boolean mouseMoved (int x, int y) {
        // Stored as floats for the tile pick and the camera unproject.
        mouseX = x;
        mouseY = y;
        // Returns false, so moves are never consumed here.
        return false;
    }

    @Override
    public boolean keyUp (int keycode) {
        if (keycode == Keys.SHIFT_LEFT | keycode == Keys.SHIFT_RIGHT) {
            shiftHeld = false;
            return true;
        }

        // Only shift releases are consumed.
        return false;
    }

}
