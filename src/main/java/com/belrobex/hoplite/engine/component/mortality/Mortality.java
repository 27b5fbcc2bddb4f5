/*
 * Base for per-entity damage and healing policies; subclasses reach the governed entity through
 * the package-visible field set by the public constructor.
 */
package com.belrobex.hoplite.engine.component.mortality;

import com.belrobex.hoplite.engine.entity.Entity;

/**
 * Controls how an Entity reacts to attack.
 */
public abstract class Mortality {
    Entity entity;

    protected Mortality() {
        super();
    }

    public abstract void heal(int amount);

    public abstract void takeDamage(int amount, Entity source);

    public Mortality(Entity entity) {
        this.entity = entity;
    }
}
