/*
 * Self-destruct that deals one point of damage to every entity in a radius-1 circle around the
 * target tile. It then finishes the user's death, hides the user's graphic and always returns
 * true.
 */
package com.belrobex.hoplite.game.abilities;

import com.belrobex.hoplite.engine.ai.BaseAbility;
import com.belrobex.hoplite.engine.ai.DamageType;
import com.belrobex.hoplite.engine.common.Effect;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.entity.Player;
import com.belrobex.hoplite.engine.entity.Prop;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.Log2;
import com.belrobex.hoplite.game.mode.FleeceMode;

public class ExplodeAbility extends BaseAbility {

    protected ExplodeAbility() {}

    @Override
    public boolean canUseOn(Tile tile) {
        for (Entity entity : entitiesAffected(tile)) {
            entity.takeDamage(1, user);
            // In Fleece mode, progress toward the bomb-kills achievement is added when a
            // player-parented bomb hits a prop whose type name is DEMOLITIONIST.
            if (entity instanceof Prop && user.parent instanceof Player) {
                if (world.mode instanceof FleeceMode && entity.typeName.equals("DEMOLITIONIST")) {
                    FleeceMode.bombKillsAchievement.addProgress(1);
                }
            }
        }
        // On high-res tiles an explosion effect is shown and the constructor sets the damage type
        // to NONE; otherwise the type is FIRE.
        if (Tile.isHighRes()) {
            new Effect.ExplosionEffect(tile);
        }
        user.finishDeath();
        user.graphic.visible = false;
        return true;
    }

    public ExplodeAbility(Entity user) {
        super(user);
        label = "Explode";
        castSound = "explosion";
        maxRange = 0;
        shape = AreaShape.CIRCLE;
        radius = 1;
        damageType = Tile.isHighRes() ? DamageType.NONE : DamageType.FIRE;
        dashes = true;
        Log2.debug(this, "created with user = " + user);
    }

}
