/*
 * Stand-in for Google Play Games Services v2 (not served here; a sign-in service is not rebuilt).
 * Nobody is signed in: calls that need a player fail their Task, and what is sent is dropped.
 * Only a test's own call may set signedIn, achievements or snapshots, the account's state that
 * the real service would keep.
 */
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PlayGames {
    public static boolean signedIn;
    public static final List<Achievement> achievements = new ArrayList<>();
    public static final Map<String, byte[]> snapshots = new HashMap<>();
    /** Snapshots whose next open meets a conflicting copy with these bytes. */
    public static final Map<String, byte[]> conflicts = new HashMap<>();
    public static final Map<String, Integer> events = new HashMap<>();
    public static final Map<String, Long> scores = new HashMap<>();

    private PlayGames() {
    }

    static <T> Task<T> answer(T value) {
        return signedIn ? Tasks.forResult(value) : Tasks.forException(new IllegalStateException("not signed in"));
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient();
    }

    public static EventsClient getEventsClient(Activity activity) {
        return new EventsClient();
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return new LeaderboardsClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient();
    }

    public static SnapshotsClient getSnapshotsClient(Activity activity) {
        return new SnapshotsClient();
    }
}
