/*
 * Serves as the abstract base for a game mode. Subclasses supply world setup, the finish rules,
 * the title and the extra pause-menu options. This class manages the overlay menu queue, the
 * current stalemate prompt, and integer progress flags kept in a per-mode preferences store. A
 * menu can be appended to menuQueue and shown by the HUD at once, pushed to the front, or held in
 * pendingMenus until flushMenus moves it across. handleOption lets the subclass claim an action
 * first, then handles restart, stalemate forfeit or skip, and kill-all itself.
 */
package com.belrobex.hoplite.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.belrobex.hoplite.engine.HUD.Hud;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.entity.Prop;
import com.belrobex.hoplite.engine.managers.Assets;
import com.belrobex.hoplite.engine.menu.MenuOption;
import com.belrobex.hoplite.engine.menu.OverlayMenu;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.GameArray;
import com.belrobex.hoplite.engine.utility.Log2;
import com.belrobex.hoplite.engine.world.World;
import com.belrobex.hoplite.game.upgrades.Upgrade;

/**
 * A game mode that controls the rules that decide whether to end the game, and collects game-specific
 * interactions that are required for prompting player input during the game as well as at the conclusion.
 */
public abstract class GameMode implements Json.Serializable {
    /**
     * Progress levels stored under a preference key, ordered UNSET (-1) < SEEN (0) < DONE (1) so
     * callers can compare them with >=.
     */
    public static final int PREF_UNSET = -1;
    public static final int PREF_SEEN = 0;
    public static final int PREF_DONE = 1;
    final static boolean DEBUG = false;

    /**
     * Action codes carried by IndexOption entries and dispatched through handleOption; a code not
     * matched there yields false unless handlesOption claims it.
     */
    public final static int
            ACTION_RESTART = 0,
            ACTION_1 = 1,
            ACTION_2 = 2,
            ACTION_3 = 3,
            ACTION_STALEMATE_FORFEIT = 5,
            ACTION_10 = 10,
            ACTION_11 = 11,
            ACTION_12 = 12,
            ACTION_13 = 13,
            ACTION_101 = 101,
            ACTION_102 = 102,
            ACTION_STALEMATE_SKIP = 103,
            ACTION_104 = 104,
            ACTION_105 = 105,
            ACTION_KILL_ALL = 106;

    public static final Hint NULL_BUMP_HINT = new Hint("NULL_BUMP");
    public static final Hint NO_SPEAR_EXIT_HINT = new Hint("NO_SPEAR_EXIT");
    private static final Hint newWarningHint = new Hint("NEW_WARNING");

    public static final MenuOption MENU_STALEMATE_FORFEIT = new MenuOption.IndexOption("MENU_STALEMATE_FORFEIT", ACTION_STALEMATE_FORFEIT);
    public static final MenuOption MENU_STALEMATE_SKIP = new MenuOption.IndexOption("MENU_STALEMATE_SKIP", ACTION_STALEMATE_SKIP);

    /**
     * Menu behind the HUD warn button, null when there is no stalemate; it is assigned only in
     * setStalemate, which also refreshes the button.
     */
    private OverlayMenu.MenuBuilder stalemateMenu;
    protected transient GameStats screen = null;

    /**
     * Menus ready to show; index 0 is the one currentMenu returns, and pushMenu inserts at the
     * front so its menu takes priority over queued ones.
     */
    private final GameArray<OverlayMenu.MenuBuilder> menuQueue = new GameArray<>(true,4);

    /**
     * Menus held back by enqueueMenu with defer true, released by flushMenus in the order they
     * were added.
     */
    private final GameArray<OverlayMenu.MenuBuilder> pendingMenus = new GameArray<>(true,4);

    protected GameArray<MenuOption> menuOptions = new GameArray<>(true,4);

    protected final transient HopliteGame game = HopliteGame.getInstance();
    protected final transient World world = World.get();
    /**
     * This initializer calls the abstract getModeName while the superclass is still being
     * constructed, so subclass fields are not yet assigned; the store name is the mode name plus
     * ".prog".
     */
    protected final transient Preferences prefs = Gdx.app.getPreferences(getModeName()+".prog");

    public void onResume() { }

    public void onTileMoved(Tile prev, Tile next) {}

    /**
     * Starts a new game; called by the restart option after the current world has been abandoned.
     */
    public abstract void newGame();

    public void onFrame() {}

    public abstract void initWorld(World world);

    public abstract void onFinish(boolean victory, String message);

    /**
     * @return A string that uniquely identifies that game mode, used in determining the store names for
     * different sets of progress files.
     */
    public abstract String getModeName();

    public abstract boolean isFinished();

    /**
     * @return the mode-specific options added to the full pause menu
     */
    protected abstract MenuOption[] getExtraOptions();

