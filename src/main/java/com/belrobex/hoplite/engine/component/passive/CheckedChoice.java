/*
 * Choice whose availability is decided from the user entity alone.
 */
package com.belrobex.hoplite.engine.component.passive;

import com.belrobex.hoplite.engine.entity.Entity;

public abstract class CheckedChoice extends Choice {
    public abstract boolean canUse(Entity user);
}
