package com.belrobex.hoplite.engine.entity;

import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.EntityCallback;

/**
 * Controls how an Entity moves to a new Tile.
 */
public class Movement {
    public static enum MoveType {
        NONE,
        LINEAR,
        SHOOT,
        ARC,
        BUMP,
        HOMING
    }

    /**
     * Data for one move: endpoints, kind of motion and completion callback, all set in the
     * constructor.
     */
    Tile from;
    Tile to;
    MoveType type;
    EntityCallback callback;

    public Movement(Tile from, Tile to, MoveType type, EntityCallback callback) {
        this.from = from;
        this.to = to;
        this.type = type;
        this.callback = callback;
    }
}
