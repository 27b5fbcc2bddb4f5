/*
 * Declares a class with no fields or methods.
 */
package com.belrobex.hoplite.engine.HUD;

public class HudSpacer {
}
