/*
 * Builds a developer menu whose rows each call straight into game, upgrade, achievement or
 * purchase state. The constructor first adds read-only captions, then a run of text buttons whose
 * ActorGestureListener tap handlers each make one call, then two toggles whose ChangeListener
 * handlers flip a state. All rows are added in the constructor, and panel.onShow() runs last, once
 * every row exists. MainMenuScreen adds the navigation button for this screen.
 */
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

public class DebugScreen extends MenuScreen
{
    public DebugScreen(final HopliteGame game)
    {
        super(game, "Debug", false);
        // Captions are built once here, so they show values as of when the screen opens and do not
        // change after any button below is tapped.
        panel.addCaption("curr ver = " + game.versionCode);
        panel.addCaption("first ver = " + game.firstVersion);
        panel.addCaption("game service active = " + game.isLoggedIn());
        panel.addCaption("font scale = " + Hud.textScale + ", " + Hud.smallTextScale);

        panel.addTextButton("sign in")
                .addListener(new ActorGestureListener()
                {
                    @Override
                    public void tap(InputEvent event, float x, float y, int count, int button)
                    {
                        // Makes the same setSignedIn(true) call as the sign-in toggle on
                        // OptionsScreen.
                        game.setSignedIn(true);
                    }
                });

        panel.addTextButton("unlock all choices")
                .addListener(new ActorGestureListener()
                {
                    @Override
                    public void tap(InputEvent event, float x, float y, int count, int button)
                    {
                        // Resets every upgrade from Upgrade.all(). The "original 10" button below
                        // resets only Upgrade.FEATURED.
                        for (Upgrade upgrade : Upgrade.all())
                        {
                            upgrade.reset();
                        }
                    }
                });

        panel.addTextButton("lock all choices")
                .addListener(new ActorGestureListener()
                {
                    @Override
                    public void tap(InputEvent event, float x, float y, int count, int button)
                    {
                        for (Upgrade upgrade : Upgrade.all())
                        {
                            // Upgrades whose getChoice() returns null are skipped; only those with
                            // a choice have it locked.
                            if (upgrade.getChoice() != null)
                            {
                                upgrade.getChoice().lock();
                            }
                        }
                    }
                });

        panel.addTextButton("unlock original 10")
                .addListener(new ActorGestureListener()
                {
                    @Override
                    public void tap(InputEvent event, float x, float y, int count, int button)
                    {
                        for (Upgrade upgrade : Upgrade.FEATURED)
                        {
                            upgrade.reset();
                        }
                    }
                });

        panel.addTextButton("unlock achieve")
                .addListener(new ActorGestureListener()
                {
                    @Override
                    public void tap(InputEvent event, float x, float y, int count, int button)
                    {
                        // Goes through the achievement object held by FleeceMode, while "force
                        // unlock achieve" below passes an id string straight to the game.
                        FleeceMode.winAchievement.unlock();
                    }
                });

        panel.addTextButton("increment achieve")
                .addListener(new ActorGestureListener()
                {
                    @Override
                    public void tap(InputEvent event, float x, float y, int count, int button)
                    {
                        // Each tap adds exactly one unit of progress, so reaching a count of N
                        // takes N taps.
                        FleeceMode.magmaKillsAchievement.addProgress(1);
                    }
                });

        panel.addTextButton("local unlock")
                .addListener(new ActorGestureListener()
                {
                    @Override
                    public void tap(InputEvent event, float x, float y, int count, int button)
                    {
                        // Writes the two integers straight into the "achieve.save" preferences
                        // store; the flush() call after the puts is what writes them out, since
                        // libGDX Preferences keep changes in memory until flushed.
                        Preferences prefs = Gdx.app.getPreferences("achieve.save");
                        prefs.putInteger("ACH_COMBO_BASH", 5);
                        prefs.putInteger("ACH_NO_KILL_AFTER_FLEECE", 1);
                        prefs.flush();
                    }
                });

        panel.addTextButton("force unlock achieve")
                .addListener(new ActorGestureListener()
                {
                    @Override
                    public void tap(InputEvent event, float x, float y, int count, int button)
                    {
                        HopliteGame.getInstance().unlockAchievement("ACH_WIN_NEW");
                    }
                });

        panel.addTextButton("sync")
                .addListener(new ActorGestureListener()
                {
                    @Override
                    public void tap(InputEvent event, float x, float y, int count, int button)
                    {
                        game.onPremiumConfirmed();
                    }
                });

        panel.addTextButton("reset achieves")
                .addListener(new ActorGestureListener()
                {
                    @Override
                    public void tap(InputEvent event, float x, float y, int count, int button)
                    {
                        game.resetStreak();
                    }
                });

        panel.addTextButton("mail")
                .addListener(new ActorGestureListener()
                {
                    @Override
                    public void tap(InputEvent event, float x, float y, int count, int button)
                    {
                        // Plain subject and body, a baseline to compare with the next button.
                        HopliteGame.getInstance().sendEmail("dev@mail.example", "test", "simple email");
                    }
                });

        panel.addTextButton("mail (invalid chars)")
                .addListener(new ActorGestureListener()
                {
                    @Override
                    public void tap(InputEvent event, float x, float y, int count, int button)
                    {
                        // Same call with spaces in the subject and newlines, slashes, a backslash
                        // and question marks in the body, to see how sendEmail handles characters
                        // that may need escaping.
                        HopliteGame.getInstance().sendEmail("dev@mail.example", "test subject spaces", "with \n new lines \n\n  / \\ ?? asdf");
                    }
                });

        // Starts checked to match Hud.debugLayout; each change flips the static flag instead of
        // reading the toggle, so the two stay in step only because they start equal.
        panel.addToggle(Hud.debugLayout, false, "tables")
                .addListener(new ChangeListener()
                {
                    @Override
                    public void changed(ChangeEvent event, Actor actor)
                    {
                        Hud.debugLayout = !Hud.debugLayout;
                    }
                });

        panel.addToggle(HopliteGame.getInstance().isPremium(), false, "premium")
                .addListener(new ChangeListener()
                {
                    @Override
                    public void changed(ChangeEvent event, Actor actor)
                    {
                        // Reports the opposite of the current premium state through
                        // onPurchaseQueryComplete, so each change of the toggle flips premium
                        // rather than setting it from the toggle's checked value.
                        boolean premium = HopliteGame.getInstance().isPremium();
                        HopliteGame.getInstance().onPurchaseQueryComplete(!premium);
                    }
                });
        panel.addTextButton("refresh premium")
                .addListener(new ActorGestureListener()
                {
                    @Override
                    public void tap(InputEvent event, float x, float y, int count, int button)
                    {
                        // Unlike the toggle above, this does not choose a value; premium ends up
                        // as whatever restorePurchases reports.
                        HopliteGame.getInstance().restorePurchases();
                    }
                });

        panel.onShow();
    }
}
