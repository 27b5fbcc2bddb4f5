package com.belrobex.hoplite.game.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.belrobex.hoplite.engine.HUD.Hud;
import com.belrobex.hoplite.engine.HopliteGame;
import com.belrobex.hoplite.engine.menu.MenuScreen;
import com.belrobex.hoplite.game.mode.FleeceMode;
import com.belrobex.hoplite.game.upgrades.Upgrade;

/**
 * Developer menu, reached only through the Debug entry MainMenuScreen adds on desktop. Each button
 * acts at once on live game and saved state, with no confirmation.
 */
public class DebugScreen extends MenuScreen
{
    public DebugScreen(final HopliteGame game)
    {
        super(game, "Debug", false);
        // These labels are built once, so they show the values from when the screen was opened.
        // Reopen the screen to see changes.
        panel.addLabel("curr ver = " + game.versionCode);
        panel.addLabel("first ver = " + game.firstVersion);
        panel.addLabel("game service active = " + game.isLoggedIn());
        panel.addLabel("font scale = " + Hud.textScale + ", " + Hud.smallTextScale);

        panel.createTextButton("sign in")
                .l0(new ActorGestureListener()
                {
                    @Override
                    public void i(InputEvent event, float x, float y, int count, int button)
                    {
                        game.setKeepAwake(true);
                    }
                });

        panel.createTextButton("unlock all choices")
                .l0(new ActorGestureListener()
                {
                    @Override
                    public void i(InputEvent event, float x, float y, int count, int button)
                    {
                        // Resets every upgrade from Upgrade.all(). The "original 10" button below
                        // resets only Upgrade.originalUpgrades.
                        for (Upgrade upgrade : Upgrade.all())
                        {
                            upgrade.reset();
                        }
                    }
                });

        panel.createTextButton("lock all choices")
                .l0(new ActorGestureListener()
                {
                    @Override
                    public void i(InputEvent event, float x, float y, int count, int button)
                    {
                        for (Upgrade upgrade : Upgrade.all())
                        {
                            // An upgrade may have no choice. Skipping null keeps one such upgrade
                            // from aborting the loop for the rest.
                            if (upgrade.getChoice() != null)
                            {
                                upgrade.getChoice().lock();
                            }
                        }
                    }
                });

        panel.createTextButton("unlock original 10")
                .l0(new ActorGestureListener()
                {
                    @Override
                    public void i(InputEvent event, float x, float y, int count, int button)
                    {
                        for (Upgrade upgrade : Upgrade.originalUpgrades)
                        {
                            upgrade.reset();
                        }
                    }
                });

        panel.createTextButton("unlock achieve")
                .l0(new ActorGestureListener()
                {
                    @Override
                    public void i(InputEvent event, float x, float y, int count, int button)
                    {
                        // winAchievement is unlocked outright, while magmaKillsAchievement below
                        // advances by one step per tap.
                        FleeceMode.winAchievement.unlock();
                    }
                });

        panel.createTextButton("increment achieve")
                .l0(new ActorGestureListener()
                {
                    @Override
                    public void i(InputEvent event, float x, float y, int count, int button)
                    {
                        FleeceMode.magmaKillsAchievement.increment(1);
                    }
                });

        panel.createTextButton("local unlock")
                .l0(new ActorGestureListener()
                {
                    @Override
                    public void i(InputEvent event, float x, float y, int count, int button)
                    {
                        // Writes straight into the "achieve.save" preferences rather than going
                        // through achievement objects. Repeated taps overwrite these values rather
                        // than adding to them.
                        Preferences prefs = Gdx.app.getPreferences("achieve.save");
                        prefs.putInteger("ACH_COMBO_BASH", 5);
                        prefs.putInteger("ACH_NO_KILL_AFTER_FLEECE", 1);
                        // Preferences changes are only persisted on flush, so without it the
                        // values could be lost if the app stops first.
                        prefs.flush();
                    }
                });

        panel.createTextButton("force unlock achieve")
                .l0(new ActorGestureListener()
                {
                    @Override
                    public void i(InputEvent event, float x, float y, int count, int button)
                    {
                        // Reports the event by its id through the game instance, not through a
                        // FleeceMode achievement object.
                        HopliteGame.getInstance().reportEvent("ACH_WIN_NEW");
                    }
                });

        panel.createTextButton("sync")
                .l0(new ActorGestureListener()
                {
                    @Override
                    public void i(InputEvent event, float x, float y, int count, int button)
                    {
                        game.onPremiumConfirmed();
                    }
                });

        panel.createTextButton("reset achieves")
                .l0(new ActorGestureListener()
                {
                    @Override
                    public void i(InputEvent event, float x, float y, int count, int button)
                    {
                        game.resetStreak();
                    }
                });

        panel.createTextButton("mail")
                .l0(new ActorGestureListener()
                {
                    @Override
                    public void i(InputEvent event, float x, float y, int count, int button)
                    {
                        HopliteGame.getInstance().showDialog("dev@mail.example", "test", "simple email");
                    }
                });

        panel.createTextButton("mail (invalid chars)")
                .l0(new ActorGestureListener()
                {
                    @Override
                    public void i(InputEvent event, float x, float y, int count, int button)
                    {
                        // Same call as the button above, but the subject and body hold spaces,
                        // newlines, slashes, a backslash and question marks.
                        HopliteGame.getInstance().showDialog("dev@mail.example", "test subject spaces", "with \n new lines \n\n  / \\ ?? asdf");
                    }
                });

        // Starts from the current Hud.debugLayout value. The listener flips the static flag
        // instead of reading the button, so the two match only while nothing else writes the flag.
        panel.addToggleButton(Hud.debugLayout, false, "tables")
                .l0(new ChangeListener()
                {
                    @Override
                    public void changed(ChangeEvent event, Actor actor)
                    {
                        Hud.debugLayout = !Hud.debugLayout;
                    }
                });

        // Initial state is read once, when the screen is built. Each change reports the opposite
        // of the current premium state as a purchase-query result.
        panel.addToggleButton(HopliteGame.getInstance().isPremium(), false, "premium")
                .l0(new ChangeListener()
                {
                    @Override
                    public void changed(ChangeEvent event, Actor actor)
                    {
                        boolean premium = HopliteGame.getInstance().isPremium();
                        HopliteGame.getInstance().onPurchaseQueryComplete(!premium);
                    }
                });
        panel.createTextButton("refresh premium")
                .l0(new ActorGestureListener()
                {
                    @Override
                    public void i(InputEvent event, float x, float y, int count, int button)
                    {
                        HopliteGame.getInstance().restorePurchases();
                    }
                });

        // Called once every row is in place, as OptionsScreen also does.
        panel.onOpen();
    }
}
