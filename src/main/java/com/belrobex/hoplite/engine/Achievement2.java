/*
 * Tracks one achievement's progress toward a target count and keeps it in the "achieve.save"
 * preferences under the achievement key. It also pushes changes to HopliteGame's platform
 * reporting. The constructor loads the stored count, and addProgress, unlock and setProgress all
 * write through saveProgress, so the field and the stored entry stay equal. addProgress and unlock
 * do nothing unless isUnlockable holds, which needs a premium game and a non-negative count.
 * Reaching the target calls reset on the linked upgrade and shows an overlay dialog, except in
 * setProgress, which skips the dialog.
 */
package com.belrobex.hoplite.engine;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.belrobex.hoplite.engine.HUD.Hud;
import com.belrobex.hoplite.engine.managers.Assets;
import com.belrobex.hoplite.engine.menu.MenuOption;
import com.belrobex.hoplite.engine.menu.OverlayMenu;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.TintedDrawable;
import com.belrobex.hoplite.engine.world.World;
import com.belrobex.hoplite.game.upgrades.Upgrade;

public class Achievement2 {

    static final boolean DEBUG = false;

    public static final int STATE_HIDDEN = -1;
    public static final int STATE_LOCKED = 0;
    public static final int STATE_UNLOCKED = 1;

    private final String key;
    private final int target;
    private final Upgrade upgrade;
    private int progress;

    /**
     * Opened when the class loads, so Gdx.app must already exist; every instance shares this store
     * and uses its own key as the entry name.
     */
    private static final Preferences prefs = Gdx.app.getPreferences("achieve.save");

    /**
     * Updates the field and flushes the store on every call, so a change is written out at once.
     */
    private void saveProgress(int value) {
        progress = value;
        prefs.putInteger(key, value);
        prefs.flush();
    }

    private void reportToPlatform() {
        // A multi-step achievement on Android is reported as progress 100 against its target; a
        // single-step achievement, or any achievement on another platform, is unlocked directly.
        if(target > 1 && Gdx.app.getType() == Application.ApplicationType.Android) {
            // progress achievements on Android report their full progress
            HopliteGame.getInstance().reportAchievementProgress(key, 100, target);
        } else {
            HopliteGame.getInstance().unlockAchievement(key);
        }
    }

    private void unlockUpgrade() {
        // An achievement without an upgrade skips this step.
        if (upgrade != null) {
            upgrade.reset();
        }
    }

    public Achievement2(String key, Upgrade upgrade, int target) {
        this.key = key;
        this.target = target;
        this.upgrade = upgrade;
        // A key that was never saved starts at 0.
        progress = prefs.getInteger(key, 0);
    }

    public Achievement2 (String key, Upgrade upgrade) {
        // Single-step achievement: with target 1, the first progress completes it.
        this(key, upgrade, 1);
    }

    public void unlock () {
        // A non-premium game or a negative stored count leaves everything untouched, including the
        // platform report.
        if (!isUnlockable()) {
            return;
        }
        // Only the first completion saves the target and shows the dialog; a repeat call still
        // resets the upgrade and reports again.
        if(!isComplete()) {
            saveProgress(target);
            showUnlockDialog();
            unlockUpgrade();
        } else { // already complete; just unlock upgrade
            unlockUpgrade();
        }
        reportToPlatform();
    }

    public CharSequence getDescription () {
        return Assets.getText(key + "_DESC");
    }

    public String getFullDescription() {
        String text = getDescription().toString();
        // The progress line appears only while partly done, e.g. 3 of 10; at 0 or at the target it
        // is left out.
        if (progress > 0 && progress < target) {
            text += "\n" + getProgressText();
        }
        final Upgrade upgrade = this.upgrade;
        // The unlock hint names the upgrade only while the upgrade reports itself unavailable.
        if (upgrade != null && !upgrade.isAvailable()) {
            text += "\n" + Assets.getText("MENU_ACH_UNLOCKS", upgrade.getName());
        }
        return text;
    }

    public String getKey () { return key; }

    public String getName () {
        return Assets.getText(key + "_NAME");
    }

