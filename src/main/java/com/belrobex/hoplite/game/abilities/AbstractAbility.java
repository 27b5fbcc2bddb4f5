package com.belrobex.hoplite.game.abilities;

import com.belrobex.hoplite.engine.ai.BaseAbility;
import com.belrobex.hoplite.engine.ai.DamageType;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.tile.Tile;

public abstract class AbstractAbility extends BaseAbility {

    public AbstractAbility(Entity user, String name) {
        super(user);
        // Range is exactly 1 and blockers stop the sweep.
        allDirections = false;
        stopsAtBlockers = true;
        label = name;
        maxRange = 1;
        minRange = 1;
        shape = AreaShape.NONE;
        damageType = DamageType.NONE;
    }

    /**
     * Always reports the tile as affected. The entity returned by resolveTarget is discarded.
     */
    @Override public boolean affectsTile(Tile tile) {
        resolveTarget(tile);
        return true;
    }

    public abstract Entity resolveTarget(Tile target);
}
