/*
 * Runs a game mode in which the player goes down through AltarZone levels, prays at altars, picks
 * up a fleece and carries it back out, and then has the run scored and recorded. startRun or read
 * builds the zone and counters, initWorld binds the level's ladder and altar, and onAction raises
 * depth and generates a new level. onFinish turns depth, unused altars, portals and turns into a
 * score and sends it to the local top-ten file, the leaderboards and the achievements. Per-turn
 * flags are set elsewhere during a turn, read in onFrame and then cleared. The win streak and the
 * unique-prayer history live in prefs across runs, so every reset path (a loss, exit to title,
 * taking a unique prayer) must keep those keys in step.
 */
package com.belrobex.hoplite.game.mode;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.belrobex.hoplite.engine.Achievement2;
import com.belrobex.hoplite.engine.GameMode;
import com.belrobex.hoplite.engine.GameStats;
import com.belrobex.hoplite.engine.Hint;
import com.belrobex.hoplite.engine.HopliteGame;
import com.belrobex.hoplite.engine.LeaderboardIds;
import com.belrobex.hoplite.engine.HUD.BoundedCounter;
import com.belrobex.hoplite.engine.HUD.GuardedInt;
import com.belrobex.hoplite.engine.HUD.Hud;
import com.belrobex.hoplite.engine.component.passive.Choice;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.entity.Ladder;
import com.belrobex.hoplite.engine.entity.Player;
import com.belrobex.hoplite.engine.entity.Prop;
import com.belrobex.hoplite.engine.menu.MenuOption;
import com.belrobex.hoplite.engine.menu.MenuPanel;
import com.belrobex.hoplite.engine.menu.MenuScreen;
import com.belrobex.hoplite.engine.menu.OverlayMenu;
import com.belrobex.hoplite.engine.managers.Assets;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.ColorUtil;
import com.belrobex.hoplite.engine.utility.DrawableWidget;
import com.belrobex.hoplite.engine.utility.GameArray;
import com.belrobex.hoplite.engine.utility.Log2;
import com.belrobex.hoplite.engine.utility.StringUtils;
import com.belrobex.hoplite.engine.utility.TintedDrawable;
import com.belrobex.hoplite.engine.world.World;
import com.belrobex.hoplite.game.abilities.PassiveAbilities;
import com.belrobex.hoplite.game.features.Altar;
import com.belrobex.hoplite.game.screens.TitledScreen;
import com.belrobex.hoplite.game.upgrades.God;
import com.belrobex.hoplite.game.upgrades.Upgrade;
import com.belrobex.hoplite.game.upgrades.Upgrades;
import com.belrobex.hoplite.game.zone.AltarZone;

