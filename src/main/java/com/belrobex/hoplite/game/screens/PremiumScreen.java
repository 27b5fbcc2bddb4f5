/*
 * Describes the premium purchase: an about caption, with the price when one is known, then one
 * caption per line of the feature list, then a purchase button that sends the PURCHASE_MENU event.
 */
package com.belrobex.hoplite.game.screens;

import com.belrobex.hoplite.engine.HopliteGame;
import com.belrobex.hoplite.engine.managers.Assets;
import com.belrobex.hoplite.engine.menu.MenuOption;
import com.belrobex.hoplite.engine.menu.MenuScreen;

public class PremiumScreen extends MenuScreen
{
    public PremiumScreen(HopliteGame game)
    {
        super(game, Assets.getText("MENU_PREMIUM_TITLE"), false);

        String price = game.getInfoText();
        // A null getInfoText means no price is known, so the about text is shown without a price.
        if (price == null)
        {
            panel.addCaption(Assets.getText("MENU_PREMIUM_ABOUT"));
        }
        else
        {
            panel.addCaption(Assets.getText("MENU_PREMIUM_ABOUT_PRICE", price));
        }

        String text = Assets.getText("MENU_PREMIUM_LIST");
        // Splitting on "\n" turns a list text of three lines into three captions, each prefixed
        // with "- ".
        String[] parts = text.split("\n");
        for (String part : parts)
        {
            panel.addCaption("- " + part);
        }

        panel.addOptionButton(new MenuOption.NavigationOption("MENU_PREMIUM_PURCHASE", HopliteGame.SystemEvent.PURCHASE_MENU));
    }
}
