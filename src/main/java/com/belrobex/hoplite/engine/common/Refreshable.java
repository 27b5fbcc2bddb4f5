/*
 * Marks objects that can be told to refresh themselves on demand.
 */
package com.belrobex.hoplite.engine.common;

public interface Refreshable {
    void refresh();
}
