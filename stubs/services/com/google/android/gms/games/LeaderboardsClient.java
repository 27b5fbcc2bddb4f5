/* Stand-in for Play Games Services v2's LeaderboardsClient (not served here). */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class LeaderboardsClient {
    public Task<Intent> getAllLeaderboardsIntent() {
        return PlayGames.answer(new Intent());
    }

    public void submitScore(String leaderboardId, long score) {
        if (PlayGames.signedIn) {
            PlayGames.scores.put(leaderboardId, score);
        }
    }
}
