/*
 * Choice checked against its user alone; ThresholdMortality calls canUse after the player survives
 * a hit.
 */
package com.belrobex.hoplite.engine.component.passive;

import com.belrobex.hoplite.engine.entity.Entity;

public abstract class UsableChoice extends Choice {
    public abstract boolean canUse(Entity user);
}
