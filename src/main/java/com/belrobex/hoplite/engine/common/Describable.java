/*
 * Lets an object supply a Descriptor holding its name and description.
 */
package com.belrobex.hoplite.engine.common;

public interface Describable {
    Descriptor getDescriptor();
}
