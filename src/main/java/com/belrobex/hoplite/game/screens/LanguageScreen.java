/*
 * Lists the supported languages as toggles, marks the one matching the saved "locale" preference,
 * and applies a language as soon as it is tapped. The constructor puts one toggle per LANGUAGES
 * entry into a ButtonGroup limited to one checked button. A click sets the locale through Assets
 * and closes the menu, and createGameScreen names OptionsScreen as the screen to go to after that.
 */
package com.belrobex.hoplite.game.screens;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belrobex.hoplite.engine.HopliteGame;
import com.belrobex.hoplite.engine.managers.Assets;
import com.belrobex.hoplite.engine.menu.MenuScreen;

public class LanguageScreen extends MenuScreen
{
    /**
     * Each entry is {locale code, display name}; the order here is the order of the buttons.
     */
    public static String[][] LANGUAGES = new String[][]{
            {"en", "English"},
            {"de", "Deutsch"},
            {"fr", "Français"},
            {"pl", "Polski"},
            {"pt_BR", "Português (BR)"},
            {"pt_PT", "Português (PT)"},
            {"ru", "Русский"},
    };

    public LanguageScreen(final HopliteGame game)
    {
        super(game, Assets.getText("MENU_LANGUAGE_TITLE"), false);

        ButtonGroup languageGroup = new ButtonGroup();
        // Limits the group to one checked toggle, so checking one language unchecks the previous
        // one.
        languageGroup.setMaxCheckCount(1);

        for (String[] strings : LANGUAGES)
        {
            languageGroup.add(createLanguageButton(strings[1], strings[0]));
        }
    }

    Button createLanguageButton(final String label, final String code)
    {
        // A toggle starts checked only if its code equals the stored "locale" string exactly; with
        // no match none starts checked.
        boolean isActive = code.equals(game.prefs.getString("locale"));
        Button button = panel.addToggle(isActive, false, label);
        button.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // Applies the locale before exitMenu, so the menu being returned to is built with
                // the new language's text.
                Assets.INSTANCE.setLocale(code, true);
                exitMenu();
            }
        });
        return button;
    }

    @Override
    public Screen createGameScreen()
    {
        // OptionsScreen opens this screen, so leaving it leads back to the options list.
        return new OptionsScreen(game);
    }
}
