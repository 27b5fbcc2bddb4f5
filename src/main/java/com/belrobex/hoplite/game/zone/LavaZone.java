/*
 * Builds a lava level from a seeded generator: a hex board with LAVA tiles and an exit feature,
 * which is a Portal on the special level and a Ladder otherwise. Random lava tiles are turned back
 * to floor until the start can reach the exit. The generator is then reseeded and monsters are
 * spawned, rejecting those that threaten the start area and any footman cut off from the exit.
 * generate always returns true.
 */
package com.belrobex.hoplite.game.zone;

import com.badlogic.gdx.math.MathUtils;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.entity.Ladder;
import com.belrobex.hoplite.engine.entity.LockableEntity;
import com.belrobex.hoplite.engine.entity.Prop;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.Log2;
import com.belrobex.hoplite.engine.utility.TileUtils;
import com.belrobex.hoplite.engine.world.HexBoard;
import com.belrobex.hoplite.engine.world.World;
import com.belrobex.hoplite.engine.world.Zone;
import com.belrobex.hoplite.game.features.Portal;
import com.belrobex.hoplite.game.monsters.Archer;
import com.belrobex.hoplite.game.monsters.Demolitionist;
import com.belrobex.hoplite.game.monsters.Footman;
import com.belrobex.hoplite.game.monsters.Monster;
import com.belrobex.hoplite.game.monsters.Wizard;

import java.util.List;

public class LavaZone extends Zone {

    //region Fields
    public long seed = 1;
    /**
     * Level feeds the reseed value, the monster count, and the portal-or-ladder choice in
     * placeFeature.
     */
    public int level = 1;
    public transient Tile exitTile;
    /**
     * Static, so every LavaZone shares this value; the level equal to it gets a Portal instead of
     * a Ladder.
     */
    public static int specialLevel = 3;
    //endregion

    //region Main
    @Override
    public boolean generate() {
        World w = world;
        w.level = HexBoard.build(w, Zone.DEFAULT_LAYOUT);
        // Seeding after the board is built makes the lava layout repeat for the same seed and
        // level.
        reseedRandom();
        // starting state;
        Tile initialTile = startTile(w.level);
        List<Tile> lavaLocations = w.level.takeFreeTiles(4, 5, LAVA);
        exitTile = placeFeature(w.level);
        // check for reachabilty, remove lava until exit is reachable
        while (!w.level.isReachable(initialTile, exitTile)){
            Log2.log(this, "removing lava");
            Tile toRemove = TileUtils.pickRandom(lavaLocations);
            toRemove.setType(FLOOR);
            lavaLocations.remove(toRemove);
        }
        // Reseeding again keeps monster spawns the same however many random picks the lava removal
        // loop used.
        reseedRandom();
        spawnMonsters(w.level.freeTiles, this.exitTile);
        return true;
    }

    Tile placeFeature(HexBoard board){
        board.clearAround(world.level.exitTile);
        LockableEntity going = this.level == specialLevel ? new Portal() : new Ladder();
        going.setTile(world.level.exitTile);
        return world.level.exitTile;
    }

    Prop createMonster(Tile tile, int index){
        Monster result;

        switch (index % 4){
            case 0: result = new Footman(); break;
            case 1: result = new Archer(); break;
            case 2: result = new Demolitionist(); break;
            case 3: result = new Wizard(); break;
            default: return null;
       }
        result.setTile(tile);
        return result;
    }

    void spawnMonsters(List<Tile> freeTiles, Tile exit){
        // Level 1 gives (1+27)*7/10+2 = 21 monsters; the late-game count replaces this with 10 to
        // 13.
        int monsterCount = ( (level + 27) * 7 / 10) + 2;
        if (isLateGame()){ monsterCount = MathUtils.random(3) + 10; }

        Tile bordering = TileUtils.pickRandom( world.level.startTile.getAdjacent());

        for (int i = 0; i < monsterCount; i++){
            Tile location;
            boolean good = false;
            while (!good) {
                good = true;
                location = TileUtils.removeRandom(freeTiles);
                if (location == null){
                    return;
                }
                Entity monster = createMonster(location, i);
                if (monster.mind.canUseOn(world.level.startTile) || monster.mind.canUseOn(bordering)){
                    good = false;
                    monster.removeFromWorld();
                } else if (monster.typeName.equals("FOOTMAN") && !world.level.isReachable(location, exit)){
                    good = false;
                    monster.removeFromWorld();
                }
            }
        }

    }

    Tile startTile(HexBoard level){
        level.clearAround(level.startTile);
        return level.startTile;
    }
    //endregion

    //region Helpers
    boolean isLateGame(){ return this.seed >= 100000; }

    void reseedRandom(){
        // Long arithmetic, so seed 1 at level 1 gives 86856528, and large seeds wrap around on
        // overflow.
        MathUtils.random.setSeed( this.seed * 86856527 + level );
    }
    //endregion
}
