/*
 * Builds a detail page for one achievement in the shared menu panel. It shows the achievement's
 * short and full descriptions. When the achievement has a reward upgrade with an unlock choice, it
 * then shows whether that reward is already unlocked or still to be earned, followed by the
 * reward's icon and description. Going back builds a new achievements list.
 */
package com.belrobex.hoplite.game.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.belrobex.hoplite.engine.Achievement2;
import com.belrobex.hoplite.engine.HopliteGame;
import com.belrobex.hoplite.engine.managers.Assets;
import com.belrobex.hoplite.engine.menu.MenuScreen;
import com.belrobex.hoplite.engine.utility.DrawableWidget;
import com.belrobex.hoplite.game.upgrades.Upgrade;

public class AchievementDetailScreen extends MenuScreen {
    Achievement2 item;

    public AchievementDetailScreen(HopliteGame game, Achievement2 item) {
        super(game, item.getName(), false);

        this.item = item;
    }

    @Override
    public void show() {
        super.show();

        panel.addFillerRow();
        // Set in show rather than the constructor, so it uses the width current when the page
        // appears: a third of a 1080-pixel-wide screen gives 360.
        panel.padding = Gdx.graphics.getWidth() / 3;

        panel.addCaption(item.getDescription());
        panel.addCaption(item.getFullDescription());

        panel.addFillerRow();

        Upgrade up = item.getUpgrade();
        // The reward block needs both the upgrade and its unlock choice; either being null skips
        // the whole block. The caption wording then depends only on whether the choice is
        // unlocked.
        if (up != null && up.getChoice() != null) {
            if (up.getChoice().isUnlocked())
                panel.addCaption(Assets.getText("MENU_ACH_UNLOCKED", up.getName()));
            else
                panel.addCaption(Assets.getText("MENU_ACH_UNLOCKS", up.getName()));

            Drawable icon = up.getIcon();
            // The icon is optional; without one, the reward's name caption is followed directly by
            // its description.
            if (icon != null) {
                panel.addWidget(new DrawableWidget(icon));
            }

            panel.addCaption(up.getDescription());
        }

        panel.addFillerRow();
    }

    /**
     * Returns a newly built list rather than an earlier instance, so the list constructor's
     * reward-unlock pass runs again on the way back.
     */
    @Override public Screen createGameScreen() {
        return new AchievementsScreen(game);
    }
}
