/*
 * Moves the user exactly two tiles in line of sight, tweening linearly through a midpoint.
 * canUseOn first checks the destination, then takes the first midpoint from TilePathfinder that
 * passes the same test and queues both moves. It fails if the destination or every midpoint is
 * invalid.
 */
package com.belrobex.hoplite.game.abilities;

import com.belrobex.hoplite.engine.TilePathfinder;
import com.belrobex.hoplite.engine.ai.BaseAbility;
import com.belrobex.hoplite.engine.ai.DamageType;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.entity.Movement;
import com.belrobex.hoplite.engine.tile.Tile;

public class DoubleMoveAbility extends BaseAbility {

    protected DoubleMoveAbility() {}

    public DoubleMoveAbility(Entity user) {
        super(user);
        label = "Double Move";
        targetMode = TargetMode.LOS;
        pierces = false;
        passesWalls = false;
        minRange = 2;
        maxRange = 2;
        damageType = DamageType.NONE;
    }

    boolean isValidMoveTarget(Tile tile) {
        // A tile is valid only if the user can be placed on it and the user's locomotion can move
        // onto it.
        return tile.canPlace(user) && tile.canMoveWith(this.user.locomotion);
    }

    void moveTwoTiles(Tile midTile, Tile endTile) {
        user.tweenTo(midTile, Movement.MoveType.LINEAR);
        user.tweenTo(endTile, Movement.MoveType.LINEAR);
    }

    @Override
    public boolean canUseOn(Tile tile) {
        if (isValidMoveTarget(tile)) {
            for (Tile midTile : TilePathfinder.INSTANCE.midpointTiles(this.user.getOrigin(), tile)) {
                if (isValidMoveTarget(midTile)) {
                    moveTwoTiles(midTile, tile);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public Tile targetOverride(Tile tile) {
        return tile;
    }

    @Override
    public float scoreTile(Tile tile) {
        // Every tile scores 0, so the AI has no preference among targets.
        return 0f;
    }

    @Override
    public Entity findTargetEntity() {
        return this.user;
    }

}
