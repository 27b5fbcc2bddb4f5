/*
 * Abstract entity base that adds no members of its own.
 */
package com.belrobex.hoplite.engine.entity;

public abstract class Prop extends Entity {}