import java.io.Reader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class FleeceMode extends GameMode {
    public static final int MAX_SLOTS = 8;
    public static final int TURN_LIMIT = 150;
    public static final int FINAL_DEPTH = 66;
    public static final String FREE_MOVE_CHOICE_KEY = "3CK_FREE_MOVE_CHOICE";
    public static final String THROW_DIST_CHOICE_KEY = "THROW_DIST_5_CHOICE";
    /**
     * The same key text is also written as a literal in initWorld, startRun, onFinish and
     * exitToTitle, so renaming this constant alone does not change what those methods read or
     * write.
     */
    private static final String STREAK_KEY = "FLEECE_MODE_STREAK";
    /**
     * Holds the depth of the latest win, and UNIQUE2_KEY holds the depth of the win before it;
     * onFinish shifts the two. Both are read and written through GuardedInt.load and save under
     * literal copies of this text.
     */
    private static final String UNIQUE_KEY = "FLEECE_MODE_UNIQUE";
    private static final String UNIQUE2_KEY = "FLEECE_MODE_UNIQUE2";
    /**
     * When true, isUniquePrayer reports every instant upgrade as unique without looking at stored
     * preference levels.
     */
    static boolean debugUnlockAll = false;

    public static final int ACTION_BASE = 1000;
    /**
     * Option ids handled in handlesOption; the 11xx and 12xx ids reach the menu through
     * getExtraOptions only on desktop.
     */
    public static final int ACTION_FLEECE_PICKUP = 1001;
    public static final int ACTION_CONDUCT = 1006;
    public static final int ACTION_SCORE = 1007;
    public static final int ACTION_SKIP_TO_16 = 1101;
    public static final int ACTION_SKIP = 1102;
    public static final int ACTION_SKIP_10 = 1103;
    public static final int ACTION_VIEW_OFFERS = 1104;
    public static final int ACTION_SKIP_TO_66 = 1105;
    public static final int ACTION_ILM = 1106;
    public static final int ACTION_CHOICE = 1107;
    public static final int ACTION_DEBUG_BUILD_A = 1200;
    public static final int ACTION_DEBUG_BUILD_B = 1201;
    public static final int ACTION_DEBUG_BUILD_C = 1202;
    public static final int ACTION_DEBUG_BUILD_D = 1203;
    public static final int ACTION_DEBUG_BUILD_E = 1204;

    /**
     * Same text as the literal field names used by write, read and the scores file.
     */
    private static final String DEPTH_KEY = "depth";
    private static final String ALTARS_KEY = "altars";
    private static final String PORTALS_KEY = "portals";
    public static final int DEPTH_10 = 10;
    /**
     * onFinish unlocks winStreakAchievement once the persisted streak reaches this many wins.
     */
    public static final int WIN_STREAK_GOAL = 3;
    public static final int UNIQUE_GOAL = 3;
    public static final int UNIQUE_COUNT = 2;
    /**
     * Matches the literal 16 used by isFinished, onAction and isFinalDepthPending; changing this
     * constant alone does not move that threshold.
     */
    public static final int PREMIUM_DEPTH = 16;
    /**
     * Same key and id as the score entry that getExtraOptions builds for the pause menu.
     */
    public static final MenuOption.IndexOption SCORE_OPTION = new MenuOption.IndexOption("MENU_MISC_SCORE", ACTION_SCORE);
    /**
     * Marks the row of the run just finished in newGame's score table, and tints every win icon
     * there.
     */
    public static final Color CURRENT_COLOR = ColorUtil.grey(30);
    public static final Color FLEECE_COLOR = new Color(1f, 0.84f, 0.2f, 1f);
    /**
     * Each hint is shown through showIfUnseen, showIfUnseenDelayed or showImmediately from the
     * handlers below, mostly guarded by isShown so it appears once.
     */
    public static final Hint NO_FLEECE_EXIT = new Hint("NO_FLEECE_EXIT");
    public static final Hint UNUSED_ALTAR = new Hint("UNUSED_ALTAR");
    public static final Hint FLEECE_PICKUP = new Hint("FLEECE_PICKUP");
    public static final Hint BAD_LUNGE = new Hint("BAD_LUNGE");
    public static final Hint NO_SPEAR_LUNGE = new Hint("NO_SPEAR_LUNGE");
    /**
     * Each achievement pairs a text key with an upgrade. onFrame advances the leap-stab,
     * leap-lunge and magma ones with addProgress, and the other achievements used in this class
     * are passed to unlock.
     */
    public static Achievement2 winAchievement = new Achievement2("ACH_WIN_NEW", Upgrade.ZEUS_AGILITY);
    public static Achievement2 depth27Achievement = new Achievement2("ACH_DEPTH_27_NEW", Upgrade.THROW_DISTANCE3);
    public static Achievement2 noPrayAchievement = new Achievement2("ACH_NO_PRAY_NEW", Upgrade.THROW_STANDARD);
    /**
     * A won run whose turn count is at or below this value unlocks turnsAchievement; the field is
     * static and can be changed at runtime.
     */
    public static int fastTurnLimit = 150;
    public static Achievement2 turnsAchievement = new Achievement2("ACH_TURNS_NEW", Upgrade.LEAP_ENERGY3);
    public static Achievement2 noDamageAchievement = new Achievement2("ACH_NO_DAMANGE_NEW", Upgrade.BASH_PROTECTION2);
    public static Achievement2 noWizardKillAchievement = new Achievement2("ACH_NO_WIZ_DEM_KILL_NEW", Upgrade.THROW_BEAM);
    public static Achievement2 winStreakAchievement = new Achievement2("ACH_WIN_STREAK_3", Upgrade.THROW_FOLLOW);
    /**
     * onResume checks this exact depth and unlocks noKillAfterFleeceAchievement only if pacifist
     * is still true when the player arrives.
     */
    public static int NO_KILL_DEPTH = 20;
    public static Achievement2 noKillAfterFleeceAchievement = new Achievement2("ACH_NO_KILL_AFTER_FLEECE", Upgrade.BASH_PROTECTION);
    public static Achievement2 uniquePrayerStreakAchievement = new Achievement2("ACH_UNIQUE_PRAYER_STREAK", null);
    public static Achievement2 depth10Achievement = new Achievement2("ACH_DEPTH_10", Upgrade.LEAP_SWIFT);
    public static Achievement2 multiKillAchievement = new Achievement2("ACH_MULTI_KILL", Upgrade.LUNGE_WIDTH);
    public static Achievement2 consecutiveKillsAchievement = new Achievement2("ACH_CONSEC_KILLS", Upgrade.BLOODLUST2);
    public static Achievement2 comboBashAchievement = new Achievement2("ACH_COMBO_BASH", Upgrade.BASH_COOLDOWN2);
    public static Achievement2 maxRestoAchievement = new Achievement2("ACH_MAX_RESTO", Upgrade.THROW_RECALL);
    public static Achievement2 leapStabKillsAchievement = new Achievement2("ACH_LEAP_STAB_KILLS", Upgrade.LEAP_STRIKE, 10);
    public static Achievement2 leapLungeKillsAchievement = new Achievement2("ACH_LEAP_LUNGE_KILLS", Upgrade.LUNGE_SWORD, 10);
    public static Achievement2 bombKillsAchievement = new Achievement2("ACH_BOMB_KILLS", Upgrade.BASH_FORCE2, 10);
    public static Achievement2 magmaKillsAchievement = new Achievement2("ACH_MAGMA_KILLS", Upgrade.BASH_CONE2, 10);
    public static Achievement2 crushKillsAchievement = new Achievement2("ACH_CRUSH_KILLS", Upgrade.BASH_SELF_KNOCK, 10);
    // Prayer sets applied by the debug build options.
    public static Upgrade[][] UPGRADE_POOLS;

    static {
        // Seven sets are built here. applyPrayerSet indexes them directly and handlesOption maps
        // each debug build option to one index. An upgrade listed several times, such as
        // FORTITUDE, is applied once per occurrence.
        UPGRADE_POOLS = (new Upgrade[][] { (new Upgrade[] { Upgrade.FORTITUDE, Upgrade.FORTITUDE, Upgrade.FORTITUDE, Upgrade.FORTITUDE, Upgrade.FORTITUDE, Upgrade.LEAP_DIST,
                Upgrade.BASH_FORCE2, Upgrade.BASH_COOLDOWN2, Upgrade.LEAP_SWIFT, Upgrade.THROW_STANDARD, Upgrade.THROW_RECALL, Upgrade.BASH_PROTECTION2, Upgrade.BASH_PROTECTION,
                Upgrade.BASH_COOLDOWN, Upgrade.LEAP_ENERGY3 }), (new Upgrade[] { Upgrade.FORTITUDE, Upgrade.FORTITUDE, Upgrade.FORTITUDE, Upgrade.FORTITUDE, Upgrade.LUNGE_WIDTH, Upgrade.LEAP_ENERGY3,
                Upgrade.BASH_PROTECTION, Upgrade.BASH_FORCE, Upgrade.BASH_CONE2, Upgrade.LEAP_DIST, Upgrade.THROW_RECALL, Upgrade.LEAP_SWIFT, Upgrade.THROW_STANDARD,
                Upgrade.BASH_COOLDOWN2, Upgrade.HEART }), (new Upgrade[] { Upgrade.FORTITUDE, Upgrade.FORTITUDE, Upgrade.FORTITUDE, Upgrade.FORTITUDE, Upgrade.LUNGE_WIDTH,
                Upgrade.THROW_DISTANCE3, Upgrade.BASH_PROTECTION, Upgrade.BASH_FORCE, Upgrade.BASH_CONE2, Upgrade.LEAP_DIST, Upgrade.THROW_RECALL, Upgrade.LEAP_SWIFT,
                Upgrade.THROW_STANDARD, Upgrade.BASH_COOLDOWN2, Upgrade.HEART }), (new Upgrade[] { Upgrade.FORTITUDE, Upgrade.FORTITUDE, Upgrade.FORTITUDE, Upgrade.FORTITUDE,
                Upgrade.FORTITUDE, Upgrade.FORTITUDE, Upgrade.FORTITUDE, Upgrade.FORTITUDE, Upgrade.BLOODLUST2, Upgrade.THROW_RECALL, Upgrade.BASH_PROTECTION2, Upgrade.THROW_BEAM,
                Upgrade.THROW_DISTANCE, Upgrade.BASH_PROTECTION }), (new Upgrade[] { Upgrade.FORTITUDE, Upgrade.FORTITUDE, Upgrade.FORTITUDE, Upgrade.FORTITUDE, Upgrade.FORTITUDE,
                Upgrade.FORTITUDE, Upgrade.FORTITUDE, Upgrade.LEAP_ENERGY3, Upgrade.THROW_DISTANCE2, Upgrade.THROW_DISTANCE2, Upgrade.THROW_RECALL, Upgrade.BASH_PROTECTION2, Upgrade.THROW_BEAM,
                Upgrade.BASH_COOLDOWN, Upgrade.HEART }), (new Upgrade[] { Upgrade.FORTITUDE, Upgrade.FORTITUDE, Upgrade.FORTITUDE, Upgrade.FORTITUDE, Upgrade.FORTITUDE,
                Upgrade.FORTITUDE, Upgrade.FORTITUDE, Upgrade.LEAP_ENERGY3, Upgrade.THROW_RECALL, Upgrade.BASH_PROTECTION2, Upgrade.HEART, Upgrade.HEART,
                Upgrade.BASH_COOLDOWN, Upgrade.BASH_FORCE, Upgrade.BASH_CONE2 }), (new Upgrade[] { Upgrade.FORTITUDE, Upgrade.FORTITUDE, Upgrade.FORTITUDE, Upgrade.FORTITUDE, Upgrade.FORTITUDE, Upgrade.FORTITUDE,
                Upgrade.FORTITUDE, Upgrade.FORTITUDE, Upgrade.FORTITUDE, Upgrade.LEAP_ENERGY3, Upgrade.BASH_PROTECTION, Upgrade.LUNGE_WIDTH, Upgrade.HEAL, Upgrade.BASH_SELF_KNOCK,
                Upgrade.BASH_SELF_KNOCK }) });
    }

    /**
     * Owns depth (difficulty), taken prayers, offered counts, the altar, the ladder and the exit
     * tile. startRun and read replace it, and it is null until one of them runs, which refreshHud
     * checks for.
     */
    public AltarZone zone;
    /**
     * startRun and read set these counters with setRaw; play adds to them through add, as in
     * addTurn.
     */
    public GuardedInt turns = GuardedInt.of(0);
    public GuardedInt kills = GuardedInt.of(0);
    /**
     * Both start true in startRun and default to true in read. On a win each one unlocks its own
     * achievement, and each adds a line to the conduct menu.
     */
    public boolean flawless = true;
    public boolean partisan = true;
    /**
     * Set true when the fleece is picked up through ACTION_FLEECE_PICKUP; it is checked at
     * NO_KILL_DEPTH and, together with hasFleece, in the conduct menu.
     */
    public boolean pacifist = false;
    /**
     * Transient, so write does not save it. initWorld and startRun reload it from the streak key,
     * and onFinish raises it or zeroes it and saves it back.
     */
    private transient int streak = 0;
    /**
     * Per-turn flags set by other code during a turn. The end of onFrame clears them after the
     * achievement checks have read them.
     */
    public boolean leaped = false;
    public boolean killedThisTurn = false;
    public int killsThisTurn = 0;
    /**
     * onFrame does not clear this counter, so it carries across turns. Reaching 7 unlocks its
     * achievement, and a positive value is shown in the conduct menu.
     */
    public int consecutiveKills = 0;
    public boolean bashedThisTurn = false;
    public boolean comboArmed = false;
    public int magmaKillsThisTurn = 0;
    public boolean lungeKill = false;
    public int leapStabKillsThisTurn = 0;
    public boolean archerLunged = false;
    /**
     * Reused by getTitle on every call instead of building a new string.
     */
    StringBuilder scoreText = new StringBuilder();

    // Keeps the best ten scores, sorted by total.
    private void addScoreEntry(final GameStats stats) {
        // The stored entries come first, then the new one, then a full sort. Cutting to ten keeps
        // the first ten in comparator order, so with ten entries already stored, the entry that
        // sorts last is dropped before writing.
        final List<GameStats> entries = new ArrayList<GameStats>();
        entries.addAll(Arrays.asList(this.loadScores()));
        entries.add(stats);
        Collections.sort(entries, GameStats.BY_TOTAL);
        this.saveScores((entries.size() > 10) ? entries.subList(0, 10) : entries);
        // Remembered so that newGame can find this entry with equals and draw its row in
        // CURRENT_COLOR.
        this.screen = stats;
    }

    /**
     * Calls use with null arguments on each upgrade of the chosen set, in array order. It does not
     * go through takePrayer, so no health cost, turn or takenUpgrades entry is recorded.
     */
    private void applyPrayerSet(final int index) {
        final Upgrade[] pool = FleeceMode.UPGRADE_POOLS[index];
        for (int i = 0, n = pool.length; i < n; ++i) {
            pool[i].use(null, null);
        }
    }

    /**
     * Counts altars passed without praying: depth capped at 15, minus the prayers taken. Depth 20
     * with 3 prayers gives 15 - 3 = 12, and depth 4 with 1 prayer gives 3.
     */
    private int altarCount() {
        return Math.min(this.zone.difficulty.get(), 15) - this.zone.takenUpgrades.size();
    }

    /**
     * Depths up to 17 give 0, and each level past 17 adds one, so depth 20 gives 3.
     */
    private int portalCount() {
        final int depth = this.zone.difficulty.get();
        if (depth < 17) {
            return 0;
        }
        return depth - 17;
    }

    /**
     * Returns the highest stored count among instant upgrades, reading -1 for a missing key, so
     * the result is -1 when none is set. saveUniqueCounts adds one to each count at 0 or above
     * after a win, and the reset methods set counts back to -1.
     */
    private int uniqueCount() {
        int countMax = -1;
        for (final Upgrade upgrade : Upgrade.all()) {
            if (upgrade.isInstant()) {
                final int count = prefs.getInteger(upgrade.getKey(), -1);
                if (count > countMax) {
                    countMax = count;
                }
            }
        }
        return countMax;
    }

    /**
     * Keys at -1 or below are skipped, so only counts already at 0 or above go on counting. The
     * single flush at the end writes all the increments together.
     */
    private void saveUniqueCounts() {
        for (final Upgrade upgrade : Upgrade.all()) {
            if (upgrade.isInstant()) {
                final int count = prefs.getInteger(upgrade.getKey(), -1);
                if (count <= -1) {
                    continue;
                }
                prefs.putInteger(upgrade.getKey(), count + 1);
            }
        }
        prefs.flush();
    }

    /**
     * True while takenUpgrades is empty; it decides noPrayAchievement and the atheist line of the
     * conduct menu.
     */
    private boolean isAtheist() {
        return this.zone.takenUpgrades.isEmpty();
    }

    /**
     * Reads this mode's local scores file. A missing file gives an empty array, and parsing and
     * default values are handled by readScores.
     */
    private GameStats[] loadScores() {
        final FileHandle file = Gdx.files.local(this.scoresFileName());
        if (file.exists()) {
            return this.readScores(file.reader());
        }
        return new GameStats[0];
    }

    /**
     * Writes the entries as a JSON array of flat objects into a string, then replaces the local
     * file (append is false). The nine field names here must match the ones readScores reads, or
     * the saved values fall back to its defaults.
     */
    private void saveScores(final List<GameStats> entries) {
        final Json json = new Json();
        json.setWriter(new JsonWriter(new StringWriter()));
        json.setOutputType(JsonWriter.OutputType.json);
        json.writeArrayStart();
        for (final GameStats gameEntry : entries) {
            json.writeObjectStart();
            json.writeValue("versionCode", gameEntry.getInt("versionCode"));
            json.writeValue("cause", gameEntry.getString("cause"));
            json.writeValue("time", gameEntry.getLong("time"));
            json.writeValue("total", gameEntry.getInt("total"));
            json.writeValue("turns", gameEntry.getInt("turns"));
            json.writeValue("depth", gameEntry.getInt("depth"));
            json.writeValue("altars", gameEntry.getInt("altars"));
            json.writeValue("portals", gameEntry.getInt("portals"));
            json.writeValue("victory", gameEntry.isVictory());
            json.writeObjectEnd();
        }
        json.writeArrayEnd();
        Gdx.files.local(this.scoresFileName()).writeString(json.getWriter().getWriter().toString(), false);
    }

    /**
     * getModeName returns "fleece", so the file is fleece-scores.json in local storage.
     */
    private final String scoresFileName() {
        return this.getModeName() + "-scores.json";
    }

    /**
     * True only when the level has an altar and nobody has prayed there yet.
     */
    private boolean hasUnusedAltar() {
        return this.zone.altar != null && !this.zone.altar.hasPrayed();
    }

    /**
     * On the first call, caches the first Ladder entity in zone.shrine. On every call it locks the
     * ladder while isFinalDepthPending holds (depth 16 without premium) and unlocks it otherwise,
     * so calling it after a change of depth or premium keeps the lock current.
     */
    private void ensureLadder() {
        if (this.zone.shrine == null) {
            this.zone.shrine = Entity.entities.firstOfType(Ladder.class);
        }
        this.zone.shrine.setLocked(this.isFinalDepthPending());
    }

    /**
     * Runs on every resume and acts only at exact depths. Depth 10 unlocks its achievement,
     * NO_KILL_DEPTH with pacifist still true unlocks the no-kill one, and at FINAL_DEPTH the
     * fleece passive is removed from the player and a message is shown.
     */
    @Override
    public void onResume() {
        final int depth = this.zone.difficulty.get();
        if (depth == 10) {
            FleeceMode.depth10Achievement.unlock();
        }
        if (depth == FleeceMode.NO_KILL_DEPTH) {
            if (this.pacifist) {
                FleeceMode.noKillAfterFleeceAchievement.unlock();
            }
        }
        if (depth == FINAL_DEPTH) {
            final Choice fleeceChoice = this.world.player.getPassive(PassiveAbilities.FleecePassive.class);
            this.world.player.removePassive(fleeceChoice);
            this.showMenu(new OverlayMenu.SimpleMenuBuilder().withTitle(Assets.getText("MENU_FLEECE_66_TITLE")).addObject(Assets.getText("MENU_FLEECE_66_BODY")).addObject(MenuOption.okOption));
        }
    }

    /**
     * After a step from prev to current, looks at the next tile in the same direction. With six
     * directions, (dir + 5) % 6 and (dir + 1) % 6 are the two directions on either side: for dir 0
     * they are 5 and 1, and for dir 5 they are 4 and 0. BAD_LUNGE is queued when the tile ahead
     * holds no Prop but a side tile does. NO_SPEAR_LUNGE is queued when the tile ahead holds one
     * and the player has no weapon.
     */
    @Override
    public void onTileMoved(final Tile prev, final Tile current) {
        final int dir = prev.directionTo(current, false);
        // -1 means prev and current share no direction, so there is nothing further to check.
        if (dir == -1) {
            return;
        }
        final Tile target = current.getNeighbor(dir);
        // At the edge of the map there is no tile ahead, so neither hint applies.
        if (target == null) {
            return;
        }
        if (!FleeceMode.BAD_LUNGE.isShown() && !this.isMonsterTile(target)) {
            if (this.isMonsterTile(current.getNeighbor((dir + 5) % 6))) {
                FleeceMode.BAD_LUNGE.showIfUnseenDelayed(true);
            } else if (this.isMonsterTile(current.getNeighbor((dir + 1) % 6))) {
                FleeceMode.BAD_LUNGE.showIfUnseenDelayed(true);
            }
        }
        if (!FleeceMode.NO_SPEAR_LUNGE.isShown() && this.isMonsterTile(target) && !this.world.player.hasWeapon()) {
            FleeceMode.NO_SPEAR_LUNGE.showIfUnseenDelayed(true);
        }
    }

    /**
     * Reads the flags that this turn's actions set, unlocks or advances achievements, and then
     * clears the flags so the next turn starts from zero. The progress counts are added before the
     * reset; moving the reset above the checks would lose every kill recorded in the turn.
     * multiKill needs exactly 2 kills, so a turn with 3 kills does not unlock it here.
     */
    @Override
    public void onFrame() {
        super.onFrame();
        if (this.killedThisTurn && this.killsThisTurn == 2) {
            FleeceMode.multiKillAchievement.unlock();
        }
        if (this.consecutiveKills >= 7) {
            FleeceMode.consecutiveKillsAchievement.unlock();
        }
        // The combo needs a bash, the armed flag and at least one magma kill, all within the same
        // turn.
        if (this.bashedThisTurn && this.comboArmed && this.magmaKillsThisTurn > 0) {
            FleeceMode.comboBashAchievement.unlock();
        }
        // A leap followed by a lunge kill in the same turn adds one progress step, while leap-stab
        // progress adds the whole count of stab kills for the turn.
        if (this.leaped && this.lungeKill) {
            FleeceMode.leapLungeKillsAchievement.addProgress(1);
        }
        if (this.leaped) {
            FleeceMode.leapStabKillsAchievement.addProgress(this.leapStabKillsThisTurn);
        }
        // magmaKillsThisTurn feeds the magma kill progress before it is zeroed below.
        FleeceMode.magmaKillsAchievement.addProgress(this.magmaKillsThisTurn);
        this.killedThisTurn = false;
        this.killsThisTurn = 0;
        this.bashedThisTurn = false;
        this.magmaKillsThisTurn = 0;
        this.comboArmed = false;
        this.leaped = false;
        this.lungeKill = false;
        this.leapStabKillsThisTurn = 0;
    }

    /**
     * From depth 16 the player must hold the fleece and either stand on a feature or be back on
     * the start tile holding the weapon. Below 16, standing on the start tile is enough when the
     * weapon is held or an item lies on the player's origin tile.
     */
    @Override
    public boolean isFinished() {
        if (this.zone.difficulty.get() >= 16) {
            return (this.world.player.isOnFeature() && this.world.player.hasFleece) || (this.world.player.isOnStartTile() && this.world.player.hasWeapon() && this.world.player.hasFleece);
        }
        return (this.world.player.isOnStartTile() && this.world.player.hasWeapon()) || (this.world.player.isOnStartTile() && this.world.player.getOrigin().hasItem());
    }

    /**
     * The spear stalemate is checked first: the spear not held, the buckler not ready, and
     * the spear's tile out of reach. The exit-tile island comes next. Otherwise the stalemate is
     * cleared.
     */
    @Override
    public void clearStalemate() {
        if (this.world.player.weapon.getContainer() == null && !this.world.player.isBucklerReady() && !this.world.player.canReach(this.world.player.weapon.getOrigin())) {
            this.showStalemate(Assets.getText("MENU_STALEMATE_SPEAR"), false);
            return;
        }
        if (!this.world.player.isBucklerReady() && !this.world.player.canReach(this.zone.exitTile)) {
            this.showStalemate(Assets.getText("MENU_STALEMATE_ISLAND"), false);
            return;
        }
        this.setStalemate(null);
    }

    @Override
    public void initWorld(final World world) {
        // The ladder must be found before its origin becomes the exit tile. A level without one
        // is an error.
        this.ensureLadder();
        if (this.zone.shrine == null) {
            throw new RuntimeException("missing ladder");
        }
        this.zone.exitTile = this.zone.shrine.getOrigin();
        // Only the first Altar found is used, and the zone chooses its god. A level without an
        // altar leaves zone.altar null, which hasUnusedAltar and takePrayer both check.
        this.zone.altar = Entity.entities.firstOfType(Altar.class);
        if (this.zone.altar != null) {
            this.zone.altar.god = this.zone.chooseGod();
        }
        // Brings back the HUD icons for prayers taken earlier, including prayers restored by read.
        this.showUpgradeIcons();
        // streak is transient, so it is reloaded from prefs each time a world is set up, including
        // after a saved game is restored.
        this.streak = prefs.getInteger("FLEECE_MODE_STREAK", 0);
    }

    /**
     * A restored mode whose zone was never built has no depth to show, so it logs a warning and
     * goes back to the main menu. Otherwise the ladder lock is brought up to date before the
     * status bar redraws.
     */
    @Override
    public void refreshHud() {
        if (this.zone == null) {
            Log2.warn(this, "attempted to resume fleece mode with null zone");
            HopliteGame.getInstance().onSystemEvent(HopliteGame.SystemEvent.EXIT_TO_MAIN_MENU);
            return;
        }
        this.ensureLadder();
        Hud.getCurrent().refreshStatus();
    }

    /**
     * Builds the start screen: an embark button that starts a run with seed -1. If any scores
     * exist, it also adds a leaderboards button when online play is enabled and a table of up to
     * five saved runs.
     */
    @Override
    public void newGame() {
        final MenuScreen screen = new TitledScreen(HopliteGame.getInstance(), Assets.getText("MENU_FLEECE_TITLE"));
        final MenuPanel panel = screen.getPanel();
        panel.addFillerRow();
        panel.addCaption(Assets.getText("MENU_FLEECE_QUEST"));
        panel.addTextButton(Assets.getText("MENU_FLEECE_EMBARK")).addListener(new ActorGestureListener() {
            @Override
            public void tap(final InputEvent event, final float x, final float y, final int pointer, final int button) {
                FleeceMode.this.startRun(-1L);
            }
        });
        final GameStats[] scores = this.loadScores();
        if (scores.length > 0) {
            if (game.isOnlineEnabled()) {
                panel.addImageButton(game.android ? Hud.gpgIcon : null, Assets.getText("MENU_FLEECE_LEADERBOARDS")).addListener(new ActorGestureListener() {
                    @Override
                    public void tap(final InputEvent event, final float x, final float y, final int pointer, final int button) {
                        HopliteGame.getInstance().showLeaderboards();
                    }
                });
            }
            final Table table = new Table();
            table.setDebug(Hud.debugLayout);
            // Sample label sized for the widest score, used for the column width.
            final Actor sizerActor;
            // scores[0] is the first entry in file order, as addScoreEntry sorted it. A total of
            // 100 or more widens the number columns to fit three digits.
            if (scores[0].getInt("total") > 99) {
                sizerActor = new Label("999", Hud.captionLabelStyle);
            } else {
                sizerActor = new Label("99", Hud.captionLabelStyle);
            }
            final float trophyWidth = sizerActor.getWidth();
            sizerActor.getHeight();
            // The low-res layout adds a caption line and right-aligns the cells. The high-res
            // layout adds a header row whose five cells line up with the five cells of each score
            // row.
            if (!Tile.isHighRes()) {
                table.defaults().pad(Hud.gap).right().expand();
                panel.addLine(Assets.getText("MENU_FLEECE_SCORES"));
            } else {
                table.defaults().pad(Hud.gap).center();
                table.add().expand();
                table.add(new Label(Assets.getText("MENU_MISC_SCORE"), Hud.captionLabelStyle)).expand();
                table.add();
                table.add(new Label(Assets.getText("MENU_MISC_DEPTH"), Hud.captionLabelStyle)).expand();
                table.add().expand();
            }
            // r counts rows so that only the first five entries appear, though the file can hold
            // up to ten.
            int r = 0;
            for (final GameStats score : scores) {
                if (++r > 5) {
                    break;
                }
                // Matches the entry stored in screen by the last addScoreEntry, which is the run
                // just finished.
                final Color color = score.equals(this.screen) ? FleeceMode.CURRENT_COLOR : Color.WHITE;
                table.row();
                table.add();
                if (Tile.isHighRes()) {
                    final Label total = new Label(String.valueOf(score.getInt("total")), Hud.captionLabelStyle);
                    total.setColor(color);
                    total.setAlignment(Align.right);
                    table.add(total).center().width(trophyWidth);
                    if (score.isVictory()) {
                        table.add(new DrawableWidget(com.belrobex.hoplite.engine.managers.Assets.INSTANCE.getTintedRegion("menu_win", FleeceMode.CURRENT_COLOR), Hud.textScale));
                    } else {
                        table.add();
                    }
                    final Label depth = new Label(String.valueOf(score.getInt("depth")), Hud.captionLabelStyle);
                    depth.setAlignment(Align.right);
                    depth.setColor(color);
                    table.add(depth).center().width(trophyWidth);
                } else {
                    // Low-res rows show the total, the depth with an icon, and a win or loss icon.
                    // The loss icon takes the row colour, while the win icon is always
                    // CURRENT_COLOR.
                    final Actor total = new Label(String.valueOf(score.getInt("total")), Hud.captionLabelStyle);
                    total.setColor(color);
                    table.add(total).expand(false, false);
                    final Assets instance = com.belrobex.hoplite.engine.managers.Assets.INSTANCE;
                    table.add(new MenuPanel.LabelWithIcon(String.valueOf(score.getInt("depth")), instance.findRegion("menu_depth"), color));
                    if (score.isVictory()) {
                        table.add(new DrawableWidget(instance.getTintedRegion("menu_win", FleeceMode.CURRENT_COLOR), Hud.textScale));
                    } else {
                        table.add(new DrawableWidget(instance.getTintedRegion("menu_loss", color), Hud.textScale));
                    }
                }
                table.add();
            }
            panel.addRow(table);
            panel.addFillerRow();
        } else {
            panel.addFillerRow();
        }
        HopliteGame.getInstance().switchScreen(screen, false);
    }

    /**
     * Adds one HUD icon for each entry in takenUpgrades, in the order the prayers were taken.
     */
    @Override
    public void showUpgradeIcons() {
        for (final Upgrade upgrade : this.zone.takenUpgrades) {
            upgrade.showHudIcon();
        }
    }

    /**
     * Gives 3 points per depth level, 3 per unused altar and 2 per portal. Depth 20 with 12 unused
     * altars and 3 portals gives 60 + 36 + 6 = 102.
     */
    int baseScore() {
        return this.zone.difficulty.get() * 3 + this.altarCount() * 3 + this.portalCount() * 2;
    }

    /**
     * Passes computeMultiplier the current unique count and depth, together with the two stored
     * depths of recent wins.
     */
    float scoreMultiplier() {
        return this.computeMultiplier(this.uniqueCount(), this.zone.difficulty.get(), GuardedInt.load(prefs, "FLEECE_MODE_UNIQUE"), GuardedInt.load(prefs, "FLEECE_MODE_UNIQUE2"));
    }

    // Bonus for the unique-prayer streak, limited by the depths reached in recent runs.
    float computeMultiplier(final int uniqueCount, final int depth, final int uniqueA, final int uniqueB) {
        // Without a unique streak (a count of 0 or -1) there is no bonus.
        if (uniqueCount < 1) {
            return 1.0f;
        }
        // The depth is first raised to at least 16, then lowered to the recent depths: with count
        // 1 only uniqueA applies, with 2 or more both do. Count 1, depth 30, uniqueA 28 gives 28,
        // then 16 after subtracting 12; sqrt 4 over 8 is 0.5, so the result is 1.5. Count 2 with
        // uniqueB 21 gives 21, then 9; sqrt 3 over 4 is 0.75, so the result is 1.75.
        int penalty = Math.max(depth, 16);
        if (uniqueCount >= 1) {
            penalty = Math.min(penalty, uniqueA);
        }
        if (uniqueCount >= 2) {
            penalty = Math.min(penalty, uniqueB);
        }
        final int effectivePenalty = penalty - 12;
        final int denominator = (uniqueCount == 1) ? 8 : 4;
        return (float) Math.sqrt(effectivePenalty) / denominator + 1.0f;
    }

    /**
     * Shrinks with the square root of the turn count: 24 turns give 10 / 5 + 1 = 3, and 99 turns
     * give 2. Adding 1 to turns keeps a count of 0 from dividing by zero; 0 turns give 11.
     */
    float turnMultiplier() {
        return 10.0f / (float) Math.sqrt(this.turns.get() + 1) + 1.0f;
    }

    /**
     * The skip option is added only when the menu opens for a stalemate; forfeit is always
     * offered.
     */
    @Override
    public void onMenuBuilt(final OverlayMenu.SimpleMenuBuilder menu, final boolean stalemate) {
        if (stalemate) {
            menu.addObject(GameMode.MENU_STALEMATE_SKIP);
        }
        menu.addObject(GameMode.MENU_STALEMATE_FORFEIT);
    }

    /**
     * Runs when the player tries to go down. Three gates return false and change nothing: depth 16
     * or more without premium shows the premium menu, a missing weapon shows the no-spear hint,
     * and depth exactly 16 without the fleece shows NO_FLEECE_EXIT. Otherwise a code of 0 or more
     * raises depth by one, and a negative code rebuilds the level at the same depth.
     */
    @Override
    public boolean onAction(final int code) {
        if (this.zone.difficulty.get() >= 16 && !HopliteGame.getInstance().isPremium()) {
            this.showMenu(new OverlayMenu.SimpleMenuBuilder().withTitle(Ladder.getName()).addObject(Assets.getText("MENU_PREMIUM_MESSAGE_1")).addObject(Assets.getText("MENU_PREMIUM_MESSAGE_2")).addObject(MenuOption.premiumOption).addObject(new MenuOption.MessageOption("MENU_MISC_OK")));
            return false;
        }
        if (!this.world.player.hasWeapon()) {
            GameMode.NO_SPEAR_EXIT_HINT.showIfUnseen();
            return false;
        }
        if (this.zone.difficulty.get() == 16 && !this.world.player.hasFleece) {
            FleeceMode.NO_FLEECE_EXIT.showIfUnseen();
            return false;
        }
        if (code >= 0) {
            this.zone.difficulty.add(1);
        }
        // Generation runs inside the fade callback, so the old level stays on screen until the
        // panel covers it. The method returns true before the new level exists.
        Hud.getCurrent().fadeInPanelThen(new Runnable() {
            @Override
            public void run() {
                // A level that came out unusable is cleared and generated again.
                do {
                    FleeceMode.this.world.removeNonPlayers();
                } while (!FleeceMode.this.zone.generate());
                FleeceMode.this.world.setReady();
            }
        });
        return true;
    }

    @Override
    public void startRun(final long gameSeed) {
        // The world and player are reset and the counters zeroed before a fresh AltarZone is
        // generated, and setReady is called only after generation and after the offer counts are
        // filled.
        this.world.reset();
        this.world.player = new Player();
        this.world.player.equipItems();
        this.turns.setRaw(0);
        this.kills.setRaw(0);
        this.flawless = true;
        this.partisan = true;
        Hud.getCurrent().stopOverlayFades();
        this.clearMenus();
        this.reset();
        this.zone = new AltarZone();
        do {
            this.world.removeNonPlayers();
        } while (!this.zone.generate());
        // Seeds the offer table with every filler-god upgrade whose amount is positive. Upgrades
        // with 0 or less get no entry, and ACTION_VIEW_OFFERS shows those as 0.
        for (final Upgrade u : God.filler.getUpgrades()) {
            final int count = u.amount;
            if (count > 0) {
                this.zone.upgradeCounts.put(u, count);
            }
        }
        this.world.setReady();
        this.streak = prefs.getInteger("FLEECE_MODE_STREAK", 0);
        this.restartGame();
        this.world.player.clearSelection();
        this.trackEvent("embark");
        // The "first" event is tracked only while BEGAN_FIRST_GAME is unset, and the flag is set
        // right after.
        if (!this.hasProgress("BEGAN_FIRST_GAME")) {
            this.trackEvent("first");
            this.setPreference("BEGAN_FIRST_GAME", 1);
        }
    }

    /**
     * Saves depth, the counters, the conduct flags, the taken prayer keys in order, and the
     * offered counts keyed by upgrade key; read restores the same fields. streak and the per-turn
     * flags are not written.
     */
    @Override
    public void write(final Json json) {
        super.write(json);
        json.writeValue("depth", this.zone.difficulty.get());
        json.writeValue("turns", this.turns.get());
        json.writeValue("kills", this.kills.get());
        json.writeValue("flawless", this.flawless);
        json.writeValue("partisan", this.partisan);
        json.writeValue("pacifist", this.pacifist);
        json.writeArrayStart("taken");
        for (final Upgrade upgrade : this.zone.takenUpgrades) {
            json.writeValue(upgrade.getKey());
        }
        json.writeArrayEnd();
        json.writeObjectStart("offered");
        for (final Map.Entry<Upgrade, Integer> entry : this.zone.upgradeCounts.entrySet()) {
            json.writeValue(entry.getKey().getKey(), entry.getValue());
        }
        json.writeObjectEnd();
    }

    public void addTurn() {
        this.turns.add(1);
    }

    /**
     * On a win the streak grows, the two stored depths shift (this depth goes into the first key,
     * and the old first value into the second), and the unique counts rise. On a loss the streak
     * and the unique state are cleared. Then the score is computed, submitted to the leaderboards,
     * added to the local top ten and shown in an end menu.
     */
    @Override
    public void onFinish(final boolean victory, final String methodSummary) {
        final int depth = this.zone.difficulty.get();
        if (victory) {
            this.trackEvent("victory");
            ++this.streak;
            final int uniqueCount = this.uniqueCount();
            // uniqueA and uniqueB are read before the shift, so the streak check below looks at
            // this win and the two recorded before it.
            final int uniqueA = GuardedInt.load(prefs, "FLEECE_MODE_UNIQUE");
            final int uniqueB = GuardedInt.load(prefs, "FLEECE_MODE_UNIQUE2");
            this.computeMultiplier(uniqueCount, depth, uniqueA, uniqueB);
            GuardedInt.save(prefs, "FLEECE_MODE_UNIQUE", depth);
            GuardedInt.save(prefs, "FLEECE_MODE_UNIQUE2", uniqueA);
            this.saveUniqueCounts();
            FleeceMode.winAchievement.unlock();
            if (depth >= 27) {
                FleeceMode.depth27Achievement.unlock();
            }
            // Needs a unique count of 2 or more, and depth 27 or deeper in this win and in both
            // stored ones.
            if (uniqueCount >= 2 && depth >= 27 && uniqueA >= 27 && uniqueB >= 27) {
                FleeceMode.uniquePrayerStreakAchievement.unlock();
            }
            if (this.flawless) {
                FleeceMode.noDamageAchievement.unlock();
            }
            if (this.isAtheist()) {
                FleeceMode.noPrayAchievement.unlock();
            }
            if (this.turns.get() <= FleeceMode.fastTurnLimit) {
                FleeceMode.turnsAchievement.unlock();
            }
            if (this.partisan) {
                FleeceMode.noWizardKillAchievement.unlock();
            }
            if (this.streak >= WIN_STREAK_GOAL) {
                FleeceMode.winStreakAchievement.unlock();
            }
        } else {
            this.trackEvent("loss");
            this.streak = 0;
            this.resetAfterLoss();
        }
        // Written on both paths, so a loss saves a streak of 0.
        prefs.putInteger("FLEECE_MODE_STREAK", this.streak);
        prefs.flush();
        final String title = victory ? Assets.getText("MENU_FLEECE_GAMEOVER_TITLE_WIN") : Assets.getText("MENU_FLEECE_GAMEOVER_TITLE_LOSS");
        final int baseScore = this.baseScore();
        // Only a win gets the turn bonus; a loss scores baseScore unchanged. A win with base 102
        // in 99 turns scores 102 × 2.0 = 204.
        final float scoreMultiplier = victory ? this.turnMultiplier() : 1.0f;
        if (victory) {
            StringUtils.formatFloat(scoreMultiplier);
        }
        final int finalScore = Math.round(baseScore * scoreMultiplier);
        final List<String[]> results2 = new ArrayList<String[]>();
        // Each row holds a label, a value and a third string, and only the score row carries "?".
        results2.add(new String[] { Assets.getText("MENU_MISC_DEPTH"), String.valueOf(this.zone.difficulty.get()), "" });
        results2.add(new String[] { Assets.getText("MENU_FLEECE_GAMEOVER_TURNS"), String.valueOf(this.turns.get()), "" });
        results2.add(new String[] { Assets.getText("MENU_FLEECE_GAMEOVER_KILLS"), String.valueOf(this.kills.get()), "" });
        results2.add(new String[] { Assets.getText("MENU_MISC_SCORE"), String.valueOf(finalScore), "?" });
        final GameStats entry = GameStats.createSnapshot();
        entry.putInt("total", finalScore);
        entry.putInt("turns", this.turns.get());
        entry.putInt("depth", this.zone.difficulty.get());
        entry.putInt("altars", this.altarCount());
        entry.putInt("portals", this.portalCount());
        entry.putBoolean("victory", victory);
        entry.putString("cause", methodSummary);
        final HopliteGame game = HopliteGame.getInstance();
        // Score and kill count are submitted for every run; depth and turns are submitted only for
        // wins.
        game.submitLeaderboardScore(finalScore, LeaderboardIds.QUEST_LEADERBOARD);
        game.submitLeaderboardScore(this.kills.get(), LeaderboardIds.KILL_COUNT_LEADERBOARD);
        if (victory) {
            game.submitLeaderboardScore(this.zone.difficulty.get(), LeaderboardIds.DEEPEST_LEADERBOARD);
            game.submitLeaderboardScore(this.turns.get(), LeaderboardIds.FEWEST_TURNS_LEADERBOARD);
        }
        // Must come before the menu is shown, because it also sets screen, which newGame uses to
        // highlight this run.
        this.addScoreEntry(entry);
        final OverlayMenu.SimpleMenuBuilder builder = new OverlayMenu.SimpleMenuBuilder().withTitle(title);
        // A win shows the player; a loss shows a dead or tombstone image chosen by screen
        // resolution.
        if (victory) {
            builder.addObject(this.world.player);
        } else if (Tile.isHighRes()) {
            builder.addObject(new TintedDrawable.TextureDrawable("ui_dead", Color.WHITE));
        } else {
            builder.addObject(new TintedDrawable.TextureDrawable("dung_tombstone", Color.WHITE));
        }
        if (victory) {
            builder.setSoundName("portal");
            builder.addObject(Assets.getText("MENU_FLEECE_GAMEOVER_WIN"));
        } else if (Tile.isHighRes()) {
            builder.addText(methodSummary);
        } else {
            builder.addText(Assets.getText("MENU_FLEECE_GAMEOVER_LOSS") + "\n" + methodSummary);
        }
        builder.addObject(null);
        builder.addObject(results2.toArray(new String[results2.size()][]));
        builder.addObject(MenuOption.endGameOption);
        this.showMenu(builder);
    }

    public boolean isInstantPrayer(final Upgrade upgrade) {
        return upgrade.instant;
    }

    /**
     * Only instant upgrades qualify, and debugUnlockAll skips the preference check. A null key
     * throws. Otherwise the upgrade is unique when the mode's stored preference level for its key
     * is 1 or 2.
     */
    public boolean isUniquePrayer(final Upgrade upgrade) {
        if (!upgrade.instant) {
            return false;
        }
        if (FleeceMode.debugUnlockAll) {
            return true;
        }
        final GameMode mode = World.get().mode;
        final String key = upgrade.getKey();
        if (key == null) {
            throw new IllegalStateException("No base name for " + this);
        }
        final int pref = mode.getPreferenceLevel(key);
        return pref == 1 || pref == 2;
    }

    @Override
    public String getModeName() {
        return "fleece";
    }

    /**
     * At depth 16 without premium, ensureLadder locks the ladder, and onAction's premium gate
     * stops the player from going further.
     */
    public boolean isFinalDepthPending() {
        return this.zone.difficulty.get() == 16 && !HopliteGame.getInstance().isPremium();
    }

    /**
     * The prayers option uses id 104, which matches the case in handlesOption. The skip, offers,
     * choice and debug build options are listed only on desktop.
     */
    @Override
    public MenuOption[] getExtraOptions() {
        final GameArray<MenuOption> options = new GameArray<MenuOption>();
        options.add(new MenuOption.IndexOption("MENU_FLEECE_PRAYERS", 104));
        options.add(new MenuOption.IndexOption("MENU_CONDUCT_TITLE", ACTION_CONDUCT));
        options.add(new MenuOption.IndexOption("MENU_MISC_SCORE", ACTION_SCORE));
        if (HopliteGame.getInstance().desktop) {
            options.add(new MenuOption.IndexOption("ILM", ACTION_ILM));
            options.add(new MenuOption.IndexOption("CHOICE", ACTION_CHOICE));
            options.add(new MenuOption.IndexOption("Skip", ACTION_SKIP));
            options.add(new MenuOption.IndexOption("Skip 10", ACTION_SKIP_10));
            options.add(new MenuOption.IndexOption("Skip to 16", ACTION_SKIP_TO_16));
            options.add(new MenuOption.IndexOption("Skip to 66", ACTION_SKIP_TO_66));
            options.add(new MenuOption.IndexOption("View offers", ACTION_VIEW_OFFERS));
            options.add(new MenuOption.IndexOption("Debug build A", ACTION_DEBUG_BUILD_A));
            options.add(new MenuOption.IndexOption("Debug build B", ACTION_DEBUG_BUILD_B));
            options.add(new MenuOption.IndexOption("Debug build C", ACTION_DEBUG_BUILD_C));
            options.add(new MenuOption.IndexOption("Debug build D", ACTION_DEBUG_BUILD_D));
            options.add(new MenuOption.IndexOption("Debug build E", ACTION_DEBUG_BUILD_E));
        }
        return options.toArray(MenuOption.class);
    }

    /**
     * Missing fields take defaults: turns and depth 1, total 0, time and versionCode -1, victory
     * false. A root that is not an array gives no scores.
     */
    protected GameStats[] readScores(final Reader reader) {
        final JsonValue scoreArray = new JsonReader().parse(reader);
        if (scoreArray != null && scoreArray.isArray()) {
            final GameStats[] gameEntries = new GameStats[scoreArray.size];
            for (int i = 0, n = gameEntries.length; i < n; ++i) {
                final GameStats gameEntry = GameStats.createEmpty();
                final JsonValue entry = scoreArray.get(i);
                gameEntry.putInt("versionCode", entry.getInt("versionCode", -1));
                gameEntry.putString("cause", entry.getString("cause", ""));
                gameEntry.putLong("time", entry.getLong("time", -1L));
                gameEntry.putInt("total", entry.getInt("total", 0));
                gameEntry.putInt("turns", entry.getInt("turns", 1));
                gameEntry.putInt("depth", entry.getInt("depth", 1));
                gameEntry.putInt("altars", entry.getInt("altars", 0));
                gameEntry.putInt("portals", entry.getInt("portals", 0));
                gameEntry.putBoolean("victory", entry.getBoolean("victory", false));
                gameEntries[i] = gameEntry;
            }
            return gameEntries;
        }
        return new GameStats[0];
    }

    /**
     * Praying costs a turn and lowers both current and maximum health by the prayer's base cost: 5
     * of 8 with cost 2 becomes 3 of 6. The prayer is added to takenUpgrades, which lowers
     * altarCount and so the score.
     */
    public void takePrayer(final Upgrade upgrade) {
        // For FORTITUDE, the zone records its upgrades before the turn, cost and list below
        // change.
        if (upgrade == Upgrade.FORTITUDE) {
            this.zone.recordUpgrades();
        }
        this.world.player.takeTurn();
        Assets.INSTANCE.playSound("powerup");
        final int penalty = upgrade.getBaseCost();
        final BoundedCounter health = World.get().player.healthResource;
        health.setRange(health.getCurrent() - penalty, health.getMax() - penalty);
        this.zone.takenUpgrades.add(upgrade);
        if (this.zone.altar != null) {
            this.zone.altar.markUsed();
        }
        // An instant prayer that is currently unique clears the whole unique state first; then its
        // own preference is set to 0.
        if (this.isInstantPrayer(upgrade)) {
            if (this.isUniquePrayer(upgrade)) {
                this.resetUniqueState();
            }
            this.setPreference(upgrade.getKey(), 0);
        }
    }

    /**
     * Clears both stored depths and sets every instant-upgrade count to -1, except counts already
     * at 0, which stay at 0. resetAfterLoss differs only in setting those 0 counts to -1 as well.
     */
    public void resetUniqueState() {
        GuardedInt.save(prefs, "FLEECE_MODE_UNIQUE", 0);
        GuardedInt.save(prefs, "FLEECE_MODE_UNIQUE2", 0);
        for (final Upgrade upgrade : Upgrade.all()) {
            if (upgrade.isInstant()) {
                if (prefs.getInteger(upgrade.getKey(), -1) != 0) {
                    prefs.putInteger(upgrade.getKey(), -1);
                }
            }
        }
        this.setPreference(Upgrade.DUMMY.getKey(), 0);
        prefs.flush();
    }

    /**
     * Reuses one StringBuilder, so the returned text changes on the next call, and a caller that
     * needs to keep it must copy it. difficulty is appended through its string form.
     */
    @Override
    public CharSequence getTitle() {
        this.scoreText.setLength(0);
        this.scoreText.append(Assets.getText("MENU_MISC_DEPTH"));
        this.scoreText.append(" ");
        this.scoreText.append(this.zone.difficulty);
        return this.scoreText;
    }

    /**
     * Hands the altar to the zone, which fills the upgrades it offers.
     */
    public void setFeatures(final Altar altar) {
        this.zone.fillUpgrades(altar);
    }

    /**
     * Called by onFinish on a loss and by exitToTitle; every instant-upgrade count goes to -1, and
     * both stored depths go to 0.
     */
    public void resetAfterLoss() {
        GuardedInt.save(prefs, "FLEECE_MODE_UNIQUE", 0);
        GuardedInt.save(prefs, "FLEECE_MODE_UNIQUE2", 0);
        for (final Upgrade upgrade : Upgrade.all()) {
            if (upgrade.isInstant()) {
                prefs.putInteger(upgrade.getKey(), -1);
            }
        }
        this.setPreference(Upgrade.DUMMY.getKey(), 0);
        prefs.flush();
    }

    /**
     * Builds a fresh AltarZone from the saved fields. depth, turns and kills have no default,
     * while the conduct flags default as in a new run. Taken prayers and offers are looked up by
     * key with Upgrade.getByKey.
     */
    @Override
    public void read(final Json json, final JsonValue values) {
        super.read(json, values);
        (this.zone = new AltarZone()).difficulty.setRaw(values.getInt("depth"));
        this.turns.setRaw(values.getInt("turns"));
        this.kills.setRaw(values.getInt("kills"));
        this.flawless = values.getBoolean("flawless", true);
        this.partisan = values.getBoolean("partisan", true);
        this.pacifist = values.getBoolean("pacifist", false);
        for (final JsonValue value : values.get("taken")) {
            this.zone.takenUpgrades.add(Upgrade.getByKey(value.asString()));
        }
        for (final JsonValue value : values.get("offered")) {
            final String key = value.name;
            this.zone.upgradeCounts.put(Upgrade.getByKey(key), value.asInt());
        }
    }

    /**
     * True when the tile exists and its entity is a Prop; a null tile is false.
     */
    final boolean isMonsterTile(final Tile neighbor) {
        return neighbor != null && neighbor.getEntity() instanceof Prop;
    }

    /**
     * Returns true when the option was handled here; ids not listed are logged as errors and
     * return false.
     */
    @Override
    public boolean handlesOption(final int id) {
        switch (id) {
            // Picking up the fleece shows its hint once, sets pacifist to true and applies the
            // fleece to the player.
            case ACTION_FLEECE_PICKUP: {
                FleeceMode.FLEECE_PICKUP.showIfUnseen();
                this.pacifist = true;
                this.world.player.applyFleece();
                return true;
            }
            case ACTION_CONDUCT: {
                final OverlayMenu.SimpleMenuBuilder conductMenu = new OverlayMenu.SimpleMenuBuilder().withTitle(Assets.getText("MENU_CONDUCT_TITLE"));
                // Each conduct line appears only while its condition holds; turns and kills are
                // always listed.
                if (this.streak > 0) {
                    conductMenu.addObject(Assets.getText("MENU_CONDUCT_STREAK", this.streak));
                }
                final int uniqueCount = this.uniqueCount();
                if (uniqueCount == 1) {
                    conductMenu.addObject(Assets.getText("MENU_CONDUCT_UNIQUE_1"));
                } else if (uniqueCount >= 2) {
                    conductMenu.addObject(Assets.getText("MENU_CONDUCT_UNIQUE_2"));
                }
                if (this.world.player.hasFleece && this.pacifist) {
                    conductMenu.addObject(Assets.getText("MENU_CONDUCT_PACIFIST"));
                }
                if (this.flawless) {
                    conductMenu.addObject(Assets.getText("MENU_CONDUCT_FLAWLESS"));
                }
                if (this.isAtheist()) {
                    conductMenu.addObject(Assets.getText("MENU_CONDUCT_ATHEIST"));
                }
                if (this.partisan) {
                    conductMenu.addObject(Assets.getText("MENU_CONDUCT_PARTISAN"));
                }
                if (this.consecutiveKills > 0) {
                    conductMenu.addObject(Assets.getText("MENU_CONDUCT_CONSECT", this.consecutiveKills));
                }
                conductMenu.addObject(Assets.getText("MENU_CONDUCT_TURNS", this.turns.get()));
                conductMenu.addObject(Assets.getText("MENU_CONDUCT_KILLS", this.kills.get()));
                conductMenu.addObject(MenuOption.okOption);
                this.showMenu(conductMenu);
                return true;
            }
            // Shows the score breakdown with the turn bonus applied, as a win would score at this
            // moment; onFinish uses a multiplier of 1 on a loss.
            case ACTION_SCORE: {
                final OverlayMenu.SimpleMenuBuilder scoreMenu = new OverlayMenu.SimpleMenuBuilder().withTitle(Assets.getText("MENU_MISC_SCORE"));
                final int turns = this.turns.get();
                final int baseScore = this.baseScore();
                final float bonus = this.turnMultiplier();
                final int score = Math.round(baseScore * bonus);
                scoreMenu.addObject(Assets.getText("MENU_MISC_DEPTH") + ": " + this.zone.difficulty.get() + " (+" + this.zone.difficulty.get() * 3 + ")");
                scoreMenu.addObject(Assets.getText("MENU_SCORE_ALTARS") + ": " + this.altarCount() + " (+" + this.altarCount() * 3 + ")");
                scoreMenu.addObject(Assets.getText("MENU_SCORE_PORTALS") + ": " + this.portalCount() + " (+" + this.portalCount() * 2 + ")");
                scoreMenu.addObject(Assets.getText("MENU_SCORE_BASE") + ": " + baseScore);
                scoreMenu.addObject("\n" + Assets.getText("MENU_SCORE_TURNS") + ": " + turns + " (x" + StringUtils.formatFloat(bonus) + ")");
                scoreMenu.addObject("\n" + Assets.getText("MENU_SCORE_TOTAL") + ": " + score);
                scoreMenu.addObject(MenuOption.okOption);
                this.showMenu(scoreMenu);
                return true;
            }
            // With the fleece held, the player is marked crowned and the game ends as a win.
            // Without it, the no-fleece hint is shown and the option is reported as not handled.
            case 102: {
                if (this.world.player.hasFleece) {
                    this.world.player.markCrowned();
                    this.world.endGame(true, "Escaped with the Fleece");
                    return true;
                }
                FleeceMode.NO_FLEECE_EXIT.showImmediately();
                return false;
            }
            case 104: {
                final OverlayMenu.SimpleMenuBuilder builder = new OverlayMenu.SimpleMenuBuilder().withTitle(Assets.getText("MENU_PRAYERS_TITLE"));
                if (this.zone.takenUpgrades.isEmpty()) {
                    builder.addObject(Assets.getText("MENU_PRAYERS_NONE"));
                } else {
                    for (final Upgrade upgrade : this.zone.takenUpgrades) {
                        builder.addUpgrade(upgrade);
                    }
                }
                if (this.uniqueCount() > 0) {
                    builder.addObject(new OverlayMenu.TextItem(Assets.getText("MENU_PRAYERS_UNIQUE")));
                    for (final Upgrade upgrade : Upgrade.all()) {
                        if (this.isUniquePrayer(upgrade) && !(upgrade instanceof Upgrades.DummyUpgrade)) {
                            builder.addUpgrade(upgrade);
                        }
                    }
                }
                builder.addObject(MenuOption.okOption);
                this.showMenu(builder);
                return true;
            }
            case 10: {
                GameMode.NULL_BUMP_HINT.showIfUnseen();
                return true;
            }
            // Returns true only when the unused-altar hint is shown now. If the altar has been
            // used or the hint was already seen, the call returns false to its caller.
            case 13: {
                if (this.hasUnusedAltar() && !FleeceMode.UNUSED_ALTAR.isShown()) {
                    FleeceMode.UNUSED_ALTAR.showImmediately();
                    return true;
                }
                return false;
            }
            // Depth is set to 15 so that onAction's +1 lands on 16. onAction's gates still apply,
            // and if one returns false the depth stays at 15.
            case ACTION_SKIP_TO_16: {
                this.zone.difficulty.setRaw(15);
                World.get().mode.onAction(0);
                return true;
            }
            case ACTION_SKIP: {
                World.get().mode.onAction(0);
                return true;
            }
            // add(9) plus onAction's +1 moves the player ten levels down.
            case ACTION_SKIP_10: {
                this.zone.difficulty.add(9);
                World.get().mode.onAction(0);
                return true;
            }
            case ACTION_VIEW_OFFERS: {
                final OverlayMenu.SimpleMenuBuilder builder = new OverlayMenu.SimpleMenuBuilder().withTitle("Offers");
                for (final Upgrade u : God.filler.getUpgrades()) {
                    // An upgrade missing from the offer table is shown with a count of 0.
                    final int count = this.zone.upgradeCounts.containsKey(u) ? this.zone.upgradeCounts.get(u) : 0;
                    builder.addObject(u.getDescription() + ": " + count);
                }
                builder.addObject(MenuOption.okOption);
                this.showMenu(builder);
                return true;
            }
            // Set to 65 so that onAction lands on 66. Because 65 is past 16, a game without
            // premium stops at the premium gate and the depth stays at 65.
            case ACTION_SKIP_TO_66: {
                this.zone.difficulty.setRaw(65);
                World.get().mode.onAction(0);
                return true;
            }
            case ACTION_CHOICE: {
                this.showPauseMenu();
                return true;
            }
            case ACTION_DEBUG_BUILD_A: {
                this.applyPrayerSet(0);
                return true;
            }
            case ACTION_DEBUG_BUILD_B: {
                this.applyPrayerSet(1);
                return true;
            }
            case ACTION_DEBUG_BUILD_C: {
                this.applyPrayerSet(2);
                return true;
            }
            case ACTION_DEBUG_BUILD_D: {
                this.applyPrayerSet(3);
                return true;
            }
            case ACTION_DEBUG_BUILD_E: {
                this.applyPrayerSet(4);
                return true;
            }
            default: {
                Log2.error(this, "unhandled event: " + id);
                return false;
            }
        }
    }

    /**
     * Leaving for the title screen clears the streak and the unique state the same way a loss
     * does, and saves both.
     */
    @Override
    public void exitToTitle() {
        super.exitToTitle();
        this.streak = 0;
        prefs.putInteger("FLEECE_MODE_STREAK", 0);
        prefs.flush();
        this.resetAfterLoss();
    }
}
