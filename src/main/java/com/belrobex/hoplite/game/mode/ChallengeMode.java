/*
 * Runs a seeded challenge game on a lava zone, where the seed fixes both the level generation and
 * a set of upgrades granted at the start. newGame offers a daily seed computed from the calendar.
 * startRun builds a fresh world, player and zone for a seed and applies that seed's build, and
 * onAction regenerates the zone after a HUD fade. Builds come from generateBuild and are cached
 * against the last seed in the build and cachedSeed fields. Results are kept in preferences keyed
 * by the seed's decimal string, and high seeds also feed a win streak that unlocks an achievement.
 */
package com.belrobex.hoplite.game.mode;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.belrobex.hoplite.engine.Achievement2;
import com.belrobex.hoplite.engine.GameMode;
import com.belrobex.hoplite.engine.HopliteGame;
import com.belrobex.hoplite.engine.HUD.Hud;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.entity.LockableEntity;
import com.belrobex.hoplite.engine.entity.Player;
import com.belrobex.hoplite.engine.managers.Assets;
import com.belrobex.hoplite.engine.menu.MenuOption;
import com.belrobex.hoplite.engine.menu.MenuPanel;
import com.belrobex.hoplite.engine.menu.MenuScreen;
import com.belrobex.hoplite.engine.menu.OverlayMenu;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.GameArray;
import com.belrobex.hoplite.engine.utility.Log2;
import com.belrobex.hoplite.engine.utility.TintedDrawable;
import com.belrobex.hoplite.engine.world.World;
import com.belrobex.hoplite.game.upgrades.Upgrade;
import com.belrobex.hoplite.game.zone.LavaZone;

import java.util.Calendar;
import java.util.Locale;

public class ChallengeMode extends GameMode {
    private static final String MODE_ID = "challenge-daily";

    /**
     * Values stored per seed under the seed's decimal string; newGame and onFinish also use 1 for
     * a won seed, so any other stored value is logged as invalid in newGame.
     */
    public static final int PROGRESS_NOT_STARTED = -3, PROGRESS_FAILED = -2;
    /**
     * Count of consecutive high-seed wins whose progress was still NOT_STARTED; onFinish raises it
     * and resetStreak zeroes it.
     */
    private static final String STREAK_KEY = "CHALLENGE_DAILY_STREAK";
    /**
     * generateBuild gives seeds at or above this a budget of 6 credits and 6 levels instead of 10
     * credits and 8 levels; isHighSeed uses its own cut-off of 800000.
     */
    public static final long SEED_THRESHOLD = 100000L;

    /**
     * Candidates for generated builds; generateBuild removes its picks from a GameArray built from
     * this array, and the FORTITUDE upgrades are not listed here, coming only from the bonus step.
     */
    private static final Upgrade[] upgradePool = {
            Upgrade.BASH_CONE, Upgrade.BASH_RING, Upgrade.BASH_CONE2,
            Upgrade.BASH_SELF_KNOCK, Upgrade.BASH_COOLDOWN, Upgrade.BASH_COOLDOWN2,
            Upgrade.BASH_PROTECTION, Upgrade.BASH_PROTECTION2, Upgrade.BASH_FORCE, Upgrade.BASH_FORCE2, Upgrade.LEAP_DIST, Upgrade.LEAP_STUN, Upgrade.BLOODLUST,
            Upgrade.BLOODLUST2, Upgrade.BLOODLUST3, Upgrade.BLOODLUST4, Upgrade.LEAP_ENERGY,
            Upgrade.LEAP_ENERGY2, Upgrade.LEAP_ENERGY3, Upgrade.LEAP_ENERGY4, Upgrade.LEAP_STRIKE, Upgrade.LEAP_SWIFT, Upgrade.LUNGE_DEPTH, Upgrade.LUNGE_WIDTH, Upgrade.LUNGE_SWORD, Upgrade.THROW_DISTANCE,
            Upgrade.THROW_DISTANCE2, Upgrade.THROW_DISTANCE3, Upgrade.THROW_RECALL, Upgrade.THROW_FOLLOW, Upgrade.THROW_STANDARD, Upgrade.THROW_BEAM, Upgrade.HEART, Upgrade.RECYCLE, Upgrade.ZEUS_AGILITY,
    };


