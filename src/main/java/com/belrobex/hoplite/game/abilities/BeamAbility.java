/*
 * Piercing fire ray cast in a chosen direction from the user, reaching up to 5 tiles, with a
 * cooldown of 2. prepareTiles deals one point of damage to every entity on the listed tiles whose
 * faction is the negation of the user's. canUseOn accepts any tile.
 */
package com.belrobex.hoplite.game.abilities;

import com.belrobex.hoplite.engine.ai.BaseAbility;
import com.belrobex.hoplite.engine.ai.DamageType;
import com.belrobex.hoplite.engine.common.TweenAction;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.tile.Tile;
import java.util.List;

public class BeamAbility extends BaseAbility {

    public static final String BEAM_LABEL = "BEAM";

    protected BeamAbility() {
        super();
    }

    @Override
    public boolean canUseOn(Tile tile) {
        return true;
    }

    @Override
    public void prepareTiles(List<Tile> tiles) {
        for (Tile tile : tiles) {
            for (Entity entity : tile.getEntities()) {
                // With user faction 1, only entities of faction -1 are damaged. Faction 0 equals
                // its own negation, so a faction-0 user damages faction-0 entities.
                if (entity.faction == -this.user.faction) {
                    entity.takeDamage(1, this.user);
                }
            }
        }

    }

    public BeamAbility(Entity user) {
        super(user);
        label = BEAM_LABEL;
        castSound = "beam";
        listener = new TweenAction.FireTilesAction();
        minRange = 1;
        maxRange = 5;
        targetMode = TargetMode.DIR;
        pierces = true;
        shape = AreaShape.RAY_FROM_USER;
        radius = 5;
        damageType = DamageType.FIRE;
        cooldown = 2;
    }
}
