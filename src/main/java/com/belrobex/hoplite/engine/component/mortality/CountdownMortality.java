/*
 * Gives an entity a fixed stock of hits: the counter starts full at the constructor's health, and
 * emptying it finishes the entity's death.
 */
package com.belrobex.hoplite.engine.component.mortality;

import com.belrobex.hoplite.engine.HUD.BoundedCounter;
import com.belrobex.hoplite.engine.entity.Entity;

public class CountdownMortality extends Mortality {
    BoundedCounter healthBar;

    protected CountdownMortality() {
        super();
    }

    @Override
    public void heal(int amount) {
        healthBar.add(amount);
    }

    @Override
    public void takeDamage(int amount, Entity source) {
        // Any amount above the threshold of zero costs exactly one point, so damage 5 and damage 1
        // both take a counter from 3 to 2. A negative amount does nothing.
        if (amount > getThreshold()) {
            healthBar.add(-1);
            if (healthBar.isEmpty()) {
                entity.finishDeath();
            }
        } else if (amount == getThreshold()) {
            entity.forceMindIdle();
        }
    }

    public int getThreshold() {
        return 0;
    }

    public void setHealth(int current) {
        healthBar.setValue(current);
    }

    public CountdownMortality(Entity entity, int health) {
        super(entity);
        this.healthBar = new BoundedCounter(health, health);
    }
}