    public final int getProgressPercent () {
        // Integer division rounds down: progress 2 of target 3 gives 200 / 3 = 66.
        return progress * 100 / target;
    }

    public final int getSavedProgress () {
        return prefs.getInteger(key);
    }

    public CharSequence getProgressText() {
        // Returns null when the count is 0 or less or has reached the target, so callers must
        // handle null.
        if(progress > 0 && progress < target) {
            return Assets.getText("MENU_ACH_PROGRESS", progress, target);
        } else {
            return null;
        }
    }

    public Drawable getIcon () {
        getSavedProgress();
        // Complete is tested first because a complete achievement in a premium game is also
        // unlockable.
        if (isComplete()) {
            return Hud.completeDimIcon;
        } else if (isUnlockable()) {
            return Hud.completeIcon;
        } else { // isLocked
            return Hud.menuLockedIcon;
        }
    }

    public Upgrade getUpgrade () {
        return upgrade;
    }

    public void addProgress (int amount) {
        // Zero or negative amounts are ignored, so the count never goes down here.
        if (amount > 0 && isUnlockable()) {
            if(!isComplete()) {
                // Clamped to the target: progress 8, target 10 and amount 5 save 10, and the
                // percent reported next is 100.
                saveProgress(Math.min(progress + amount, target));
                HopliteGame.getInstance().reportAchievementProgress(key, getProgressPercent(), target);

                // Checked again after saving, so the dialog and the upgrade reset happen only on
                // the call that crosses the target.
                if(isComplete()) {
                    showUnlockDialog();
                    unlockUpgrade();
                }
            } else { // already complete; just unlock upgrade
                unlockUpgrade();
            }
        }
    }

    public boolean isUnlockable() {
        return HopliteGame.getInstance().isPremium() && progress >= 0;
    }

    public boolean isComplete() {
        return progress >= target;
    }

    public void showUnlockDialog () {
        final OverlayMenu.SimpleMenuBuilder menuBuilder = new OverlayMenu.SimpleMenuBuilder().
                withTitle(Assets.getText("MENU_ACH_UNLOCKED_TITLE")).
                setSoundName("portal");

        // High-resolution tiles get the achievement texture as the dialog image; otherwise the
        // player entity is shown.
        if(Tile.isHighRes()) {
            menuBuilder.addObject(new TintedDrawable.TextureDrawable("ui_achieve", Color.WHITE));
        } else {
            menuBuilder.addObject(World.get().player);
        }

        menuBuilder.
                addObject(new OverlayMenu.TextItem(getName())).
                addObject(getDescription());

        Upgrade upgrade = this.upgrade;
        // The unlocked-upgrade line is added only when the upgrade has a choice and that choice is
        // not locked.
        if (  upgrade != null
           && upgrade.getChoice() != null
           && !upgrade.getChoice().isLocked() ) {

            menuBuilder.addObject(Assets.getText("MENU_ACH_UNLOCKED", upgrade.getName()));
        }

        menuBuilder.addObject(MenuOption.okOption);
        // Shown through the world's current mode, so World.get() must have a mode whenever an
        // achievement completes.
        World.get().mode.showMenu(menuBuilder);
    }

    public void setProgress (int newProgress) {
        // newProgress is a percent, and only exactly 100 counts as complete.
        final boolean complete = newProgress == 100;
        final int thisProgress = getProgressPercent();
        // Branches in order: locally complete but the new value is not 100 → re-report completion;
        // 100 but not locally complete → save the target and reset the upgrade with no dialog; a
        // higher percent → scale it to a count; a lower percent → send the local percent back.
        // Equal values do nothing.
        if(isComplete() && !complete) { // already finished, so just do the call and return
            reportToPlatform();
        } else if(!this.isComplete() && complete) {
            // newly complete: save and unlock
            saveProgress(target);
            unlockUpgrade();
        } else if (newProgress > thisProgress) {
            // The percent is turned back into a count, rounding down: target 20 and newProgress 45
            // give 900 / 100 = 9.
            saveProgress(target * newProgress / 100);
        } else if (newProgress < thisProgress) {
            // refresh platform by calling immediately w/ old values
            HopliteGame.getInstance().reportAchievementProgress(key, thisProgress, target);
        }
    }


}
