/*
 * Player version of the hit counter: each damaging hit removes one point from the player's health
 * resource and plays the hurt sound. If the player survives, the attached passive choice is
 * checked.
 */
package com.belrobex.hoplite.engine.component.mortality;

import com.belrobex.hoplite.engine.HUD.BoundedCounter;
import com.belrobex.hoplite.engine.component.passive.UsableChoice;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.entity.Player;
import com.belrobex.hoplite.engine.managers.Assets;
import com.belrobex.hoplite.engine.world.World;
import com.belrobex.hoplite.game.mode.FleeceMode;

public class ThresholdMortality extends Mortality {
    public UsableChoice passiveChoice = null;
    BoundedCounter healthBar;

    protected ThresholdMortality() {
        super();
    }

    @Override
    public void heal(int amount) {
        healthBar.add(amount);
    }

    @Override
    public void takeDamage(int amount, Entity source) {
        boolean changed = false;
        if (amount > getThreshold()) {
            // Any hit above the threshold clears the fleece mode's flawless flag, even a killing
            // one.
            if (World.get().mode instanceof FleeceMode) {
                ((FleeceMode) World.get().mode).flawless = false;
            }
            healthBar.add(-1);
            Assets.INSTANCE.playSound("hurt");
            if (healthBar.isEmpty()) {
                entity.finishDeath();
            } else {
                changed = true;
            }
        } else if (amount == getThreshold()) {
            entity.forceMindIdle();
        }
        // changed is set only when a hit lands and the player survives, so a killing blow or a
        // threshold-level hit never reaches canUse, and its result is ignored.
        if (changed && passiveChoice != null) {
            passiveChoice.canUse(entity);
        }
    }

    public int getThreshold() {
        return 0;
    }

    public void setHealth(int current) {
        healthBar.setValue(current);
    }

    public ThresholdMortality(Player player) {
        super(player);
        // The counter is the player's own object, so heal and setHealth change what healthResource
        // holds.
        this.healthBar = player.healthResource;
    }
}
