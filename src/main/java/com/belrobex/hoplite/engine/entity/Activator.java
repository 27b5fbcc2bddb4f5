/*
 * Entity type that decides for each player whether it can be triggered.
 */
package com.belrobex.hoplite.engine.entity;

public abstract class Activator extends Entity {
    public abstract boolean canTrigger(Player player);
}
