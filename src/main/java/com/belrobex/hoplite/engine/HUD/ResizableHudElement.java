/*
 * A scene2d table whose subclasses redraw for a value out of a maximum. resize calls onResize only
 * when either number differs from the last pair shown, records the new pair, and then notifies the
 * listener slot if one is set.
 */
package com.belrobex.hoplite.engine.HUD;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.belrobex.hoplite.engine.utility.ColorUtil;

public abstract class ResizableHudElement extends Table {

    @SuppressWarnings("FieldCanBeLocal")
    int shownValue, shownMax;

    @SuppressWarnings("FieldCanBeLocal")
    ActionSlot listener;

    Color accentColor;

    public ResizableHudElement() {
        accentColor = ColorUtil.fromFraction(0.5555556f);
    }

    public void setListener(ActionSlot actionSlot) {
        this.listener = actionSlot;
    }

    protected abstract void onResize(int value, int max);

    /**
     * Both fields start at zero, so a first call of resize(0, 0) is skipped. onResize runs before
     * the fields update, so it can still read the old pair.
     */
    public void resize(int value, int max) {
        if (shownValue != value || shownMax != max) {
            onResize(value, max);
            shownValue = value;
            shownMax = max;
            if (listener != null) listener.onUpdate();
        }
    }

}
