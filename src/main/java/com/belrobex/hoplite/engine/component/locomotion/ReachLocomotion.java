/*
 * Walking locomotion that reaches two steps out: every valid neighbour, plus every valid neighbour
 * of each of those.
 */
package com.belrobex.hoplite.engine.component.locomotion;

import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.tile.Tile;

import java.util.ArrayList;
import java.util.List;

public class ReachLocomotion extends Locomotion {
    protected ReachLocomotion() {}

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
        for (Tile tile : entity.getOrigin().getAdjacent()) {
            if (!tile.canPlace(entity) || !tile.canMoveWith(this))
                continue;
            result.add(tile);

            // Tiles two steps away are only explored through a valid neighbour, and a tile reached
            // through two neighbours is added once for each, since nothing removes repeats.
            for (Tile grandchild : tile.getAdjacent()) {
                if (!grandchild.canPlace(entity) || !grandchild.canMoveWith(this))
                    continue;
                result.add(grandchild);
            }
        }

        return result;
    }

    public ReachLocomotion(Entity entity) {
        super(entity);
    }
}
