/*
 * Teleport for a cost of 75 to a tile in line of sight 1 to 3 tiles away. canUseOn calls
 * user.setTile and returns its result. targetOverride keeps the chosen tile, and findTargetEntity
 * names the user itself as the target.
 */
package com.belrobex.hoplite.game.abilities;

import com.belrobex.hoplite.engine.ai.BaseAbility;
import com.belrobex.hoplite.engine.ai.DamageType;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.tile.Tile;

public class BlinkAbility extends BaseAbility {

    protected BlinkAbility() {}

    @Override
    public boolean canUseOn(Tile tile) {
        return this.user.setTile(tile);
    }

    @Override
    public Tile targetOverride(Tile tile) {
        return tile;
    }

    @Override
    public Entity findTargetEntity() {
        return this.user;
    }

    public BlinkAbility(Entity user) {
        super(user);
        label = "Blink";
        cost = 75;
        targetMode = TargetMode.LOS;
        dashes = true;
        minRange = 1;
        maxRange = 3;
        damageType = DamageType.ARCANE;
    }

}
