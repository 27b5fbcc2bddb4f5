/*
 * Passive, non-selectable melee bump with the RAW damage type that fires only against a prop on
 * the target tile. canUseOn bumps at the tile and its affected tiles when a prop is there and
 * reports whether one was. playImpact sets Fleece mode's lunge-kill and archer-lunge flags before
 * the base impact.
 */
package com.belrobex.hoplite.game.abilities;

import com.belrobex.hoplite.engine.ai.DamageType;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.entity.Prop;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.GameMode;
import com.belrobex.hoplite.game.mode.FleeceMode;

public class LungeAbility extends MeleeBump {

    protected LungeAbility() {}

    public LungeAbility(Entity user) {
        super(user, DamageType.RAW, AreaShape.NONE);
        label = "lunge";
        impactSound = "lunge";
        targetMode = TargetMode.PASSIVE;
        selectable = false;
        radius = 1;
    }

    @Override
    public void playImpact(Tile targetTile) {
        Entity target = targetTile.getEntity();
        if (target instanceof Prop) {
            GameMode mode = world.mode;
            if (mode instanceof FleeceMode) {
                ((FleeceMode) mode).lungeKill = true;
                // The archer flag needs the prop's type name to be exactly ARCHER.
                if (target.typeName.equals("ARCHER")) {
                    ((FleeceMode) world.mode).archerLunged = true;
                }
            }
        }
        super.playImpact(targetTile);
    }

    @Override
    protected boolean canUseOn(Tile tile) {
        boolean hasTarget = tile.getEntity() instanceof Prop;
        if (hasTarget) {
            bumpAtTiles(tile, affectedTiles(tile));
        }
        return hasTarget;
    }

    @Override
    public boolean isAvailable() {
        // Always available, whatever the base rules would decide.
        return true;
    }
}
