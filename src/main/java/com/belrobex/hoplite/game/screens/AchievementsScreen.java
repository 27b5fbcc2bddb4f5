/*
 * Lists every registered achievement as a button, and tapping a button opens that achievement's
 * detail screen. While the constructor builds the list, it unlocks the reward of each completed
 * achievement whose reward is still locked, so opening this screen is enough to grant pending
 * rewards. A static scroll state is handed to the panel on each resize, so successive instances
 * share one scroll record.
 */
package com.belrobex.hoplite.game.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.belrobex.hoplite.engine.Achievement2;
import com.belrobex.hoplite.engine.AchievementRegistry;
import com.belrobex.hoplite.engine.HopliteGame;
import com.belrobex.hoplite.engine.common.UnlockState;
import com.belrobex.hoplite.engine.managers.Assets;
import com.belrobex.hoplite.engine.menu.MenuPanel;
import com.belrobex.hoplite.engine.menu.MenuScreen;
import com.belrobex.hoplite.game.upgrades.Upgrade;

public class AchievementsScreen extends MenuScreen {

    /**
     * Static, so it outlives any single screen instance; new lists reuse it through resize.
     */
    public static MenuPanel.ScrollState scrollState = new MenuPanel.ScrollState();

    public AchievementsScreen(final HopliteGame game) {
        super(game, Assets.getText("MENU_ACH_TITLE"), false);

        // Added before any button, so for non-premium players this note heads the list.
        if (!game.isPremium())
            panel.addCaption(Assets.getText("MENU_ACH_NO_PREMIUM"));

        for (Achievement2 achievement : AchievementRegistry.ALL_ACHIEVEMENTS) {
            // Completed achievements unlock their reward if it is still locked
            Upgrade up = achievement.getUpgrade();
            if (achievement.isComplete() && up != null) {
                UnlockState choice = up.getChoice();
                // Checking the state first means achievements whose reward is already unlocked are
                // left alone on repeat visits.
                if (choice != null && !choice.isUnlocked())
                    choice.unlock();
            }

            addAchievement(achievement);
        }

        panel.onShow();
    }

    void addAchievement(final Achievement2 achievement) {
        MenuPanel.ChoiceButton button = MenuPanel.ChoiceButton.fromAchievement(achievement);
        button.addListener(new ActorGestureListener() {
            @Override public void tap(InputEvent event, float x, float y, int count, int button) {
                // Opens a detail screen for the achievement captured by this listener; that screen
                // builds a fresh list when the player leaves it.
                game.switchScreen(new AchievementDetailScreen(game, achievement), false);
            }
        });
        panel.addButton(button);
    }

    @Override public void resize(int width, int height) {
        super.resize(width, height);
        panel.setScrollState(scrollState);
    }
}
