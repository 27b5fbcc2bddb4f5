/*
 * Runs the game inside an Android activity and implements GameServices so the shared game code can
 * reach the platform: Play Games sign-in, achievements, events, leaderboards and saved snapshots,
 * the billing purchase manager, window flags and device details. onCreate fills the id maps,
 * builds the HopliteGame with the purchase manager, starts libGDX, installs the premium offer and
 * requests sign-in, whose result goes back to the game through setOnlineState. Save sync is a
 * chain of asynchronous tasks: syncSave opens a snapshot, resolveSnapshotOpenResult settles
 * conflicts by taking a union, and mergeSnapshotProgress merges the stored integer set with local
 * preference flags, committing only when local progress holds values the snapshot lacks.
 */
package com.belrobex.hoplite;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.WindowManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.EventsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.belrobex.hoplite.engine.GameServices;
import com.belrobex.hoplite.engine.HopliteGame;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class MainActivity extends AndroidApplication implements GameServices {
    /**
     * Identifier of the single entitlement offer registered with the purchase manager in onCreate.
     */
    private static final String PREMIUM_SKU = "premium";

    private static final boolean DEBUG = false;

    /**
     * Bounds the conflict-resolution rounds that retrySnapshotOpen allows before the snapshot
     * chain fails.
     */
    private static final int MAX_SNAPSHOT_ATTEMPTS = 3;
    private static final String LOG_TAG = "MainActivity";

    /**
     * Maps the game's achievement keys to Play Games achievement ids; registerAchievement also
     * fills achievementNamesById with the reverse mapping, and onAchievementsLoaded uses that
     * reverse map to turn ids back into keys.
     */
    private final HashMap<String, String> achievementIds = new HashMap<>();
    private final HashMap<String, String> achievementNamesById = new HashMap<>();
    /**
     * Keys are lower-case with underscores, the form getEventId produces before lookup.
     */
    private final HashMap<String, String> eventIds = new HashMap<>();

    /**
     * Both fields are set in onCreate; the callbacks and lifecycle methods below rely on them
     * being set.
     */
    private HopliteGame game;
    private PurchaseManager purchaseManager;

    @Override
    public void setKeepScreenOn(boolean keepOn) {
        // Prevent/allow the phone from sleeping.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (keepOn) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }

    @Override
    public void reportAchievementProgress(String key, int score, int maxScore) {
        // An unregistered key gives a null id here, and that null is passed straight to the
        // client.
        String achievementId = achievementIds.get(key);
        // score is treated as a percentage of maxScore steps, so 50 percent of 20 steps reports 10
        // steps; the integer division truncates, so 33 percent of 10 steps reports 3.
        int playGameScore = score * maxScore / 100;
        AchievementsClient client = PlayGames.getAchievementsClient(this);
        client.setSteps(achievementId, playGameScore);
    }

    @Override
    public void unlockAchievement(String achievement) {
        AchievementsClient client = PlayGames.getAchievementsClient(this);
        String achievementId = achievementIds.get(achievement);
        client.unlock(achievementId);
    }

    @Override
    public void loadAchievements() {
        AchievementsClient client = PlayGames.getAchievementsClient(this);
        // Passing false lets the client answer from cached data; the result is handled
        // asynchronously in onAchievementsLoaded.
        client.load(false).addOnCompleteListener(this::onAchievementsLoaded);
    }

    @Override
    public boolean isSignedIn() {
        // Returns true whatever the real Play Games state is.
        return true;
    }

    @Override
    public String getPlayerId() {
        return "android";
    }

    @Override
    public String getVersionName() {
        PackageManager manager = this.getPackageManager();
        try {
            // Reads the installed package's version; the fallback value below is returned only if
            // the package lookup fails.
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e2) {
            return "ERROR";
        }
    }

    @Override
    public void sendEmail(String recipient, String subject, String body) {
        // Each part is URI-encoded, so spaces or ampersands in the subject or body cannot break
        // the query; the recipient goes in the to parameter, not the mailto path.
        String uri = "mailto:?to=" + Uri.encode(recipient);
        uri += "&subject=" + Uri.encode(subject);
        uri += "&body=" + Uri.encode(body);
        Gdx.net.openURI(uri);
    }

    @Override
    public void signOut() {
    }

    @Override
    public void signIn() {
        // Only checks whether the player is already authenticated and shows no sign-in UI;
        // onSilentSignInResult updates the game only on success.
        PlayGames.getGamesSignInClient(this).isAuthenticated().addOnCompleteListener(this::onSilentSignInResult);
    }

    @Override
    public void reconnect() {
    }

    @Override
    public String getDeviceInfo() {
        // Returns a device description. Each field starts on a new line.
        String info = "\nAndroid version = " + android.os.Build.VERSION.RELEASE;
        info += "\nDevice = " + android.os.Build.MODEL;
        // Example result: a leading newline, then lines like Android version = 13, Device = the
        // model name, and Kernel = the os.version property.
        info += "\nKernel = " + System.getProperty("os.version");
        return info;
    }

    @Override
    public int getVersionCode() {
        PackageManager manager = this.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            // Returns -1 if the package lookup fails.
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e2) {
            return -1;
        }
    }

    @Override
    public void syncSaves() {
        // Each call pairs a snapshot name with the prefix of the local preferences file, which is
        // the id plus .prog.
        syncSave("SAVE_CHALLENGE_NORMAL", "challenge-1");
        syncSave("SAVE_CHALLENGE_HARD", "challenge-2");
    }

    @Override
    public void trackEvent(String s, String event, String blank) {
        // Only the event argument is used; it is normalized and mapped to a Play Games event id,
        // and unknown names fall back to a default id.
        String gpgsEventId = getEventId(event);
        EventsClient client = PlayGames.getEventsClient(this);
        // Each call adds exactly one to the event's count.
        client.increment(gpgsEventId, 1);
    }

    @Override
    public void reportAchievement(String s) {
        // Dialogs must be built on the UI thread. The dialog shows the given text, a Help button
        // that opens a help page, and an OK button with no listener that just dismisses it.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
                dialog.setMessage(s);
                dialog.setNegativeButton("Help", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String url = "http://www.studio.example/p/android-in-app-purchase-help.html";
                        Gdx.net.openURI(url);
                    }
                });
                dialog.setPositiveButton("OK", null);
                dialog.create().show();
            }
        });
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id maps are filled before the game is created, so achievement and event calls made
        // by the game during startup find their ids.
        registerAchievementIds();
        registerEventIds();

        // The game runs without accelerometer or compass input, in immersive full screen, and with
        // a wake lock held while it runs.
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useAccelerometer = false;
        config.useCompass = false;
        config.useImmersiveMode = true;
        config.useWakelock = true;

        if (game != null) {
            Log.e(LOG_TAG, "game already exists");
        }
        purchaseManager = new PurchaseManagerGoogleBilling(this);
        game = new HopliteGame(this);
        // The purchase manager is attached to the game before it is passed to initialize.
        game.setPurchaseManager(purchaseManager);
        // initialize starts the libGDX application with the game as its listener.
        initialize(game, config);

        // install runs after initialize; a failure is logged and startup goes on without billing.
        try {
            PurchaseManagerConfig pmc = new PurchaseManagerConfig();
            // The premium offer is registered as an entitlement, meaning a one-time purchase that
            // stays owned.
            pmc.addOffer(new Offer().setType(OfferType.ENTITLEMENT).setIdentifier(PREMIUM_SKU));
            purchaseManager.install(game, pmc, true);
        } catch (Exception ex) {
            Log.e(LOG_TAG, "purchaseManager install failed", ex);
        }

        // The Play Games SDK is initialized before any sign-in client is requested below.
        PlayGamesSdk.initialize(this);

        // Sign in; unlike the silent check in signIn(), a failure sets FAILED.
        Task<AuthenticationResult> task = PlayGames.getGamesSignInClient(this).signIn();
        task.addOnCompleteListener(this::onSignInResult);
    }

    /** Called when the activity is about to be destroyed. */
    @Override
    public void onDestroy() {
        if (purchaseManager != null) {
            // The purchase manager is disposed before the backend's own teardown in
            // super.onDestroy.
            purchaseManager.dispose();
        }

        // Possible NullPointerException.
        try {
            super.onDestroy();
        } catch (NullPointerException e) {
            // pass
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The game is told after the backend has paused, so it can react, for example by saving
        // its state.
        game.onPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (purchaseManager != null) {
            // Asks the store to restore owned purchases each time the activity resumes, so the
            // game learns of an entitlement bought or refunded while it was away.
            purchaseManager.purchaseRestore();
        }
    }

    private void registerAchievementIds() {
        // Both maps are cleared first, so calling this again rebuilds them instead of keeping
        // stale entries.
        achievementIds.clear();
        achievementNamesById.clear();
        // Each key is registered against a string resource that holds the Play Games id; if two
        // keys share an id, the reverse map keeps only the later key.
        registerAchievement("ACH_WIN_NEW", R.string.achievement_victory);
        registerAchievement("ACH_DEPTH_27_NEW", R.string.achievement_the_depths);
        registerAchievement("ACH_NO_PRAY_NEW", R.string.achievement_atheist);
        registerAchievement("ACH_TURNS_NEW", R.string.achievement_speed_run);
        registerAchievement("ACH_NO_DAMANGE_NEW", R.string.achievement_flawless);
        registerAchievement("ACH_NO_WIZ_DEM_KILL_NEW", R.string.achievement_demon_partisan);
        registerAchievement("ACH_WIN_STREAK_3", R.string.achievement_streaker);
        registerAchievement("ACH_NO_KILL_AFTER_FLEECE", R.string.achievement_pacifist);
        registerAchievement("ACH_DEPTH_10", R.string.achievement_hermes);
        registerAchievement("ACH_MULTI_KILL", R.string.achievement_multi_kill);
        registerAchievement("ACH_CONSEC_KILLS", R.string.achievement_rampage);
        registerAchievement("ACH_COMBO_BASH", R.string.achievement_combo_bash);
        registerAchievement("ACH_MAX_RESTO", R.string.achievement_optimal_restoration);
        registerAchievement("ACH_LEAP_STAB_KILLS", R.string.achievement_xiphos_master);
        registerAchievement("ACH_LEAP_LUNGE_KILLS", R.string.achievement_dory_master);
        registerAchievement("ACH_BOMB_KILLS", R.string.achievement_aspis_master);
        registerAchievement("ACH_MAGMA_KILLS", R.string.achievement_conflagration);
        registerAchievement("ACH_CRUSH_KILLS", R.string.achievement_crush_saga);
        registerAchievement("ACH_UNIQUE_PRAYER_STREAK", R.string.achievement_hoplite_master);
        registerAchievement("ACH_DAILY_CHALLENGE_3", R.string.achievement_challenger);
    }

    private void registerEventIds() {
        // Cleared first so the map only holds this fixed table; lookups go through getEventId.
        eventIds.clear();
        eventIds.put("event_welcome_to_hoplite", "CgkIl-am_eADEAIQGg");
        eventIds.put("event_complete_the_first_tutorial_stage", "CgkIl-am_eADEAIQHA");
        eventIds.put("event_complete_the_tutorial", "CgkIl-am_eADEAIQGQ");
        eventIds.put("event_embark_on_the_quest", "CgkIl-am_eADEAIQGw");
        eventIds.put("event_pick_up_the_fleece", "CgkIl-am_eADEAIQGA");
        eventIds.put("event_purchase_from_menu", "CgkIl-am_eADEAIQHQ");
        eventIds.put("event_purchase_from_game", "CgkIl-am_eADEAIQHg");
        eventIds.put("event_purchase_complete_game", "CgkIl-am_eADEAIQIA");
        eventIds.put("event_purchase_complete_menu", "CgkIl-am_eADEAIQIQ");
        eventIds.put("event_purchase_begin", "CgkIl-am_eADEAIQIg");
        eventIds.put("event_purchase_error_1", "CgkIl-am_eADEAIQIw");
        eventIds.put("event_purchase_error_3", "CgkIl-am_eADEAIQJA");
        eventIds.put("event_purchase_error_4", "CgkIl-am_eADEAIQJQ");
        eventIds.put("event_purchase_error_5", "CgkIl-am_eADEAIQJg");
        eventIds.put("event_purchase_error_6", "CgkIl-am_eADEAIQJw");
        eventIds.put("event_purchase_error_7", "CgkIl-am_eADEAIQKA");
        eventIds.put("event_purchase_error_8", "CgkIl-am_eADEAIQKQ");
        eventIds.put("event_purchase_error_100", "CgkIl-am_eADEAIQKg");
        eventIds.put("event_purchase_error_101", "CgkIl-am_eADEAIQKw");
        eventIds.put("event_purchase_error_102", "CgkIl-am_eADEAIQLA");
        eventIds.put("event_purchase_error_103", "CgkIl-am_eADEAIQLQ");
        eventIds.put("event_purchase_error_110", "CgkIl-am_eADEAIQLg");
        eventIds.put("event_puzzle_puzzle_basic_move_complete", "CgkIl-am_eADEAIQLw");
        eventIds.put("event_puzzle_puzzle_basic_jump_complete", "CgkIl-am_eADEAIQMA");
        eventIds.put("event_puzzle_puzzle_basic_inspect_complete", "CgkIl-am_eADEAIQMQ");
        eventIds.put("event_puzzle_puzzle_basic_stab_complete", "CgkIl-am_eADEAIQMg");
        eventIds.put("event_puzzle_puzzle_basic_lunge_complete", "CgkIl-am_eADEAIQMw");
        eventIds.put("event_puzzle_puzzle_basic_bash_complete", "CgkIl-am_eADEAIQNA");
        eventIds.put("event_challenge_1_begin", "CgkIl-am_eADEAIQNQ");
        eventIds.put("event_challenge_1_death", "CgkIl-am_eADEAIQNg");
        eventIds.put("event_challenge_1_victory", "CgkIl-am_eADEAIQNw");
        eventIds.put("event_challenge_2_begin", "CgkIl-am_eADEAIQOA");
        eventIds.put("event_challenge_2_death", "CgkIl-am_eADEAIQOQ");
        eventIds.put("event_challenge_2_victory", "CgkIl-am_eADEAIQOg");
        eventIds.put("event_challenge_daily_begin", "CgkIl-am_eADEAIQOw");
        eventIds.put("event_challenge_daily_death", "CgkIl-am_eADEAIQPA");
        eventIds.put("event_challenge_daily_victory", "CgkIl-am_eADEAIQPQ");
        eventIds.put("event_fleece_embark", "CgkIl-am_eADEAIQPg");
        eventIds.put("event_fleece_first", "CgkIl-am_eADEAIQPw");
        eventIds.put("event_fleece_victory", "CgkIl-am_eADEAIQQA");
        eventIds.put("event_fleece_loss", "CgkIl-am_eADEAIQQQ");
    }

    private void syncSave(final String filename, final String id) {
        Log.d(LOG_TAG, "sync " + filename);

        try {
            // Passing true creates the snapshot if it does not exist yet; the completion goes to
            // onSnapshotOpenedForSync, which carries the preferences id along.
            Task<SnapshotsClient.DataOrConflict<Snapshot>> task = PlayGames.getSnapshotsClient(this).open(filename, true);
            task.addOnCompleteListener(task2 -> onSnapshotOpenedForSync(id, task2));
        } catch (Exception e) {
            Log.e(LOG_TAG, "sync failed: " + e.getMessage());
        }
    }

    private void mergeSnapshotProgress(Snapshot snapshot, String id) {
        // A failed resolution chain passes no snapshot here, and then nothing is merged.
        if (snapshot == null) {
            return;
        }

        // Merge progress.
        Preferences prefs = Gdx.app.getPreferences(id + ".prog");
        List<Integer> local = readLocalProgress(prefs);
        List<Integer> remote = readSnapshotIntegers(snapshot.getSnapshotContents());
        // Unreadable contents close the snapshot without writing, so they cannot overwrite the
        // remote data with local-only progress.
        if (remote == null) {
            PlayGames.getSnapshotsClient(this).discardAndClose(snapshot);
            return;
        }

        // Values present locally but missing remotely. Example: local [1, 3] and remote [1, 2]
        // leave [3], so an update is needed.
        List<Integer> up = new ArrayList<>(local);
        up.removeAll(remote);
        boolean isUpToDate = up.isEmpty();

        // Remote values are always copied into the local flags, even when no commit follows; in
        // the example, keys 1 and 2 are set to 1.
        saveProgressFlags(prefs, remote);

        SnapshotsClient client = PlayGames.getSnapshotsClient(this);
        if (!isUpToDate) {
            Log.d(LOG_TAG, "snapshot requires update/commit");
            // In the example the union is [1, 2, 3], which replaces the snapshot contents before
            // commit.
            Collection<Integer> newValue = unionOf(local, remote);
            writeSnapshotIntegers(snapshot.getSnapshotContents(), newValue);
            client.commitAndClose(snapshot, SnapshotMetadataChange.EMPTY_CHANGE);
        } else {
            Log.d(LOG_TAG, "remote snapshot is already up-to-date");
            // Discarding still closes the snapshot, which must be closed in either branch.
            client.discardAndClose(snapshot);
        }
    }

    private Collection<Integer> unionOf(Collection<Integer> a, Collection<Integer> b) {
        // A TreeSet removes duplicates and sorts ascending, so [3, 1] and [1, 2] give [1, 2, 3].
        Set<Integer> union = new TreeSet<>();
        union.addAll(a);
        union.addAll(b);
        return union;
    }

    private String getEventId(String event) {
        // Lower-casing with a fixed English locale and turning hyphens into underscores maps, for
        // example, Challenge-1-Begin to challenge_1_begin, the form of the keys in eventIds.
        event = event.toLowerCase(Locale.ENGLISH).replace('-', '_');
        String gpgsEventId = eventIds.get(event);
        if (gpgsEventId == null) {
            gpgsEventId = "CgkIl-am_eADEAIQQg";
        }
        return gpgsEventId;
    }

    private void onSilentSignInResult(Task<AuthenticationResult> task) {
        // Failure leaves the online state unchanged, unlike onSignInResult, which reports FAILED.
        if (!task.isSuccessful() || !task.getResult().isAuthenticated()) {
            return;
        }

        game.setOnlineState(GameServices.SignInState.LOGGED_IN);
    }

    private void onSignInResult(Task<AuthenticationResult> task) {
        // Only a successful task whose result says the player is authenticated counts as signed
        // in.
        if (task.isSuccessful() && task.getResult().isAuthenticated()) {
            game.setOnlineState(GameServices.SignInState.LOGGED_IN);

            // Load player information; the result is not used.
            PlayGames.getPlayersClient(this).getCurrentPlayer().addOnCompleteListener(task2 -> {});

        } else {
            game.setOnlineState(GameServices.SignInState.FAILED);
        }
    }

    @Override
    public void showLeaderboards() {
        LeaderboardsClient client = PlayGames.getLeaderboardsClient(this);
        // The leaderboard UI is started only when the intent is obtained; if that task fails,
        // nothing is shown.
        client.getAllLeaderboardsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                startActivityForResult(intent, 12345);
            }
        });
    }

    @Override
    public void submitLeaderboardScore(int score, String leaderboardName) {
        Log.d(LOG_TAG, "submitToLeaderboard. " +
                "leaderboardName=" + leaderboardName + ", score=" + score);
        // leaderboardName must be the name of a string resource in this package. An unknown name
        // gives identifier 0, and getString then throws Resources.NotFoundException.
        String leaderboardId = getString(this.getResources().getIdentifier(
                leaderboardName, "string", "com.belrobex.hoplite"));
        LeaderboardsClient client = PlayGames.getLeaderboardsClient(this);
        // leaderboardId is the text of the resource found above, used as the Play Games
        // leaderboard id.
        client.submitScore(leaderboardId, score);
    }

    private Task<Snapshot> retrySnapshotOpen(final int counter, Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception {
        // counter is the round that has just been resolved; below the limit the resolve task's
        // result is examined again with the next round number.
        if (counter < MAX_SNAPSHOT_ATTEMPTS) {
            // getResult throws if the resolve task failed, and continueWithTask turns that into a
            // failed returned task.
            SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();
            return resolveSnapshotOpenResult(result, counter + 1);
        } else {
            // Throwing here makes the returned task fail, so onSnapshotLoaded sees no success and
            // skips the merge.
            throw new Exception("Could not resolve snapshot conflicts");
        }
    }

    private void onSnapshotOpenedForSync(final String id, Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
        // A failed open ends the sync silently for this snapshot.
        if (!task.isSuccessful()) {
            return;
        }
        // Resolution always starts at round 0; whatever snapshot comes out, either directly or
        // after conflicts are settled, goes to onSnapshotLoaded.
        resolveSnapshotOpenResult(task.getResult(), 0).addOnCompleteListener(task2 -> onSnapshotLoaded(id, task2));
    }

    private void onSnapshotLoaded(final String id, Task<Snapshot> task) {
        // Only a successful chain reaches the merge; any exception along the way just ends the
        // sync.
        if (task.isSuccessful())
            mergeSnapshotProgress(task.getResult(), id);
    }

    /**
     * Conflicts are settled by writing the sorted union of both snapshots' integers and resolving.
     * Counting starts at 0 from onSnapshotOpenedForSync, and retrySnapshotOpen allows rounds 0
     * through 3. A conflict in round 3 is still resolved, but the chain then ends in an exception.
     */
    Task<Snapshot> resolveSnapshotOpenResult(final SnapshotsClient.DataOrConflict<Snapshot> dataOrConflict, final int counter) {
        Log.d(LOG_TAG,
                String.format("processSnapshotOpenResult count=%s", counter));
        // With no conflict the open data is wrapped in an already completed task, so callers
        // handle both paths the same way.
        if (!dataOrConflict.isConflict()) {
            TaskCompletionSource<Snapshot> taskCompletionSource =
                    new TaskCompletionSource<>();
            taskCompletionSource.setResult(dataOrConflict.getData());
            return taskCompletionSource.getTask();
        }

        Log.d(LOG_TAG, "...with conflict");
        SnapshotsClient.SnapshotConflict conflict = dataOrConflict.getConflict();
        if (conflict == null) {
            throw new NullPointerException("null conflict with conflict");
        }
        Snapshot snapshot = conflict.getSnapshot();
        Snapshot conflictSnapshot = conflict.getConflictingSnapshot();

        // Both sides are decoded as lists of big-endian ints; if either is unreadable the conflict
        // is left unresolved and a failed task is returned.
        List<Integer> s = readSnapshotIntegers(snapshot.getSnapshotContents());
        List<Integer> c = readSnapshotIntegers(conflictSnapshot.getSnapshotContents());
        if (s == null || c == null) {
            TaskCompletionSource<Snapshot> unreadable = new TaskCompletionSource<>();
            unreadable.setException(new IOException("snapshot contents unreadable"));
            return unreadable.getTask();
        }
        // The union keeps every progress value either side has, so neither device loses progress.
        Collection<Integer> newValue = unionOf(s, c);

        // The merged ints are written into the conflict's own resolution contents and sent with
        // the base snapshot's id.
        SnapshotContents contents = conflict.getResolutionSnapshotContents();
        writeSnapshotIntegers(contents, newValue);

        SnapshotsClient client = PlayGames.getSnapshotsClient(this);
        Task<SnapshotsClient.DataOrConflict<Snapshot>> meta = client.resolveConflict(conflict.getConflictId(),
                snapshot.getMetadata().getSnapshotId(),
                SnapshotMetadataChange.EMPTY_CHANGE,
                contents);
        // Resolving can report a fresh conflict, so the result is fed back through
        // retrySnapshotOpen, which counts the rounds.
        return meta.continueWithTask(task ->
                retrySnapshotOpen(counter, task));
    }

    //-----------------------------------------------------------------------
    // Achievements.
    //-----------------------------------------------------------------------
    private void onAchievementsLoaded(Task<AnnotatedData<AchievementBuffer>> task) {
        if (!task.isSuccessful()) {
            return;
        }

        // get() unwraps the buffer from the annotated result.
        AchievementBuffer buffer = task.getResult().get();
        if (buffer == null) {
            Log.e(LOG_TAG, "received null AchievementBuffer");
            return;
        }

        for (Achievement achievement : buffer) {
            String achievementId = achievement.getAchievementId();
            String key = achievementNamesById.get(achievementId);
            // Achievements with no registered key are logged and skipped, so one unknown id does
            // not stop the rest.
            if (key == null) {
                Log.e(LOG_TAG, "Achievement has null id " + achievement);
                continue;
            }

            if (achievement.getType() == Achievement.TYPE_STANDARD) {
                // A standard achievement is all or nothing: 100 when unlocked, otherwise 0.
                boolean unlocked = achievement.getState() == Achievement.STATE_UNLOCKED;
                game.setAchievementProgress(key, unlocked ? 100 : 0);
            } else {
                int unlocked = achievement.getCurrentSteps();
                int total = achievement.getTotalSteps();
                // Incremental progress becomes a truncated percentage, for example 7 of 20 steps
                // gives 35 and 3 of 7 gives 42.
                int percentageComplete = unlocked * 100 / total;
                game.setAchievementProgress(key, percentageComplete);

            }
        }
        // The buffer is closed after the loop to release its data; an early return above skips
        // this.
        buffer.close();
    }

    private void registerAchievement(String key, int idStringResource) {
        // The resource text is the Play Games achievement id; both directions are stored so keys
        // and ids can be looked up either way.
        String achievementId = getString(idStringResource);
        achievementIds.put(key, achievementId);
        achievementNamesById.put(achievementId, key);
    }

    //-----------------------------------------------------------------------
    // Snapshot stuff
    //-----------------------------------------------------------------------
    private List<Integer> readLocalProgress(Preferences prefs) {
        List<Integer> result = new ArrayList<>();
        // Keys are progress values written as decimal strings by saveProgressFlags.
        for (Map.Entry<String, ?> entry : prefs.get().entrySet()) {
            try {
                int value = Integer.parseInt(entry.getKey());
                // A value counts only when its flag is an Integer of at least 1; non-numeric keys
                // and values of other types are skipped by the catch.
                if (((Integer) entry.getValue()) >= 1) {
                    result.add(value);
                }
            } catch (NumberFormatException | ClassCastException e) {
                // skip it
            }
        }
        // Sorted so the list is in ascending order, like the union that is written back.
        Collections.sort(result);
        return result;
    }

    private List<Integer> readSnapshotIntegers(SnapshotContents contents) {
        List<Integer> result = new ArrayList<>();

        try {
            // Contents are read as consecutive 4-byte big-endian ints, ByteBuffer's default order.
            ByteBuffer dataBuffer = ByteBuffer.wrap(contents.readFully());
            while (dataBuffer.hasRemaining()) {
                result.add(dataBuffer.getInt());
            }
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // Unreadable contents give null, so they are not taken for an empty snapshot.
            e.printStackTrace();
            return null;
        }
        return result;
    }

    private void writeSnapshotIntegers(SnapshotContents contents, Collection<Integer> values) {
        // Four bytes per value, big-endian, the layout readSnapshotIntegers expects; three values
        // take 12 bytes.
        ByteBuffer buf = ByteBuffer.allocate(4 * values.size());
        try {
            for (int i : values) {
                buf.putInt(i);
            }

            // After the loop the position equals the buffer size, so the copy holds every written
            // byte.
            contents.writeBytes(Arrays.copyOf(buf.array(), buf.position()));
        } catch (Exception e) {
            // A failed write is only logged, and the caller still goes on to commit or resolve.
            Log.e(LOG_TAG, "setIntegersInSnapshot failed: " + e.getMessage());
        }
    }

    private void saveProgressFlags(Preferences prefs, Collection<Integer> newValues) {
        for (Integer value : newValues) {
            // Each value is stored as its decimal string key with flag 1, which readLocalProgress
            // counts as present; existing flags are overwritten, never removed.
            prefs.putInteger(String.valueOf(value), 1);
        }
        // flush persists the flags so they survive a restart.
        prefs.flush();
    }

    @Override
    public float[] getSafeInsets() {
        // Holds the top and bottom safe insets in pixels; both stay 0 below Android P or when
        // there is no display cutout.
        float[] result = new float[] { 0f, 0f };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutout cutout = this.getWindow()
                    .getDecorView()
                    .getRootWindowInsets()
                    .getDisplayCutout();
            if (cutout != null) {
                result[0] = cutout.getSafeInsetTop();
                result[1] = cutout.getSafeInsetBottom();
            }
        }
        return result;
    }
}
