/*
 * Something advanced step by step with tick, which reports completion through isDone.
 */
package com.belrobex.hoplite.engine.common;

public interface Tickable {
    void tick();

    boolean isDone();
}
