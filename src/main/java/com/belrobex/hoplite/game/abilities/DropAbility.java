/*
 * Zero-range ability built from an item. canUseOn places the owner on the user's origin tile. On
 * success, if the user is the world's player, that player can move again; the result reports
 * whether the placement worked.
 */
package com.belrobex.hoplite.game.abilities;

import com.belrobex.hoplite.engine.ai.BaseAbility;
import com.belrobex.hoplite.engine.entity.Item;
import com.belrobex.hoplite.engine.tile.Tile;

public class DropAbility extends BaseAbility {

    protected DropAbility() {}

    public DropAbility(Item item) {
        super(item);
        maxRange = 0;
        label = "DROP";
    }

    @Override
    public boolean canUseOn(Tile tile) {
        boolean dropped = owner.setTile(user.getOrigin());
        if (dropped) {
            if (user.equals(world.player)) {
                world.player.canMove = true;
            }
            return true;
        }
        return false;
    }

}
