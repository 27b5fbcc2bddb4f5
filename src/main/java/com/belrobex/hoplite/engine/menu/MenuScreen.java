/*
 * Full-screen menu on its own Stage. A root table holds an optional top spacer, a title row, a
 * MenuPanel filling the remaining space and, on action screens or on iOS/HTML, a bottom row. The
 * back key, B, a tap on the titled row and the back icon each call exitMenu, which switches to the
 * screen from createGameScreen. show fades the root in, routes input to the stage and then shows
 * the panel; hide and resize forward to the panel.
 */
package com.belrobex.hoplite.engine.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.belrobex.hoplite.engine.HUD.Hud;
import com.belrobex.hoplite.engine.HideableScreen;
import com.belrobex.hoplite.engine.HopliteGame;
import com.belrobex.hoplite.engine.managers.Assets;
import com.belrobex.hoplite.engine.utility.Log2;
import com.belrobex.hoplite.game.screens.MainMenuScreen;

public class MenuScreen extends HideableScreen {
    protected final HopliteGame game;

    protected MenuPanel panel;

    protected final Stage stage;

    protected final float screenWidth;
    protected final Table root;

    public MenuScreen(HopliteGame game) {
        // No title and action-screen layout: no top spacer, an empty title row and a bottom row
        // with an empty cell instead of a back button.
        this(game, null, true);
    }

    public MenuScreen(final HopliteGame game, String title, boolean isActionScreen) {
        this.game = game;

        // Only BACK and B are consumed. Other keys go on to the stage, so its actors still
        // receive them.
        stage = new Stage() { // back keys leave the menu
            @Override
            public boolean keyDown(int keyCode) {
                switch (keyCode) {
                    case Input.Keys.BACK:
                    case Input.Keys.B:
                        exitMenu();
                        return true;
                }
                return super.keyDown(keyCode);
            }
        };
        // Read once at construction and used for fixed cell widths, so later resizes do not change
        // those widths.
        screenWidth = Gdx.graphics.getWidth();
        root = new Table();

        root.setFillParent(true);

        // Index 0 sizes the top spacer and index 1 the bottom spacer.
        float[] dims = game.getSafeInsets();

        if (!isActionScreen) {
            // spacer above the title row
            root.add().fillX().height(dims[0]).pad(0).space(0);
        }

        // For example, with maxDimension 960 and gap 16 the title row is 960 / 24 + 16 = 56 high.
        float titleHeight = Hud.maxDimension / 24 + Hud.gap;
        addTitleRow(title, titleHeight);

        panel = new MenuPanel(game, stage);
        root.row();
        root.add(panel).fill().expand();

        // Without this row, a non-action screen on other platforms is left with only the back keys
        // and the title-row tap.
        if (isActionScreen || game.iosOrHtml) {

            Table buttonRow = new Table();

            if (!isActionScreen) {

                Button back = new MenuPanel.IconButton(Assets.INSTANCE.getTintedRegion("menu_back", Hud.TEXT_COLOR), Hud.textScale);
                back.addListener(new ActorGestureListener() {
                    @Override
                    public void tap(InputEvent event, float x, float y, int count, int button) {
                        exitMenu();
                    }
                });
                buttonRow.add(back).width(screenWidth).height(titleHeight).expand().fill();
                buttonRow.row();
                buttonRow.add().fillX().height(dims[1]).pad(0).space(0);

            } else {
                // An empty cell of title height keeps the row's space without a button.
                buttonRow.add().height(titleHeight).expand().fill();
            }

            root.row();
            root.add(buttonRow).fillX().center().padTop(Hud.gap).padBottom(Hud.gap);

        }
        stage.addActor(root);

    }

    protected void addTitleRow(String title, float height) {
        Table titleRow = new Table();

        Label titleLabel = new Label(title, Hud.subtitleLabelStyle);
        titleLabel.setWrap(true);

        root.row();

        // A null title still reserves a padded, full-width empty row of the same height.
        if (title == null) {
            root.add(titleRow).width(screenWidth).height(height).padTop(Hud.gap).padBottom(Hud.gap);

        } else {

            if (game.iosOrHtml) {
                titleLabel.setAlignment(Align.center);
                titleRow.add(titleLabel).fillX();
                root.add(titleRow).fillX().height(height).center().padTop(Hud.gap).padBottom(Hud.gap);
            } else {
                // Square icon cell seven times the subtitle text scale; the label takes the rest
                // of the screen width.
                float cellDim = Hud.subtitleTextScale * 7;
                Button up = new MenuPanel.IconButton(Hud.menuUpIcon, Hud.subtitleTextScale);
                up.getStyle().up = null;
                titleRow.add(up).height(cellDim).width(cellDim).left();
                titleRow.add(titleLabel).width(screenWidth - cellDim).left();
                // The whole row is the tap target: it plays a click and then leaves the menu.
                titleRow.addListener(new ActorGestureListener() {
                    @Override
                    public void tap(InputEvent event, float x, float y, int count, int button) {
                        Assets.INSTANCE.playSound("click");
                        exitMenu();
                    }
                });

                root.add(titleRow).height(height).fillX().left().padTop(Hud.gap).padBottom(Hud.gap);
            }

        }

    }

    // leaves the menu for the screen from createGameScreen()
    public void exitMenu() {
        game.switchScreen(createGameScreen(), false);
    }

    public void onBack() {}

    @Override
    public void show() {
        // Cancels any fade still running from hideAnimated so the fade-in starts cleanly from zero
        // alpha.
        root.clearActions();
        root.getColor().a = 0;
        root.addAction(Actions.fadeIn(0.2f, Interpolation.fade));

        // Input goes to this stage before panel.onShow() runs on every show.
        Gdx.input.setInputProcessor(stage);
        panel.onShow();
    }

    @Override
    public void hide() {
        super.hide();
        panel.onHide();
    }

    @Override
    public void render(float delta) {
        // Clears to dark grey every frame before the stage acts and draws.
        Gdx.gl.glClearColor(.1f, .1f, .1f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // The no-argument act() uses the stage's own frame time rather than the delta passed to
        // render.
        stage.act();
        stage.draw();
    }

    /**
     * Screen shown when leaving this menu; subclasses may override.
     */
    public Screen createGameScreen() {return new MainMenuScreen(game);}

    @Override
    public void dispose() {
        stage.dispose();
    }

    @Override
    public void hideAnimated(Runnable runnable) {
        // Alpha is reset to 1 so the 0.2 s fade-out always starts fully opaque; the runnable runs
        // only after it ends.
        root.clearActions();
        root.getColor().a = 1;
        root.addAction((Actions.sequence(Actions.fadeOut(.2f, Interpolation.fade), Actions.run(runnable))));
    }

    @Override
    public void resize(int width, int height) {
        Log2.log(this, "resize");
        // The panel resizes first, then its scroll pane gets scroll focus so wheel input scrolls
        // it without hovering.
        panel.onResize(width, height);
        stage.setScrollFocus(panel.scrollPane);
    }

    public MenuPanel getPanel() {
        return panel;
    }
}
