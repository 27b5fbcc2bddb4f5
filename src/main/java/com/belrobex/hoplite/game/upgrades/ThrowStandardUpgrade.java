/*
 * Makes the spear's pierce ability sweeping when applied. This first-tier spear upgrade excludes
 * only the beam upgrade and, unlike the follow and recall upgrades, is not marked instant.
 */
package com.belrobex.hoplite.game.upgrades;

import com.belrobex.hoplite.engine.common.UnlockState;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.game.items.Spear;

public class ThrowStandardUpgrade extends Upgrade {
    protected ThrowStandardUpgrade() { }

    public static ThrowStandardUpgrade create() {
        ThrowStandardUpgrade result = new ThrowStandardUpgrade();
        result.targetType = Spear.class;
        // Taking this rules out the beam upgrade.
        result.exclusiveWith.add(ThrowBeamUpgrade.class);
        result.key = "THROW_STANDARD";
        result.choice = UnlockState.create("CHOICE_THROW_STANDARD", 0, true);
        result.priority = 9;
        result.amount = 2;
        result.iconName = "icon_star";
        result.tier = 1;
        return result;
    }

    @Override
    public void doEffectOnTarget(Entity victim) {
        // Expects a Spear; the Spear target type supplies the player's weapon through the default
        // applyEffect.
        Spear spear = (Spear) victim;
        // Sets the flag and nothing else, so applying the upgrade more than once has the same
        // result as applying it once.
        spear.pierceAbility.sweeping = true;
    }
}
