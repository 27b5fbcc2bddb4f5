/*
 * Checks where a launch lands by the saved run in world.json. A first launch plays the welcome
 * lesson in puzzle mode and saves the run. A second launch on those files resumes it. A save that
 * fails to read opens the main menu and is deleted.
 */
package com.belrobex.hoplite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.belrobex.hoplite.engine.ScreenRenderer;
import com.belrobex.hoplite.engine.world.World;
import com.belrobex.hoplite.game.mode.PuzzleMode;
import com.belrobex.hoplite.game.screens.MainMenuScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: first launch opens the welcome lesson, later ones resume the saved run or show the menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstStartShowsTheWelcomeLessonAndTheNextResumesIt() {
        Device device = new Device();
        assertTrue(device.game().getScreen() instanceof ScreenRenderer);
        assertTrue(World.get().mode instanceof PuzzleMode);
        assertNotNull(Device.find(device.hud(), "Welcome"));
        assertTrue(Gdx.files.local("world.json").exists());
        device.stop();

        // A new Device on the files the first one left, so world.json exists when it starts.
        device = new Device();
        assertTrue(device.game().getScreen() instanceof ScreenRenderer);
        assertTrue(World.get().mode instanceof PuzzleMode);
        device.stop();
    }

    @Test
    public void aDamagedSaveFallsBackToTheMainMenu() {
        new Device().stop();
        // A JSON object followed by stray characters, so the file as a whole does not parse as
        // JSON.
        Gdx.files.local("world.json").writeString("{\"mode\":1}123", false);
        Device device = new Device();
        assertTrue(device.game().getScreen() instanceof MainMenuScreen);
        assertEquals(false, Gdx.files.local("world.json").exists());
        device.stop();
    }
}
