package com.belrobex.hoplite.engine;

import com.badlogic.gdx.Screen;

/**
 * Screen with empty defaults that can hide itself with an animation before a runnable runs.
 */
public class HideableScreen implements Screen {

    @Override
    public void show() {
    }

    @Override
    public void render(float delta) {
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void dispose() {
    }

    /** Hides the screen, then runs runnable. */
    public void hideAnimated(Runnable runnable) {
        postToHud(runnable);
    }

    public void postToHud(Runnable runnable) {
        runnable.run();
    }
}
