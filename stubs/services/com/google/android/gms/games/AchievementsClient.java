/* Stand-in for Play Games Services v2's AchievementsClient (not served here). */
package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

/**
 * load ignores forceReload and serves the shared PlayGames list.
 */
public class AchievementsClient {
    public void unlock(String id) {
        setSteps(id, Integer.MAX_VALUE);
    }

    public void setSteps(String id, int steps) {
        for (Achievement achievement : PlayGames.achievements) {
            if (PlayGames.signedIn && achievement.getAchievementId().equals(id)) {
                achievement.setSteps(steps);
            }
        }
    }

    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        return PlayGames.answer(new AnnotatedData<>(new AchievementBuffer(new ArrayList<>(PlayGames.achievements))));
    }
}
