/*
 * Starts the game in a Robolectric activity and checks its Play Games and billing calls: sign-in
 * state and the options toggle, a failed purchase and its help link, the events and leaderboard
 * scores of a Fleece run, merging of saved challenge progress, and achievement sync in both
 * directions. Responses are set up beforehand in PlayGames' static fields, which Device.stop
 * resets, and results are read back from those fields, the game's getters and Robolectric shadows.
 * Menu entries are reached through the local tap helper, which scrolls their panes first, and
 * frames run on the main looper before each assert so queued callbacks arrive.
 */
package com.belrobex.hoplite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.belrobex.hoplite.engine.AchievementRegistry;
import com.belrobex.hoplite.engine.GameMode;
import com.belrobex.hoplite.engine.GameStats;
import com.belrobex.hoplite.engine.GameServices.SignInState;
import com.belrobex.hoplite.engine.world.World;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.achievement.Achievement;
import java.nio.ByteBuffer;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Play Games and billing through their stand-ins (stubs/services), from where the game calls them. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /** A second start, past the welcome lesson: the main menu; the account signed in or not. */
    private static Device mainMenu(boolean signedIn) {
        new Device().stop();
        Gdx.files.local("world.json").delete();
        // Set after the throwaway stop, whose reset would otherwise clear it.
        PlayGames.signedIn = signedIn;
        return new Device();
    }

    /** Taps the showing menu screen's entry with the text, scrolled into view as a user would. */
    private static Actor tap(Device device, String text) {
        Actor actor = Device.find(device.menu(), text);
        // Every ScrollPane ancestor is scrolled, so entries inside nested panes come into view
        // too.
        for (Actor a = actor; a != null; a = a.getParent()) {
            if (a instanceof ScrollPane) {
                Vector2 p = actor.localToAscendantCoordinates(((ScrollPane) a).getActor(), new Vector2());
                ((ScrollPane) a).scrollTo(p.x, p.y, actor.getWidth(), actor.getHeight());
            }
        }
        // the upper part of the entry: on this small display the last entry of a menu sits half below its pane
        Vector2 q = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() * 3 / 4));
        actor.getStage().stageToScreenCoordinates(q);
        // 500 ms lets the scroll settle before the tap, and 1000 ms lets the tap take effect.
        device.frames(500).tap(q.x, q.y).frames(1000);
        return actor;
    }

    /** A service id from res/values/strings.xml. */
    private static String id(int resource) {
        return RuntimeEnvironment.getApplication().getString(resource);
    }

    private static byte[] ints(int... values) {
        // Four big-endian bytes per int, so ints(2, 5) gives 8 bytes, the form the snapshots are
        // compared in.
        ByteBuffer buffer = ByteBuffer.allocate(4 * values.length);
        for (int v : values) buffer.putInt(v);
        return buffer.array();
    }

    @Test
    public void signInFailsAtStartAndTheOptionsToggleAsksAgain() {
        Device device = mainMenu(false);
        assertEquals(SignInState.FAILED, device.game().getOnlineState());
        tap(device, "Options");
        // Tapping the toggle while the account stays signed out leaves the state FAILED and the
        // label says so.
        Actor toggle = tap(device, "Play Games");
        Label status = (Label) Device.find(device.menu(), "Not signed in");
        assertNotNull(status);
        assertEquals(SignInState.FAILED, device.game().getOnlineState());

        PlayGames.signedIn = true;
        // The same toggle now signs in, and the label found earlier is updated in place.
        device.tap(toggle).frames(100);
        assertEquals(SignInState.LOGGED_IN, device.game().getOnlineState());
        assertEquals("Signed in", status.getText().toString());
        device.stop();
    }

    @Test
    public void purchaseAndRestoreAnswerUnpaid() {
        new Device().stop();
        Gdx.files.local("world.json").delete();
        // A stored purchased flag alone does not make the game premium, as the assert below shows.
        Gdx.app.getPreferences(".hoplite").putBoolean("purchased", true).flush();
        Device device = new Device();
        assertFalse(device.game().isPremium());

        tap(device, "Premium");
        tap(device, "Buy premium");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Purchase failed", shadowOf(dialog).getMessage().toString());
        // The negative button opens the purchase help page, checked as the next started activity's
        // data.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        device.frames(100);
        assertEquals("http://www.studio.example/p/android-in-app-purchase-help.html",
                shadowOf(device.activity).getNextStartedActivity().getDataString());
        assertFalse(device.game().isPremium());
        device.stop();
    }

    @Test
    public void fleeceEventsAndGameEndScoresReachTheServiceUnderTheirIds() {
        Device device = mainMenu(true);
        tap(device, "Quest for the Fleece");
        tap(device, "Embark");
        assertEquals(Integer.valueOf(1), PlayGames.events.get("CgkIl-am_eADEAIQPg"));
        assertEquals(Integer.valueOf(1), PlayGames.events.get("CgkIl-am_eADEAIQPw"));

        // Forfeiting ends the run without playing it; 2000 ms lets the game-end reporting finish.
        World.get().mode.handleOption(GameMode.ACTION_STALEMATE_FORFEIT);
        device.frames(2000);
        assertEquals(Integer.valueOf(1), PlayGames.events.get("CgkIl-am_eADEAIQQQ"));
        GameStats entry = ReflectionHelpers.getField(World.get().mode, "screen"); // the run's local top-10 entry
        assertEquals(Long.valueOf(entry.getInt("total")), PlayGames.scores.get(device.activity.getString(R.string.leaderboard_quest_for_the_fleece)));
        // Kill count 0 since no monster died; no other leaderboard is sent.
        assertEquals(Long.valueOf(0), PlayGames.scores.get(device.activity.getString(R.string.leaderboard_greatest_kill_count)));
        assertEquals(2, PlayGames.scores.size());

        device.tap(Device.find(device.hud(), "OK")).frames(1000);
        tap(device, "Leaderboards");
        // The leaderboard screen is started for a result with this request code.
        assertEquals(12345, shadowOf(device.activity).getNextStartedActivityForResult().requestCode);
        device.stop();
    }

    @Test
    public void syncMergesLocalAndRemoteChallengeProgressThroughAConflict() {
        PlayGames.signedIn = true;
        PlayGames.snapshots.put("SAVE_CHALLENGE_NORMAL", ints(2, 5));
        PlayGames.conflicts.put("SAVE_CHALLENGE_NORMAL", ints(7));
        Device device = new Device();
        Preferences local = Gdx.app.getPreferences("challenge-1.prog");
        // Local progress marks 3 as done and 9 as not done.
        local.putInteger("3", 1).putInteger("9", 0).flush();

        device.game().syncSaves(3);
        device.frames(100); // the Tasks deliver on the main looper
        assertTrue(PlayGames.conflicts.isEmpty());
        // The merge keeps every id marked done: 2 and 5 remote, 7 from the conflict, 3 local,
        // sorted and written back, with 9 left out at 0.
        assertTrue(Arrays.equals(ints(2, 3, 5, 7), PlayGames.snapshots.get("SAVE_CHALLENGE_NORMAL")));
        // The merged ids also come back into local preferences.
        for (String key : new String[] {"2", "3", "5", "7"}) assertEquals(1, local.getInteger(key));
        assertEquals(0, local.getInteger("9"));
        device.stop();
    }

    @Test
    public void loadedAchievementsSetTheGamesProgressAndLocalProgressGoesBack() {
        PlayGames.signedIn = true;
        Achievement won = new Achievement(id(R.string.achievement_hoplite_master), Achievement.TYPE_STANDARD, 1);
        won.setSteps(1);
        Achievement partial = new Achievement(id(R.string.achievement_xiphos_master), 1, 10);
        partial.setSteps(3);
        Achievement behind = new Achievement(id(R.string.achievement_challenger), Achievement.TYPE_STANDARD, 1);
        Achievement fewer = new Achievement(id(R.string.achievement_aspis_master), 1, 10);
        fewer.setSteps(2);
        PlayGames.achievements.addAll(Arrays.asList(won, partial, behind, fewer));
        Device device = new Device();
        // Progress goes back: 100 percent unlocks behind, and 50 percent of fewer's 10 steps
        // raises it from 2 to 5.
        device.game().setAchievementProgress("ACH_DAILY_CHALLENGE_3", 100);
        device.game().setAchievementProgress("ACH_BOMB_KILLS", 50);

        device.activity.loadAchievements();
        device.frames(100);
        assertTrue(AchievementRegistry.find("ACH_UNIQUE_PRAYER_STREAK").isComplete());
        // Partial's 3 of 10 steps become 30 percent.
        assertEquals(30, AchievementRegistry.find("ACH_LEAP_STAB_KILLS").getProgressPercent());
        assertEquals(Achievement.STATE_UNLOCKED, behind.getState());
        assertEquals(5, fewer.getCurrentSteps());
        device.stop();
    }
}
