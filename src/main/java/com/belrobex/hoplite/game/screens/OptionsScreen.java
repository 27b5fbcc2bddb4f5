/*
 * Builds the options menu, where each toggle starts from a game getter and flips the matching
 * setter when changed. Rows appear only where they apply: sound and music are hidden on html,
 * keep-screen-on on iOS or html, legacy graphics until game.created, the sign-in toggle on Android
 * when not signed in, and credits while a World is active. The sign-in status caption is filled by
 * refreshGpgStatus. render keeps calling it each frame while statusPending is set, until a known
 * state is seen. createGameScreen returns to the running game when a World is active.
 */
package com.belrobex.hoplite.game.screens;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belrobex.hoplite.engine.GameServices;
import com.belrobex.hoplite.engine.HUD.Hud;
import com.belrobex.hoplite.engine.HopliteGame;
import com.belrobex.hoplite.engine.ScreenRenderer;
import com.belrobex.hoplite.engine.managers.Assets;
import com.belrobex.hoplite.engine.menu.MenuScreen;
import com.belrobex.hoplite.engine.world.World;

public class OptionsScreen extends MenuScreen
{
    public OptionsScreen(HopliteGame game)
    {
        super(game, Assets.getText("MENU_OPTIONS_TITLE"), false);

        if (!game.html)
        {
            // Every toggle handler negates the getter instead of reading the toggle, so the toggle
            // and the stored setting stay matched because each toggle's starting value comes from
            // the same getter.
            panel.addToggle(game.getSoundEnabled(), false, Assets.getText("MENU_OPTIONS_SOUND"))
                    .addListener(new ChangeListener()
                    {
                        @Override
                        public void changed(ChangeEvent event, Actor actor)
                        {
                            game.setSoundEnabled(!game.getSoundEnabled());
                        }
                    });

            panel.addToggle(game.getMusicEnabled(), false, Assets.getText("MENU_OPTIONS_MUSIC"))
                    .addListener(new ChangeListener()
                    {
                        @Override
                        public void changed(ChangeEvent event, Actor actor)
                        {
                            game.setMusicEnabled(!game.getMusicEnabled());
                        }
                    });
        }

        languageButton = panel.addImageButton(Hud.globeIcon, Assets.getText("MENU_LANGUAGE_TITLE"));
        languageButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // A listener added to a Button still gets clicks while the button is disabled, so
                // the guard keeps a disabled button from opening the language list.
                if (languageButton.isDisabled())
                {
                    return;
                }

                game.switchScreen(new LanguageScreen(game), false);
            }
        });

        panel.addToggle(game.getSwipeEnabled(), false, Assets.getText("MENU_OPTIONS_SWIPE"))
                .addListener(new ChangeListener()
                {
                    @Override
                    public void changed(ChangeEvent event, Actor actor)
                    {
                        game.setSwipeEnabled(!game.getSwipeEnabled());
                    }
                });

        panel.addToggle(game.getSafeMoveActive(), false, Assets.getText("MENU_OPTIONS_FAT_FINGER"))
                .addListener(new ChangeListener()
                {
                    @Override
                    public void changed(ChangeEvent event, Actor actor)
                    {
                        game.setSafeMoveActive(!game.getSafeMoveActive());
                    }
                });

        if (!game.iosOrHtml)
        {
            panel.addToggle(game.getWakeLockEnabled(), false, Assets.getText("MENU_OPTIONS_KEEP_SCREEN_ON"))
                    .addListener(new ChangeListener()
                    {
                        @Override
                        public void changed(ChangeEvent event, Actor actor)
                        {
                            game.setWakeLockEnabled(!game.getWakeLockEnabled());
                        }
                    });
        }

        panel.addToggle(game.getShowPrayerIcons(), false, Assets.getText("MENU_OPTIONS_SHOW_PRAYER_ICONS"))
                .addListener(new ChangeListener()
                {
                    @Override
                    public void changed(ChangeEvent event, Actor actor)
                    {
                        game.setShowPrayerIcons(!game.getShowPrayerIcons());
                    }
                });

        if (game.created)
        {
            // The toggle shows legacy graphics as checked, which is the inverse of getSaTiles, so
            // checked means getSaTiles is false.
            legacyGraphicsButton = panel.addToggle(!game.getSaTiles(), false, Assets.getText("MENU_OPTIONS_LEGACY_GRAPHICS"));
            legacyGraphicsButton
                    .addListener(new ChangeListener()
                    {
                        @Override
                        public void changed(ChangeEvent event, Actor actor)
                        {
                            game.setSaTiles(!game.getSaTiles());
                        }
                    });
        }

        if (game.android && !game.isLoggedIn())
        {
            gpgButton = panel.addToggleWithIcons(false, false,
                    Assets.getText("MENU_OPTIONS_GPG"),
                    Hud.gpgIcon, Hud.gpgHighlightIcon);
            gpgButton.addListener(new ClickListener()
            {
                @Override
                public void clicked(InputEvent event, float x, float y)
                {
                    game.setSignedIn(true);
                }
            });

            // The placeholder caption is replaced at once by refreshGpgStatus when the state is
            // RESET, LOGGED_IN or FAILED.
            statusLabel = panel.addCaption("XXX");
            refreshGpgStatus();
        }
        else
        {
            // gpgButton is final, so both branches must assign it.
            gpgButton = null;
        }

        if (!World.isActive())
        {
            panel.addImageButton(Hud.infoIcon, Assets.getText("MENU_CREDITS_TITLE"))
                    .addListener(new ChangeListener()
                    {
                        @Override
                        public void changed(ChangeEvent event, Actor actor)
                        {
                            game.switchScreen(new CreditsScreen(game), false);
                        }
                    });
        }

        panel.onShow();
    }

    private Button languageButton = null;
    private final Button gpgButton;
    private Label statusLabel;
    private Button legacyGraphicsButton = null;
    /**
     * Public so that other code can ask for a status refresh; render acts on it only on Android.
     */
    public boolean statusPending = false;

    @Override
    public void render(float delta)
    {
        // Polls every frame while a refresh is pending; refreshGpgStatus clears the flag only
        // after it has shown a known state.
        if (statusPending && game.android)
        {
            refreshGpgStatus();
        }
        super.render(delta);
    }

    /**
     * Needs gpgButton and statusLabel, which exist only after the Android sign-in branch of the
     * constructor has run. For any state other than the three listed it returns early without
     * touching the label and leaves statusPending set, so render tries again on the next frame.
     */
    public void refreshGpgStatus()
    {
        String text;
        GameServices.SignInState state = game.getOnlineState();
        switch (state)
        {
            case RESET:
                text = Assets.getText("MENU_OPTIONS_STATUS_WAITING");
                gpgButton.setChecked(false);
                break;
            case LOGGED_IN:
                text = Assets.getText("MENU_OPTIONS_STATUS_CONNECTED");
                gpgButton.setChecked(true);
                break;
            case FAILED:
                text = Assets.getText("MENU_OPTIONS_STATUS_FAILED");
                gpgButton.setChecked(false);
                break;
            default:
                return;
        }

        statusLabel.setText(text);
        statusPending = false;
    }

    @Override
    public Screen createGameScreen()
    {
        // While a World is active, leaving options goes back to a ScreenRenderer for the current
        // game instead of the default screen.
        if (World.isActive())
        {
            return new ScreenRenderer(game);
        }
        return super.createGameScreen();
    }
}
