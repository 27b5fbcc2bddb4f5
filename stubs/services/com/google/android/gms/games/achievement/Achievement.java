/* Stand-in for Play Games Services v2's Achievement (not served here). */
package com.google.android.gms.games.achievement;

public class Achievement {
    public static final int TYPE_STANDARD = 0;
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;

    private final String id;
    private final int type;
    private final int totalSteps;
    private int state = STATE_REVEALED;
    private int currentSteps;

    public Achievement(String id, int type, int totalSteps) {
        this.id = id;
        this.type = type;
        this.totalSteps = totalSteps;
    }

    /** Steps only grow; reaching the total, or any call on a standard one, unlocks it. */
    public void setSteps(int steps) {
        currentSteps = Math.max(currentSteps, Math.min(steps, totalSteps));
        if (type == TYPE_STANDARD || currentSteps == totalSteps) {
            state = STATE_UNLOCKED;
        }
    }

    public String getAchievementId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    public int getCurrentSteps() {
        return currentSteps;
    }

    public int getTotalSteps() {
        return totalSteps;
    }
}
