/*
 * Moves the user to a midpoint toward a target exactly two tiles away, then bumps into the target.
 * The damage type comes from an internal AttackAbility. canUseOn takes the first midpoint from
 * TilePathfinder that the user can be placed on and move onto, tweens there, then plays a bump
 * from user.getOrigin() to the target. It fails if no midpoint qualifies.
 */
package com.belrobex.hoplite.game.abilities;

import com.belrobex.hoplite.engine.TilePathfinder;
import com.belrobex.hoplite.engine.ai.BaseAbility;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.entity.Movement;
import com.belrobex.hoplite.engine.tile.Tile;

public class MoveAttackAbility extends BaseAbility {

    private AttackAbility attackAbility;

    protected MoveAttackAbility() {}

    public MoveAttackAbility(Entity user) {
        super(user);
        label = "move+attack";
        targetMode = TargetMode.LOS;
        pierces = false;
        passesWalls = false;
        minRange = 2;
        maxRange = 2;
        attackAbility = new AttackAbility(user);
        damageType = attackAbility.damageType;
    }

    boolean isValidMoveTarget(Tile tile) {
        return tile.canPlace(user) && tile.canMoveWith(this.user.locomotion);
    }

    @Override
    public boolean canUseOn(Tile tile) {
        // Only the midpoint is checked here; the destination itself is never tested.
        for (Tile midTile : TilePathfinder.INSTANCE.midpointTiles(this.user.getOrigin(), tile)) {
            if (isValidMoveTarget(midTile)) {
                user.tweenTo(midTile, Movement.MoveType.LINEAR);
                user.tweenNoCallback(user.getOrigin(), tile, Movement.MoveType.BUMP);
                return true;
            }
        }
        return false;
    }

    @Override
    public Tile targetOverride(Tile tile) {
        return tile;
    }

    @Override
    public Entity findTargetEntity() {
        return this.user;
    }

}
