package com.belrobex.hoplite.engine.component.locomotion;

import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.tile.Tile;

import java.util.List;

/**
 * Decides where an entity may step and, through isFlying, whether FlyingBody.checkGround lets it
 * stay on a non-enterable tile.
 */
public abstract class Locomotion {


    public boolean stopsOnArrival = false;

    /**
     * Left null by the no-arg constructor.
     */
    Entity entity;


    protected Locomotion() {}

    public Locomotion(Entity entity) {
        this.entity = entity;
    }

    /**
     * If true, the entity does not fall when stopping on a tile that is not enterable.
     */
    public abstract boolean isFlying();

    public abstract boolean isWalking();

    /**
     * Returns the tiles the entity could move to from its current tile.
     */
    public abstract List<Tile> reachableTiles();
}
