/*
 * Choice whose availability depends on both a user and a target entity.
 */
package com.belrobex.hoplite.engine.component.passive;

import com.belrobex.hoplite.engine.entity.Entity;

public abstract class TargetedChoice extends Choice {
    public abstract boolean canUse(Entity user, Entity target);
}
