/*
 * Drives the menus and screens through Device the way a user does. It then checks the game's
 * screen and preferences, plus objects read by reflection from Hud, World and Assets. Each test
 * sets the shared device field through mainMenu or welcomeLesson before any helper uses it. The
 * tap helper scrolls a label into view before tapping it, back sends the back key, and pauseMenu
 * taps the HUD's pause button.
 */
package com.belrobex.hoplite.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.WindowManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.I18NBundle;
import com.belrobex.hoplite.Device;
import com.belrobex.hoplite.engine.HUD.Hud;
import com.belrobex.hoplite.engine.ScreenRenderer;
import com.belrobex.hoplite.engine.common.UnlockState;
import com.belrobex.hoplite.engine.managers.Assets;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.world.LevelMode;
import com.belrobex.hoplite.engine.world.World;
import com.belrobex.hoplite.game.monsters.Monster;
import com.belrobex.hoplite.game.screens.AchievementDetailScreen;
import com.belrobex.hoplite.game.screens.AchievementsScreen;
import com.belrobex.hoplite.game.screens.DebugScreen;
import com.belrobex.hoplite.game.screens.MainMenuScreen;
import com.belrobex.hoplite.game.screens.OptionsScreen;
import com.belrobex.hoplite.game.screens.TitledScreen;
import com.belrobex.hoplite.game.upgrades.Upgrade;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