    public abstract CharSequence getTitle();

    public void showUpgradeIcons() {}

    /**
     * Builds a stalemate menu and stores it as the current stalemate.
     * @param cause The message describing the cause of the stalemate
     * @param enqueue passed on to {@link #onMenuBuilt}
     */
    public void showStalemate(String cause, boolean enqueue) {
        OverlayMenu.SimpleMenuBuilder builder = new OverlayMenu.SimpleMenuBuilder()
                .withTitle(Assets.getText("MENU_STALEMATE_TITLE"));
        builder.addObject(cause);
        builder.addObject(new MenuOption.MessageOption("MENU_STALEMATE_CONTINUE"));
        // The hook runs before setStalemate, so a subclass can add entries to the builder or queue
        // it before it becomes the stalemate menu.
        onMenuBuilt(builder, enqueue);
        setStalemate(builder);
    }

    public final void pushMenu(OverlayMenu.MenuBuilder mb) {
        Log2.debug(this, "push menu");
        // Index 0 makes this builder the current menu ahead of everything queued, and the action
        // menu is disabled while it shows.
        menuQueue.insert(0, mb);
        OverlayMenu actionMenu = Hud.getCurrent().actionMenu;
        if (actionMenu != null) actionMenu.disableMenu();
        Hud.getCurrent().onMenuPressed();
    }
    public final void popMenu(OverlayMenu.MenuBuilder menu) {
        // Only the front menu is removed; a builder deeper in the queue stays in place and the
        // mismatch is only logged.
        if (menu.equals(menuQueue.first())) {
            menuQueue.remove(menu);
        } else {
            Log2.debug(this, "builder " + menu + " was not first in the queue");
        }
    }

    protected void trackEvent(String id) {
        HopliteGame.getInstance().trackEvent("event_" + getModeName() + "_" + id);
    }

    public void clearStalemate() {
        setStalemate(null);
    }

    public void refreshHud() {
        Hud.getCurrent().refreshStatus();
    }

    public final void recordBest(String key, int score) {
        // A missing key reads as -1, so the first score of 0 or more is always stored; ties return
        // early. For example, stored 12 and score 12 writes nothing, while score 15 writes 15 and
        // flushes.
        int storedScore = prefs.getInteger(key, -1);
        if (storedScore >= score) return;

        prefs.putInteger(key, score);
        prefs.flush();
    }

    public final void setStalemate(OverlayMenu.MenuBuilder stalemate) {
        // The sound plays only when going from no stalemate to a stalemate, not when one stalemate
        // menu replaces another.
        if (this.stalemateMenu == null && stalemate != null) {
            Assets.INSTANCE.playSound("stalemate");
        }
        this.stalemateMenu = stalemate;
        Hud.getCurrent().refreshWarnButton();
        // The hint is offered on every non-null assignment; showIfUnseen decides whether it
        // actually appears.
        if (stalemateMenu != null) newWarningHint.showIfUnseen();
    }

    public void showPauseMenu() {
        OverlayMenu.SimpleMenuBuilder builder = new OverlayMenu.SimpleMenuBuilder()
                .withTitle(Assets.getText("MENU_PAUSE_TITLE"))
                .addObject(new MenuOption.MessageOption("MENU_PAUSE_RESUME"));
        for (Upgrade upgrade : Upgrade.all()) {
            builder.addObject(upgrade);
        }
        showMenu(builder);
    }

    public final void showMenu(OverlayMenu.MenuBuilder menu) {
        enqueueMenu(menu, false);
    }

    public final void enqueueMenu(OverlayMenu.MenuBuilder mb, boolean defer) {
        Log2.debug(this, "show menu");
        // A deferred menu is stored without notifying the HUD; it appears only after flushMenus.
        if (defer) {
            pendingMenus.add(mb);
        } else {
            menuQueue.add(mb);
            Hud.getCurrent().onMenuPressed();
        }
    }

    public final void showFullPauseMenu() {
        // The player is interrupted before the menu is built, so the full pause menu shows up
        // during an action in progress.
        world.player.interrupt();

        OverlayMenu.SimpleMenuBuilder builder = new OverlayMenu.SimpleMenuBuilder()
                .withTitle(Assets.getText("MENU_PAUSE_TITLE"))
                .addObject(new MenuOption.MessageOption("MENU_PAUSE_RESUME"));
        for (MenuOption option : getExtraOptions()) {
            builder.addObject(option);
        }
        // The entries in this block and in the later desktop block are added only when the game
        // runs on desktop.
        if (HopliteGame.getInstance().desktop) {
            builder.addObject(new MenuOption.IndexOption("Kill all", ACTION_KILL_ALL));
        }
        builder.addObject(new MenuOption.NavigationOption("MENU_OPTIONS_TITLE", HopliteGame.SystemEvent.SCREEN_OPTIONS));

        builder.addObject(MenuOption.abandonOption);
        if (HopliteGame.getInstance().desktop) {
            builder.addObject(new MenuOption.NavigationOption("Save World", HopliteGame.SystemEvent.UPDATE_SAVE));
            builder.addObject(new MenuOption.NavigationOption("Crash Now", HopliteGame.SystemEvent.DEBUG_CRASH));
            builder.addObject(new MenuOption.NavigationOption("Crash Delayed", HopliteGame.SystemEvent.DEBUG_CRASH2));
            builder.addObject(new MenuOption.NavigationOption("Load World", HopliteGame.SystemEvent.DEBUG_LOAD));
        }
        showMenu(builder);
    }

