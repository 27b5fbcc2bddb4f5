/*
 * Static body whose active flag is the inverse of its TileType's grounded flag, with canStop false
 * and forcedFall true.
 */
package com.belrobex.hoplite.engine.component.body;

import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.tile.TileType;

public class TileFallBody extends StaticBody {

    TileType tile;

    private TileFallBody() {}

    public TileFallBody(Entity owner, TileType tile) {
        super(owner, !tile.grounded);
        this.tile = tile;

        canStop = false;
        forcedFall = true;
    }
}