    /**
     * Index 105 is handled in handlesOption by restarting the same seed; onFinish offers it only
     * after a loss.
     */
    public static final MenuOption RESTART_ITEM = new MenuOption.IndexOption("MENU_CHALLENGE_RESTART", 105);
    /**
     * Unlocked by onFinish once the streak reaches 3.
     */
    public static Achievement2 DAILY_ACHIEVEMENT = new Achievement2("ACH_DAILY_CHALLENGE_3", null);

    /**
     * Transient; write and read carry only its seed and depth. Null until startRun or read sets
     * it.
     */
    private transient LavaZone zone;
    /**
     * Last generated build, valid while cachedSeed equals the requested seed; every caller gets
     * this same instance.
     */
    private transient GameArray<Upgrade> build;
    private long cachedSeed = -1;
    /**
     * Reused by getTitle, which returns this builder itself, so text a caller holds changes on the
     * next getTitle call.
     */
    StringBuilder descriptionBuilder = new StringBuilder();

    private String seedLabel(long seed) {
        if (isHighSeed(seed))
            return "DAILY";
        else
            return Long.toString(seed);
    }

    /**
     * Keeps only the top of each prerequisite chain: an upgrade is dropped when another build
     * entry lists its class as a prerequisite, so for a chain where A is needed by B only B
     * remains. The rest is sorted with GameArray.sort for display.
     */
    private Upgrade[] getUpgradesForSeed(long seed) {
        GameArray<Upgrade> upgrades = generateBuild(seed);
        GameArray<Upgrade> filteredUpgrades = new GameArray<Upgrade>();
        for (Upgrade u : upgrades) {
            if (isBlocked(u, upgrades)) continue;
            filteredUpgrades.add(u);
        }

        filteredUpgrades.sort();
        return filteredUpgrades.toArray(Upgrade.class);
    }

    /**
     * Opened at the end of startRun and by option 104; it reads zone.seed, so zone must be set.
     */
    private void showGiftsMenu() {
        OverlayMenu.SimpleMenuBuilder builder = new OverlayMenu.SimpleMenuBuilder();
        builder.withTitle(Assets.getText("MENU_CHALLENGE_GIFTS"));
        Upgrade[] iconUpgrades = getUpgradesForSeed(zone.seed);
        for (Upgrade u : iconUpgrades)
            builder.addUpgrade(u);

        builder.addObject(MenuOption.okOption);
        showMenu(builder);
    }

    @Override
    public boolean isFinished() {
        // Three cases finish the level: on the start tile with the weapon held, on the start tile
        // while the player's own tile holds an item, or on a feature.
        if (world.player.isOnStartTile() && world.player.hasWeapon()) {
            return true;
        } else if (world.player.isOnStartTile() && world.player.getOrigin().hasItem()) {
            return true;
        } else if (world.player.isOnFeature()) {
            return true;
        }
        return false;
    }

    @Override
    public void clearStalemate() {
        // Spear stalemate when the weapon lies with no container, the buckler is not ready and the
        // weapon's tile is out of reach; otherwise an island stalemate when the buckler is not
        // ready and zone.exitTile is out of reach.
        if (world.player.weapon.getContainer() == null && !world.player.isBucklerReady() && !world.player.canReach(world.player.weapon.getOrigin())) {
            showStalemate(Assets.getText("MENU_STALEMATE_SPEAR"), false);
        } else if (!world.player.isBucklerReady() && !world.player.canReach(zone.exitTile)) {
            showStalemate(Assets.getText("MENU_STALEMATE_ISLAND"), false);
        } else {
            setStalemate(null);
        }
    }

    @Override
    public void initWorld(World w) {
        // Needs zone set first, since showUpgradeIcons reads zone.seed.
        showUpgradeIcons();
        // The exit is the tile of the first LockableEntity in the global entity list;
        // clearStalemate tests reachability against it.
        zone.exitTile = Entity.entities.firstOfType(LockableEntity.class).getOrigin();
    }

