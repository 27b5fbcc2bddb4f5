/*
 * Empty base class that components such as Interaction extend.
 */
package com.belrobex.hoplite.engine.component;

public class Component {

    public Component() {
    }
}
