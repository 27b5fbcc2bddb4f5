/*
 * Reuses BoundedCounter as a turn countdown with maximum 999: spend starts it at the given amount,
 * tick lowers it by one, and canAfford passes only at zero.
 */
package com.belrobex.hoplite.engine.HUD;

import com.belrobex.hoplite.engine.utility.ColorUtil;

public class CooldownCounter extends BoundedCounter {

    @Override
    public boolean canAfford(int amount) {
        return current.get() == 0;
    }

    @Override
    public ResizableHudElement createView() {
        ResizableHudElement e = new CooldownLabel();
        attachView(e);
        return e;
    }

    @Override
    public void spend(int amount) {
        setValue(amount);
    }

    @Override
    public void tick() {
        add(-1);
    }

    public CooldownCounter(int initial) {
        super("cooldown", initial, 999, ColorUtil.accent());
    }
}
