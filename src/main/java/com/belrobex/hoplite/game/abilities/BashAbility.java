/*
 * Bash ability with a cost of 4 and force 1 that hits any entity on an affected tile with the BASH
 * damage type. When knockback is set and an affected tile holds a blocker, canUseOn also calls
 * user.attack on the tile, and targetOverride moves the user up to force tiles directly away from
 * the target. Each use then gives the user an invulnerability or shield status of length 1, as the
 * flags allow.
 */
package com.belrobex.hoplite.game.abilities;

import com.belrobex.hoplite.engine.ai.BaseAbility;
import com.belrobex.hoplite.engine.ai.DamageType;
import com.belrobex.hoplite.engine.component.locomotion.FlyingLocomotion;
import com.belrobex.hoplite.engine.component.locomotion.Locomotion;
import com.belrobex.hoplite.engine.component.status.Status;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.tile.Tile;
import java.util.List;

public class BashAbility extends BaseAbility {

    public static final String BASH_LABEL = "BASH";
    public boolean shielded = false;
    public boolean invulnerable = false;
    public boolean knockback = false;
    /**
     * The retreat tiles in targetOverride are checked for passability as for a flyer, not with the
     * user's own locomotion.
     */
    Locomotion locomotion = new FlyingLocomotion(null);

    public BashAbility(Entity user) {
        super(user);
        targetMode = BaseAbility.TargetMode.MELEE;
        label = BASH_LABEL;
        castSound = "bash";
        dashes = true;
        shape = AreaShape.NONE;
        damageType = DamageType.BASH;
        cost = 4;
        force = 1;
    }

    private void applyStatus() {
        // Invulnerability takes precedence over shield when both flags are set.
        if (invulnerable) {
            user.addStatusFor(Status.StatusType.INVULN, 1);
        } else if (shielded) {
            user.addStatusFor(Status.StatusType.SHIELD, 1);
        }
    }

    private boolean hasTargetAround(Tile tile) {
        for (Tile affected : affectedTiles(tile)) {
            if (affected.hasBlocker()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean canUseOn(Tile tile) {
        // Knockback is decided before super.canUseOn runs. The base call's result is ignored, and
        // this method always reports success.
        boolean bash = knockback && hasTargetAround(tile);
        super.canUseOn(tile);
        if (bash) {
            user.attack(user, tile, force);
        }
        applyStatus();
        return true;
    }

    @Override
    public boolean affectsTile(Tile tile) {
        Entity target = tile.getEntity();
        if (target != null) {
            target.act(damageType, force, false, user);
            return true;
        }
        return false;
    }

    @Override
    public Tile targetOverride(Tile tile) {
        if (!knockback || !hasTargetAround(tile)) {
            return null;
        }
        int dirToTarget = user.getOrigin().getDirectionTo(tile);
        // opposite hex direction
        int dirBehind = (dirToTarget + 3) % 6;
        Tile nextTile = user.getOrigin();
        // Steps back at most force tiles. A missing or impassable tile stops progress, because
        // later passes retry the same tile. If none can be entered, the user's own origin is
        // returned.
        for (int i = 0; i < force; i++) {
            Tile tileBehind = nextTile.getNeighbor(dirBehind);
            if (tileBehind != null && tileBehind.canMoveWith(locomotion)) {
                nextTile = tileBehind;
            }
        }
        return nextTile;
    }
}
