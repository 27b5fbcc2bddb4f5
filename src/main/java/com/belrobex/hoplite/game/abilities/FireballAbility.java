/*
 * Fire projectile with a cost of 50, shot up to 3 tiles away. createEntity spawns a Projectile
 * that carries this ability. On a hit, onHit runs an ExplodeAbility with the projectile as its
 * user, so entities around the hit damage one point each, and then marks the projectile dead.
 */
package com.belrobex.hoplite.game.abilities;

import com.belrobex.hoplite.engine.ai.BaseAbility;
import com.belrobex.hoplite.engine.ai.DamageType;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.entity.Movement;
import com.belrobex.hoplite.engine.entity.Projectile;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.ColorUtil;

public class FireballAbility extends BaseAbility {

    public FireballAbility(Entity user) {
        super(user);
        label = "Fireball";
        maxRange = 3;
        minRange = 1;
        allDirections = true;
        stopsAtBlockers = false;
        shape = AreaShape.CIRCLE;
        radius = 1;
        damageType = DamageType.NONE; // explosive
        actionType = Movement.MoveType.SHOOT;
        cost = 50;
    }

    @Override
    public void onHit(Entity projectile, Tile tile) {
        super.onHit(projectile, tile);
        // With the projectile as user, the radius-1 explosion surrounds the projectile's tile.
        new ExplodeAbility(projectile).useOnEntity(projectile);
        projectile.markDead();
    }

    @Override
    public boolean canUseOn(Tile tile) {
        // Every tile is accepted here; the damage happens only when the projectile hits.
        return true;
    }

    @Override
    public Entity createEntity(Tile tile) {
        return new Projectile(this, "fireball", ColorUtil.fromHue(0), tile);
    }
}
