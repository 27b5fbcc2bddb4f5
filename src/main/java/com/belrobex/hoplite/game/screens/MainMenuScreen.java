/*
 * Builds the main menu: a fixed, non-scrolling column framed by bar rows and filler rows, with a
 * title, one button per game mode and navigation buttons for the other screens. Mode buttons call
 * game.startMode with a GameMode class, and navigation buttons send a SystemEvent. Some rows
 * depend on game state at construction time: the title form follows getSaTiles, and the premium
 * button appears only for non-premium players. Back does nothing, and exiting the menu ends the
 * game.
 */
package com.belrobex.hoplite.game.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.belrobex.hoplite.engine.GameMode;
import com.belrobex.hoplite.engine.HUD.Hud;
import com.belrobex.hoplite.engine.HopliteGame;
import com.belrobex.hoplite.engine.managers.Assets;
import com.belrobex.hoplite.engine.menu.MenuPanel;
import com.belrobex.hoplite.engine.menu.MenuScreen;
import com.belrobex.hoplite.engine.utility.DrawableWidget;
import com.belrobex.hoplite.engine.utility.Log2;
import com.belrobex.hoplite.engine.utility.TintedDrawable;
import com.belrobex.hoplite.game.mode.ChallengeMode;
import com.belrobex.hoplite.game.mode.FleeceMode;
import com.belrobex.hoplite.game.mode.PuzzleMode;

public class MainMenuScreen extends MenuScreen
{
    public MainMenuScreen(HopliteGame game)
    {
        super(game);
        Log2.log("MainMenuScreen constructor");
        panel.setVerticalScrolling(false);

        panel.addRow(new MenuPanel.BarWidget());
        panel.addFillerRow();

        // getSaTiles picks the image title; otherwise a text label is shown. OptionsScreen's
        // legacy graphics toggle is the inverse of this flag.
        if (game.getSaTiles())
        {
            DrawableWidget title = new DrawableWidget(new TintedDrawable(Assets.INSTANCE.findRegion("menu_title"), Hud.TITLE_COLOR), Hud.imageScale);
            panel.addRow(title);
        }
        else
        {
            panel.addLabel("Hoplite", Align.center, Hud.titleLabelStyle);
        }

        addModeButton(Assets.getText("MENU_MAIN_TUTORIAL"), PuzzleMode.class);
        addModeButton(Assets.getText("MENU_MAIN_FLEECE"), FleeceMode.class);
        addModeButton(Assets.getText("MENU_MAIN_CHALLENGE"), ChallengeMode.class);

        panel.addNavigationButton(Assets.getText("MENU_ACH_TITLE"), HopliteGame.SystemEvent.SCREEN_ACHIEVEMENTS);
        panel.addNavigationButton(Assets.getText("MENU_OPTIONS_TITLE"), HopliteGame.SystemEvent.SCREEN_OPTIONS);

        // Premium state is read once, so a purchase made while this screen is open does not remove
        // the button until the menu is built again.
        if (!game.isPremium())
        {
            panel.addNavigationButton(Assets.getText("MENU_PREMIUM_TITLE"), HopliteGame.SystemEvent.SCREEN_PREMIUM);
        }

        // The debug menu is reachable only while the desktop flag is set (see CreditsScreen).
        if (game.desktop)
        {
            panel.addNavigationButton("Debug", HopliteGame.SystemEvent.SCREEN_DEBUG);
        }

        // Filler rows above and below the content, each inside a bar row, frame the buttons.
        panel.addFillerRow();

        panel.addRow(new MenuPanel.BarWidget());
    }

    private void addModeButton(String text, final Class<? extends GameMode> mode)
    {
        // The mode class is captured in the listener and passed to startMode on each tap; nothing
        // is created until the tap.
        panel.addTextButton(text).addListener(new ActorGestureListener()
        {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button)
            {
                game.startMode(mode);
            }
        });
    }

    @Override
    public void onBack()
    {
        //do nothing!
    }

    @Override
    public void exitMenu()
    {
        // main menu is special, it closes the game instead of switching to the main menu
        game.onSystemEvent(HopliteGame.SystemEvent.EXIT_GAME);
    }
}
