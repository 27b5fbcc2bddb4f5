/*
 * Tracks unlock progress for one key in persistent libGDX preferences. Until something is saved,
 * progress reads fall back to the start value given at creation, and every write is flushed at
 * once. A value of -1 means locked, 0 and up means started, and reaching the threshold (1 by
 * default) means unlocked. States marked premium report locked, not started and not unlocked
 * whenever the game is not premium.
 */
package com.belrobex.hoplite.engine.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.belrobex.hoplite.engine.HopliteGame;
import com.belrobex.hoplite.engine.HUD.Hud;

public class UnlockState {

    public static final int LOCKED = -1;
    public static final int UNLOCKED = 1;
    public static final int STARTED = 0;
    /**
     * Created when the class loads, so Gdx.app must already exist by then.
     */
    private static final Preferences PREFS = Gdx.app.getPreferences("hoplite.unlocks.save");
    /**
     * Reports UNLOCKED without reading preferences, so with the default threshold it is always
     * started and unlocked and never locked.
     */
    public static UnlockState ALWAYS_UNLOCKED = new UnlockState() {

        @Override
        protected int getProgress() {
            return UNLOCKED;
        }
    };
    String key;
    int progress = LOCKED;
    int threshold = UNLOCKED;

    boolean requiresFullGame = false;

    protected UnlockState() {
    }

    public static UnlockState create(String key, int startValue, boolean premium) {
        UnlockState s = new UnlockState();
        s.key = key;
        s.progress = startValue;
        s.requiresFullGame = premium;
        return s;
    }

    public static UnlockState createWithThreshold(String key, int startValue, int unlockThreshold, boolean premium) {
        UnlockState s = new UnlockState();
        s.key = key;
        s.progress = startValue;
        s.threshold = unlockThreshold;
        s.requiresFullGame = premium;
        return s;
    }

    public Drawable getIcon() {
        return isUnlocked() ? Hud.completeDimIcon : isStarted() ? Hud.completeIcon : Hud.menuLockedIcon;
    }

    protected int getProgress() {
        return PREFS.getInteger(key, progress);
    }

    public void addProgress(int n) {
        // Zero or negative amounts are ignored. For example, with a stored 1 and a threshold of 3,
        // addProgress(2) saves 3 and the state unlocks.
        if (n > 0) saveProgress(getProgress() + n);
    }

    public boolean isStarted() {
        if (requiresFullGame) {
            if (!HopliteGame.getInstance().isPremium()) return false;
        }
        return getProgress() >= STARTED;
    }

    public boolean isUnlocked() {
        if (requiresFullGame) {
            if (!HopliteGame.getInstance().isPremium()) return false;
        }
        return getProgress() >= threshold;
    }

    public boolean isLocked() {
        if (requiresFullGame) {
            if (!HopliteGame.getInstance().isPremium()) return true;
        }
        // Only exactly -1 counts as locked, so a stored -2 is neither locked nor started.
        return getProgress() == LOCKED;
    }

    public void reset() {
        // STARTED rather than LOCKED, so a reset state still counts as started.
        saveProgress(STARTED);
    }

    public void lock() {
        saveProgress(LOCKED);
    }

    public void unlock() {
        saveProgress(threshold);
    }

    protected void saveProgress(int progress) {
        PREFS.putInteger(key, progress);
        PREFS.flush();
    }
}