    public final void restartGame() {
        // A fresh ScreenRenderer replaces the current screen, and the HUD status is refreshed
        // afterwards.
        game.switchScreen(new ScreenRenderer(game), false);
        refreshHud();
    }

    protected void onMenuBuilt(OverlayMenu.SimpleMenuBuilder mb, boolean enqueued) { }

    protected void clearMenus() {
        // Both the visible and deferred queues are emptied, so menus deferred earlier are dropped
        // rather than shown later.
        menuQueue.clear();
        pendingMenus.clear();
        Hud.getCurrent().actionMenu.disableMenu();
        Hud.getCurrent().clearSelection();
    }

    @Override
    public void write(Json json) {
        // Only the concrete class type is written, and read restores no fields.
        json.writeType(getClass());
    }
    @Override
    public void read(Json json, JsonValue jsonData) { }


    public void reset() {
        world.player.setSelectedTile(null);
        Hud.getCurrent().clearSelection();
    }
    public final void setPreference(String key, int value) {
        prefs.putInteger(key, value);
        prefs.flush();
    }
    public Entity entityForChar(char c) {
        return null;
    }
    public final OverlayMenu.MenuBuilder currentMenu() {
        return menuQueue.first();
    }

    public Preferences getPreferences() {
        return prefs;
    }

    public final int getPreferenceLevel(String key) {
        return prefs.getInteger(key, PREF_UNSET);
    }

    public Drawable getProgressIcon(String key) {
        // For example, DONE gives the dimmed complete icon, SEEN gives the complete icon, and
        // UNSET or any value below 0 gives the locked icon.
        int pref = getPreferenceLevel(key);
        if (pref >= PREF_DONE) {
            return Hud.completeDimIcon;
        } else if (pref >= PREF_SEEN) {
            return Hud.completeIcon;
        }
        else return Hud.menuLockedIcon;
    }
    public final OverlayMenu.MenuBuilder getStalemateMenu() {
        return stalemateMenu;
    }
    public final boolean handleOption(int action) {
        // A subclass that claims a code overrides even the built-in cases below.
        if (handlesOption(action)) return true;
        switch (action) {
            case ACTION_RESTART:
                // The save file is deleted and the world abandoned before newGame runs, so the new
                // game starts with no saved state.
                exitToTitle();
                World.abandon();
                newGame();
                return true;
            case ACTION_STALEMATE_FORFEIT:
                world.player.forfeit();
                return true;
            case ACTION_STALEMATE_SKIP:
                world.player.takeTurn();
                return true;
            case ACTION_KILL_ALL:
                // Every Prop in the global entity list is killed with a null attacker; other
                // entities are left alone.
                for (Entity entity : Entity.entities) {
                    if (entity instanceof Prop) entity.killBy(null);
                }
                return true;
        }
        return false;
    }

    public boolean handlesOption(int action) {
        return false;
    }

    public final boolean hasPreference(String key) {
        // True for SEEN or DONE; hasProgress below needs DONE, and isLocked holds only for exactly
        // PREF_UNSET.
        return getPreferenceLevel(key) >= PREF_SEEN;
    }

    public final boolean hasProgress(String key) {
        return getPreferenceLevel(key) >= PREF_DONE;
    }

    public final boolean isLocked(String key) {
        return getPreferenceLevel(key) == PREF_UNSET;
    }

    public void flushMenus() {
        // Deferred menus move to menuQueue in first-in, first-out order. Each move notifies the
        // HUD, and the HUD is notified once more after the loop, even when nothing was pending.
        while (!pendingMenus.isEmpty()) {
            enqueueMenu(pendingMenus.removeIndex(0), false);
        }
        Hud.getCurrent().onMenuPressed();
    }

    public void exitToTitle() {
        HopliteGame.getInstance().deleteSaveFile();
    }

    public abstract boolean onAction(int param);
    public abstract void startRun(long seed);

    public void onEntityMoved(Entity source, Entity target) { }

    public void onEntityDied(Entity victim, Entity attacker) { }
}
