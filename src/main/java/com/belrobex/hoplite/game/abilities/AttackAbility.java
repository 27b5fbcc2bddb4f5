/*
 * Melee attack with the RAW damage type. affectsTile claims only tiles that hold an entity and
 * plays a bump toward them. playImpact runs the base impact first and then deals one point of
 * damage from the user to the tile's entity, if there is one.
 */
package com.belrobex.hoplite.game.abilities;

import com.belrobex.hoplite.engine.ai.BaseAbility;
import com.belrobex.hoplite.engine.ai.DamageType;
import com.belrobex.hoplite.engine.common.TweenAction;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.tile.Tile;

@Deprecated
public class AttackAbility extends BaseAbility {

    private AttackAbility() { }

    @Override
    public void playImpact(Tile targetTile) {
        super.playImpact(targetTile);
        Entity target = targetTile.getEntity();
        if (target != null) target.takeDamage(1, user);
    }

    @Override
    public boolean affectsTile(Tile tile) {
        // Empty tiles are not affected, so no bump is played at them.
        if (tile.getEntity() == null) {
            return false;
        }
        this.bumpAt(tile);
        return true;
    }

    public AttackAbility(Entity user) {
        super(user);
        targetMode = TargetMode.MELEE;
        damageType = DamageType.RAW;
        label = "attack";
        listener = new TweenAction.ActorAction();
    }
}
