/*
 * Builds the credits list once, in the constructor: a version line, then captions and link
 * buttons, with some sections shown only when certain platform flags are set. Two blank captions
 * also act as a hidden switch. Taps on them update two counters on the instance, and reaching
 * exactly three taps on each, in order, sets the game's desktop flag and turns on debug logging.
 * Going back builds an options screen.
 */
package com.belrobex.hoplite.game.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belrobex.hoplite.engine.HopliteGame;
import com.belrobex.hoplite.engine.managers.Assets;
import com.belrobex.hoplite.engine.menu.MenuScreen;

public class CreditsScreen extends MenuScreen {
    public CreditsScreen(final HopliteGame game) {
        super(game, Assets.getText("MENU_CREDITS_TITLE"), false);

        String version;
        // Edition text appears only when a purchase is required. For example, a premium desktop
        // build that requires purchase reads "Hoplite", the version, the premium title, then
        // "Debug".
        version = "Hoplite " + game.versionName +
                (!game.requiresPurchase ? "" : " " +
                        (game.isPremium() ? Assets.getText("MENU_PREMIUM_TITLE") : Assets.getText("MENU_CREDITS_FREE"))) +
                (game.desktop ? " Debug" : "");
    
        panel.addCaption(version);

        panel.addCaption("").addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                ++titleTaps;
                // Any tap on the first blank line resets the second counter, so the three taps on
                // the second line must follow the first-line taps.
                debugTaps = 0;
            }
        });

        panel.addCaption(Assets.getText("MENU_CREDITS_CODE") + ":");
        panel.addLinkButton("@ExampleStudio", "https://twitter.com/ExampleStudio");
        panel.addLinkButton("contact@studio.example", "mailto:contact@studio.example");

        // Three taps on the first blank line, then three on this one, turn on debug mode
        panel.addCaption("").addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                ++debugTaps;
                // Both counts must equal 3 exactly. A fourth tap on the first line leaves its
                // counter past 3 for the rest of this instance's life, so the switch can no longer
                // fire here.
                if (titleTaps == 3 && debugTaps == 3) {
                    // Besides the log level, this flag adds the Debug suffix to the version line
                    // the next time credits are built.
                    game.desktop = true;
                    Gdx.app.setLogLevel(Application.LOG_DEBUG);
                }
            }
        });

        // This section and the next test two separate flags, notHtml and html, each on its own.
        if (game.notHtml) {
            panel.addCaption(Assets.getText("MENU_CREDITS_GRAPHICS") + ":");
            panel.addLinkButton("@ExampleArtist", "https://twitter.com/exampleartist");
            panel.addLinkButton("artist-blog.example", "http://artist-blog.example");
            panel.addCaption("");
        }

        if (!game.html) {
            panel.addCaption(Assets.getText("MENU_CREDITS_MUSIC") + ":");
            panel.addCaption("Casey Doe");
            panel.addCaption("");

            panel.addCaption(Assets.getText("MENU_CREDITS_FONT") + ":");
            panel.addCaption("Robin Doe");
            panel.addCaption("");
        }

        panel.addCaption(Assets.getText("MENU_CREDITS_SPECIAL") + ":");
        panel.addCaption("Taylor Doe");
        panel.addCaption("PlayerOne");
        panel.addCaption("player_two");
        panel.addCaption("Morgan Doe");
        panel.addLinkButton("libGDX", "https://libgdx.com");
        panel.addLinkButton("OneSky", "https://www.oneskyapp.com/");

        panel.onShow();
    }

    @Override public Screen createGameScreen() {
        // Going back builds a new options screen.
        return new OptionsScreen(game);
    }

    /**
     * Both counters start at zero for each new credits screen, so a tap sequence does not carry
     * over between visits.
     */
    int titleTaps = 0;
    int debugTaps = 0;
}
