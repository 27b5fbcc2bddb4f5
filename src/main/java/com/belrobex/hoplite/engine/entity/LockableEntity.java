package com.belrobex.hoplite.engine.entity;

/**
 * Represents an Entity which can be locked and unlocked.
 */
public class LockableEntity extends Entity {
    /**
     * False by default; Ladder sets it through setLocked.
     */
    boolean locked;

    protected LockableEntity() {
        super();
    }

    public boolean isLocked() {
        return locked;
    }
}
