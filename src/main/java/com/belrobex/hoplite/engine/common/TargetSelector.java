package com.belrobex.hoplite.engine.common;

import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.tile.Tile;

/**
 * Decides which entities an ability may target, which ones block it, and the tile it starts from.
 */
public interface TargetSelector {
    boolean isValidTarget(Entity entity);

    boolean isBlockedBy(Entity entity);

    Tile getOrigin();
}
