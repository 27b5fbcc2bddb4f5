/*
 * Lists the upgrades returned by Upgrade.all(), in that order, each shown as a button built by
 * fromUpgradeDisabled, under a literal "Gifts" title rather than a text key.
 */
package com.belrobex.hoplite.game.screens;

import com.belrobex.hoplite.engine.HopliteGame;
import com.belrobex.hoplite.engine.menu.MenuPanel;
import com.belrobex.hoplite.engine.menu.MenuScreen;
import com.belrobex.hoplite.game.upgrades.Upgrade;

public class GiftsScreen extends MenuScreen {

    public GiftsScreen(final HopliteGame game) {
        super(game, "Gifts", false);
        for (Upgrade up : Upgrade.all()) {
            addUpgrade(up);
        }
    }

    void addUpgrade(Upgrade up) {
        panel.addButton(MenuPanel.ChoiceButton.fromUpgradeDisabled(up));
    }
}
