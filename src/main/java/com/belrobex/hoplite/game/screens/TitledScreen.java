/*
 * A MenuScreen with a caller-chosen title and no content of its own.
 */
package com.belrobex.hoplite.game.screens;

import com.belrobex.hoplite.engine.HopliteGame;
import com.belrobex.hoplite.engine.menu.MenuScreen;

public class TitledScreen extends MenuScreen
{
    public TitledScreen(HopliteGame game, String title)
    {
        super(game, title, false);
    }
}
