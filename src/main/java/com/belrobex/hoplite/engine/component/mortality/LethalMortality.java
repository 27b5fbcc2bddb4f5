/*
 * Makes an entity die on any call to takeDamage, whatever the amount or source. Healing does
 * nothing, and getHealthBar exposes no counter.
 */
package com.belrobex.hoplite.engine.component.mortality;

import com.belrobex.hoplite.engine.HUD.BoundedCounter;
import com.belrobex.hoplite.engine.entity.Entity;

public class LethalMortality extends Mortality {
    protected LethalMortality() {
        super();
    }

    @Override
    public void heal(int amount) {}

    @Override
    public void takeDamage(int amount, Entity source) {
        entity.finishDeath();
    }

    public BoundedCounter getHealthBar() {
        return null;
    }

    public LethalMortality(Entity entity) {
        super(entity);
    }
}
