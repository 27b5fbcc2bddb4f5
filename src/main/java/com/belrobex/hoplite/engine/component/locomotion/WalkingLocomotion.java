/*
 * Ground locomotion: isFlying is false, so stopping on a non-enterable tile lets
 * FlyingBody.checkGround drop the entity. Reachable tiles are the adjacent ones passing canPlace
 * and canMoveWith.
 */
package com.belrobex.hoplite.engine.component.locomotion;

import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.tile.Tile;

import java.util.ArrayList;
import java.util.List;

public class WalkingLocomotion extends Locomotion {

    protected WalkingLocomotion() {}

    @Override
    public boolean isFlying() {
        return false;
    }

    @Override
    public boolean isWalking() {
        return true;
    }

    @Override
    public List<Tile> reachableTiles() {
        List<Tile> result = new ArrayList<Tile>();
        // Same one-step rule as FlyingLocomotion; only the isFlying and isWalking answers differ.
        for (Tile tile : entity.getOrigin().getAdjacent()) {
            if (tile.canPlace(entity) && tile.canMoveWith(this))
                result.add(tile);
        }

        return result;
    }

    public WalkingLocomotion(Entity entity) {
        super(entity);
    }
}
