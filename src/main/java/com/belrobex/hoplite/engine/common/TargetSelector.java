package com.belrobex.hoplite.engine.common;

import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.tile.Tile;

/**
 * Holds entities: a tile, or the player for the items it carries. addEntity takes one in and
 * removeEntity lets it go; each returns whether it did.
 */
public interface TargetSelector {
    boolean addEntity(Entity entity);

    boolean removeEntity(Entity entity);

    Tile getOrigin();
}