/** The menus and screens, each reached and worked the way a user does. */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {
    /**
     * Set by mainMenu or welcomeLesson; tap, back, pauseMenu and keepsScreenOn all read it, so one
     * of those two must run first.
     */
    Device device;

    @Before
    public void phoneSizedScreen() {
        // The default 320x470 display is too short for the main menu's last entry.
        RuntimeEnvironment.setQualifiers("w360dp-h640dp");
    }

    /** The main menu: a first start (the welcome lesson) ended, its saved run deleted. */
    Device mainMenu() {
        // A first start opens the welcome lesson, and stopping it saves world.json. With that file
        // deleted, the next start lands on the main menu.
        new Device().stop();
        Gdx.files.local("world.json").delete();
        return device = new Device();
    }

    /** The welcome lesson of a first start, its welcome dismissed. */
    Device welcomeLesson() {
        // Like mainMenu, this relies on the test beginning as a first start, which opens the
        // welcome lesson.
        device = new Device().frames(500);
        return tap(device.hud(), "OK");
    }


    /** Scrolls the label with the text into view (a user's drag) and taps it. */
    Device tap(Actor root, String text) {
        Actor label = Device.find(root, text);
        // The text doubles as the failure message, naming the label that was not found.
        assertNotNull(text, label);
        return tap(label);
    }

    Device tap(Actor label) {
        // Each ScrollPane above the label, nearest first, scrolls the label's rectangle into view.
        // The label's origin is turned into the coordinates of the pane's content and passed, with
        // the label's size, to scrollTo. updateVisualScroll skips the smooth scroll so the new
        // position holds at once.
        for (Actor p = label; p != null; p = p.getParent()) {
            if (p instanceof ScrollPane) {
                ScrollPane pane = (ScrollPane) p;
                Vector2 at = label.localToActorCoordinates(pane.getActor(), new Vector2());
                pane.scrollTo(at.x, at.y, label.getWidth(), label.getHeight());
                pane.updateVisualScroll();
            }
        }
        // 100 ms of frames let the layout settle before the tap; the 500 ms after it let the
        // screen it opens come up.
        return device.frames(100).tap(label).frames(500);
    }

    boolean keepsScreenOn() {
        // True while the activity window carries FLAG_KEEP_SCREEN_ON, which follows the Keep
        // screen on option.
        return (device.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    Device back() {
        return device.key(KeyEvent.KEYCODE_BACK).frames(500);
    }

    Device pauseMenu() {
        List<Actor> bar = new ArrayList<>();
        // The pause button is the last child of the HUD's private topBar group.
        for (Actor a : ReflectionHelpers.<Group>getField(Hud.getCurrent(), "topBar").getChildren()) bar.add(a);
        return device.tap(bar.get(bar.size() - 1)).frames(500);
    }

    @Test
    public void optionsFromThePauseMenuSaveAndApplyEachToggle() {
        welcomeLesson();
        // In a game with default options, the window keeps the screen on.
        assertTrue(keepsScreenOn());
        pauseMenu();
        tap(device.hud(), "Options");
        assertTrue(device.game().getScreen() instanceof OptionsScreen);
        Preferences prefs = device.game().prefs;
        AssetManager assets = ReflectionHelpers.getField(Assets.INSTANCE, "assetManager");
        assertTrue(assets.isLoaded("music/music.mp3"));
        String[][] toggles = {{"Sound", "soundEnabled"}, {"Music", "musicEnabled"}, {"Swipe", "swipeEnabled"},
                {"Tap twice", "safeMoveEnabled"}, {"Keep screen on", "wakeLockEnabled"}, {"prayer icons", "showPrayerIcons"}};
        for (String[] toggle : toggles) {
            // The value before the tap, read with true as the default except for swipeEnabled and
            // safeMoveEnabled. For example, Sound reads true, the tap stores false, and the
            // assertion checks that the stored value is the opposite.
            boolean was = prefs.getBoolean(toggle[1], !toggle[1].equals("swipeEnabled") && !toggle[1].equals("safeMoveEnabled"));
            tap(device.menu(), toggle[0]);
            assertEquals(toggle[0], !was, prefs.getBoolean(toggle[1], was));
        }
        // The flips take effect: sound is off with the music unloaded, swipe is on, and prayer
        // icons are off.
        assertFalse(device.game().getSoundEnabled());
        assertFalse(assets.isLoaded("music/music.mp3"));
        assertTrue(device.game().getSwipeEnabled());
        assertFalse(device.game().getShowPrayerIcons());

        // Legacy graphics rebuilds the HUD and reloads the running world, back into the game.
        Hud hud = Hud.getCurrent();
        World world = World.get();
        tap(device.menu(), "Legacy graphics");
        assertFalse(prefs.getBoolean("saTiles", true));
        assertNotSame(hud, Hud.getCurrent());
        assertNotSame(world, World.get());
        assertTrue(device.game().getScreen() instanceof ScreenRenderer);
        // Keep screen on was flipped off in the loop, so back in the game the flag is cleared.
        assertFalse(keepsScreenOn());

        device.stop();
    }

    @Test
    public void aLanguageChoiceSetsTheBundleLocaleAndReturnsToOptions() {
        mainMenu();
        tap(device.menu(), "Options");
        tap(device.menu(), "Language");
        tap(device.menu(), "Deutsch");
        assertTrue(device.game().getScreen() instanceof OptionsScreen);
        assertEquals(new Locale("de"), ReflectionHelpers.<I18NBundle>getField(Assets.INSTANCE, "bundle").getLocale());
        assertEquals("de", device.game().prefs.getString("locale"));
        // Picking a language already returned to Options, so one back reaches the main menu.
        back();
        assertTrue(device.game().getScreen() instanceof MainMenuScreen);
        device.stop();
    }

    @Test
    public void creditsShowTheVersionOpenLinksAndTheirHiddenTapsOpenTheDebugScreen() {
        mainMenu();
        tap(device.menu(), "Options");
        tap(device.menu(), "Credits");
        assertNotNull(Device.find(device.menu(), "Hoplite 2.8.67"));
        tap(device.menu(), "libGDX");
        // The link starts an outside activity; the shadow records it, and its data is the link
        // address.
        assertEquals("https://libgdx.com", Shadows.shadowOf(device.activity).getNextStartedActivity().getDataString());
        List<Actor> blanks = new ArrayList<>();
        collectBlankLabels(device.menu(), blanks);
        // i / 3 gives 0, 0, 0, 1, 1, 1: three taps on the first blank label, then three on the
        // second, which sets the game's desktop flag.
        for (int i = 0; i < 6; i++) tap(blanks.get(i / 3));
        assertTrue(device.game().desktop);
        // Two backs go from Credits to Options and then to the main menu, which now lists Debug.
        back();
        back();
        tap(device.menu(), "Debug");
        assertTrue(device.game().getScreen() instanceof DebugScreen);

        Preferences fleece = Gdx.app.getPreferences("fleece.prog");
        // A nonzero streak, so the reset is seen to bring it back to 0.
        fleece.putInteger("FLEECE_MODE_STREAK", 2).flush();
        tap(device.menu(), "reset achieves");
        assertEquals(0, fleece.getInteger("FLEECE_MODE_STREAK", -1));
        // The button after "unlock all choices", whose text holds this one's.
        Actor unlockAll = Device.find(device.menu(), "unlock all choices").getParent();
        Group buttons = unlockAll.getParent();
        // The next sibling of the unlock-all button, tapped to set every upgrade choice to LOCKED.
        tap(buttons.getChildren().get(buttons.getChildren().indexOf(unlockAll, true) + 1));
        Preferences unlocks = ReflectionHelpers.getStaticField(UnlockState.class, "PREFS");
        for (Upgrade upgrade : Upgrade.all()) {
            UnlockState choice = upgrade.getChoice();
            if (choice != null) assertEquals(UnlockState.LOCKED, unlocks.getInteger(ReflectionHelpers.getField(choice, "key"), 0));
        }
        // The locks written above are cleared, and the empty state is flushed before a lesson is
        // played.
        unlocks.clear();
        unlocks.flush();

        // Debug keys in a game: F12 puts the board in debug mode.
        back();
        tap(device.menu(), "Tutorial");
        tap(device.menu(), "Move");
        device.key(KeyEvent.KEYCODE_F12);
        assertEquals(LevelMode.DEBUG, ReflectionHelpers.getField(World.get().level, "mode"));
        device.stop();
    }

    static void collectBlankLabels(Actor actor, List<Actor> blanks) {
        // Depth first, parents before children in child order, so blanks lists empty labels in
        // tree order.
        if (actor instanceof Label && ((Label) actor).getText().length == 0) blanks.add(actor);
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) collectBlankLabels(child, blanks);
        }
    }

    @Test
    public void achievementsListOpensADetailAndBackReturnsToTheList() {
        mainMenu();
        tap(device.menu(), "Achievements");
        assertTrue(device.game().getScreen() instanceof AchievementsScreen);
        // A description shown in the list itself, before any detail opens.
        assertNotNull(Device.find(device.menu(), "Kill two enemies in one turn."));
        tap(device.menu(), "Flawless");
        assertTrue(device.game().getScreen() instanceof AchievementDetailScreen);
        assertNotNull(Device.find(device.menu(), "Unlocks the prayer"));
        back();
        assertTrue(device.game().getScreen() instanceof AchievementsScreen);
        device.stop();
    }

    @Test
    public void thePauseMenuResumesAndAbandons() {
        welcomeLesson();
        pauseMenu();
        tap(device.hud(), "Resume");
        // Resume closes the pause menu, leaving no Paused label in the HUD.
        assertNull(Device.find(device.hud(), "Paused"));
        // The back key in a game opens the pause menu as well.
        back();
        assertNotNull(Device.find(device.hud(), "Paused"));
        tap(device.hud(), "Abandon run");
        assertTrue(device.game().getScreen() instanceof TitledScreen);
        assertNotNull(Device.find(device.menu(), "Tutorial"));
        device.stop();
    }

    @Test
    public void inspectThenATapOnATileShowsWhatStandsThere() {
        welcomeLesson();
        // The lesson lets only its own tile be picked: a footman is put there.
        Tile tile = ReflectionHelpers.getField(World.get().player, "tutorialTile");
        Monster.createFootman(tile);
        // Inspect first, then the tile: the HUD names what stands on it.
        device.tap((Actor) ReflectionHelpers.getField(Hud.getCurrent(), "inspectButton")).frames(300);
        device.tap(tile).frames(500);
        assertNotNull(Device.find(device.hud(), "Footman"));
        device.stop();
    }

    @Test
    public void aHintShowsOnce() {
        welcomeLesson();
        Actor[] slots = ReflectionHelpers.getField(Hud.getCurrent(), "slots");
        // Slot 0 is empty in the welcome lesson, so the first tap shows its hint.
        device.tap(slots[0]).frames(500);
        assertNotNull(Device.find(device.hud(), "This slot is empty."));
        tap(device.hud(), "OK");
        // After the hint is dismissed, the same tap no longer shows it.
        device.tap(slots[0]).frames(500);
        assertNull(Device.find(device.hud(), "This slot is empty."));
        device.stop();
    }
}
