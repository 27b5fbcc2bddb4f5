package com.belrobex.hoplite.engine.world;

/** The mode a board is in; the debug key F12 puts it in DEBUG. */
public enum LevelMode {
    DEBUG
}
