/*
 * Shows a cooldown's remaining turns as text, such as "3T" for 3, and shows nothing at zero.
 */
package com.belrobex.hoplite.engine.HUD;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class CooldownLabel extends ResizableHudElement {

    Label label;

    public CooldownLabel() {
        label = new Label("", Hud.statusLabelStyle);
        add(label);
    }

    @Override
    protected void onResize(int current, int max) {
        if (current == 0) {
            label.setText("");
        } else {
            label.setText(current + "T");
        }
    }
}