    @Override
    public void newGame() {
        MenuScreen menuScreen = new MenuScreen(HopliteGame.getInstance(), Assets.getText("MENU_CHALLENGE_TITLE"), false);
        MenuPanel p = menuScreen.getPanel();
        // Calendar.MONTH is zero-based, so MONTH*31 + DAY_OF_MONTH runs from 1 to 11*31+31 = 372,
        // below 400, giving each day of a year its own seed; YEAR*400 alone passes 800000 for any
        // year after 2000, so the seed counts as high for isHighSeed.
        Calendar c = Calendar.getInstance(Locale.ENGLISH);

        // The daily seed is derived from today's date
        final long seed = c.get(Calendar.YEAR) * 400 + c.get(Calendar.MONTH) * 31 + c.get(Calendar.DAY_OF_MONTH);
        // NOT_STARTED if this seed was never finished or failed, FAILED after a loss or a restart,
        // 1 after a win.
        final int progress = prefs.getInteger(String.valueOf(seed), PROGRESS_NOT_STARTED);

        p.addFillerRow();
        p.addCaption(Assets.getText("MENU_CHALLENGE_DAILY"));
        // Non-premium players get only a link to the premium screen; the daily and the seeded
        // difficulties are built in the else branch.
        if (!game.isPremium()) {
            p.addCaption(Assets.getText("MENU_CHALLENGE_PREMIUM"));
            p.addNavigationButton(Assets.getText("MENU_PREMIUM_TITLE"), HopliteGame.SystemEvent.SCREEN_PREMIUM);
        } else {
            Button button = null;
            // Any other stored value is logged and leaves button null, so no start button is
            // added.
            switch (progress) {
                case PROGRESS_NOT_STARTED:
                    button = p.addTextButton(Assets.getText("MENU_FLEECE_EMBARK"));
                    break;
                case PROGRESS_FAILED:
                    button = p.addTextButton(Assets.getText("MENU_CHALLENGE_RESTART"));
                    break;
                case 1:
                    button = p.addTextButton(Assets.getText("MENU_CHALLENGE_COMPLETED"));
                    // Completed dailies still get a button; it calls startRun(seed) like the others.
                    button.setDisabled(true);
                    break;
                default:
                    Log2.error(this, "invalid progress for daily: " + progress);
            }

            if (button != null) {
                // The seed is captured as final, so a menu left open across midnight still starts
                // the seed it was built with.
                button.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        startRun(seed);
                    }
                });
            }

            p.addFillerRow();
            p.addCaption(Assets.getText("MENU_CHALLENGE_MORE"));
            // These switch to the two subclass modes, whose newGame opens a seed picker instead of
            // starting a run here.
            p.addTextButton(Assets.getText("MENU_CHALLENGE_DIFFICULTY_0")).addListener(new ActorGestureListener() {
                @Override
                public void tap(InputEvent event, float x, float y, int count, int button) {
                    game.startMode(ChallengeOneMode.class);
                }
            });
            p.addTextButton(Assets.getText("MENU_CHALLENGE_DIFFICULTY_1")).addListener(new ActorGestureListener() {
                @Override
                public void tap(InputEvent event, float x, float y, int count, int button) {
                    game.startMode(ChallengeTwoMode.class);
                }
            });
        }

        p.addFillerRow();

        HopliteGame.getInstance().switchScreen(menuScreen, false);
    }

    @Override
    public void showUpgradeIcons() {
        // Calls showHudIcon only for the chain tops from getUpgradesForSeed, not for every upgrade
        // taken.
        Upgrade[] unlocks = getUpgradesForSeed(zone.seed);
        for (Upgrade u : unlocks)
            u.showHudIcon();
    }

    /**
     * Compares exact runtime classes with ==, so a subclass of upgradeClass does not count.
     */
    boolean hasUpgradeOfClass(Class<? extends Upgrade> upgradeClass, GameArray<Upgrade> pool) {
        for (Upgrade u : pool) {
            if (u.getClass() == upgradeClass)
                return true;
        }

        return false;
    }


    /**
     * Returns the shared cached build for the current zone seed, regenerating only if the seed
     * changed.
     */
    public GameArray<Upgrade> getUpgrades() {
        return generateBuild(zone.seed);
    }

    @Override
    public void onMenuBuilt(OverlayMenu.SimpleMenuBuilder builder, boolean stalemate) {
        // The skip option appears only in a stalemate; forfeit is added each time.
        if (stalemate)
            builder.addObject(GameMode.MENU_STALEMATE_SKIP);

        builder.addObject(GameMode.MENU_STALEMATE_FORFEIT);
    }

    GameArray<Upgrade> generateBuild(long seed) {
        // With the cached seed and a non-null build the same list comes back without touching the
        // random generator.
        if (seed != cachedSeed || build == null) {
            Log2.debug(this, "generating build for seed " + seed);

            int levelsRemaining;
            int creditsRemaining;

            boolean highSeed = seed >= SEED_THRESHOLD;

            if (highSeed) {
                levelsRemaining = 6;
                creditsRemaining = 6;
            } else {
                levelsRemaining = 8;
                creditsRemaining = 10;
            }

            build = new GameArray<Upgrade>();
            GameArray<Upgrade> pool = new GameArray<Upgrade>(upgradePool);

            // Reseeds libGDX's shared MathUtils.random with 2 + seed, so randomBoolean and
            // random(1) below repeat for a given seed; any later code drawing from MathUtils
            // continues from this sequence.
            MathUtils.random.setSeed(2 + seed);
            Upgrade startUpgrade;

            if (MathUtils.randomBoolean()) {
                startUpgrade = Upgrade.BLOODLUST;
            } else {
                startUpgrade = Upgrade.LEAP_ENERGY;
            }

            /* High seeds take both starting candidates out of the pool; otherwise only the rolled one
             * is removed. The rolled one always starts the build. */
            if (highSeed) {
                pool.remove(Upgrade.BLOODLUST);
                pool.remove(Upgrade.LEAP_ENERGY);
            } else {
                pool.remove(startUpgrade);
            }

            build.add(startUpgrade);

            // Spends credits on draws that pass canAdd, each costing its base cost plus one more
            // if instant; for example 6 credits and an instant pick of base cost 2 leave 3.
            // Rejected draws stay in the pool.
            while (creditsRemaining > 0) {
                Upgrade u = pool.random();

                if (canAdd(u, build)) {
                    pool.remove(u);
                    build.add(u);
                    creditsRemaining -= u.getBaseCost();
                    if (u.instant)
                        creditsRemaining--;
                }
            }

            // totalLevel is taken after the credit phase and reused by the bonus step, so upgrades
            // added in the level phase do not change the bonus.
            int totalLevel = 0;
            for (Upgrade u : build)
                totalLevel += u.level;
            // Example: 8 levels and a total of 5 leave 3 for the next loop; a total at or above
            // the budget skips it.
            levelsRemaining -= totalLevel;

            // Only upgrades with at least one prerequisite already in the build can join here,
            // each costing base cost plus one; an upgrade with no prerequisites fails
            // hasRequiredUpgrade. Every draw is removed, so the loop ends when the budget or the
            // pool runs out.
            while (levelsRemaining > 0 && pool.size() > 0) {
                Upgrade u = pool.random();

                if (!hasRequiredUpgrade(u, build)) {
                    pool.remove(u);
                } else if (canAdd(u, build)) {
                    pool.remove(u);
                    build.add(u);
                    levelsRemaining -= u.getBaseCost() + 1;
                } else {
                    pool.remove(u);
                }
            }

            // Low-level builds get a bigger bonus upgrade
            int additional = MathUtils.random(1);

            // random(1) gives 0 or 1, so additional ranges 0 to 3; for example totalLevel 3 with a
            // roll of 1 gives 2 and adds FORTITUDE, while totalLevel 6 with a roll of 0 adds
            // nothing.
            if (totalLevel <= 4)
                additional += 1;
            if (totalLevel <= 2)
                additional += 1;

            switch (additional) {
                case 1:
                    build.add(Upgrade.FORTITUDE2);
                    break;
                case 2:
                    build.add(Upgrade.FORTITUDE);
                    break;
                case 3:
                    build.add(Upgrade.FORTITUDE3);
                    break;
            }

            // Set only once the build is complete, so the check at the top matches this build.
            cachedSeed = seed;
        }

        return build;
    }

    @Override
    public boolean onAction(int value) {
        // Without the weapon the action is refused and a hint is shown.
        if (!world.player.hasWeapon()) {
            NO_SPEAR_EXIT_HINT.showIfUnseen();
            return false;
        }

        // Negative values regenerate the zone without raising the depth.
        if (value >= 0)
            zone.level++;
        // The level rises at once, so getTitle shows the new depth, but the world is cleared and
        // regenerated only after the HUD panel fades in.
        Hud.getCurrent().fadeInPanelThen(new Runnable() {
            @Override
            public void run() {
                world.removeNonPlayers();
                zone.generate();
                world.setReady();
            }
        });

        return true;
    }

    @Override
    public void startRun(long seed) {
        trackEvent("begin");
        clearMenus();
        world.reset();
        world.player = new Player();
        world.player.equipItems();
        world.player.clearSelection();
        // The zone seed is set before generateBuild, because showGiftsMenu and
        // showUpgradeIcons read zone.seed.
        zone = new LavaZone();
        zone.seed = seed;
        zone.generate();

        // Reuses the cached build when the seed matches, so restarting the same seed through
        // option 105 takes the same upgrades without reseeding.
        GameArray<Upgrade> build = generateBuild(seed);
        for (Upgrade u : build)
            u.take();
        world.setReady();

        // The gifts menu opens after restartGame and lists the build just taken.
        restartGame();
        showGiftsMenu();
    }

    /**
     * True when any upgrade in pool lists u1's class as a prerequisite; getUpgradesForSeed uses it
     * to hide entries a later upgrade builds on.
     */
    boolean isBlocked(Upgrade u1, GameArray<Upgrade> pool) {
        for (int i = 0; i < pool.size(); i++) {
            Upgrade u2 = pool.get(i);

            if (u2.prerequisites.contains(u1.getClass()))
                return true;
        }

        return false;
    }

    @Override
    public void write(Json json) {
        super.write(json);
        // read expects the same two keys, seed and depth.
        json.writeValue("seed", zone.seed);
        json.writeValue("depth", zone.level);
    }

    /**
     * Needs every prerequisite in the pool, and none of the upgrades u1 excludes, so an upgrade
     * never joins a pool that holds one it rules out.
     */
    boolean canAdd(Upgrade u1, GameArray<Upgrade> pool) {
        for (Class<? extends Upgrade> c : u1.prerequisites) {
            if (!hasUpgradeOfClass(c, pool))
                return false;
        }

        for (Class<? extends Upgrade> c : u1.exclusiveWith) {
            if (hasUpgradeOfClass(c, pool))
                return false;
        }

        return true;
    }

    /**
     * True when at least one prerequisite class is present, where canAdd needs all; with no
     * prerequisites it returns false.
     */
    boolean hasRequiredUpgrade(Upgrade u1, GameArray<Upgrade> pool) {
        for (Class<? extends Upgrade> c : u1.prerequisites) {
            if (hasUpgradeOfClass(c, pool))
                return true;
        }

        return false;
    }

    protected boolean isHighSeed(long seed) {
        // Strictly above 800000; only high seeds record failure and affect the streak.
        return seed > 800000;
    }

    @Override
    public void onFinish(boolean success, String reason) {
        final long seed = zone.seed;

        if (success) {
            if (isHighSeed(seed)) {
                // A win on a seed whose progress is still NOT_STARTED raises the streak, and a
                // streak of 3 unlocks DAILY_ACHIEVEMENT; any other stored value resets the streak
                // to 0 even on a win.
                if (prefs.getInteger(String.valueOf(seed), PROGRESS_NOT_STARTED) == PROGRESS_NOT_STARTED) {
                    trackEvent("ace");
                    int streak = prefs.getInteger(STREAK_KEY, 0);
                    streak++;
                    setPreference(STREAK_KEY, streak);

                    if (streak >= 3)
                        DAILY_ACHIEVEMENT.unlock();
                } else {
                    trackEvent("victory");
                    setPreference(STREAK_KEY, 0);
                }
            } else {
                trackEvent("victory");
            }

            // Each win marks the seed with 1, after the check above has read the old value.
            setPreference(String.valueOf(seed), 1);
            HopliteGame.getInstance().syncSaves(seed);
        } else {
            // Records FAILED and clears the streak only for high seeds.
            resetStreak(seed);
            trackEvent("death");
        }


        OverlayMenu.SimpleMenuBuilder builder = new OverlayMenu.SimpleMenuBuilder();
        builder.withTitle(success ? Assets.getText("MENU_CHALLENGE_GAMEOVER_WIN") : Assets.getText("MENU_CHALLENGE_GAMEOVER_LOSS"));

        if (success) {
            builder.addObject(world.player);
        } else if (Tile.isHighRes()) {
            builder.addObject(new TintedDrawable.TextureDrawable("ui_dead", Color.WHITE));
        } else {
            builder.addObject(new TintedDrawable.TextureDrawable("dung_tombstone", Color.WHITE));
        }

        if (!success) {
            if (Tile.isHighRes())
                builder.addText(reason);
            else
                builder.addText("R.I.P.\n" + reason);
        } else {
            builder.setSoundName("portal");
            builder.addText(Assets.getText("MENU_CHALLENGE_WIN"));
        }

        // A loss offers a restart of the same seed and end game; a win offers only end game.
        if (!success) {
            builder.addObject(RESTART_ITEM);
            builder.addObject(MenuOption.endGameOption);
        } else {
            builder.addObject(MenuOption.endGameOption);
        }

        showMenu(builder);
    }

    protected void resetStreak(long seed) {
        if (isHighSeed(seed)) {
            setPreference(String.valueOf(seed), PROGRESS_FAILED);
            setPreference(STREAK_KEY, 0);
        }
    }

    @Override
    public String getModeName() {
        return MODE_ID;
    }

    @Override
    public MenuOption[] getExtraOptions() {
        GameArray<MenuOption> options = new GameArray<MenuOption>();
        // Index 104 is handled in handlesOption by reopening the gifts menu.
        options.add(new MenuOption.IndexOption("MENU_CHALLENGE_VIEW_GIFTS", 104));
        return options.toArray(MenuOption.class);
    }

    @Override
    public CharSequence getTitle() {
        // Example: at level 3 this yields the localized depth word, then 3 /
        // LavaZone.specialLevel; before any zone exists it returns null.
        if (zone != null) {
            descriptionBuilder.setLength(0);
            descriptionBuilder.append(Assets.getText("MENU_MISC_DEPTH"));
            descriptionBuilder.append(" ");
            descriptionBuilder.append(zone.level);
            descriptionBuilder.append(" / ");
            descriptionBuilder.append(LavaZone.specialLevel);

            return descriptionBuilder;
        }

        return null;
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        super.read(json, jsonData);
        // Only seed and depth are restored; the zone is not generated here.
        zone = new LavaZone();
        zone.seed = jsonData.getLong("seed");
        zone.level = jsonData.getInt("depth");
    }

    @Override
    public boolean handlesOption(int optionNumber) {
        switch (optionNumber) {
            case 104:
                showGiftsMenu();
                return true;
            case 105:
                // Writes FAILED for a high seed and clears the streak before starting the same
                // seed again.
                resetStreak(zone.seed);
                startRun(zone.seed);
                return true;
            case 102:
                // Crowns the player and ends the game as a win with the challenge win text.
                world.player.markCrowned();
                world.endGame(true, Assets.getText("MENU_CHALLENGE_WIN"));
                return true;
            default:
                return false;
        }
    }

    @Override
    public void exitToTitle() {
        super.exitToTitle();
        // Leaving a high-seed run that is not won writes PROGRESS_FAILED for it and clears the
        // streak.
        if (prefs.getInteger(String.valueOf(zone.seed), PROGRESS_NOT_STARTED) != 1)
            resetStreak(zone.seed);
    }
}
