/*
 * Locomotion for fliers: isFlying is true, so FlyingBody.checkGround never drops the entity.
 * Reachable tiles are the adjacent ones that pass both canPlace and canMoveWith.
 */
package com.belrobex.hoplite.engine.component.locomotion;

import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.tile.Tile;

import java.util.ArrayList;
import java.util.List;

public class FlyingLocomotion extends Locomotion {
    protected FlyingLocomotion() {}

    @Override
    public boolean isFlying() {
        return true;
    }

    @Override
    public boolean isWalking() {
        return false;
    }

    @Override
    public List<Tile> reachableTiles() {
        List<Tile> result = new ArrayList<Tile>();
        // Only the single ring of neighbours is considered, with no pathing beyond it.
        for (Tile tile : entity.getOrigin().getAdjacent()) {
            if (tile.canPlace(entity) && tile.canMoveWith(this))
                result.add(tile);
        }

        return result;
    }

    public FlyingLocomotion(Entity entity) {
        super(entity);
    }
}
