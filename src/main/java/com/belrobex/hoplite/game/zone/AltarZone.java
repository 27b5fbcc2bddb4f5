/*
 * Builds an altar level and chooses the upgrades its altar offers. generate lays out the board:
 * the start area, then the altar (a portal from difficulty 16, plus a fleece at exactly 16), lava,
 * the shrine ladder and monsters. It returns false when the start cannot reach the shrine, the
 * altar spot or the fleece. fillUpgrades picks offers from the altar's god, using isExcluded
 * against takenUpgrades, and tops up from the filler pool with the least-offered upgrades first.
 * recordUpgrades raises the upgradeCounts that drive this ordering.
 */
package com.belrobex.hoplite.game.zone;

import com.badlogic.gdx.math.MathUtils;
import com.belrobex.hoplite.engine.HUD.GuardedInt;
import com.belrobex.hoplite.engine.HopliteGame;
import com.belrobex.hoplite.engine.component.Interaction;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.entity.Ladder;
import com.belrobex.hoplite.engine.entity.LockableEntity;
import com.belrobex.hoplite.engine.entity.Player;
import com.belrobex.hoplite.engine.entity.Prop;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.GameArray;
import com.belrobex.hoplite.engine.utility.Log2;
import com.belrobex.hoplite.engine.utility.TileUtils;
import com.belrobex.hoplite.engine.world.HexBoard;
import com.belrobex.hoplite.engine.world.World;
import com.belrobex.hoplite.engine.world.Zone;
import com.belrobex.hoplite.game.features.Altar;
import com.belrobex.hoplite.game.features.Fleece;
import com.belrobex.hoplite.game.features.Portal;
import com.belrobex.hoplite.game.monsters.Monster;
import com.belrobex.hoplite.game.upgrades.God;
import com.belrobex.hoplite.game.upgrades.Upgrade;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AltarZone extends Zone {

    //region Fields
    static final boolean debug = false;
    /**
     * Difficulty controls whether an altar or a portal appears, the fleece and shrine lock, the
     * god, the monster count and mix, and which upgrades pass the priority check.
     */
    public GuardedInt difficulty = GuardedInt.of(1);
    public Tile exitTile;
    /**
     * Non-null only after a level built at difficulty 16; it is transient, so it is not kept with
     * the rest of the zone's saved state.
     */
    transient Tile fleeceTile;
    public Altar altar;
    public Ladder shrine;
    public GameArray<Upgrade> takenUpgrades = new GameArray<Upgrade>();
    /**
     * Counts how often each upgrade was offered while affordable; UpgradeComparator reads it to
     * put rarely seen filler upgrades first.
     */
    public Map<Upgrade, Integer> upgradeCounts = new HashMap<Upgrade, Integer>();
    /**
     * The comparator holds this zone and reads upgradeCounts live, so counts recorded later affect
     * later sorts.
     */
    private final transient UpgradeComparator countComparator = new UpgradeComparator(this);

    //endregion

    //region Main
    private void countUpgrade(Upgrade u){
        // An upgrade not yet in the map starts from 0, so its first record stores 1.
        int currentCount = 0;
        if (upgradeCounts.containsKey(u)){
            currentCount = upgradeCounts.get(u);
        }
        currentCount++;
        upgradeCounts.put(u, currentCount);
    }

    @Override
    public boolean generate() {
        World w = world;
        w.level = HexBoard.build(w, Zone.DEFAULT_LAYOUT);
        Tile initialTile = startTile(w.level);
        // Placing the altar first takes its tile and neighbours out of freeTiles, so the lava and
        // monsters below cannot use them.
        Tile altarLocation = placeAltar(w.level.freeTiles);
        // Turns a share of the remaining free tiles into LAVA before the shrine and monsters are
        // placed.
        w.level.takeFreeTiles(4,5, LAVA);
        // exitTile holds the shrine (exit) tile. It must be set before
        // placeMonsters, because createMonster checks reachability to it.
        exitTile = placeShrine(w.level);
        // Monsters come from whatever free tiles remain after the altar, fleece, lava and shrine
        // have taken theirs.
        placeMonsters(w.level.freeTiles);

        // Generation fails if the start cannot reach the shrine, the altar spot, or, when present,
        // the fleece tile.
        if(!w.level.isReachable(initialTile, exitTile)){ return false; }
        if(!w.level.isReachable(initialTile, altarLocation)){ return false; }
        if(fleeceTile != null && !w.level.isReachable(initialTile, fleeceTile)){ return false; }
        return true;
    }

    Tile placeAltar(List<Tile> freeTiles){
        // Reset so that a portal level leaves altar null, which recordUpgrades checks for.
        altar = null;

        HexBoard board = world.level;
        Tile start = board.startTile;
        Tile exit = board.exitTile;

        // The working copy excludes tiles within 5 of the start and within 3 of the exit; the
        // fleece pick below reuses it.
        List<Tile> locations = new ArrayList<Tile>(freeTiles);
        locations.removeAll(TileUtils.getTilesInRange(start, 0, 5));
        locations.removeAll(TileUtils.getTilesInRange(exit, 0, 3));
        Tile altarLoc = TileUtils.pickRandom(locations);
        freeTiles.remove(altarLoc);
        // The altar's neighbours also leave freeTiles, so no monster or lava is placed next to it.
        freeTiles.removeAll(altarLoc.getAdjacent());

        // Below 16 a god altar with a prayer is created; from 16 upward a Portal takes the spot
        // and altar stays null.
        if (difficulty.get() < 16){
            altar = createAltar(altarLoc);
            Log2.log(this, "Altar has interactions: " + altar.components);
        } else {
            LockableEntity portal = new Portal();
            portal.setTile(altarLoc);
        }

        if (difficulty.get() == 16){
            // Removing range 0 to 3 around the altar puts the fleece at least 4 tiles from it,
            // still away from the start and exit.
            locations.removeAll(TileUtils.getTilesInRange(altarLoc, 0, 3));
            fleeceTile = TileUtils.pickRandom(locations);
            freeTiles.remove(fleeceTile);
            freeTiles.removeAll(fleeceTile.getAdjacent());
            Fleece fleece = new Fleece();
            fleece.setTile(fleeceTile);
        } else {
            // Cleared so that generate does not check a fleece tile left over from an earlier
            // attempt.
            fleeceTile = null;
        }

        return altarLoc;
    }

    /**
     * A count below 1 adds nothing; this happens when a lunge or spear god has already supplied
     * three upgrades.
     */
    void addRandomUpgrades(Altar altar, int count) {
        if (count <1) {
            return;
        }

        GameArray<Upgrade> options = new GameArray<Upgrade>();
        // Candidates come from the filler list, skipping any that isExcluded rejects for this
        // zone.
        Class[] normFiller = God.filler.getUpgradeClasses();

        for (Class c : normFiller) {
            Upgrade u = Upgrade.getByClass(c);
            if (!isExcluded(u)) {
                options.add(u);
            }
        }
        // Shuffling first randomises the order among ties, and the sort then puts the lowest offer
        // counts first.
        options.shuffle();
        options.sort(countComparator);
        int count1 = 0;
        // Adds at most count upgrades and stops early if the filtered pool is smaller.
        while(count1 < count && count1 < options.size()){
            Upgrade u = options.get(count1);
            altar.addInteraction(u);
            count1++;
        }
    }


    Tile placeShrine(HexBoard level){
        HexBoard board = level;
        Tile exit = board.exitTile;
        board.clearAround(exit);
        // The shrine is locked only at difficulty 16, and only when the game is not premium.
        boolean locked = difficulty.get() == 16 && !HopliteGame.getInstance().isPremium();
        shrine = new Ladder();
        shrine.setTile(exit);
        if (locked){ shrine.setLocked(true);}
        return world.level.exitTile;
    }

    void placeMonsters(List<Tile> freeTiles){
        // Integer maths with difficulty capped at 50: difficulty 1 gives 1*7/10+2 = 2, difficulty
        // 10 gives 9, and 50 or more gives 37.
        int monsterCount = ( (Math.min(difficulty.get(),50)  * 7 / 10) + 2);
        // One random neighbour of the start is picked so that monsters able to act on it, or on
        // the start itself, can be rejected.
        Tile bordering = TileUtils.pickRandom( world.level.startTile.getAdjacent());

        for (int i = 0; i < monsterCount; i++){
            Tile location;
            boolean good = false;
            // Each attempt takes a free tile for good, even when the monster there is rejected;
            // once free tiles run out the method returns with fewer monsters.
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
                }
            }
        }
    }
    //endregion

    //region Helpers

    Prop createMonster(Tile tile, int index){
        // A tile that cannot reach the exit only ever gets an archer, demolitionist or wizard
        // here, never a footman, in a 5-step cycle.
        if (!world.level.isReachable(tile, exitTile)) {
            switch (index % 5) {
                case 0:
                    return Monster.createArcher(tile);
                case 1:
                    return Monster.createArcher(tile);
                case 2:
                    return Monster.createDemolitionist(tile);
                case 3:
                    return Monster.createDemolitionist(tile);
                case 4:
                    return Monster.createWizard(tile);
            }
        }

        // Up to 16 the 5-step cycle gives two footmen per five; up to 27 the 9-step cycle gives
        // three footmen and two of each other type; up to 38 the 4-step cycle gives one of each.
        if ( difficulty.get() <= 16 ) {
            switch (index % 5) {
                case 0:
                    return Monster.createFootman(tile);
                case 1:
                    return Monster.createArcher(tile);
                case 2:
                    return Monster.createDemolitionist(tile);
                case 3:
                    return Monster.createFootman(tile);
                case 4:
                    return Monster.createWizard(tile);
                default:
                    return null;
            }
        } else if ( difficulty.get() <= 27 ) {
            switch (index % 9) {
                case 0:
                    return Monster.createFootman(tile);
                case 1:
                    return Monster.createArcher(tile);
                case 2:
                    return Monster.createDemolitionist(tile);
                case 3:
                    return Monster.createWizard(tile);
                case 4:
                    return Monster.createFootman(tile);
                case 5:
                    return Monster.createArcher(tile);
                case 6:
                    return Monster.createDemolitionist(tile);
                case 7:
                    return Monster.createWizard(tile);
                case 8:
                    return Monster.createFootman(tile);
            }
        } else if (difficulty.get() <= 38) {
            switch (index % 4) {
                case 0: return Monster.createFootman(tile);
                case 1: return Monster.createArcher(tile);
                case 2: return Monster.createDemolitionist(tile);
                case 3: return Monster.createWizard(tile);
            }
        } else {
            // The footman chance falls as difficulty rises: at 39 it is about 0.5379 - 0.2955 =
            // 0.2424, and at about 71 it reaches zero, after which only the index%3 cycle of other
            // types is used.
            float ratio =  0.5378788f-0.007575758f * difficulty.get();
            if (MathUtils.random() < ratio){
                return Monster.createFootman(tile);
            } else {
                switch (index % 3) {
                    case 0: return Monster.createArcher(tile);
                    case 1: return Monster.createDemolitionist(tile);
                    case 2: return Monster.createWizard(tile);
                }
            }
        }

        return null;
    }

    /**
     * Clears the tiles around the start so play begins with open ground, and returns the start
     * tile for reachability checks.
     */
    Tile startTile(HexBoard level){
        level.clearAround(level.startTile);
        return level.startTile;
    }

    public void fillUpgrades(Altar altar){
        // Reseeding the shared MathUtils generator with the altar's seed makes the random choices
        // drawn from it afterwards repeat for the same altar.
        MathUtils.random.setSeed(altar.seed);
        // HEAL is always offered first; it is unique, so isExcluded would never drop it.
        altar.addInteraction(Upgrade.HEAL);
        Player player = world.player;

        // FORTITUDE is offered whenever maximum health is below 8, without going through
        // isExcluded.
        if (player.healthResource.getMax() < 8){
            altar.addInteraction(Upgrade.FORTITUDE);
        }

        // Filler gets three random upgrades. Combo and boots offer only their own allowed
        // upgrades, with no top-up. Lunge and spear offer theirs and fill up to three from the
        // filler pool. Any other god adds nothing beyond HEAL and FORTITUDE.
        if (altar.god == God.filler){
           addRandomUpgrades(altar, 3);
        } else if (altar.god == God.combo || altar.god == God.boots){
            for (Upgrade u : altar.god.getUpgrades()){
                if (!isExcluded(u)){
                    altar.addInteraction(u);
                }
            }
        } else if (altar.god == God.lunge || altar.god == God.spear){
           // For example, if lunge has LUNGE_SWORD excluded, two lunge upgrades are added, count
           // ends at 1, and one filler upgrade follows.
           int count = 3;
            for (Upgrade u : altar.god.getUpgrades()){
                if (!isExcluded(u)){
                    altar.addInteraction(u);
                    count--;
                }
            }
            addRandomUpgrades(altar, count);
        }

    }

    /**
     * Adds every registered upgrade with no exclusion or count checks.
     */
    public void addAllUpgrades(Altar altar) {
        for (Upgrade u : Upgrade.all()){
            altar.addInteraction(u);
        }
    }

    /**
     * Unique upgrades are never excluded; that check comes first and skips the others. Otherwise
     * an upgrade is excluded if it was already taken, its priority is above the difficulty, it
     * is unavailable, a prerequisite was not taken, or an upgrade it excludes was already
     * taken.
     */
    public boolean isExcluded(Upgrade u){
        Class type = u.getClass();

        if (u.unique) return false;
        if (hasUpgrade(type)) return true;
        // LEAP_ENERGY4 has priority 7, so at difficulty 6 it is excluded even when its
        // prerequisite has been taken.
        if (u.getPriority() > difficulty.get()) return true;
        if (!u.isAvailable()) return true;

        for (Class required : u.prerequisites){
            if (!hasUpgrade(required)){ return true;}
        }

        for (Class u2 : u.exclusiveWith){
            if(hasUpgrade(u2)) { return true; }
        }

        return false;
    }




    /**
     * Looks up the upgrade's shared instance by class and checks it against takenUpgrades.
     */
    public boolean hasUpgrade(Class<?extends Upgrade> type){
        // This works because getByClass hands back the same shared instance that was added to
        // takenUpgrades.
        Upgrade u = Upgrade.getByClass(type);
        return takenUpgrades.contains(u);
    }

    Altar createAltar(Tile location){
        Altar result = new Altar();
        result.setTile(location);
        // The god is chosen from the difficulty, and the seed is drawn now so that fillUpgrades
        // can reproduce the offers later.
        result.god = chooseGod();
        result.seed = MathUtils.random.nextInt();
        result.activatePrayer();
        return result;
    }

    public God chooseGod(){
        God result;

        // Only difficulties 4, 6, 8 and 10 give the lunge, combo, spear and boots gods; every
        // other difficulty gives filler, and buckler is never chosen.
        switch (difficulty.get()){
            case 4: result = God.lunge; break;
            case 6: result = God.combo; break;
            case 8: result = God.spear; break;
            case 10: result = God.boots; break;
            default: result = God.filler;
        }
        return result;
    }

    /**
     * Does nothing when there is no altar. Only upgrades whose isUnaffordable returns false are
     * counted.
     */
    public void recordUpgrades() {
        if (altar != null) {
            for (Interaction action : altar.components) {
                if (action instanceof Upgrade) {
                    Upgrade u = (Upgrade) action;
                    // HEAL, for example, is counted only when the player's health or energy is
                    // below maximum at recording time.
                    if (!u.isUnaffordable()) {
                        countUpgrade(u);
                    }
                }
            }
        }
    }

    /**
     * Orders upgrades by how often they were offered, lowest first, and treats an upgrade missing
     * from the map as 0.
     */
    static class UpgradeComparator implements Comparator<Upgrade>{
        AltarZone zone;
        public UpgradeComparator(AltarZone zone){
            this.zone = zone;
        }

        private int countOf(Upgrade u){
            if (!zone.upgradeCounts.containsKey(u)){
                return 0;
            } else {
                return zone.upgradeCounts.get(u);
            }
        }

        @Override
        public int compare(Upgrade upgrade1, Upgrade upgrade2){
            // Both counts are small non-negative numbers, so their difference gives the ascending
            // order.
            return countOf(upgrade1) - countOf(upgrade2);
        }
    }
    //endregion
}
